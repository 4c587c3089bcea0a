package com.pelviren.biser_lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.pelviren.biser_free.R;

/**
 * Shows the demo layout with one OK button, which only closes the dialog.
 */
public class PlayDemoDialog extends DialogFragment {
	MainHolder MainHolder1;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The hosting activity must be a MainParent, or this cast throws.
		MainHolder1 = ((MainParent) getActivity()).MainHolder1;

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Get the layout inflater
		LayoutInflater inflater = (LayoutInflater) MainHolder1.Main
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		LinearLayout PlayLayout = (LinearLayout) inflater.inflate(
				R.layout.play_demo_dialog, null);

		builder.setView(PlayLayout);

		builder.setPositiveButton(R.string.OK, null);

		AlertDialog NewDialog = builder.create();

		// Clearing the dim flag leaves the screen behind the dialog at full brightness.
		NewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		return NewDialog;
	}

}
