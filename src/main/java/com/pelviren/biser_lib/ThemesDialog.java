/*
 * Builds a pick list of the built-in theme names followed by the .theme files of the Themes
 * folder, and stores the choice in the holder's preferences before applying it.
 */
package com.pelviren.biser_lib;

import GalvoRix.ExtFilter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the named themes and the custom themes saved as .theme files; the one chosen becomes the
 * board's theme.
 */
public class ThemesDialog extends DialogFragment
{	static final String[] NAMED = {"Default", "White"};

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{	final MainHolder MainHolder1 = ((MainParent) getActivity()).MainHolder1;
		final ArrayList<String> Names = new ArrayList<String>();
		for (String Name : NAMED) Names.add(Name);
		String[] Files = new File(MainHolder1.GetPath(), "Themes").list(new ExtFilter("theme"));
		// A missing folder gives null and then only the named themes show; otherwise everything
		// from the last dot is cut, so "Ocean.theme" lists as "Ocean".
		if (Files != null) for (String File : Files) Names.add(File.substring(0, File.lastIndexOf(".")));
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(Names.toArray(new String[0]), (dialog, which) ->
		{	boolean Custom = which >= NAMED.length;
			SharedPreferences.Editor E = MainHolder1.sharedPref.edit();
			E.putBoolean("isThemeCustom", Custom);
			if (Custom) E.putString("CustomTheme", Names.get(which));
			else E.putString("Theme", Names.get(which));
			// Stored as an ordinal, so reordering ThemeSource's constants would change what saved
			// values mean.
			E.putInt("ThemeSource", (Custom ? MainHolder.ThemeSource.File : MainHolder.ThemeSource.Name).ordinal());
			E.commit();
			MainHolder1.SetTheme();
		});
		return builder.create();
	}
}
