/*
 * Shows a screen whose WebView, taken from the help2 layout, loads the page named by the
 * Help_HtmlFile string resource.
 */
package com.pelviren.biser_lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.pelviren.biser_free.R;

public class InfinityActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Inflated before setContentView so the WebView can be found and loaded first.
        View HelpView = getLayoutInflater().inflate(R.layout.help2, null, false);
        
        WebView WebView = (WebView) HelpView.findViewById(R.id.webView1);
        WebView.loadUrl(getResources().getString(R.string.Help_HtmlFile));
        
        setContentView(HelpView);

        
    }

    
}
