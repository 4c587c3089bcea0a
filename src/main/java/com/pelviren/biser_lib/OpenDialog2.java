/*
 * Lists the files that File.list returns for the given folder through an ExtFilter built from
 * "beads", and shows each one in a list inside an AlertDialog that has a Cancel button. Each row
 * carries the file's base name, its last-modified date and time, and a PNG of the same base name
 * from that folder if one decodes. All rows are built once in the two-argument constructor, so the
 * list shows the folder as it was at that moment. Tapping a row passes the folder and the full
 * file name to MainHolder.OpenGame and then closes the dialog.
 */
package com.pelviren.biser_lib;

import GalvoRix.ExtFilter;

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
import java.util.Date;

public class OpenDialog2 extends DialogFragment {
	MainHolder MainHulder1;
	String Path;
	String[] FileListBeads;
	ItemTextBmp[] RowList;

	public OpenDialog2(MainHolder Main, String Path) {
		MainHulder1 = Main;
		this.Path = Path;
		File DirFile = new File(Path);
		// File.list returns null when Path is not a readable folder; the check below turns that
		// into an empty array, so the dialog then opens with no rows.
		FileListBeads = DirFile.list(new ExtFilter("beads"));
		if (FileListBeads == null)
			FileListBeads = new String[0];
		RowList = new ItemTextBmp[FileListBeads.length];
		for (int i = 0; i < RowList.length; i++) {
			String DataName = FileListBeads[i];
			String GameName = DataName;

			// Only the last extension is cut off: "level.1.beads" becomes "level.1" and the
			// preview becomes "level.1.png", while a name with no dot is kept whole.
			int Pos = GameName.lastIndexOf(".");
			if (Pos >= 0) {
				GameName = GameName.substring(0, Pos);
			}
			String ImageName = GameName + ".png";

			// preview image stored next to the data file
			String PathName = Path + "/" + ImageName;
			// decodeFile yields null when the PNG is absent or cannot be decoded, and the row then
			// shows no picture.
			Bitmap Image = BitmapFactory.decodeFile(PathName);

			File DataFile = new File(Path, DataName);
			long lDate = DataFile.lastModified();

			Date date = new Date(lDate);
			SimpleDateFormat df2 = new SimpleDateFormat("dd/MM/yyyy");

			String sDate = df2.format(date);

			SimpleDateFormat df21 = new SimpleDateFormat("HH:mm:ss");
			String sTime = df21.format(date);
			// The label has three lines: the base name, day/month/year, then 24-hour time, both
			// from the data file's modification stamp in the default time zone.
			String Text = GameName + "\n" + sDate + "\n" + sTime;

			// The full name, extension included, is kept for OpenGame; Text is used only for
			// display.
			RowList[i] = new ItemTextBmp(DataName, Text, Image);
		}
	}

	/** Made by the framework to recreate a shown dialog; with no folder listed, it closes. */
	public OpenDialog2() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turning off dialog mode before dismiss keeps onCreateDialog from running, and that
		// method needs MainHulder1 and RowList, which only the two-argument constructor sets.
		if (Path == null) { setShowsDialog(false); dismiss(); }
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.open_dialog, null);
		ListView ListView1 = (ListView) view.findViewById(R.id.listViewOpen2);

		ListView1.setOnItemClickListener(new ListVewListener());

		// The layout id only satisfies the ArrayAdapter constructor; ArrayAdapter2.getView
		// inflates item_open itself.
		ArrayAdapter2 adapter2 = new ArrayAdapter2(MainHulder1.Main,
				android.R.layout.simple_list_item_1, RowList);

		ListView1.setAdapter(adapter2);

		// A null listener makes Cancel simply close the dialog.
		builder.setNegativeButton(R.string.Cancel, null);
		builder.setView(view);

		return builder.create();

	}

	public void Dismiss() {
		dismiss();
	}

	private class ListVewListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapter, View vew, int Pos,
				long rowID) {
			ItemTextBmp Row = (ItemTextBmp) adapter.getItemAtPosition(Pos);

			String FileName = Row.DataFileName;

			// The game is opened before the dialog closes, with the same folder the list was built
			// from.
			MainHulder1.OpenGame(Path, FileName);

			Dismiss();
		}
	}

	private class ArrayAdapter2 extends ArrayAdapter<ItemTextBmp> {
		private TextView RowTextView;
		private ImageView RowImageView;
		private View RowView;
		/**
		 * This initialiser runs when onCreateDialog builds the adapter, while the fragment is
		 * attached, so getActivity is available here.
		 */
		private LayoutInflater inflater = getActivity()
				.getLayoutInflater();

		public ArrayAdapter2(Context context, int resource, ItemTextBmp[] objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemTextBmp RawItem = (ItemTextBmp) getItem(position);

			String s = RawItem.Text;

			s.lastIndexOf(".");

			// A fresh row is inflated on every call and convertView is not reused; the three
			// fields hold only the most recently built row.
			RowView = inflater.inflate(R.layout.item_open, null);
			RowTextView = (TextView) RowView.findViewById(R.id.textViewFileItem);
			// The float overload is in scaled pixels, so the text is 16 sp.
			RowTextView.setTextSize((float) 16);
			RowTextView.setText(s);
			RowImageView = (ImageView) RowView.findViewById(R.id.imageViewFileItem);
			RowImageView.setImageBitmap(RawItem.Bmp);
			return RowView;
		}
	}

	private class ItemTextBmp {
		public ItemTextBmp(String DataFileName, String Text, Bitmap Bmp) {
			this.DataFileName = DataFileName;
			this.Text = Text;
			this.Bmp = Bmp;
		}

		public String DataFileName;
		public String Text;
		public Bitmap Bmp;
	}
}
