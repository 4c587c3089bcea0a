/*
 * Builds the hint dialog, which shows how many hints are stored, lets the player spend one on the
 * current game, and links either to the store screen or, in the free edition, to a market page for
 * another package. onCreateDialog takes the shared MainHolder from the host activity and wires the
 * click listeners. It then calls SetHintsN, which reads the stored count and shows or hides the
 * consume option. Spending a hint or opening the store dismisses the dialog and clears the
 * holder's HintDialog1 reference.
 */
package com.pelviren.biser_lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelviren.biser_free.R;

public class HintDialog extends DialogFragment {

	MainHolder MainHolder1;
	TextView TextViewAvailableHints;
	FragmentActivity FragActivity;
	TextView TextViewConsume;
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

    	// The host activity must be a MainParent; any other activity makes this cast throw
    	// ClassCastException.
    	MainHolder1 = ((MainParent) getActivity()).MainHolder1;
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	LayoutInflater inflater = getActivity().getLayoutInflater();
        View DialogView = inflater.inflate(R.layout.hint, null);
        // Cached for the listeners and for SetHintsN, which reads preferences and strings through
        // it, so it must be set before SetHintsN runs.
        FragActivity = getActivity();
        TextViewAvailableHints = (TextView) DialogView.findViewById(R.id.textViewAvailableHints);
        TextViewConsume = (TextView) DialogView.findViewById(R.id.textViewConsume);
        
        TextViewConsume.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// HintOn is raised before GetHint is called; then the dialog closes and the
				// holder's reference to it is cleared.
				MainHolder1.GameLayout1.HintOn = true;
				MainHolder1.GameLayout1.GetHint();
				dismiss();
				MainHolder1.HintDialog1 = null;
			}
		});
        
        // GameFree decides whether the store icon or the buy text and its link are visible; each
        // branch sets all three views, so none depends on the layout's default visibility.
        if (MainHolder1.GameFree){
        	DialogView.findViewById(R.id.imageViewStore).setVisibility(View.GONE);
     	   	DialogView.findViewById(R.id.textViewCanBuy).setVisibility(View.VISIBLE);
     	   	DialogView.findViewById(R.id.imageViewLinkToFull).setVisibility(View.VISIBLE);
	    }
	    else{
	    	DialogView.findViewById(R.id.imageViewStore).setVisibility(View.VISIBLE);
    	   	DialogView.findViewById(R.id.textViewCanBuy).setVisibility(View.GONE);
    	   	DialogView.findViewById(R.id.imageViewLinkToFull).setVisibility(View.GONE);
	    }
        
        // Runs after both TextViews are found, since it writes to them.
        SetHintsN();
        
		DialogView.findViewById(R.id.imageViewStore).setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		
        		Intent intent = new Intent(FragActivity, StoreActivity.class);
                FragActivity.startActivity(intent);
                
                dismiss();
        		MainHolder1.HintDialog1 = null;
        	}
        });
		
		DialogView.findViewById(R.id.imageViewLinkToFull).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens a market details URI for the full package with ACTION_VIEW through the
				// holder's Main activity; unlike the other two actions, this one leaves the dialog
				// open.
				String Google = "market://details?id=";
				String PackageName = "com.pelviren.biser_original";
				String URL = Google + PackageName;
				Uri uri = Uri.parse(URL);	
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				MainHolder1.Main.startActivity(intent);
			}
		});
		
        
        
        // A null listener makes Cancel only close the dialog.
        builder.setNegativeButton(R.string.Cancel, null);
        
        builder.setView(DialogView);
        return builder.create();
    }
	
	void SetHintsN()
	{

		SharedPreferences Params = FragActivity.getSharedPreferences("Params", Context.MODE_PRIVATE);
		int HintsN = StoreActivity.GetHintsN(Params);
        
        String s = FragActivity.getString(R.string.Hint_AvailableHints) + " " + HintsN;
        
        TextViewAvailableHints.setText(s);
        
        // Hides the consume option when the count is zero or negative, so it cannot be tapped
        // without a stored hint.
        if (HintsN > 0){
        	TextViewConsume.setVisibility(View.VISIBLE);
        }
        else{
        	TextViewConsume.setVisibility(View.GONE);
        }
	}
	
}
