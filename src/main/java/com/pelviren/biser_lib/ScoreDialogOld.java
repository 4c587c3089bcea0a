/*
 * Lists saved score entries, each with a text summary and, where a matching JPEG exists in the
 * folder, a thumbnail; tapping a row opens that game and closes the list. The constructor does the
 * work up front: it reads the folder's "beads" and "jpeg" names, takes the score list from the
 * holder, formats one row text per entry, then LoadBmp decodes the images. onCreateDialog only
 * binds the prepared rows to a list view through a custom adapter.
 */
package com.pelviren.biser_lib;

import GalvoRix.ExtFilter;
import GalvoRix.Score;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelviren.biser_free.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ScoreDialogOld extends DialogFragment
  {
    String Path;
  String[] FileListBeads;
  String[] FileListImg;
  MainHolder MainHolder1;

  Score.ScoreItem[] ScoreList;
  private ItemFileTextBmp[] RowList;

  public ScoreDialogOld(MainHolder Main,String Path)
    {
    super();
    MainHolder1=Main;
    this.Path=Path;
    File DirFile = new File(Path);

    FileListBeads = DirFile.list(new ExtFilter("beads"));
    FileListImg = DirFile.list(new ExtFilter("jpeg"));
    ScoreList=Main.Score1.GetScoreList();
    // One row per score entry, in the holder's list order.
    RowList=new ItemFileTextBmp[ScoreList.length];
    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US);
    for(int i=0;i<RowList.length;i++)
      {
      RowList[i]=new ItemFileTextBmp(ScoreList[i].FileName);
      int Level=ScoreList[i].Level;
      int Rate=ScoreList[i].Rate;
      int Time=ScoreList[i].Time;
      int Score=ScoreList[i].Points;
      int Place=ScoreList[i].Place;

      String s="";
      s+="Level "+Level+"\r\n";
      s+="Place "+Place+"\r\n";
      s+="Rate "+Rate+"\r\n";
      // Time is divided by ten as a float, so 125 shows as 12.5.
      s+="Time "+(float)Time/10+"\r\n";
      s+="Score "+Score+"\r\n";
      s+="Date "+sdf.format(ScoreList[i].FileDate);
      RowList[i].RowText=s;
      }
    LoadBmp();
    }

  /** Made by the framework to recreate a shown dialog; with no scores listed, it closes. */
  public ScoreDialogOld()
    {
    }

  @Override
  public void onCreate(Bundle savedInstanceState)
    {
    super.onCreate(savedInstanceState);
    // Only the two-argument constructor sets Path, so null marks a framework-made instance, which
    // closes without building a dialog.
    if (Path==null) { setShowsDialog(false); dismiss(); }
    }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
    {
    AlertDialog.Builder builder= new AlertDialog.Builder(getActivity());
    LayoutInflater inflater= getActivity().getLayoutInflater();
    View view= inflater.inflate(R.layout.score_dialog,null);

    // One row a score entry; a tap opens its game.
    ArrayAdapter2 RowAdapter= new ArrayAdapter2(MainHolder1.Main,android.R.layout.simple_list_item_1,RowList);
    ListView ListView1= (ListView) view.findViewById(R.id.listViewScore);
    ListView1.setAdapter(RowAdapter);
    ListView1.setOnItemClickListener(new ListVewListener());


    builder.setView(view);
    return builder.create();

    }


  private class ItemFileTextBmp
    {
    public Bitmap Bmp;
    public String RowText;
    public String FileName;

    public ItemFileTextBmp(String FileName)
      {
      this.FileName=FileName;
      }
    }

  private void LoadBmp()
    {
    for(int i=0;i<RowList.length;i++)
      {
      String FileName=RowList[i].FileName;
      // Swaps the last extension for .jpeg: game7.beads becomes game7.jpeg, and a name without a
      // dot just gets .jpeg appended.
      int Pos = FileName.lastIndexOf(".");
      if (Pos >= 0) FileName = FileName.substring(0, Pos);
      FileName = FileName + ".jpeg";

      for (int j = 0; j < FileListImg.length; j++)
        {
        if (FileListImg[j].equals(FileName))
          {
          // Path and file name are joined directly, so Path must end with a separator.
          String PathName = Path + FileName;
          // Rows without a matching image keep a null Bmp, which leaves their image view empty.
          RowList[i].Bmp = BitmapFactory.decodeFile(PathName);
          break;
          }
        }
      }
    }





  public void Dismiss()
    {
    this.dismiss();
    }




private class ListVewListener implements AdapterView.OnItemClickListener
  {
  @Override
  public void onItemClick(AdapterView<?> adapter, View vew, int Pos, long rowID)
    {
    ItemFileTextBmp Row= (ItemFileTextBmp)(adapter.getItemAtPosition(Pos));
    String FileName= Row.FileName;
    // Opens the tapped row's game from the same folder, then closes the list.
    MainHolder1.OpenGame(Path,FileName);
    Dismiss();
    }


  }

  private class ArrayAdapter2 extends ArrayAdapter <ItemFileTextBmp>
    {
    /**
     * These hold only the last row built; each getView call replaces them.
     */
    private View RowView;
    private TextView RowTextView;
    private ImageView RowImageView;

    private LayoutInflater inflater;

    public ArrayAdapter2(Context context, int resource, ItemFileTextBmp[] objects)
      {
      super(context, resource, objects);
      // Needs the fragment attached to an activity, which holds when the adapter is built in
      // onCreateDialog.
      inflater=ScoreDialogOld.this.getActivity().getLayoutInflater();
      }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
      {
      ItemFileTextBmp RawItem= getItem(position);
      RowView= inflater.inflate(R.layout.item_score,null);

      RowTextView= (TextView) RowView.findViewById(R.id.textViewScore);
      RowTextView.setText(RawItem.RowText);

      RowImageView= (ImageView) RowView.findViewById(R.id.imageViewScore);
      RowImageView.setImageBitmap(RawItem.Bmp);


      return RowView;
      }


    }






  }
