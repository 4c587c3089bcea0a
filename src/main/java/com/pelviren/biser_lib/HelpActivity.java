/*
 * Opens a screen whose content is a WebView loading the help page named by the Help_HtmlFile
 * string resource.
 */
package com.pelviren.biser_lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.pelviren.biser_free.R;

public class HelpActivity extends Activity {
	HelpActivity ThisActivity;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);   
        ThisActivity=this;
        
        View HelpView = getLayoutInflater().inflate(R.layout.help2, null, false);
        WebView WebView1 = (WebView)HelpView.findViewById(R.id.webView1);
        // Taking the address from a string resource lets it differ per locale or configuration.
        WebView1.loadUrl(getResources().getString(R.string.Help_HtmlFile));
        
		setContentView(HelpView);
    }	
    
    
	
}
