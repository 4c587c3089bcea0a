/*
 * Shows a horizontal strip of nine color samples taken from the current game theme and lets the
 * user choose which theme color is being edited. On a changed layout, onLayout finds the buttons,
 * paints them from the theme and highlights the sample matching the theme's current item.
 * crSemples must run first, because SetColors and SelectItem both index Semples. Pressing a sample
 * pops a toast naming it. Clicking one selects it, stores the matching item in the shared theme
 * and loads that item's color into the color picker. Indices 0 to 2 are background, blank cell and
 * border, and 3 to 8 are the six level colors.
 */
package com.pelviren.biser_lib;

import GalvoRix.GameTheme;
import GalvoRix.GameTheme.Colors;

import ColorPicker.ColorPicker2;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelviren.biser_free.R;

public class ColorSemplesLayout extends LinearLayout implements View.OnTouchListener,
		View.OnClickListener {
	
	/**
	 * Shared with the rest of the app through MainHolder. It stays null in the layout editor,
	 * where SetColors and SelectItem then do nothing.
	 */
	GameTheme CurrentTheme; 
	
    float cHeight, cWidth;
    float sLeft, sTop;     
    ImageButton[] Semples;
    /**
     * Index into Semples of the highlighted sample. It starts at 0, so the first SelectItem clears
     * button 0 before marking the real one.
     */
    int  Selected;
    ImageButton RingButton;
    Toast SempleToast;
    
    ColorPicker2 ColorPickerView;
 
        
    public ColorSemplesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);        
        setWillNotDraw(true); 
        setOrientation(LinearLayout.HORIZONTAL);
        // The editor's context is not a MainParent, so the cast is skipped there.
        if (!isInEditMode()) {
        	MainParent MainContext = (MainParent) context;
        	MainHolder MainHolder1 = MainContext.MainHolder1;
        	CurrentTheme = MainHolder1.CurrentTheme;
        }
    }
        
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
	        // Sizes use integer division of the pixel extent. For example, a strip 1080 wide and
	        // 100 high gives sLeft 54, cWidth 108 and cHeight 80; cHeight later pushes toasts down
	        // below a sample.
	        cHeight = (b - t) / 1 - 20;
	        sTop = 10;
	        sLeft = (r - l) / 20;
	        cWidth = (r - l) / 10; 	        		
			crSemples();
			SetColors();
			SelectItem();
			if (!isInEditMode()) {
				// Non-editor specific code
				ColorPickerView = ((MainParent) getContext()).MainHolder1.ColorPickerView;			
			}
		}

	}
    
           
        
    void SetBlack (boolean Black) {    	
    } 
    
        
    
    
    void crSemples () {
        Semples = new ImageButton[9];
        Semples[0] = (ImageButton) findViewById(R.id.imageButton0);
        Semples[1] = (ImageButton) findViewById(R.id.imageButton1);
        Semples[2] = (ImageButton) findViewById(R.id.imageButton2);
        Semples[3] = (ImageButton) findViewById(R.id.imageButton3);
        Semples[4] = (ImageButton) findViewById(R.id.imageButton4);
        Semples[5] = (ImageButton) findViewById(R.id.imageButton5);
        Semples[6] = (ImageButton) findViewById(R.id.imageButton6);
        Semples[7] = (ImageButton) findViewById(R.id.imageButton7);
        Semples[8] = (ImageButton) findViewById(R.id.imageButton8);
        for (int i=0;i<Semples.length;i++) {
        	Semples[i].setOnTouchListener(this);
        	Semples[i].setOnClickListener(this);
        }
    }
        
    
    
    void SetColors() {
    	if (CurrentTheme != null) {
	        CancelToast();
	        this.setBackgroundColor(CurrentTheme.BackGround);
	        for (int i=0;i<Semples.length;i++) {
	        	int Fill = 0;
            	switch (i) {
	        	case 0:	Fill = CurrentTheme.BackGround;				break;
	        	case 1:	Fill = CurrentTheme.Blank;	            	break;
	            case 2:	Fill = CurrentTheme.Border;            		break;	   				                    
	            // Samples 3 to 8 read Fill[0] to Fill[5].
	            default:Fill = CurrentTheme.Fill[i - 3];           	break;   				                
            	}
	    		// mutate gives this button its own drawable state, so recoloring one sample does
	    		// not recolor other buttons that share the same drawable resource.
	    		GradientDrawable GD = (GradientDrawable) Semples[i].getDrawable();
	    		GD.mutate();
	    		GD.setColor(Fill);
	    		GD.setStroke(2, CurrentTheme.Border);
	        } 
    	}

    }
    
  
   
    
    
    
    void SelectItem() {
    	if (CurrentTheme != null) {
	        if (CurrentTheme.CurrentItem != null) {
	            // If the current item matches no case, Sind stays 0 and the background sample is
	            // highlighted.
	            int Sind = 0;
	            switch (CurrentTheme.CurrentItem) {
	                case Level1: 	Sind = 3;	break;
	                case Level2: 	Sind = 4;	break;
	                case Level3: 	Sind = 5;	break;
	                case Level4: 	Sind = 6; 	break;
	                case Level5: 	Sind = 7; 	break;
	                case Level6: 	Sind = 8;	break;           
	                case Background:Sind = 0;	break;
	                case Border: 	Sind = 2;	break;
	                case Blank: 	Sind = 1;	break;
	            }
	            Semples[Selected].setSelected(false);
	            Selected = Sind;
	            Semples[Selected].setSelected(true);
	        }
    	}
    }
    
    
    
    
  
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ShowToast (v);
            // Returning false leaves the event unconsumed, so the button's own handling still runs
            // and onClick fires on release.
            return false;
        }
        return false;
    }
    
    
    
    
    private void ShowToast (View v) {
    	// If v is none of the samples, the toast shows empty text.
    	String s = "";
        if (v.equals(Semples[0])) s = getResources().getString(R.string.action_Background);
        if (v.equals(Semples[1])) s = getResources().getString(R.string.action_BlankCell);
        if (v.equals(Semples[2])) s = getResources().getString(R.string.action_Border);
        if (v.equals(Semples[3])) s = getResources().getString(R.string.action_Level2color);
        if (v.equals(Semples[4])) s = getResources().getString(R.string.action_Level3color);
        if (v.equals(Semples[5])) s = getResources().getString(R.string.action_Level4color);
        if (v.equals(Semples[6])) s = getResources().getString(R.string.action_Level5color);
        if (v.equals(Semples[7])) s = getResources().getString(R.string.action_Level6color);
        if (v.equals(Semples[8])) s = getResources().getString(R.string.action_Level7color);	        
        CancelToast();
        SempleToast = Toast.makeText(getContext(), s, Toast.LENGTH_SHORT);
        // Offsets are the sample's position within this strip, pushed down by cHeight.
        SempleToast.setGravity(Gravity.TOP|Gravity.LEFT, v.getLeft(), v.getTop() + (int) cHeight);
        SempleToast.show();
    }
 
    public void CancelToast () {
        if (SempleToast != null) SempleToast.cancel();
    }
    
    
    
    
    
    
    @Override
    public void onClick(View v) {  
    	// Sind stays -1 for a view that is not a sample. That case, and a click on the already
    	// selected sample, change nothing.
    	int Sind = -1;
    	for (int i=0;i<Semples.length;i++) {
    		if (v.equals(Semples[i])) {
    			Sind = i;
    			break;
    		}
    	}
        if ((Sind >= 0) && (Sind != Selected)) {
        	Semples[Selected].setSelected(false);
            Selected = Sind;
            Semples[Selected].setSelected(true);
            GameTheme.Colors Item;
            switch (Sind) {
                case 0: Item = Colors.Background; 	break;
                case 1: Item = Colors.Blank; 		break;
                case 2: Item = Colors.Border; 		break;
                case 3: Item = Colors.Level1; 		break;
                case 4: Item = Colors.Level2; 		break;
                case 5: Item = Colors.Level3; 		break;
                case 6: Item = Colors.Level4; 		break;
                case 7: Item = Colors.Level5; 		break;
                case 8: Item = Colors.Level6; 		break;
                default: Item = Colors.Level1;		break;
            }
    		// Later SelectItem calls read back the CurrentItem written into the shared theme. The
    		// picker is seeded with that item's stored color, so edits start from it.
    		// ColorPickerView is set only in onLayout, so clicks rely on layout having run.
    		CurrentTheme.CurrentItem = Item;
            int RGB = CurrentTheme.GetItem(Item);
            ColorPickerView.SetColor(RGB);
        }
    }
    


    

}
