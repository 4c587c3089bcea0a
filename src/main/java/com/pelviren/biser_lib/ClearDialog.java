/*
 * Builds a confirmation alert whose OK button clears the current game's board through the hosting
 * activity's MainHolder, while Cancel only closes the dialog.
 */
package com.pelviren.biser_lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.pelviren.biser_free.R;

/**
 * Confirmation dialog for clearing the board of the current game.
 */
public class ClearDialog extends DialogFragment
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{	final MainHolder MainHolder1 = ((MainParent) getActivity()).MainHolder1;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.Clear);
		builder.setPositiveButton(R.string.OK, (dialog, which) -> MainHolder1.GameLayout1.GameView1.ClearGame());
		builder.setNegativeButton(R.string.Cancel, null);
		return builder.create();
	}
}
