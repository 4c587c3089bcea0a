/*
 * Asks the user to confirm a new game. OK calls StartNewGame(null) on the shared holder and closes
 * the dialog, while Cancel or cancelling only closes it. The holder is re-read from the MainParent
 * activity each time the dialog is built, replacing any holder passed to the constructor.
 */
package com.pelviren.biser_lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.pelviren.biser_free.R;

public class NewDialog extends DialogFragment 
{	Dialog Dialog1;
	MainHolder MainHolder1;
	
	public NewDialog(MainHolder Main) 
    {   MainHolder1 = Main;
    }
	
	/** Made by the framework to recreate a shown dialog; the holder then comes from the activity. */
	public NewDialog() 
    {
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
    {  	MainHolder1 = ((MainParent) getActivity()).MainHolder1;
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View V = getActivity().getLayoutInflater().inflate(R.layout.new_dialog, null);
		builder.setView(V);
		builder.setPositiveButton(R.string.OK, new PositiveListener());
		builder.setNegativeButton(R.string.Cancel, new NegativeListener());
	    
	    Dialog1 = builder.create();

	    // Create the AlertDialog object and return it
	    return Dialog1;
	}
    
	/**
	 * Cancelling, for example with back, also dismisses the fragment itself.
	 */
	@Override 
    public void onCancel(DialogInterface dialog) 
    {	dismiss();
    }
    
    public void Dismiss()
    {	dismiss();
    }
    
    private class PositiveListener implements DialogInterface.OnClickListener 
    {  	public void onClick(DialogInterface dialog, int which) 
    	{   MainHolder1.StartNewGame(null);
    		Dismiss();
    	}
    }
    
    private class NegativeListener implements DialogInterface.OnClickListener 
    {  	public void onClick(DialogInterface dialog, int which) 
    	{   Dismiss();
    	}
    }	
   
}
