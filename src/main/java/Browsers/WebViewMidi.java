/*
 * A WebView that loads an optional start URL and diverts links ending in .mid or .midi. For such a
 * link it shows a MidiDialog, then a new thread downloads the file into the public Downloads
 * directory and fills the dialog's download bar. When the download ends, that thread prepares the
 * dialog's MediaPlayer and posts a runnable that enables its play button. While the dialog is
 * resumed, a Timer posts SetProgress so the seek bar follows playback. The dialog's Accept, Save
 * and Cancel clicks go to the listener set by SetOnFileDownloadedListener, and the owner calls
 * onDestroy to release the player.
 */
package Browsers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelviren.biser_free.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class WebViewMidi extends WebView
{
    

    
    /**
     * Receives the dialog's button clicks; when it is null, a click on Accept, Save or Cancel only
     * closes the dialog.
     */
    onButtonListener onButtonListener1;
    public interface onButtonListener
    {
      /**
       * Button is the DialogInterface constant of the pressed button: BUTTON_POSITIVE for Accept,
       * BUTTON_NEUTRAL for Save, BUTTON_NEGATIVE for Cancel.
       */
      public abstract void onButtonClicked(String Path,String FileName,int Button);
    }
    
    public  void SetOnFileDownloadedListener(onButtonListener Listener)
      {        
        onButtonListener1=Listener;
      }
   
   final FragmentActivity context;
   /**
    * The helper runnables, the timer task and DialogListener all read this field rather than a
    * captured dialog.
    */
   MidiDialog MidiDialog1;
   final String StartUrl;
   
   
  public WebViewMidi(FragmentActivity Context,String StartUrl1)
   {
    super(Context);
    context=Context;
    StartUrl=StartUrl1;
    // Links that are not MIDI files load in this view, because the client returns false for them.
    setWebViewClient(new WvClient());
    WebSettings Settings=getSettings();
    Settings.setBuiltInZoomControls(true);    
    // With a null start URL the view stays blank until something else loads a page.
    if (StartUrl!=null)
      {
       loadUrl(StartUrl);
      }
   }
    
    
   /**
    * Releases only the latest dialog's player, and does nothing if no MIDI link has been opened.
    */
   public void onDestroy()
   {  
     if (MidiDialog1!=null)
      {
        if (MidiDialog1.mediaPlayer!=null)
          {
            MidiDialog1.mediaPlayer.release();                 
           }
      }
   } 
    
   /**
    * Shows the file name, a download bar, a play/pause button and a seek bar whose steps are
    * TimerStep milliseconds each.
    */
   private class MidiDialog extends DialogFragment implements View.OnClickListener,SeekBar.OnSeekBarChangeListener,MediaPlayer.OnCompletionListener
    {
         
     View DialogLayout;
     ProgressBar  ProgressBarDownLoad;
     ImageButton  ButtonPlayStop;
     Timer ProgressTimer;
     SeekBar SeekBarMidi;
     /**
      * Holds the user's choice to play, so that onResume can restart playback after the fragment
      * was paused.
      */
     boolean Playing=false;
     /**
      * Timer period in milliseconds, which is also the scale between seek bar steps and player
      * time: a 90000 ms file gives a maximum of 3000 steps.
      */
     int TimerStep=30;
     
     MediaPlayer mediaPlayer;
     String Path;
     String FileName;
     
       public MidiDialog(String Path1,String FileName1)
         {
           super();
           Path=Path1;
           FileName=FileName1;
         }
     
         @Override
         public Dialog onCreateDialog(Bundle savedInstanceState)
          {
            DialogLayout=getActivity().getLayoutInflater().inflate(R.layout.midi_dialog,null);
            ((TextView)DialogLayout.findViewById(R.id.textViewFileName)).setText(FileName);
            ProgressBarDownLoad=(ProgressBar)DialogLayout.findViewById(R.id.progressBarDownLoad);
            ButtonPlayStop=(ImageButton)DialogLayout.findViewById(R.id.imageButtonPlayStop);
            // The button stays disabled until the download thread has prepared the player and
            // posted SetBtnEnable.
            ButtonPlayStop.setEnabled(false);
            ButtonPlayStop.setOnClickListener(this);
            SeekBarMidi=(SeekBar)DialogLayout.findViewById(R.id.progressBarMidi);
            SeekBarMidi.setOnSeekBarChangeListener(this);
            // The player exists only once the dialog is built; the client executes pending
            // fragment transactions before starting the download so that this has run.
            mediaPlayer=new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
            AlertDialog.Builder builder=new AlertDialog.Builder(this.getActivity());
            builder.setTitle("Midi File");  
            builder.setView(DialogLayout);                      
                // One listener serves all three buttons and forwards the button constant
                // unchanged.
                DialogListener DL=new DialogListener();
		builder.setPositiveButton("Accept",DL);
                builder.setNeutralButton("Save",DL); 
                 builder.setNegativeButton(R.string.Cancel,DL);
	    return builder.create();
          }
         
         @Override
        public void  onResume()
         {
           super.onResume();
           ProgressTimer=new Timer();
           // The first tick comes after 100 ms and then one every TimerStep ms; each tick posts a
           // seek bar update.
           ProgressTimer.schedule(new TickTimerTask(),100,TimerStep);
           // Playback restarts only if the user had pressed play, so a paused player stays paused.
           if (mediaPlayer!=null & Playing)
              {
                 mediaPlayer.start();
              }
         }
        
        
        @Override
        public void onPause()
         {
           // A cancelled Timer cannot be scheduled again, so onResume always creates a new one.
           ProgressTimer.cancel();
           ProgressTimer=null;
           if (mediaPlayer!=null)
              {
                // Playing keeps its value here, so playback resumes when the dialog returns.
                mediaPlayer.pause(); 
              }
            
            super.onPause();
         } 
        

  
   
        @Override
        public void onDestroy()
         {
               super.onDestroy();
               if (mediaPlayer!=null)
                  {
                    mediaPlayer.release();
                  }
      
      
         }
        
        @Override
        public void onClick(View View1)
         {
           // Toggles play and pause; the icon shows the action that the next click will take.
           if (Playing)
              {
                 mediaPlayer.pause(); 
                 ButtonPlayStop.setImageResource(android.R.drawable.ic_media_play);
                 Playing=false;
                }
             else
                 {
                    ButtonPlayStop.setImageResource(android.R.drawable.ic_media_pause);
                    Playing=true;
                    mediaPlayer.start();
                    // The seek bar maximum is set at each start from the duration: 60000 ms / 30
                    // gives 2000 steps.
                    int Duration=MidiDialog1.mediaPlayer.getDuration();
                    SeekBarMidi.setMax(Duration/TimerStep);                    
                 }  
         }
        
        
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
         {
           
         }
        
        @Override
        public void onStartTrackingTouch(SeekBar bar)
         {
           
         }

        @Override
        public void onStopTrackingTouch(SeekBar bar)
         {
           // Seeks only when the user releases the bar and turns steps back into milliseconds:
           // step 500 becomes 15000 ms.
           if(mediaPlayer!=null)
              {
               int Pos=SeekBarMidi.getProgress();
               mediaPlayer.seekTo(Pos*TimerStep);
              }  
         }
        
        
        /**
         * At the end of playback the player rewinds to 0 and the button resets, so the next click
         * plays again from the start.
         */
        @Override
        public void onCompletion(MediaPlayer mp)
         {
           ButtonPlayStop.setImageResource(android.R.drawable.ic_media_play);
           mediaPlayer.seekTo(0);
           Playing=false;
         }
       
        
 
    }
    
    
   /**
    * Posted from the download thread so the toast is shown on the UI thread.
    */
   private class ShowToast implements Runnable
      {
        final String Text;
        public ShowToast(String Text1)
        {
          Text=Text1;
        }
        
        public void run() 
          {
            Toast.makeText(context,Text,Toast.LENGTH_LONG).show();
          }
      }
      
   private class SetBtnEnable implements Runnable
      {
        
        public void run() 
          {
            MidiDialog1.ButtonPlayStop.setEnabled(true);
          }
      }
     
   /**
    * Moves the seek bar only while playing and while the user is not pressing it, so a drag is not
    * overwritten; 4500 ms shows as step 150.
    */
   private class SetProgress implements Runnable
      {
        
        public void run() 
          {
            if (MidiDialog1.mediaPlayer!=null)
               {
                 if (MidiDialog1.Playing && MidiDialog1.mediaPlayer.isPlaying())
                   {
                     if (!MidiDialog1.SeekBarMidi.isPressed())
                       {
                          int Pos=MidiDialog1.mediaPlayer.getCurrentPosition();   
                          MidiDialog1.SeekBarMidi.setProgress(Pos/MidiDialog1.TimerStep);                                              
                       }
                   }
               }
          }
      }
   private class TickTimerTask extends TimerTask 
    {
      @Override
       public void run()
         {   
          // Timer threads must not touch views, so the update is posted to the seek bar's UI
          // thread.
          MidiDialog1.SeekBarMidi.post(new SetProgress());  
         }
   }
    
   private class DialogListener implements  DialogInterface.OnClickListener
    {
        
        @Override
        public void onClick(DialogInterface dialog, int which) 
        {
           // Passes the dialog's directory and file name separately, together with the pressed
           // button's constant.
           if (onButtonListener1!=null)
              {
                onButtonListener1.onButtonClicked(MidiDialog1.Path, MidiDialog1.FileName, which);    
              }    
        } 
    }
 /**
  * Runs on a background thread: it downloads the file, then prepares the latest dialog's player.
  */
 private class DownloadFile implements Runnable
   {
     final String urlLink;
     final String Path;
     public DownloadFile(String urlLink1, String path)
       {
         super();
         urlLink  = urlLink1;
         Path = path;
       }
     
    public void run()
     { 
       // A failed download was reported by DownloadUrl; there is nothing to play.
       if (!DownloadUrl(urlLink,Path)) return;
       try 
          {
            // The dialog's directory and name join to the same path that the client passed to this
            // download.
            MidiDialog1.mediaPlayer.setDataSource(MidiDialog1.Path+"/"+MidiDialog1.FileName);
            MidiDialog1.mediaPlayer.prepare();
            // Posting to the button's view makes the enabling run on the UI thread.
            MidiDialog1.ButtonPlayStop.post(new SetBtnEnable());
          } 
      catch (IllegalArgumentException | SecurityException |IllegalStateException | IOException e) 
          {
            e.printStackTrace();
            // Any of these exceptions is shown as a toast through this WebView's message queue.
            post(new ShowToast(e.getMessage()));
          } 
       
     }
    
   }
  
  /**
   * Copies the body of the URL into the file at Path in 1024-byte chunks. It returns true on
   * success, or false after showing the exception's message as a toast.
   */
  private boolean DownloadUrl(String urlLink,String Path)
 {
      
    try
      {
        URL url = new URL(urlLink);
        // This connection only supplies the content length; the data is read from a separate
        // url.openStream().
        URLConnection connection = url.openConnection();
        connection.connect();
        // this will be useful so that you can show a typical 0-100% progress bar
        int fileLength = connection.getContentLength();

        // download the file
        InputStream input = new BufferedInputStream(url.openStream());
        OutputStream output = new FileOutputStream(Path);

        byte data[] = new byte[1024];
        int total = 0;
        int count;
        try
         {
           while ((count = input.read(data)) != -1) 
            {
               total += count;   
               output.write(data, 0, count);
               if (MidiDialog1.ProgressBarDownLoad!=null)
                {
                   // Percentage done: after 51200 of 102400 bytes the bar shows 50.
                   MidiDialog1.ProgressBarDownLoad.setProgress(total * 100 / fileLength);
                }
             }

           output.flush();
         }
        finally
         {
           // The finally block closes both streams even when a read or write throws.
           output.close();
           input.close();
         }
        
        // The toast reports the saved path and the number of bytes written.
        post(new ShowToast(Path+" "+total));
        return true;
     } 
   catch (Exception e)
     {
        e.printStackTrace();
        post(new ShowToast(e.getMessage()));
        return false;
     }    
 }
 
 private class WvClient  extends android.webkit.WebViewClient
   {
     @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
       {
      
  
       boolean Ret=false;
       // The extension is whatever follows the last dot in the whole URL, compared in upper case
       // with the US locale, so "song.MID" and "a.midi" both match.
       int Pos=url.lastIndexOf(".");
       if (Pos!=-1)
        {
           String Ext=url.substring(Pos+1);
           Ext=Ext.toUpperCase(Locale.US);
           if (Ext.equals("MID") | Ext.equals("MIDI"))
            {
              // The file name is everything after the last slash, including any query string.
              String FileName=url.substring(url.lastIndexOf("/")+1);
              File DirFile=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
              // Creates the Downloads directory if it is missing; the result of mkdirs is not
              // checked.
              DirFile.mkdirs();
              String Path=DirFile.getAbsolutePath();
            
              // Each MIDI link replaces MidiDialog1, and all helper runnables act on this latest
              // dialog. It is made before the download starts, because the download reports to it.
              MidiDialog1=new MidiDialog(Path,FileName);
              MidiDialog1.show(context.getSupportFragmentManager(),"MidiDialog");
              // Forces the dialog to be created now, so its player and views exist before the
              // download thread uses them.
              context.getSupportFragmentManager().executePendingTransactions();

              Thread  LoadThread=new Thread(new DownloadFile(url,Path+"/"+FileName));
              LoadThread.start();
              // Returning true keeps the WebView from navigating to the MIDI URL; other URLs
              // return false and load normally.
              Ret=true;        
            }
         
       }
            
       return(Ret);
    }
   }
  
  
  
}
