/*
 * Browses folders through a filtered file list and opens a picked file in a player dialog. The
 * player shows a seek bar and draws a rhythm wave that moves with the music. Tapping a folder
 * refills the adapter in place, and tapping a file opens MidiDialog with that file's folder and
 * name. The player's Accept button passes the folder and name to the registered
 * onFileSelectionListener. Player, seek bar and plot share the dialog's Starttime and MidiTempo1,
 * and a timer task reads them on the UI thread every TimerStep milliseconds.
 */
package Browsers;

import Midi.MidiTempo;
import Midi.RhythmTree;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelviren.biser_free.R;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

public class FileBrawserMidi extends DialogFragment
{
		final FragmentActivity context;
		AdapterFiles Adapter;
		MidiDialog MidiDialog1;
		ListView listView;
		File CurrentDir;
		/**
		 * Backing list of the adapter. Adapter is built on this list, so its clear, add, insert
		 * and sort change Files itself, and each index in Files matches a list row.
		 */
		ArrayList<File> Files;
		final FileFilter Filter;
		final String StartPath;
		/**
		 * Screen size that onCreateDialog scales the list from.
		 */
		int Width;
		int Height;
		TextView textViewPath;
		
		// Common callback for file selection
		public interface onFileSelectionListener
		{
				void onFileSelection(String Path,String FileName);
		}
		/**
		 * Receives the folder and file name when Accept is pressed in the player. While it is
		 * null, Accept only closes the player.
		 */
		onFileSelectionListener onFileSelectionListener1;

		// FileBrawserMidi constructor
		public FileBrawserMidi(FragmentActivity context,String StartPath,FileFilter Filter,int Width,int Height)
		{
				this.context=context;
				this.StartPath=StartPath;
				this.Filter=Filter;
				this.Width=Width;
				this.Height=Height;
				CurrentDir=new File(StartPath);
				// Only entries the filter accepts are kept here. Sorting and the parent entry are
				// added later, in onCreateDialog.
				Files=new ArrayList<File>(Arrays.asList(CurrentDir.listFiles(Filter)));
		}
				
		/** Made by the framework to recreate a shown dialog; with no folder to list, it closes. */
		public FileBrawserMidi()
		{
				context=null;
				StartPath=null;
				Filter=null;
		}

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
				super.onCreate(savedInstanceState);
				if(StartPath==null) { setShowsDialog(false); dismiss(); }
		}

		@SuppressLint("NewApi") @Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
				//Stuff current dir and it's parent dir into
				//adapter to show files in the List View
					Adapter=new AdapterFiles(context,android.R.layout.simple_list_item_1,Files);
					// Sorting comes before inserting the parent, so the parent's row stays first
					// whatever its name. getView and the click listener rely on row 0 being the
					// parent whenever CurrentDir has one.
					Adapter.sort(new FileComparator());
					if(CurrentDir.getParentFile()!=null)Adapter.insert(CurrentDir.getParentFile(), 0);
		    //Inflate layout .xml file to create custom dialog
				final View view=getActivity().getLayoutInflater().inflate(R.layout.file_browser, null);
				//Set up textView for the path name and link it to layout
				textViewPath=(TextView) view.findViewById(R.id.textViewFilePath);
				textViewPath.setTextColor(Color.WHITE);
				textViewPath.setMinHeight(36);
				textViewPath.setText(CurrentDir.getAbsolutePath());
				//Set up listView for the file list and link it to laout
				listView=(ListView) view.findViewById(R.id.listViewFiles);
				// The list takes 70% of Height and 90% of Width. For 800 by 1280 it is 720 wide
				// and 896 high.
				int h=(int)((float)Height*0.7f);
				int w=(int)((float)Width*0.9f);
				listView.setLayoutParams(new TableLayout.LayoutParams(w,h));
 				listView.setBackgroundColor(Color.BLACK);
 				listView.setAdapter(Adapter);
 				listView.setOnItemClickListener(new FileClickListener());
				//Create custom Dialog
 				AlertDialog.Builder builder;
				// The two-argument builder that takes THEME_TRADITIONAL exists from Honeycomb on,
				// so older systems use the default theme.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
				{
					builder=new AlertDialog.Builder(context,AlertDialog.THEME_TRADITIONAL);
				}
				else 
				{
					builder=new AlertDialog.Builder(context);
				}
				
				builder.setIcon(R.drawable.ic_color_hsv);
		  	builder.setTitle("Browse files");
		  	builder.setView(view);
		  	
		  	builder.setInverseBackgroundForced(false);
		  	AlertDialog BuildDialog=builder.create();		   	
		  	BuildDialog.show();
		    return BuildDialog;
		}
		@Override
	  public void onDestroy()
		{
	    super.onDestroy();
	  }
		
		//Functions for subbing and callbackingor file selection
		public void SetOnFileDownloadedListener(onFileSelectionListener Listener)
		{
				// Replaces any earlier listener. It is read only when Accept fires, so it can be
				// set any time before then.
				this.onFileSelectionListener1=Listener;
		}
		//Adapter for File list
		private class AdapterFiles extends ArrayAdapter<File>
		{
				// constructor for the Adapter
				public AdapterFiles(Context context, int resource,ArrayList<File> files)
				{
						super(context, resource, files);
				}

				/**
				 * Builds a new row on every call, an icon beside the name, without reusing
				 * convertView. The row is read from Files by position, which works because the
				 * adapter shares that list.
				 */
				@Override
				public View getView(int position, View convertView, ViewGroup parent)
				{
						//Create Horizontal layout to set spacial items in it
						LinearLayout L=new LinearLayout(context);
						L.setOrientation(LinearLayout.HORIZONTAL);
						
						//Icon for the entry
						ImageView V = new ImageView(context);
						
						//Create TextView for files and paths in current directory
						TextView T= new TextView(context);
						T.setTextColor(Color.WHITE);
						T.setTextSize(18);
						
						//Set up this TextView
						T.setText(" "+Files.get(position).getName());
						// Row 0 is the parent only when CurrentDir has one, and then it shows just
						// a back icon. At the root, row 0 is an ordinary entry.
						if(((position==0)&(CurrentDir.getParentFile()!=null)))
						{
							V.setImageResource(R.drawable.ic_action_back);
							T.setText("");
						}
						else if(Files.get(position).isDirectory())V.setImageResource(R.drawable.ic_action_collection);
						else V.setImageResource(R.drawable.ic_action_volume_on);
						
						L.addView(V);
						L.addView(T);
						
						//and ready to output
						return L;
				}
		}

		//Listener for file list item click
		private class FileClickListener implements  AdapterView.OnItemClickListener
		{
			public void onItemClick(AdapterView<?> adapter,View vew,int Pos,long rowID)
			{
				// Rows map to Files by index because the adapter shares that list. Row 0 may be
				// the parent folder, which is handled here like any other folder.
				File Item=Files.get(Pos);
				if(Item.isDirectory())
				{
					// A folder whose path has no parent, such as the root, is not opened and the
					// listing stays as it is.
					if(Item.getParent()==null)return;
					File[] Arr=Item.listFiles(Filter);
					// listFiles gives null when the folder can't be read, and then nothing
					// changes.
					if(Arr==null)return;
					CurrentDir=Item;
					textViewPath.setText(Item.getAbsolutePath());
					File Parent=Item.getParentFile();
					// Clearing and refilling the adapter rewrites Files in place. The sort and the
					// parent insert then restore the same layout that onCreateDialog builds.
					Adapter.clear();
					for(int i=0;i<Arr.length;i++)
					{
						Adapter.add(Arr[i]);
					}
					Adapter.sort(new FileComparator());
					if(Parent!=null)Adapter.insert(Parent, 0);
				}
				
				if(Item.isFile())
				{
					String Path=Item.getAbsolutePath();
					// Splits the path at the last slash: /sdcard/midi/song.mid gives the folder
					// /sdcard/midi and the name song.mid.
					int Pos1 = Path.lastIndexOf("/");
					if(Pos1 >= 0)
					{
						Path=Path.substring(0, Pos1);
						MidiDialog1=new MidiDialog(Path,Item.getName());
						// The dialog is kept in MidiDialog1 so the timer task and the Accept
						// button reach the player opened last.
						MidiDialog1.show(context.getSupportFragmentManager(), "MidiDialog");
					}
				}
			}
		}

		//Sorts files by name, ignoring case
		private class FileComparator implements Comparator<File>
		{
			@Override
			public int compare(File F1,File F2)
			{
				// Case is ignored, so A.mid sorts before b.mid. Folders and files share one order.
				return F1.getName().compareToIgnoreCase(F2.getName());
			}
		}
		
		//Dialog to play Midi Files
		private class MidiDialog extends DialogFragment implements View.OnClickListener,SeekBar.OnSeekBarChangeListener,MediaPlayer.OnCompletionListener
		{
				MediaPlayer mediaPlayer;
				ImageButton ButtonPlayStop;
				String Path;
				String FileName;
				SeekBar SeekBarMidi;
				PlotView plotView;
				MidiTempo MidiTempo1;
				/**
				 * uptimeMillis at which play would have started from zero. The current time minus
				 * Starttime is the play time the plot draws from.
				 */
				long Starttime;
				boolean Playing=false;
				LinearLayout DialogLayout;
				Timer ProgressTimer;
				/**
				 * Milliseconds per timer tick and per seek bar unit. Progress times TimerStep is
				 * the player position in ms.
				 */
				int TimerStep=5;
				
				public  MidiDialog(String Path,String FileName) 
				{
					this.Path=Path;
					this.FileName=FileName;
				}

				@SuppressLint("NewApi") @Override
				public Dialog onCreateDialog(Bundle savedInstanceState) 
				{
					getActivity().setTheme(android.R.style.Theme_Black);
					DialogLayout=(LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.midi_dialog, null);
					TextView TextViewFileName=(TextView) DialogLayout.findViewById(R.id.textViewFileName);
					TextViewFileName.setText(FileName);
					View ProgressBarDownLoad=DialogLayout.findViewById(R.id.progressBarDownLoad);
					ProgressBarDownLoad.setVisibility(View.GONE);
					ButtonPlayStop = (ImageButton) DialogLayout.findViewById(R.id.imageButtonPlayStop);
					ButtonPlayStop.setEnabled(true);
					ButtonPlayStop.setOnClickListener(this);
					SeekBarMidi=(SeekBar)DialogLayout.findViewById(R.id.progressBarMidi);
					SeekBarMidi.setOnSeekBarChangeListener(this);
					
					// The plot keeps this dialog so it can read the player, tempo and Starttime
					// whenever it draws.
					plotView=new PlotView(context,this);					
					plotView.SetRhythm(new RhythmTree(4,4,new boolean[]{true,true,true,false,true,true,true,false}));
					DialogLayout.addView(plotView);
					
					mediaPlayer=new MediaPlayer();
					mediaPlayer.setOnCompletionListener(this);
					try
					{
						mediaPlayer.setDataSource(Path+"/"+FileName);
						// On failure a toast is shown and the play button is disabled, as the
						// player stays unprepared.
						mediaPlayer.prepare();														
					} 
					catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e)
					{
						ButtonPlayStop.setEnabled(false);
						Toast.makeText(context, e.getMessage(),Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
					
					// Tempo is read from the same file, separately from the player. If the file
					// can't be opened, InitTimes is skipped and only the stack trace is printed.
					MidiTempo1=new MidiTempo();
					try 
					{
						MidiTempo1.InitEvents(new FileInputStream(new File(Path,FileName)));						
						MidiTempo1.InitTimes();
					} 
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
					}
					
					//CreateCustom Dialog
					AlertDialog.Builder builder;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)builder=new AlertDialog.Builder(context,AlertDialog.THEME_TRADITIONAL);
					else builder=new AlertDialog.Builder(context);
					builder.setTitle("Midi File");
					builder.setView(DialogLayout);
					{
						// Accept reports the file through the outer listener. Cancel adds nothing,
						// as both buttons close the dialog.
						builder.setPositiveButton("Accept",new PositiveListener());
						builder.setNegativeButton(R.string.Cancel,new NegativeListener());
					}
					return builder.create();
				}
		    @Override
		    public void onResume()
		    {
		    	super.onResume();
		    	// A new Timer is made on each resume because a cancelled Timer can't schedule
		    	// again. Ticks start after 100 ms and repeat every TimerStep ms.
		    	ProgressTimer=new Timer();
		    	ProgressTimer.schedule(new TickTimerTask(),100,TimerStep);
		      // onPause leaves Playing set, so play carries on when the dialog comes back.
		      if((mediaPlayer!=null)&Playing)mediaPlayer.start();
		    }
		    @Override
		    public void onPause()
		    {
		    	ProgressTimer.cancel();
		    	ProgressTimer=null;
		    	// The timer is cancelled first so no further ticks are queued while the player is
		    	// paused.
		    	if(mediaPlayer!=null)mediaPlayer.pause();
		    	super.onPause();
		    }
		    @Override
		    public void onDestroy() 
		    {
		        super.onDestroy();
		        if(mediaPlayer!=null)mediaPlayer.release();
		    }

		    private class PositiveListener implements DialogInterface.OnClickListener
				{
					@Override
					public void onClick(DialogInterface dialog,int which)
					{
							// Path and FileName come from the outer MidiDialog1, the player opened
							// last.
							if(onFileSelectionListener1!=null)onFileSelectionListener1.onFileSelection(MidiDialog1.Path, MidiDialog1.FileName);
					}
				}
				private class NegativeListener implements DialogInterface.OnClickListener
				{
					@Override
					public void onClick(DialogInterface dialog,int which)
					{
						
					}
				}


				private class TickTimerTask extends TimerTask
				{
		      @Override
		      public void run()
		      {
		        // The Timer runs on its own thread, so the update is posted to the seek bar's UI
		        // thread.
		        MidiDialog1.SeekBarMidi.post(new SetProgress());
		      }
		  	}
		    // Updates the seek bar and the plot while playing
		    private class SetProgress implements Runnable 
		    {
		        @Override
		        public void run() 
		        {
		            if (MidiDialog1.mediaPlayer != null)
		            {
		            	if(!MidiDialog1.Playing)return;
		            	if(!MidiDialog1.mediaPlayer.isPlaying())return;
		            	// While the user drags the seek bar its progress isn't overwritten.
		            	// onStopTrackingTouch then seeks to the spot where the drag ended.
		            	if(MidiDialog1.SeekBarMidi.isPressed())return;
		              int Pos = MidiDialog1.mediaPlayer.getCurrentPosition();
		              // Position in ms is divided by TimerStep, so 30000 ms gives progress 6000.
		              MidiDialog1.SeekBarMidi.setProgress(Pos/MidiDialog1.TimerStep);
		              // Redrawing makes the plot work out its offset again from Starttime.
		              MidiDialog1.plotView.invalidate();
		            }
		        }
		    }
		    private class SetBtnEnable implements Runnable 
		    {
		        @Override
		        public void run() 
		        {
	            // When posted to the UI thread, turns the play button back on.
	            MidiDialog1.ButtonPlayStop.setEnabled(true);
		        }
		    }

				@Override
				public void onClick(View v)
				{
					// Toggle play/pause
					if(Playing)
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
				   	// The maximum is the duration in TimerStep units: 60000 ms gives 12000.
				   	int Duration=MidiDialog1.mediaPlayer.getDuration();
				   	SeekBarMidi.setMax(Duration/TimerStep);
				   	// Starttime is set back by the player position, so after a pause the plot's time
				   	// goes on from where the music is.
				   	Starttime=SystemClock.uptimeMillis()-mediaPlayer.getCurrentPosition();
					}
				}

				@Override
				public void onProgressChanged(SeekBar seekBar,int progress,boolean fromUser) 
				{
					
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) 
				{
				}
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) 
				{
					if(mediaPlayer!=null)
					{	
						int Pos=SeekBarMidi.getProgress();					
						// Progress 6000 seeks to 30000 ms. Starttime moves with it so the plot's
						// time matches the new position.
						mediaPlayer.seekTo(Pos*TimerStep);
						Starttime=SystemClock.uptimeMillis()-Pos*TimerStep;
					}
				}
				@Override
				public void onCompletion(MediaPlayer mp) 
				{
				}
			}
		private class PlotView extends View
		{
			/**
			 * Rest is the fraction of a bar the wave is shifted by. x1, y1, x2 and y2 hold the
			 * ends of the segment being drawn, and y0 is the centre line.
			 */
			float x1,y1,x2,y2,y0,Step,A,Rest=0.0f;
			RhythmTree Tree;
			RhythmTree.Wave TotalWave;
			Paint LinePaint,RedPaint,BlackPaint;
			int left,top,right,bottom,width,height;
			MidiDialog MidiDialog1;
			
			public PlotView(Context context,MidiDialog MidiDialog1)
			{
				super(context);
				this.MidiDialog1=MidiDialog1;
				setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,TableLayout.LayoutParams.FILL_PARENT));

				LinePaint=new Paint();
				LinePaint.setStrokeWidth(1.0f);
				LinePaint.setAntiAlias(true);
				RedPaint=new Paint(LinePaint);
				RedPaint.setStrokeWidth(3.0f);
				RedPaint.setColor(Color.RED);
				BlackPaint=new Paint();
			}
	
			public void SetRhythm(RhythmTree Tree)
			{
				this.Tree=Tree;
				// Before the first layout height is still 0, so scaling waits for onLayout.
				if(height!=0)SetWaveK();
			}
			
			/**
			 * Scales each wave to pixels and averages them all into TotalWave. Multiplying by
			 * height/-2 flips the sign because screen y grows downward: with height 400, a value
			 * of 0.5 becomes -100 and is drawn 100 px above the centre line. n counts every wave,
			 * so dividing by n makes TotalWave their mean.
			 */
			private void SetWaveK()
			{
				int n=0;
				for(int i=0;i<Tree.Tree.length;i++)
				{
					Tree.Tree[i].WavesK=new RhythmTree.Wave[Tree.Tree[i].Waves.length];
					for(int j=0;j<Tree.Tree[i].Waves.length;j++)
					{
						n++;
						Tree.Tree[i].WavesK[j]=Tree.new Wave();
						for(int k=0;k<Tree.Tree[i].Waves[j].y.length;k++)
						{
							Tree.Tree[i].WavesK[j].y[k]=Tree.Tree[i].Waves[j].y[k]*(float)height/-2.0f;
						}
					}
				}
				
				TotalWave=Tree.new Wave();
				for(int i=0;i<Tree.Tree.length;i++)
				{
					for(int j=0;j<Tree.Tree[i].Waves.length;j++)
					{
						for(int k=0;k<Tree.Tree[i].Waves[j].y.length;k++)
						{
							TotalWave.y[k]+=Tree.Tree[i].WavesK[j].y[k]/n;
						}
					}
				}
				
			}
			
			public void SetQuarter(float Quarter)
			{
				// Splits Q into groups of four and keeps only the fraction left over: a Q of 9.0
				// gives 2.25, so Rest is 0.25.
				float Bar=Quarter/4.0f;
				Rest=Bar-(float)Math.floor(Bar);
			}
		
			@Override
			protected void onLayout(boolean changed, int left,int top, int right, int bottom) 
			{
				super.onLayout(changed, left, top, right, bottom);	
					
				// Bounds and centre are stored only when they change. The waves are scaled again
				// then, because their pixel values depend on height.
				if(changed)
				{					
					this.left=left;
					this.top=top;
					this.right=right;
					this.bottom=bottom;
					this.width=right-left;
					this.height=bottom-top;					
					A=(bottom-top)/8.0f;
					y0=(bottom-top)/2.0f;
										
					if(Tree!=null)SetWaveK();
				}
			}
			
			@Override
			protected void onDraw(Canvas canvas) 
			{
				super.onDraw(canvas);	
				canvas.drawLine(0, y0, right,y0,BlackPaint);
				canvas.drawLine(left+width*0/4,	0,left+width*0/4,bottom,BlackPaint);
				canvas.drawLine(left+width*1/4,0,left+width*1/4,bottom,BlackPaint);
				canvas.drawLine(left+width*2/4,0,left+width*2/4,bottom,BlackPaint);
				canvas.drawLine(left+width*3/4,0,left+width*3/4,bottom,BlackPaint);
				// The last line sits at width minus one so it stays inside the view.
				canvas.drawLine(left+width*4/4-1,0,left+width*4/4-1,bottom,BlackPaint);
				
				DrawWaves(canvas);
			}
			
			private void DrawWaves(Canvas canvas)
			{
				if(Tree!=null)
				{
					DrawWave(TotalWave,canvas,RedPaint);
				}
			}
			
			private void DrawWave(RhythmTree.Wave w,Canvas canvas,Paint paint)
			{
				if(w==null)return;
				if(MidiDialog1==null)return;
				if(MidiDialog1.mediaPlayer==null)return;
				if(MidiDialog1.MidiTempo1==null)return;
				
				// Elapsed play time in seconds, measured from Starttime, so a seek or a restart
				// moves the wave along with the music.
				long Pos=SystemClock.uptimeMillis()-MidiDialog1.Starttime;
				float T=(float)Pos/1000.0f;
				float Q=MidiDialog1.MidiTempo1.GetQuarter(T);
				SetQuarter(Q);
				
				// The points are spread evenly over the width: 9 points over 400 px gives a Step
				// of 50.
				Step=(float)width/(float)(w.y.length-1);				
				// The wave starts shifted left by Rest of the width, and each segment start is
				// wrapped back between left and right. Rest 0.25 on 400 px starts at left-100,
				// which wraps to left+300, so the wave scrolls and wraps around.
				float R=Rest*(float)width;
				x1=left-R;
				for(int i=0;i<w.y.length-1;i++)
				{
					if(x1<left)x1+=width;
					if(x1>right)x1-=width;
					y1=w.y[i]+y0;					
					x2=x1+Step;					
					y2=w.y[i+1]+y0;					
					canvas.drawLine(x1,y1,x2,y2,paint);
					x1+=Step;
				}
			}			
		}

}
