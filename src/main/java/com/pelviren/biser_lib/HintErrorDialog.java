/*
 * Shows a borderless, undimmed dialog pinned to the top of the window that explains a hint error
 * for one block. The block is marked invalid when the dialog is built and unmarked in onStop, so
 * it stays invalid while the dialog is shown. The dialog offers a link to the help screen, an OK
 * action that dismisses it, and a checkbox kept in default shared preferences under
 * ShowHintMessage.
 */
package com.pelviren.biser_lib;

import PririRen.Motor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pelviren.biser_free.R;

public class HintErrorDialog extends Dialog {
	
	private Motor.BlockT invalidBlock;
	public String ColorName = "";
	private SharedPreferences sharedPref;
	private CheckBox checkBox;
	
	public HintErrorDialog(Context context, Motor.BlockT block)
	{
		super(context);
		
		final Context fcontext = context;
		// The context must be an Activity; this cast throws for any other context.
		final Activity activity = (Activity) context;
		sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

		invalidBlock = block;
		invalidBlock.SetInvalid(true);
		
		LayoutInflater inflater = activity.getLayoutInflater();
		View DialogView = inflater.inflate(R.layout.hint_error, null);
		
		DialogView.findViewById(R.id.textViewErrHowToPlay).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				Intent intent1 = new Intent(fcontext, HelpActivity.class);
				activity.startActivity(intent1);
			}	
		});
		
		DialogView.findViewById(R.id.textViewErrOK).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				dismiss();
			}	
		});
		
		checkBox = (CheckBox) DialogView.findViewById(R.id.checkBoxNotShow);
		// The checkbox means "do not show", so it is stored inverted; with no saved value the
		// default true leaves it unchecked.
		checkBox.setChecked(!sharedPref.getBoolean("ShowHintMessage", true));
		checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{

				// commit writes the preference synchronously before returning.
				sharedPref.edit().putBoolean("ShowHintMessage", !isChecked).commit();
			}
		});
		
		int LN = block.Level.LevelNumber;
		int Depth = block.BlockTree.Depth;
		// Hides the checkbox when the tree depth exceeds the level number by more than 2: Depth 6
		// at level 3 hides it (difference 3), while level 4 shows it (difference 2).
		if (Depth - LN > 2){
			checkBox.setVisibility(View.GONE);
		}
		
		// Must precede setContentView, because window features cannot be requested once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(DialogView);

		Window window = this.getWindow();
		// Content behind the dialog stays undimmed, the dialog sits at the top, and its window
		// background is fully transparent.
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.TOP;

		window.setAttributes(wlp);
		window.setBackgroundDrawable(new ColorDrawable(0));
	}
	
	
	
	@Override
	protected void onStop() 
	{
		// Undoes the SetInvalid(true) made in the constructor.
		invalidBlock.SetInvalid(false);
		super.onStop();
	}
	

}
