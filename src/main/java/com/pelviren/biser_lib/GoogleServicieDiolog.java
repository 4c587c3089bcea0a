/*
 * Shows a dialog for signing in to and out of Play Games services and for opening achievements and
 * leaderboards. onCreateDialog inflates the layout and wires click handlers that act on the
 * GoogleApiClient held by MainHolder1.biserClient. SetVisible, SetName and SetImage then bring the
 * panels, name and avatar in line with the connection state. onConnected repeats that sync and
 * records AutoSignIn as true, while signing out records it as false. Profile pictures download on
 * AsyncTask background threads and are set on the UI thread, and dismissal drops the holder's
 * reference to the dialog.
 */
package com.pelviren.biser_lib;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.pelviren.biser_free.R;

import java.io.InputStream;
import java.net.URL;

public class GoogleServicieDiolog extends DialogFragment implements PopupMenu.OnMenuItemClickListener{
	
	AlertDialog.Builder builder;
	MainHolder MainHolder1;
	RelativeLayout RelativeLayoutSignIn,RelativeLayoutSignOut;
	LayoutInflater inflater;
	LinearLayout ServicieLayout; 
	View Achievements,Leaderboard,SignIn;
	TextView TextViewUserName;
	ImageView ImageViewUser, LargeImage;
	Button ButtonSignOut;

	/**
	 * Written by SetName and by sign-out, and read by the Runnable that SetName posts; SetName
	 * resets it before use, so this initial value is never what SetName displays.
	 */
	String StringUser = "qq";

	@Override
	@SuppressLint("NewApi")
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The host activity must be a MainParent, or this cast throws ClassCastException.
		MainParent A = (MainParent) getActivity();
		MainHolder1=A.MainHolder1;
		// API 14 and up take the device-default light theme; older versions get white and black
		// set by hand on each view to look similar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			builder = new AlertDialog.Builder(MainHolder1.Main,
					AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			// Inflating through the builder's context gives the layout the dialog's light theme.
			inflater = (LayoutInflater) builder.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			ServicieLayout = (LinearLayout) inflater.inflate(R.layout.servicie_layout,
					null);
		} else {
			builder = new AlertDialog.Builder(MainHolder1.Main);
			inflater = MainHolder1.Main.getLayoutInflater();
			ServicieLayout = (LinearLayout) inflater.inflate(R.layout.servicie_layout, null);
			ServicieLayout.findViewById(R.id.linearLayout1).setBackgroundColor(Color.WHITE);
			((TextView) ServicieLayout.findViewById(R.id.textViewAchv)).setTextColor(Color.BLACK);
			((TextView) ServicieLayout.findViewById(R.id.textViewLead)).setTextColor(Color.BLACK);	
			((ImageView) ServicieLayout.findViewById(R.id.imageViewSeparator)).setImageResource(R.drawable.BlackColor);
			((TextView) ServicieLayout.findViewById(R.id.textViewUser)).setTextColor(Color.BLACK);
			((Button) ServicieLayout.findViewById(R.id.buttonSignOut)).setTextColor(Color.BLACK);
			((Button) ServicieLayout.findViewById(R.id.buttonSignOut)).setBackgroundColor(0x20808080);
						
			
		}


		Achievements=ServicieLayout.findViewById(R.id.linearLayoutAchievements);
		Achievements.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				MainHolder1.biserClient.ShowAchievements();				
			}
		});
		
		Leaderboard=ServicieLayout.findViewById(R.id.linearLayoutLeaderboard);
		Leaderboard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 11 goes to the Main activity's onActivityResult, since that
				// activity, not this fragment, starts the intent.
				Intent intent = Games.Leaderboards.getAllLeaderboardsIntent(MainHolder1.biserClient.Client);
				MainHolder1.Main.startActivityForResult(intent, 11);
					
			}
		});
		
		RelativeLayoutSignIn = (RelativeLayout)ServicieLayout.findViewById(R.id.relativeLayoutSignIn);			
		SignIn=ServicieLayout.findViewById(R.id.imageButtonSignIn);
		SignIn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				MainHolder1.biserClient.mSignInClicked = true;
				// connect() returns before the connection is made, so this handler leaves the
				// views as they are; they are refreshed when onConnected is called.
				MainHolder1.biserClient.Client.connect();				
			}
		});
		
		RelativeLayoutSignOut = (RelativeLayout)ServicieLayout.findViewById(R.id.relativeLayoutSignOut);
		TextViewUserName= (TextView)ServicieLayout.findViewById(R.id.textViewUser);
		ImageViewUser= (ImageView)ServicieLayout.findViewById(R.id.imageViewUser);
		ImageViewUser.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Tapping the avatar toggles the full-size picture below the panels.
				SetLargeImage(MainHolder1.biserClient.Client);			
			}
		});
		ButtonSignOut= (Button)ServicieLayout.findViewById(R.id.buttonSignOut);
		ButtonSignOut.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The default account is cleared only while connected; the disconnect after it
				// runs in either case.
				if (MainHolder1.biserClient.Client.isConnected()) {
					Plus.AccountApi.clearDefaultAccount(MainHolder1.biserClient.Client);
				}
				MainHolder1.biserClient.Client.disconnect();
				StringUser="";
				TextViewUserName.setText("");
				ImageViewUser.setImageBitmap(null);
				SetVisible(MainHolder1.biserClient.Client);	
				// commit() writes the preference synchronously, so AutoSignIn is false on disk
				// before the handler returns.
				MainHolder1.sharedPref.edit().putBoolean("AutoSignIn",false).commit();				
			}
		});
		
		// Initial sync with the client's state when the dialog is built.
		SetVisible(MainHolder1.biserClient.Client);
		SetName(MainHolder1.biserClient.Client);
		SetImage(MainHolder1.biserClient.Client);
		
		// A null listener means OK just closes the dialog.
		builder.setPositiveButton(R.string.OK, null);
		
		builder.setTitle("Google Play Game Services");
		builder.setView(ServicieLayout);
		// Create the AlertDialog object and return it

		return builder.create();

	}
	public void onConnected(GoogleApiClient Client)
	{
		// MainHolder1 is set only in onCreateDialog, so this must not be called before the dialog
		// is created.
		MainHolder1.sharedPref.edit().putBoolean("AutoSignIn",true).commit();	
		SetVisible(Client);
		SetName(Client);
		SetImage(Client);
	}
	
	  @Override
	  public boolean onMenuItemClick(MenuItem item) {
		  int i=item.getOrder();
		  boolean Blitz=false;
		  // Maps menu order to a leaderboard: orders 0 to 2 become 4 to 6 without blitz, and
		  // orders 3 and up become order plus one with blitz, e.g. 3 gives 4 and 5 gives 6.
		  if(i>2){i++;Blitz=true;}else i=i+4;
		  MainHolder1.biserClient.ShowLeaderboard(i, Blitz);;
	    // False reports the click as not consumed by this listener.
	    return false;
	  }
	  
	  @Override
	  public void onDismiss(DialogInterface dialog){		  
	      super.onDismiss(dialog);
	      MainHolder1.GoogleServicieDiolog=null;
	  }
	  
	  public void showPopup(View v) {
		    // The menu comes from R.menu.leaderboards, and its clicks return to onMenuItemClick.
		    PopupMenu popup = new PopupMenu(MainHolder1.Main, v,Gravity.TOP);
		    MenuInflater inflater = popup.getMenuInflater();
		    inflater.inflate(R.menu.leaderboards, popup.getMenu());
		    popup.setOnMenuItemClickListener(this);
		    popup.show();
	  }
	  
		public void SetVisible(GoogleApiClient Client){
			// Null checks let this run before the views are looked up; once they exist, exactly
			// one of the sign-in and sign-out panels is visible.
			if(RelativeLayoutSignIn!=null)
			{	
				if(Client.isConnected())
					RelativeLayoutSignIn.setVisibility(View.GONE);
				else
					RelativeLayoutSignIn.setVisibility(View.VISIBLE);
			}
			if(RelativeLayoutSignOut!=null)
			{			
				if(Client.isConnected())
					RelativeLayoutSignOut.setVisibility(View.VISIBLE);
				else
					RelativeLayoutSignOut.setVisibility(View.GONE);
			}
			
		}
	
		public void SetName(GoogleApiClient Client){
	
			if(TextViewUserName!=null){
				// Starts empty, so a disconnected client, no current person, or a person without a
				// display name all show a blank name.
				StringUser="";
				if (Client.isConnected()) {
					Person P=Plus.PeopleApi.getCurrentPerson(Client);
						if (P != null)
							if(P.hasDisplayName()){
								StringUser=P.getDisplayName();
							}
					}
				 // The Runnable reads StringUser when it runs, so a change made before then is
				 // what gets shown.
				 TextViewUserName.post(new Runnable() {					
						@Override
						public void run() {
							TextViewUserName.setText(StringUser);							
						}
					});
			}
			
		}
		
		public void SetImage(GoogleApiClient googleApiClient){
			if(ImageViewUser!=null){
				
				// Cleared first, so a disconnected client or a person without an image leaves the
				// view empty.
				ImageViewUser.setImageBitmap(null);
				if(googleApiClient.isConnected()) {
					Person person = Plus.PeopleApi.getCurrentPerson(googleApiClient);
						if (person != null && person.hasImage()) {				
							AsyncTask<String, Void, Bitmap> Task = new AsyncTask<String, Void, Bitmap>() {
								@Override
								protected Bitmap doInBackground(String... params) {
									Bitmap bitmap = null;
									// Any exception while opening, reading or decoding yields a
									// null bitmap, and onPostExecute then sets null, leaving the
									// view empty.
									try {
										URL url = new URL(params[0]);
										InputStream in = url.openStream();
										bitmap = BitmapFactory.decodeStream(in);													
										in.close();
									} catch (Exception e) {
									}
									return bitmap;
								}

								@Override
								protected void onPostExecute(Bitmap bitmap){
									ImageViewUser.setImageBitmap(bitmap);
								}};
								String StringUrl=person.getImage().getUrl();
								Task.execute(StringUrl);							
						}
				}
			}
		}
		
		private void SetLargeImage(GoogleApiClient googleApiClient){
			if(LargeImage!=null){
				// A second tap removes the shown picture; the next tap downloads it again.
				ServicieLayout.removeView(LargeImage);
				LargeImage=null;
			}else {
				if(googleApiClient.isConnected()) {
					Person person = Plus.PeopleApi.getCurrentPerson(googleApiClient);
						if (person != null && person.hasImage()) {				
							AsyncTask<String, Void, Bitmap> Task = new AsyncTask<String, Void, Bitmap>() {
								@Override
								protected Bitmap doInBackground(String... params) {
									Bitmap bitmap = null;
									try {
										URL url = new URL(params[0]);
										InputStream in = url.openStream();
										bitmap = BitmapFactory.decodeStream(in);													
										in.close();
									} catch (Exception e) {
									}
									return bitmap;
								}

								@Override
								protected void onPostExecute(Bitmap bitmap){
									// The view is created only once the download finishes, so
									// LargeImage stays null until then and a tap in between starts
									// another download.
									// A second tap before this download ended started another; its
									// picture replaces this one.
									if (LargeImage != null) ServicieLayout.removeView(LargeImage);
									LargeImage = new ImageView(MainHolder1.Main);
									LargeImage.setImageBitmap(bitmap);
									// addView appends the picture as the last child of the layout.
									ServicieLayout.addView(LargeImage);
								}};
								int Pos;
								String StringUrl=person.getImage().getUrl();
								// drop the size parameter to get the full-size image
								Pos=StringUrl.lastIndexOf("?sz=");
								// lastIndexOf takes the last "?sz="; a URL without one is used
								// unchanged.
								if(Pos>=0)StringUrl=StringUrl.substring(0, Pos);																	
								Task.execute(StringUrl);							
						}
				}
			}
		}
}
