package com.pelviren.biser_lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import com.pelviren.biser_free.R;

public class FreeDialog extends DialogFragment {
	
	MainHolder MainHolder1;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// The hosting activity must be a MainParent, or the cast throws.
    	MainParent Main = (MainParent) getActivity();
    	MainHolder1 = Main.MainHolder1;
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
    	View View = inflater.inflate(R.layout.free_dialog, null);
    	
    	View.findViewById(R.id.imageViewGoogle).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The market scheme opens the store app on the listing for the given package; without
				// a store app the same listing opens in a browser.
				String Google = "market://details?id=";
				String PackageName = "com.pelviren.biser_original";			
				String URL = Google + PackageName;
				Uri uri  = Uri.parse(URL);			
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try { MainHolder1.Main.startActivity(intent) ; }
				catch (ActivityNotFoundException e) {
					MainHolder1.Main.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=" + PackageName)));
				}
			}
		});
    	
    	builder.setView(View);

        // Create the AlertDialog object and return it
        return builder.create();

    }
}
