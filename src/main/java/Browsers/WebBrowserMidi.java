/*
 * Builds a small browser panel by appending a WebViewMidi page view to an inflated layout that
 * holds back, forward and zoom controls. Short clicks on back and forward call the view's goBack
 * and goForward, and the zoom buttons call zoomIn and zoomOut. Long clicks on back or forward open
 * a HistoryDialog over the same view. Callers attach WebLayout to their own hierarchy and reach
 * the page through WebViewMidi1.
 */
package Browsers;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ZoomControls;

import com.pelviren.biser_free.R;

public class WebBrowserMidi implements View.OnLongClickListener
{
   
    
    /**
     * Every listener below acts on this view, which is also added as the last child of WebLayout.
     */
    public final WebViewMidi WebViewMidi1;
    public final LinearLayout WebLayout;
    ImageButton ButtonBack;
    ImageButton ButtonForward;    
    ZoomControls Zoom;
    /**
     * Kept for its support fragment manager, which shows the history dialogs.
     */
    FragmentActivity context;
        
    public WebBrowserMidi(FragmentActivity Context,String StartUrl)
    {
      super();
      context=Context;          
      WebViewMidi1=new WebViewMidi(Context,StartUrl);
      LayoutInflater Inflater = (LayoutInflater) Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // The layout is inflated with a null parent, so it has no container until the caller adds
      // WebLayout to one.
      WebLayout=(LinearLayout) Inflater.inflate(R.layout.web_browser, null);
      ButtonBack=(ImageButton)WebLayout.findViewById(R.id.imageButtonBack);      
      ButtonBack.setOnClickListener(new BackListener());
      // Both navigation buttons share this object as their long-click listener, and onLongClick
      // tells them apart by identity.
      ButtonBack.setOnLongClickListener(this);
      ButtonForward=(ImageButton)WebLayout.findViewById(R.id.imageButtonForward);
      ButtonForward.setOnClickListener(new ForwardListener());
      ButtonForward.setOnLongClickListener(this);    
      Zoom=(ZoomControls) WebLayout.findViewById(R.id.zoomControls1);
      Zoom.setOnZoomInClickListener(new ZoomInListener());
      Zoom.setOnZoomOutClickListener(new ZoomOutListener());
      // The page view is added after the controls already in the layout, so it comes last in the
      // LinearLayout's order.
      WebLayout.addView(WebViewMidi1);
      
    }
    
   

         
   private class BackListener implements View.OnClickListener
   {
      public void onClick(View v) { 
         WebViewMidi1.goBack();
      }     
   }
    
   private class ForwardListener implements View.OnClickListener
   {
      public void onClick(View v) {
         WebViewMidi1.goForward();
      }     
   }
  private class ZoomInListener implements View.OnClickListener
   {
      public void onClick(View v) {
         WebViewMidi1.zoomIn();
      }     
   }
   
      private class ZoomOutListener implements View.OnClickListener
   {
      public void onClick(View v) {
         WebViewMidi1.zoomOut();
      }     
   }
   

 
   
   @Override
  public boolean onLongClick(View v)
  {
      // HistoryDialog gets true for the back button and false for forward, and both dialogs use
      // the same fragment tag.
      if (v.equals(ButtonBack))
         {
           HistoryDialog D=new HistoryDialog(context,WebViewMidi1, true);
           D.show(context.getSupportFragmentManager(),"HistoryDialog");
	  }
      if (v.equals(ButtonForward))
         {
           HistoryDialog D=new HistoryDialog(context,WebViewMidi1,false);
           D.show(context.getSupportFragmentManager(),"HistoryDialog");
	  }
      // Returning true consumes the long click, so the plain click listener does not navigate too.
      return true;	
  } 
   
}
