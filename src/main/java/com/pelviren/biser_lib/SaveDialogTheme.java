/*
 * Offers to save the theme being edited under a name in a folder, with Yes, No and Cancel. Yes
 * saves through MainHolder and records the name in shared preferences as the current custom theme
 * taken from a file. No brings back the holder's BackTheme and redraws. Both then move the game
 * view from the color-picker example back into the game layout and show that layout. Cancel only
 * closes. The proposed name is the stored custom name when one is set, otherwise the next free one
 * from NewName.
 */
package com.pelviren.biser_lib;

import GalvoRix.ExtFilter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelviren.biser_free.R;

import java.io.File;
import java.io.IOException;

public class SaveDialogTheme extends DialogFragment
  {
  Dialog Dialog1;
  String Path;
  TextView TextFile;
  MainHolder MainHolder1;
  String[] FileList;

  public SaveDialogTheme(MainHolder Main,String Path)
    {
    super();
    MainHolder1=Main;
    this.Path=Path;
    File DirFile = new File(Path);
    FileList = DirFile.list(new ExtFilter("theme"));
    }

  /** Made by the framework to recreate a shown dialog; away from the theme editor it closes. */
  public SaveDialogTheme()
    {
    }

  @Override
  public void onCreate(Bundle savedInstanceState)
    {
    super.onCreate(savedInstanceState);
    // Path is set only by the two-argument constructor and is not put into the saved state, so
    // null marks a framework-made instance; turning off showsDialog keeps a dialog without a
    // holder from being built.
    if (Path==null) { setShowsDialog(false); dismiss(); }
    }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
    {
    AlertDialog.Builder builder= new AlertDialog.Builder(getActivity());
    LayoutInflater inflater= getActivity().getLayoutInflater();
    final View V= inflater.inflate(R.layout.save_dialog,null);

    builder.setView(V);
    PositiveListener Listener1= new PositiveListener();
    builder.setPositiveButton(R.string.Yes,Listener1);
    NeutralListener Listener3= new NeutralListener();
	  builder.setNeutralButton(R.string.Cancel, Listener3);
	  NegativeListener Listener2= new NegativeListener();
	  builder.setNegativeButton(R.string.No, Listener2);
	
	  TextFile=(TextView) V.findViewById(R.id.editTextFileName);
    
    // A custom theme proposes its stored name again; "Theme001" is used only if that key is
    // absent.
    if(MainHolder1.sharedPref.getBoolean("isThemeCustom", false) )
    	TextFile.setText(MainHolder1.sharedPref.getString("CustomTheme", "Theme001"));
    else
    	TextFile.setText(NewName());
    
    
    TextView TextViewPath=(TextView) V.findViewById(R.id.textViewPath);
    TextViewPath.setText(Path);
    Dialog1 = builder.create();
    return Dialog1;
    }
  
  
  // Next free "ThemeNNN" name after the highest number found in the folder
  public String NewName()
  	{
  	 int MaxN=0;
    String s;
    for(int i=0;i<FileList.length;i++)
      {
      s=FileList[i];
      // Each listed name needs at least eight characters, or substring throws.
      if(s.substring(0,5).equals("Theme"))
        {
        String S2=s.substring(5,8);
        // A non-numeric suffix leaves N at -1, which never raises MaxN. With Theme003.theme and
        // Theme007.theme listed, MaxN ends at 7 and the result is Theme008; with none, it is
        // Theme001.
        int N=-1;
        try
          {
          N=Integer.parseInt(S2);
          }
        catch(NumberFormatException e)
          {

          }
        MaxN=Math.max(MaxN,N);
        }
      }
    // %03d pads to three digits; past 999 the number just grows, as in Theme1000.
    String MaxS= String.format("%03d",MaxN+1);
    return "Theme"+MaxS;
  	}
  

  public void Dismiss()
    {
    this.dismiss();
    }

  @Override
   public void onDismiss(DialogInterface dialog)
    {
    }

  @Override
  public void onCancel(DialogInterface dialog)
	  {
	  this.dismiss();
    }


  private class PositiveListener implements DialogInterface.OnClickListener
    {
    @Override
    public void onClick(DialogInterface dialog, int which)
      {
      CharSequence s=TextFile.getText();
      String ThemeName=s.toString();

      try
        {
        MainHolder1.SaveTheme(Path,ThemeName);
        // Preferences change only after SaveTheme returns, since an IOException jumps to the
        // catch.
        SharedPreferences.Editor E=MainHolder1.sharedPref.edit();
        E.putString("CustomTheme",ThemeName);
        E.putBoolean("isThemeCustom",true);
        E.putInt("ThemeSource",MainHolder.ThemeSource.File.ordinal());
        E.commit();
        }
      catch (IOException e)
        {
        e.printStackTrace();
        Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG).show();
        }

      // Runs whether or not the save failed. The game view must leave the example layout before it
      // is added back at the front of the game field, as Android rejects adding a view that still
      // has a parent.
      MainHolder1.ColorPickerView.LayoutExample.removeView(MainHolder1.GameLayout1.GameView1);
      MainHolder1.GameLayout1.GameField1.addView(MainHolder1.GameLayout1.GameView1, 0);
      MainHolder1.Main.setContentView(MainHolder1.GameLayout1);
      MainHolder1.CurrentContent = MainHolder.ContentV.Game;    // as active view
      Dismiss();


      }
    }


   private class NegativeListener implements DialogInterface.OnClickListener
     {
     @Override
     public void onClick(DialogInterface dialog, int which)
       {
       // Restores the theme kept before editing, reapplies its colors and marks the layout stale
       // so the async redraw paints it; clearing ThemeNeedSave records that nothing is left to
       // save.
       MainHolder1.CurrentTheme=MainHolder1.BackTheme;
       MainHolder1.SetGameColors();
       MainHolder1.CurrentTheme.GameLayoutUpdated=false;
       MainHolder1.GameLayout1.GameView1.DrawOnBitmapAsync(false);
       MainHolder1.ThemeNeedSave=false;
  		

       
       MainHolder1.ColorPickerView.LayoutExample.removeView(MainHolder1.GameLayout1.GameView1);
       MainHolder1.GameLayout1.GameField1.addView(MainHolder1.GameLayout1.GameView1, 0);
       MainHolder1.Main.setContentView(MainHolder1.GameLayout1);
       MainHolder1.CurrentContent=MainHolder.ContentV.Game;    // as active view
       Dismiss();
       }
    }



    private class NeutralListener implements DialogInterface.OnClickListener
      {
      @Override
      public void onClick(DialogInterface dialog, int which)
        {
        // Leaves the editor and the edited theme as they are.
        Dismiss();

        }
      }


  }
