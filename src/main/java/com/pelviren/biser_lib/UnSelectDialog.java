package com.pelviren.biser_lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.pelviren.biser_free.R;

/**
 * Asks before a completed group of more than two levels is removed; BlDepth is the number of
 * parents between the tapped leaf and the group's root.
 */
public class UnSelectDialog extends DialogFragment
{	MainHolder MainHolder1;
	int BlDepth;

	/**
	 * The framework recreates a fragment through this empty constructor, so its state has to live
	 * in the arguments.
	 */
	public UnSelectDialog()
	{
	}

	public UnSelectDialog(MainHolder Main, int BlDepth)
	{	MainHolder1 = Main;
		Bundle Args = new Bundle();
		Args.putInt("BlDepth", BlDepth);
		setArguments(Args);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{	MainHolder1 = ((MainParent) getActivity()).MainHolder1;
		BlDepth = getArguments().getInt("BlDepth");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.UnSelect);
		builder.setPositiveButton(R.string.OK, (dialog, which) -> MainHolder1.GameLayout1.GameView1.UnselectRootBlock(BlDepth));
		builder.setNegativeButton(R.string.Cancel, null);
		return builder.create();
	}
}
