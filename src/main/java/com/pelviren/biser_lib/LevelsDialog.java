/*
 * Shows a level picker in which each of levels 2 to 6 has a normal button, a blitz button and a
 * progress bar for each mode. onCreateDialog reads the screen density and the shared MainHolder
 * from the hosting MainParent. It then inflates the layout inside a SizeLayout and wires the
 * buttons and bars through InitButtons. The button for the current Level is highlighted, on the
 * blitz row when the "BlitzOn" preference is set, and each bar shows the stored high score against
 * Score.MaxScore for its level. A click starts SetLevel on a new thread and closes the dialog, and
 * SizeLayout widens the window once after the first layout.
 */
package com.pelviren.biser_lib;

import GalvoRix.Score;

import PririRen.Game;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.pelviren.biser_free.R;

public class LevelsDialog extends DialogFragment implements View.OnClickListener 
{	MainHolder MainHolder1;
	LinearLayout LevelsLayout;
	SizeLayout SLayout;
	/**
	 * Screen density in dots per inch, read in onCreateDialog and used by SizeLayout to turn a
	 * fixed margin into pixels.
	 */
	int densityDpi;
	
	public LevelsDialog() {
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{	MainHolder1 = ((MainParent)getActivity()).MainHolder1;
		
		DisplayMetrics outMetrics = new DisplayMetrics(); 
		MainHolder1.Main.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		densityDpi = outMetrics.densityDpi;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = (LayoutInflater) MainHolder1.Main.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		// Inflated without a parent and then placed into SLayout, so that SizeLayout's onLayout
		// can size the window from this layout's width.
		LevelsLayout = (LinearLayout)inflater.inflate(R.layout.levels_layout, null);

		SLayout = new SizeLayout(MainHolder1.Main); 
		SLayout.addView(LevelsLayout);
		
		builder.setView(SLayout);
		
		// Must follow the inflation above, because InitButtons looks up every button and bar
		// inside LevelsLayout.
		InitButtons();

		AlertDialog NewDialog = builder.create();
		NewDialog.setCanceledOnTouchOutside(true);
			
	    return NewDialog;
	}

	void InitButtons()
	{	View L2 = LevelsLayout.findViewById(R.id.buttonLevel2);
		View L3 = LevelsLayout.findViewById(R.id.buttonLevel3);
		View L4 = LevelsLayout.findViewById(R.id.buttonLevel4);
		View L5 = LevelsLayout.findViewById(R.id.buttonLevel5);
		View L6 = LevelsLayout.findViewById(R.id.buttonLevel6);
		View L2Blitz = LevelsLayout.findViewById(R.id.buttonLevel2Blitz);
		View L3Blitz = LevelsLayout.findViewById(R.id.buttonLevel3Blitz);
		View L4Blitz = LevelsLayout.findViewById(R.id.buttonLevel4Blitz);
		View L5Blitz = LevelsLayout.findViewById(R.id.buttonLevel5Blitz);
		View L6Blitz = LevelsLayout.findViewById(R.id.buttonLevel6Blitz);
		
		L2.setOnClickListener(this);
		L3.setOnClickListener(this);
		L4.setOnClickListener(this);
		L5.setOnClickListener(this);
		L6.setOnClickListener(this);
		L2Blitz.setOnClickListener(this);
		L3Blitz.setOnClickListener(this);
		L4Blitz.setOnClickListener(this);
		L5Blitz.setOnClickListener(this);
		L6Blitz.setOnClickListener(this);
		
		// Only one row is highlighted: the blitz row when "BlitzOn" is true, else the normal row.
		// A Level outside 2 to 6 highlights nothing.
		if (MainHolder1.sharedPref.getBoolean("BlitzOn", false))
		{	switch (MainHolder1.Level)
			{   case 2: L2Blitz.setSelected(true); break;
		        case 3: L3Blitz.setSelected(true); break;
		        case 4: L4Blitz.setSelected(true); break;
		        case 5: L5Blitz.setSelected(true); break;
		        case 6: L6Blitz.setSelected(true); break;
			}
		}	
		else 
		{	switch (MainHolder1.Level)
	    	{	case 2: L2.setSelected(true); break;
	    		case 3: L3.setSelected(true); break;
	    		case 4: L4.setSelected(true); break;
	    		case 5: L5.setSelected(true); break;
	    		case 6: L6.setSelected(true); break;
	    	}
		}	
		
		// Fills both bars for every level from 2 through 6, the normal bar first and then the
		// blitz bar.
		for(int i = 2;	i <	7; i++) 
		{   SetProgress(i, false);
			SetProgress(i, true);
		}
	}
    
	/**
	 * Picks the bar for the level and mode, falling back to the normal level 2 bar when Level is
	 * not 2 to 6. It then sets Progress1 to span the full Max and Progress2 to hold the high score
	 * from pushBox.
	 */
	public void SetProgress(int Level, boolean Blitz)
	{	ViewProgress VP = (ViewProgress)LevelsLayout.findViewById(R.id.viewProgressL2);
    	if (Blitz)
    	{	switch (Level)
	    	{  case 2: VP = (ViewProgress)LevelsLayout.findViewById(R.id.viewProgress2Blitz); break;
	    	   case 3: VP = (ViewProgress)LevelsLayout.findViewById(R.id.viewProgress3Blitz); break;
	    	   case 4: VP = (ViewProgress)LevelsLayout.findViewById(R.id.viewProgress4Blitz); break;
	    	   case 5: VP = (ViewProgress)LevelsLayout.findViewById(R.id.viewProgress5Blitz); break;
	    	   case 6: VP = (ViewProgress)LevelsLayout.findViewById(R.id.viewProgress6Blitz); break;  
	    	}
    	} else 
    	{	switch (Level)
    		{  case 2: VP = (ViewProgress)LevelsLayout.findViewById(R.id.viewProgressL2); break;
   	    	   case 3: VP = (ViewProgress)LevelsLayout.findViewById(R.id.viewProgress3); break;
   	    	   case 4: VP = (ViewProgress)LevelsLayout.findViewById(R.id.viewProgress4); break;
   	    	   case 5: VP = (ViewProgress)LevelsLayout.findViewById(R.id.viewProgress5); break;
   	    	   case 6: VP = (ViewProgress)LevelsLayout.findViewById(R.id.viewProgress6); break;  
    		}
    	}
		VP.Max = Score.MaxScore[Level];
		VP.Progress1 = VP.Max;
		VP.Progress2 = MainHolder1.pushBox.GetHiScore(Level, Blitz);
		VP.SetColor2(Game.GetRelativeColor(VP.Progress2, VP.Max));
	}
	
	@Override
	public void onStart()
	{   super.onStart();
	}

	@Override
	public void onClick(View v) 
	{	if (v.equals(LevelsLayout.findViewById(R.id.buttonLevel2))) SetLevelAsync(2, false);
		if (v.equals(LevelsLayout.findViewById(R.id.buttonLevel3))) SetLevelAsync(3, false);
		if (v.equals(LevelsLayout.findViewById(R.id.buttonLevel4))) SetLevelAsync(4, false);
		if (v.equals(LevelsLayout.findViewById(R.id.buttonLevel5))) SetLevelAsync(5, false);
		if (v.equals(LevelsLayout.findViewById(R.id.buttonLevel6))) SetLevelAsync(6, false);
		if (v.equals(LevelsLayout.findViewById(R.id.buttonLevel2Blitz))) SetLevelAsync(2, true);
		if (v.equals(LevelsLayout.findViewById(R.id.buttonLevel3Blitz))) SetLevelAsync(3, true);
		if (v.equals(LevelsLayout.findViewById(R.id.buttonLevel4Blitz))) SetLevelAsync(4, true);
		if (v.equals(LevelsLayout.findViewById(R.id.buttonLevel5Blitz))) SetLevelAsync(5, true);
		if (v.equals(LevelsLayout.findViewById(R.id.buttonLevel6Blitz))) SetLevelAsync(6, true);
		dismiss();
	}

	
	/**
	 * Runs SetLevel on a new background thread, so the click handler returns and the dialog closes
	 * without waiting for it; nothing here joins that thread or reports on it.
	 */
	private void SetLevelAsync(final int Level, final boolean Blitz)
	{	Thread ThreadL = new Thread(new Runnable()
    	{   public void run()
    		{   MainHolder1.SetLevel(Level, Blitz);
    }	});
    	ThreadL.start();
	}
	
	// Resizes the dialog window to the width of the levels layout once it is laid out
	private class SizeLayout extends LinearLayout 
	{	boolean Changed = false;
		
		public SizeLayout(Context context) 
		{	super(context); 
		}
		
		@Override 
		protected void onLayout (boolean changed, int l, int t, int r, int b) 
		{	super.onLayout(changed, l, t, r, b); 
			// changed is true only when the bounds moved, and the Changed flag limits the resize
			// to the first such layout so later layouts do not resize the window again.
			if (changed && !Changed) 
			{	AlertDialog d = (AlertDialog)getDialog();
			    // getDialog can still be null here; in that case nothing is resized and the next
			    // changed layout tries again.
			    if (d!=null) 
			    {	int dialogWidth = LevelsLayout.getWidth() + densityDpi*33/160; 
			    	// The height stays WRAP_CONTENT, so only the width is forced.
			    	int dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;
			    	d.getWindow().setLayout(dialogWidth, dialogHeight); 
			    	Changed = true;
			}	}	}
	}
	
}
