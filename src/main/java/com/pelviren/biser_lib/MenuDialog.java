/*
 * Shows a title-less dialog with a transparent background whose four buttons lead to the game's
 * commands. File and View open popup menus, Help opens a help popup showing only the matching demo
 * item, and Settings launches the settings activity. Every popup item comes back to
 * onMenuItemClick, which dispatches on the item id to save, open, share, theme, color scale, help,
 * demo, fractal, infinity and chaos actions. Most of that work goes through the shared MainHolder1
 * taken from the MainParent context. The dialog stays open while a popup is showing and closes
 * after most item clicks.
 */
package com.pelviren.biser_lib;

import PririRen.Motor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelviren.biser_free.R;

import fractal.FractalActivity;

import java.io.File;
import java.io.IOException;

public class MenuDialog extends Dialog implements View.OnClickListener, PopupMenu.OnMenuItemClickListener
{	MainHolder MainHolder1;
	LinearLayout MenuLayout;
	/**
	 * Holds the most recent popup; each call to showPopup or showHelpPopup replaces it.
	 */
	PopupMenu FileMenu;
	int densityDpi;
	
	public MenuDialog(Context context) 
	{	super(context);
		
		// Must run before setContentView below, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		// Color 0 is fully transparent, so only the inflated layout is visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		// The context must be a MainParent whose holder is already set.
		MainHolder1 = ((MainParent)context).MainHolder1;
		
		DisplayMetrics outMetrics = new DisplayMetrics(); 
		MainHolder1.Main.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		densityDpi = outMetrics.densityDpi;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		MenuLayout = (LinearLayout)inflater.inflate(R.layout.menu_layout, null);
		setContentView(MenuLayout);
		
		InitButtons();
	}

	void InitButtons()
	{	View FileB = MenuLayout.findViewById(R.id.buttonFile);
        FileB.setOnClickListener(this);
        MenuLayout.findViewById(R.id.buttonView).setOnClickListener(this);
        MenuLayout.findViewById(R.id.buttonSettings).setOnClickListener(this);
        MenuLayout.findViewById(R.id.buttonHelp).setOnClickListener(this);
        
        if (Build.VERSION.SDK_INT < -988) 
        {   MenuLayout.findViewById(R.id.buttonFile).setBackgroundResource(R.drawable.btn_selector10);
        	MenuLayout.findViewById(R.id.buttonSettings).setBackgroundResource(R.drawable.btn_selector10);
		}
	}

	@Override
	public void onClick(View v) 
	{	if (v.equals(MenuLayout.findViewById(R.id.buttonFile))) showPopup(v, R.menu.file_menu);
		else
        if (v.equals(MenuLayout.findViewById(R.id.buttonView))) showPopup(v, R.menu.view_menu);
		else
		{	if (v.equals(MenuLayout.findViewById(R.id.buttonSettings))) 
	        {   MainHolder1.Settings = true;
	        	
	        	SharedPreferences shp = PreferenceManager.getDefaultSharedPreferences(MainHolder1.Main);
				// commit writes synchronously, so the flag is stored before the settings activity
				// starts.
				shp.edit().putBoolean("EditThemeAvailable", true).commit();  
	        	
				Intent intent = new Intent(MainHolder1.Main, SettingsActivityV10.class);
	        	// The result comes back through the activity's onActivityResult, which
	        	// MainLibActivity hands to the holder along with REQUEST_SETTINGS.
	        	MainHolder1.Main.startActivityForResult(intent, MainHolder.REQUEST_SETTINGS);
	        }	
			if (v.equals(MenuLayout.findViewById(R.id.buttonHelp))) showHelpPopup(v);
			else dismiss();
		}
	}
	
	@Override
    public boolean onMenuItemClick(MenuItem item)  
	{	if (item.getItemId() == R.id.itemSaveGame) if (MainHolder1.Game1!=null)
			if (MainHolder1.GetPath()!=null)
     	{	SaveDialog sDialog = new SaveDialog(MainHolder1, MainHolder1.GetPath()+"/Games");
     		sDialog.show(MainHolder1.Main.getSupportFragmentManager(), "SaveDialog");
     	}
     	if (item.getItemId() == R.id.itemOpen)
        {	String Root2 = MainHolder1.GetPath();
			if (Root2!=null)
        	{	OpenDialog2 Dialog = new OpenDialog2(MainHolder1, Root2+"/Games");
        		Dialog.show(MainHolder1.Main.getSupportFragmentManager(), "OpenDialog");
        	}
		}
        if (item.getItemId() == R.id.itemShare)
        {	File Ext = MainHolder1.Main.getExternalFilesDir(null);
        	String GamePath = Ext.getAbsolutePath();
        	
        	String Text = MainHolder1.Main.getResources().getString(R.string.ShareGame_Content) + "\n";
        	
        	Intent sendIntent = new Intent();
        	sendIntent.setAction(Intent.ACTION_SEND);
        	sendIntent.setType("text/plain");
        	sendIntent.putExtra(Intent.EXTRA_SUBJECT, MainHolder1.Main.getResources().getString(R.string.ShareGame_Subject));
        	sendIntent.putExtra(Intent.EXTRA_TEXT, Text);
	    
        	// Saves the game under a fresh name before sharing. A save failure is shown in a toast
        	// and nothing is shared.
        	String GameName = MainHolder1.NewName("GameToShare");
        	try 
        	{	MainHolder1.SaveGameData(GamePath, GameName);
			} catch (IOException e) 
			{	Toast.makeText(MainHolder1.Main, e.getMessage(), Toast.LENGTH_LONG).show();
				// Returns early, so the menu dialog stays open after a failed save.
				return true;
			}
        	
        	File GameFile = new File(GamePath, GameName+".beads");
        	sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(GameFile));
	    
        	MainHolder1.Main.startActivity(Intent.createChooser(sendIntent, MainHolder1.Main.getResources().getString(R.string.ShareGame_ChooserHeader)));
        }
        if (item.getItemId() == R.id.itemTheme) 
        {	ThemesDialog ThemesDialog1 = (ThemesDialog)Fragment.instantiate(MainHolder1.Main, ThemesDialog.class.getCanonicalName());
        	ThemesDialog1.show(MainHolder1.Main.getSupportFragmentManager(), "ThemesDialog");
        }
        if (item.getItemId() == R.id.itemColorScale) 
        {	ColorScale T = new ColorScale(MainHolder1);
            
        	MainHolder1.ScaleLayout = T.ThemeLayout;
        	
        	// A view can have only one parent, so GameView1 is removed from the game field before
        	// it is added to the scale layout; otherwise addView would throw.
        	MainHolder1.GameLayout1.GameField1.removeView(MainHolder1.GameLayout1.GameView1);
        	MainHolder1.ScaleLayout.addView(MainHolder1.GameLayout1.GameView1);
        	
        	MainHolder1.Main.setContentView(MainHolder1.ScaleLayout);
        	MainHolder1.CurrentContent = MainHolder.ContentV.ColorScale;
        	MainHolder1.CurrentThemeSource = MainHolder.ThemeSource.Preference;
        	// The theme source is stored too, so it persists, matching CurrentThemeSource just set.
        	MainHolder1.sharedPref.edit().putInt("ThemeSource", MainHolder.ThemeSource.Preference.ordinal()).commit();
	       }
        if (item.getItemId() == R.id.itemHowToPlay)
        {
			Intent intent = new Intent(MainHolder1.Main, HelpActivity.class);
            MainHolder1.Main.startActivity(intent);
        }
        if (item.getItemId() == R.id.itemTutorial) 
        {	MainHolder1.StartTutorial(); 
        }
        if (item.getItemId() == R.id.itemPlayDemo)
        {	MainHolder1.GameLayout1.GameView1.ClearGame();
    	
        	if (MainHolder1.Game1.CanPlay) MainHolder1.GameLayout1.GameView1.StartDemo();
    		else
        	{	PlayDemoDialog Dialog = new PlayDemoDialog();
        		Dialog.show(MainHolder1.Main.getSupportFragmentManager(), "PlayDemoDialog");
        	}	
        } 
        if (item.getItemId() == R.id.itemStopDemo)
        { MainHolder1.GameLayout1.GameView1.StopDemo();
        }
        // Animations opens a further popup anchored at the Help button and skips the dismiss
        // below; every other item, including those handled above, ends with the dialog closed.
        if (item.getItemId() == R.id.itemAnimations) showPopup(MenuLayout.findViewById(R.id.buttonHelp), R.menu.animations);
        else
        {	if (item.getItemId() == R.id.itemFractal)
            {	Intent intent = new Intent(MainHolder1.Main, FractalActivity.class);
            	MainHolder1.Main.startActivity(intent);
            }   
        	// The three infinity items map to tree depths 4, 5 and 6, and the chaos items to
        	// depths 2, 3 and 4.
        	if (item.getItemId() == R.id.itemInfinity1) StartInfinity(4);
        	if (item.getItemId() == R.id.itemInfinity2) StartInfinity(5);
        	if (item.getItemId() == R.id.itemInfinity3) StartInfinity(6);
        	if (item.getItemId() == R.id.itemChaos2) StartChaos(2);
        	if (item.getItemId() == R.id.itemChaos3) StartChaos(3);
        	if (item.getItemId() == R.id.itemChaos4) StartChaos(4);
        	dismiss();
        }
		return true;
	}
	
	public void showPopup(View v, int menuRes) 
	{  FileMenu = new PopupMenu(MainHolder1.Main, v, Gravity.TOP);
	   MenuInflater inflater = FileMenu.getMenuInflater();
	   inflater.inflate(menuRes, FileMenu.getMenu());
	   // Every popup sends its item clicks back to onMenuItemClick on this dialog.
	   FileMenu.setOnMenuItemClickListener(this);
	   FileMenu.show();
	}
	
	public void showHelpPopup(View v) 
	{  FileMenu = new PopupMenu(MainHolder1.Main, v, Gravity.BOTTOM);
	   MenuInflater inflater = FileMenu.getMenuInflater();
	   inflater.inflate(R.menu.help_menu, FileMenu.getMenu());
	   // Exactly one of Play Demo and Stop Demo is visible, chosen by whether a demo is running.
	   FileMenu.getMenu().findItem(R.id.itemPlayDemo).setVisible(!MainHolder1.Game1.DemoProcess);
	   FileMenu.getMenu().findItem(R.id.itemStopDemo).setVisible(MainHolder1.Game1.DemoProcess);
	   FileMenu.setOnMenuItemClickListener(this);
	   FileMenu.show();
	}
	
	private void StartInfinity(int Depth)
    {	final Motor.BlockTree Tree = MainHolder1.Motor1.new BlockTree(Depth, 0);
		Tree.TetList = MainHolder1.Data1.TetList;
		Tree.FillRandom(-1, null);
    	
    	MainHolder1.StartInvite(Tree);
	}
	
	private void StartChaos(int Depth)
    {	final Motor.BlockTree Tree = MainHolder1.Motor1.new BlockTree(Depth, 0);
		Tree.TetList = MainHolder1.Data1.TetList;
		Tree.FillRandom(-1, null);
		
		// Pos starts at the origin and is passed to both CalcCellSize and StartFly.
		PointF Pos = new PointF(); 
		Pos.x = 0;
		Pos.y = 0;
		
        float W = MainHolder1.SurfaceWidth;
        float H = MainHolder1.SurfaceHeight;
        // The border is a fifth of the surface width, so a surface 1000 pixels wide gives a border
        // of 200.
        float Border = W*0.2f;
        // The base size uses the TetList entry for the root block's Kind.
        Motor.ExactTetris T = MainHolder1.Data1.TetList[Tree.RootBlock.Kind];
		float Cellsize = GameView.CalcCellSize(W, H, Border, T.maxX, T.maxY, Pos);
		// Each extra depth level halves the cell size
        for (int i=0; i<Depth-2;	i++) Cellsize/=2f;
        
    	// With depth 4 the halving runs twice, so the cell size passed here is a quarter of the
    	// base; depth 2 leaves it unchanged.
    	MainHolder1.StartFly(Tree, Cellsize, Pos);
	}
	
}
