/*
 * Lists a web view's history on one side of the current page and moves the web view to the entry
 * the user taps. The constructor copies the back/forward list and fills Items in display order.
 * The click handler finds the tapped entry in that copy, steps the web view by the difference
 * between the two indexes, and closes the dialog.
 */
package Browsers;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelviren.biser_free.R;

public class HistoryDialog extends DialogFragment
{
		WebBackForwardList List;
		WebHistoryItem[] Items;
		ListView listView;
		final WebView webView;
		final Context context;

		public HistoryDialog(Context context,WebView webView,boolean Back) 
		{
			this.context=context;
			this.webView=webView;
			// copyBackForwardList returns a copy, so later navigation changes neither List nor
			// Items.
			List=webView.copyBackForwardList();
			int n=List.getSize();
			int c=List.getCurrentIndex();
			if(Back)
			{
				// Going back lists from the current entry down to the oldest: with current index
				// 2, Items holds entries 2, 1 and 0.
				Items=new  WebHistoryItem[c+1];
				for(int i=c;i>=0;i--)
				{
					Items[c-i]=List.getItemAtIndex(i);
				}				
			}
			else
			{
				// Going forward lists from the current entry to the newest: with 5 entries and
				// current index 2, Items holds entries 2, 3 and 4. Both directions include the
				// current page.
				Items=new  WebHistoryItem[n-c];
				for(int i=c;i<n;i++)
				{
					Items[i-c]=List.getItemAtIndex(i);
				}						
			}
		}

		/** Made by the framework to recreate a shown dialog; with no browser to list, it closes. */
		public HistoryDialog()
		{
			context=null;
			webView=null;
		}

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			if(webView==null) { setShowsDialog(false); dismiss(); }
		}

		@SuppressLint("NewApi") @Override
		public Dialog onCreateDialog(Bundle savedInstanceState) 
		{
			AdapterBmpTxt Adapter=new AdapterBmpTxt(context,android.R.layout.simple_list_item_1 ,Items);
			LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			LinearLayout view = (LinearLayout)inflater.inflate(R.layout.history,null);
			
			listView=(ListView)view.findViewById(R.id.listViewHistory);
	    listView.setAdapter(Adapter);
	    listView.setOnItemClickListener(new ItemClickListener());

			//CreateCustom Dialog
	 		AlertDialog.Builder builder;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)builder=new AlertDialog.Builder(context,AlertDialog.THEME_TRADITIONAL);
			else builder=new AlertDialog.Builder(context);				
			builder.setIcon(R.drawable.ic_color_hsv);
	  	builder.setTitle("History");
	  	builder.setView(view);
	  	return builder.create();
	  	
		}
		
		//Adapter showing favicon and title of history items
		private class AdapterBmpTxt extends ArrayAdapter<WebHistoryItem>
		{
			//adapters constructor
			public AdapterBmpTxt(Context context,int resource,WebHistoryItem[] objects)
			{
				super(context,resource,objects);
			}
			//binding data to adapter
			@Override
			public View getView(int position,View convertView,ViewGroup parent)
			{
					//Create Horizontal layout to set spacial items in it
					LinearLayout L=new LinearLayout(context);
					// Each row is built new from Items by position, with the favicon beside the
					// title, and convertView is never reused.
					L.setOrientation(LinearLayout.HORIZONTAL);
					
					//Bitmap to show favicon
					Bitmap BMP=Items[position].getFavicon();
					ImageView V = new ImageView(context);
					V.setImageBitmap(BMP);
					
					//Create TextView for the title of history item
					TextView T= new TextView(context);
					T.setTextColor(Color.WHITE);
					T.setTextSize(18);
					T.setText(Items[position].getTitle());
					
					//and ready to output
					L.addView(V);
					L.addView(T);
					return L;
			}
		}

		private class ItemClickListener implements  AdapterView.OnItemClickListener
		{
			public void onItemClick(AdapterView<?> adapter,View vew,int Pos,long rowID)
			{
				// The tapped item is looked up by equals in the copied list, so its row in Items
				// doesn't matter.
				WebHistoryItem Item=(WebHistoryItem) adapter.getItemAtPosition(Pos);
				int n=List.getSize();
				int c=List.getCurrentIndex();
				int ind=-1;
				for(int i=0;i<n;i++)
				{
						if(List.getItemAtIndex(i).equals((WebHistoryItem)Item))
						{
							ind=i;
							break;
						}
				}
				// If the item isn't found, the web view doesn't move and the dialog stays open.
				if(ind!=-1)
				{
					// Steps are the index difference: tapping entry 0 when current is 2 gives -2,
					// two pages back. Tapping the current page gives 0.
					int steps=ind-c;
					webView.goBackOrForward(steps);
					dismiss();
				}
			}
		}
}
