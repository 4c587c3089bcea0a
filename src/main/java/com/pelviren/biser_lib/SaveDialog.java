/*
 * Asks for a file name and saves the current game into a given folder, writing both its data and
 * its image through MainHolder. The folder is kept in the saved state and restored in
 * onCreateDialog, which also re-reads the holder from the host activity. The name field starts
 * with the holder's suggestion. OK saves and closes, while Cancel or a back press only closes, and
 * each dismissal redraws the game view.
 */
package com.pelviren.biser_lib;

import GalvoRix.ExtFilter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelviren.biser_free.R;

import java.io.File;
import java.io.IOException;

public class SaveDialog extends DialogFragment
  {
  Dialog Dialog1;
  String Path;
  TextView TextFile;
  MainHolder MainHolder1;
  /**
   * Names in the folder that ExtFilter("beads") accepts; only the two-argument constructor sets
   * them.
   */
  String[] FileList;

  public SaveDialog(MainHolder Main,String Path)
    {
    super();
    this.MainHolder1=Main;
    this.Path=Path;
    File DirFile = new File(Path);
    FileList = DirFile.list(new ExtFilter("beads"));
    }

  /** Made by the framework to recreate a shown dialog; its folder comes back from the saved state. */
  public SaveDialog()
    {
    }

  @Override
  public void onSaveInstanceState(Bundle outState)
    {
    super.onSaveInstanceState(outState);
    // Only the folder is stored; MainHolder1 is fetched from the activity again instead.
    outState.putString("Path",Path);
    }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
    {
    // Replaces any holder from the constructor, so a recreated instance gets one too; the activity
    // must be a MainParent or the cast fails.
    MainHolder1=((MainParent) getActivity()).MainHolder1;
    if (savedInstanceState!=null)
      Path=savedInstanceState.getString("Path");
    AlertDialog.Builder builder= new AlertDialog.Builder(getActivity());
    LayoutInflater inflater= getActivity().getLayoutInflater();
    View V= inflater.inflate(R.layout.save_dialog,null);
    builder.setTitle("Enter new file name");
    builder.setView(V);
    PositiveListener Listener1= new PositiveListener();
	  builder.setPositiveButton(R.string.OK,Listener1);
    NegativeListener Listener2= new NegativeListener();
	  builder.setNegativeButton(R.string.Cancel, Listener2);
	  TextFile=(TextView) V.findViewById(R.id.editTextFileName);
    // The holder's NewName with the base "Game" gives the proposed name.
    TextFile.setText(MainHolder1.NewName("Game"));
    TextView TextViewPath=(TextView) V.findViewById(R.id.textViewPath);
    TextViewPath.setText(Path);
    Dialog1 = builder.create();
    return Dialog1;
    }

  public void Dismiss()
    {
    this.dismiss();
    }

  @Override
   public void onDismiss(DialogInterface dialog)
    {
    MainHolder1.GameLayout1.GameView1.invalidate();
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
      String FileName=s.toString();

      try
        {
        // Data is written before the image, so an IOException from the data write leaves the image
        // unwritten.
        MainHolder1.SaveGameData(Path,FileName);
        MainHolder1.SaveGameBmp(Path,FileName);
        }
      catch (IOException e)
        {
        e.printStackTrace();
        Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG).show();
        }
      catch (ClassNotFoundException e)
        {
        // Only logged; unlike an IOException, no toast is shown.
        e.printStackTrace();
        }
      // Reached on success and after a caught exception, so the dialog always closes; a failed
      // write is shown in a toast.
      Dismiss();
      }
    }


   private class NegativeListener implements DialogInterface.OnClickListener
     {
     @Override
     public void onClick(DialogInterface dialog, int which)
       {
       Dismiss();

       }
     }




  }
