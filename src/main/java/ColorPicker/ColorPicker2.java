/*
 * Combines six colour bars (R, G, B, H, S, V) and a hue ring into one picker, all inflated from a
 * single layout and kept in step through the shared ColorRGB and ColorHSV fields. Any bar move or
 * ring drag lands in this class, which recomputes both colour models from the moved controls,
 * pushes the result to every control, and reports onColorChanging while the value moves and
 * onColorChanged when a drag ends or a bar button is clicked. InitView must run after the layout
 * is inflated and after ColorHSV is filled, because it binds the controls and hands them the
 * starting colour.
 */
package ColorPicker;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.pelviren.biser_free.R;
import com.pelviren.biser_lib.ColorSemplesLayout;

/**
 * Acts as the listener for every bar and for the ring, so each control routes its changes back
 * through the methods below.
 */
public class ColorPicker2 extends LinearLayout 
								implements SeekBar.OnSeekBarChangeListener,
								SeekBarColor.SeekBarButtonListener{

	SeekBarColor SeekBarR,SeekBarG,SeekBarB,SeekBarH,SeekBarS,SeekBarV;
	SeekRing SeekRingH;
	ColorSemplesLayout LayoutSemples;
	private PickerListener pickerListener;
	LinearLayout LayoutRGB,LayoutHSV;
	public LinearLayout LayoutExample;
	ImageButton RingButton;
	RelativeLayout LayoutH;
	/**
	 * Hue display modes: the ring, the hue bar, or neither; VisH starts at Bar.
	 */
	enum HueVis{Ring,Bar,Nothing};
	HueVis VisH = HueVis.Bar;
	public RelativeLayout ColorPicker2b;

	/**
	 * HSV form of ColorRGB as {hue in degrees, saturation 0..1, value 0..1}; the two fields must
	 * always describe the same colour.
	 */
	private  float[] ColorHSV = new float[3];
	public int ColorRGB;
		
	
    public interface PickerListener{
    	void onColorChanged(int Color); 
    	void onColorChanging(int Color); 
    	void onPickerTapUp(MotionEvent event);
    }
    
	public ColorPicker2(Context context) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService( 
			      Context.LAYOUT_INFLATER_SERVICE);
		        // Inflated with no parent, then attached with addView at the end of the
		        // constructor.
		        ColorPicker2b = (RelativeLayout) inflater.inflate(
		                        R.layout.color_picker2b, null);

		LayoutSemples = (ColorSemplesLayout) ColorPicker2b.findViewById(R.id.ColorSemplesLayout1);
		LayoutRGB = (LinearLayout) ColorPicker2b.findViewById(R.id.linearLayoutRGB);
		LayoutHSV = (LinearLayout) ColorPicker2b.findViewById(R.id.linearLayoutHSV);
		LayoutExample = (LinearLayout) ColorPicker2b.findViewById(R.id.LayoutExample);
		RingButton = (ImageButton) ColorPicker2b.findViewById(R.id.ringButton1);
		RingButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SwitchHSV();
			}
		});
		LayoutH = (RelativeLayout) ColorPicker2b.findViewById(R.id.SeekBarH);

		
		
		// Starting colour is opaque red, which RGBToHSV turns into {0, 1, 1}.
		ColorRGB = 0xffff0000;
		Color.RGBToHSV(Color.red(ColorRGB), Color.green(ColorRGB), Color.blue(ColorRGB), ColorHSV);

	    // Runs before addView so the controls are bound and initialised before the picker is
	    // shown.
	    InitView();
	    
	    addView(ColorPicker2b);

	}
	
	void InitView(){
		// Each bar sits inside a container with its own id, so the inner view with id SeekBar is
		// looked up within that container.
		SeekBarR = (SeekBarColor) ColorPicker2b.findViewById(R.id.SeekBarR).findViewById(R.id.SeekBar);
		SeekBarG = (SeekBarColor) ColorPicker2b.findViewById(R.id.SeekBarG).findViewById(R.id.SeekBar);
		SeekBarB = (SeekBarColor) ColorPicker2b.findViewById(R.id.SeekBarB).findViewById(R.id.SeekBar);
		SeekBarH = (SeekBarColor) ColorPicker2b.findViewById(R.id.SeekBarH).findViewById(R.id.SeekBar);
		SeekBarS = (SeekBarColor) ColorPicker2b.findViewById(R.id.SeekBarS).findViewById(R.id.SeekBar);
		SeekBarV = (SeekBarColor) ColorPicker2b.findViewById(R.id.SeekBarV).findViewById(R.id.SeekBar);
		SeekRingH = (SeekRing) ColorPicker2b.findViewById(R.id.seekRing1);
		
		SeekBarR.InitView(R.id.SeekBarR, SeekBarColor.Kind.Red , ColorRGB);
		SeekBarG.InitView(R.id.SeekBarG, SeekBarColor.Kind.Green, ColorRGB);
		SeekBarB.InitView(R.id.SeekBarB, SeekBarColor.Kind.Blue, ColorRGB);
		SeekBarH.InitView(R.id.SeekBarH, SeekBarColor.Kind.Hue, ColorRGB);
		SeekBarS.InitView(R.id.SeekBarS, SeekBarColor.Kind.Saturation, ColorRGB);
		SeekBarV.InitView(R.id.SeekBarV, SeekBarColor.Kind.Value, ColorRGB);
		SeekRingH.InitView(ColorHSV);
		
	    SeekBarR.setOnSeekBarChangeListener(this);
	    SeekBarG.setOnSeekBarChangeListener(this);
	    SeekBarB.setOnSeekBarChangeListener(this);
	    SeekBarH.setOnSeekBarChangeListener(this);
	    SeekBarS.setOnSeekBarChangeListener(this);
	    SeekBarV.setOnSeekBarChangeListener(this);
	    SeekRingH.Picker = this;
	    
	    SeekBarR.SetSeekBarButtonListener(this);
	    SeekBarG.SetSeekBarButtonListener(this);
	    SeekBarB.SetSeekBarButtonListener(this);
	    SeekBarH.SetSeekBarButtonListener(this);
	    SeekBarS.SetSeekBarButtonListener(this);
	    SeekBarV.SetSeekBarButtonListener(this);
	    
	    SeekRingH.SetSeekBarButtonListener(this);
	}
	
	/**
	 * Pushes the current RGB colour to every control; SetHSV below does the same with the HSV
	 * array.
	 */
	void SetRGB(){
		SeekBarR.SetRGB(ColorRGB);
		SeekBarG.SetRGB(ColorRGB);
		SeekBarB.SetRGB(ColorRGB);
		SeekBarH.SetRGB(ColorRGB);
		SeekBarS.SetRGB(ColorRGB);
		SeekBarV.SetRGB(ColorRGB);
		SeekRingH.SetRGB(ColorRGB);
	}
	
	void SetHSV(){
		SeekBarR.SetHSV(ColorHSV);
		SeekBarG.SetHSV(ColorHSV);
		SeekBarB.SetHSV(ColorHSV);
		SeekBarH.SetHSV(ColorHSV);
		SeekBarS.SetHSV(ColorHSV);
		SeekBarV.SetHSV(ColorHSV);
		SeekRingH.SetHSV(ColorHSV);
	}
	
	public void SetPickerListener(PickerListener Listener){
		pickerListener=Listener;
	}

	public void ToggleRGB(){
		if (LayoutRGB.getVisibility()!=VISIBLE) 
			LayoutRGB.setVisibility(VISIBLE); 
		else LayoutRGB.setVisibility(INVISIBLE);
	}

	/**
	 * Cycles Ring, then Bar, then Nothing, then Ring again, and then shows or hides the ring, the
	 * HSV group and the hue bar to match the new mode.
	 */
	public void ToggleHSV(){
		switch (VisH){
		case Ring:VisH = HueVis.Bar;break;
		case Bar:VisH = HueVis.Nothing;break;
		case Nothing:VisH = HueVis.Ring;break;
		default:
			break;
		}
		switch (VisH)
		{
		case Ring:LayoutHSV.setVisibility(VISIBLE);LayoutH.setVisibility(GONE);SeekRingH.SetVis(true);break;
		case Bar:SeekRingH.SetVis(false);LayoutHSV.setVisibility(VISIBLE);LayoutH.setVisibility(VISIBLE);break;
		case Nothing:SeekRingH.SetVis(false);LayoutHSV.setVisibility(INVISIBLE);LayoutH.setVisibility(VISIBLE);break;
		default:break;
		
		}
	}
	
	/**
	 * Toggles only between Ring and Bar, so from Nothing it goes to Ring; the example area is
	 * hidden while the ring is shown.
	 */
	public void  SwitchHSV(){
		if (VisH==HueVis.Ring) {
			VisH = HueVis.Bar;
			SeekRingH.SetVis(false);
			LayoutHSV.setVisibility(VISIBLE);
			LayoutH.setVisibility(VISIBLE);
			LayoutExample.setVisibility(VISIBLE);
		}
		else{
			VisH = HueVis.Ring;
			SeekRingH.SetVis(true);
			LayoutHSV.setVisibility(VISIBLE);
			LayoutH.setVisibility(GONE);		
			LayoutExample.setVisibility(INVISIBLE);
		}
		
			
	}
	
	public void ToggleSample(){
		SeekRingH.SampleOn = !SeekRingH.SampleOn;
		SeekRingH.invalidate();
	}
	
	
	/**
	 * Sets the colour from outside without notifying the listener; for example, 0xff00ff00 gives
	 * HSV {120, 1, 1} before every bar gets SetPos.
	 */
	public void SetColor(int RGB){
		ColorRGB = RGB;
		int r = Color.red(RGB);
		int g = Color.green(RGB);
    	int b = Color.blue(RGB);
		Color.RGBToHSV(r, g, b, ColorHSV);
		SetRGB();
		SeekRingH.SetHSV(ColorHSV);
	    SeekBarR.SetPos();
	    SeekBarG.SetPos();
	    SeekBarB.SetPos();
	    SeekBarH.SetPos();
	    SeekBarS.SetPos();
	    SeekBarV.SetPos();
	}
	


	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	    SeekBarColor SBC = (SeekBarColor) seekBar;
	    // The value label is updated on every change, including ones made in code, before the
	    // check below.
	    SBC.TextViewValue.setText(""+progress);
	    // react to changes made by the user or by the bar's own buttons
	    if (fromUser | SBC.FromButton) {
	    	SBC.FromButton=false;
			// A moved R, G or B bar rebuilds RGB from the three bars, and only the H, S and V bars
			// are then repositioned, since the RGB bars already hold the new values.
			if (SBC.equals(SeekBarR)|SBC.equals(SeekBarG)|SBC.equals(SeekBarB)) {
				int r = SeekBarR.getProgress();
				int g = SeekBarG.getProgress();
				int b = SeekBarB.getProgress();
				ColorRGB=Color.rgb(r,g,b);
				Color.RGBToHSV(r,g,b, (float[]) ColorHSV);
				SetRGB();
			    SeekBarH.SetPos();
			    SeekBarS.SetPos();
			    SeekBarV.SetPos();
			}
			else{
				ColorHSV[0] = SeekBarH.getProgress();
				// Saturation and value bars work in percent, so a progress of 50 becomes 0.5f; the
				// hue progress is used directly as degrees.
				ColorHSV[1] = SeekBarS.getProgress()*0.01f;
				ColorHSV[2] = SeekBarV.getProgress()*0.01f;
				ColorRGB = Color.HSVToColor(ColorHSV);
				SetHSV();
			    SeekBarR.SetPos();
			    SeekBarG.SetPos();
			    SeekBarB.SetPos();
			}
			if (pickerListener!=null) 
				pickerListener.onColorChanging(ColorRGB);
		}	    
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	/**
	 * The end of a drag is when the final colour is reported, while onProgressChanged sends only
	 * the in-progress onColorChanging.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (pickerListener!=null) 
			pickerListener.onColorChanged(ColorRGB);
	}

	
	/**
	 * Called from the ring during a drag: copies the ring's HSV, derives RGB, and repositions the
	 * RGB bars and the hue bar before notifying the listener.
	 */
	public void onRingChanged() {
		ColorHSV[0] = SeekRingH.ColorHSV[0];
		ColorHSV[1] = SeekRingH.ColorHSV[1];
		ColorHSV[2] = SeekRingH.ColorHSV[2];
		ColorRGB = Color.HSVToColor(ColorHSV);
		SetHSV();
	    SeekBarR.SetPos();
	    SeekBarG.SetPos();
	    SeekBarB.SetPos();
	    SeekBarH.SetPos();
		if (pickerListener!=null) 
			pickerListener.onColorChanging(ColorRGB);		
	}

	public void onRingStop() {
		if (pickerListener!=null) 
			pickerListener.onColorChanged(ColorRGB);		
	}
	
	
	@Override
	public void onButtonClick(View v) {
			if (pickerListener!=null) 
				pickerListener.onColorChanged(ColorRGB);			
	}
	

	/**
	 * Consumes every touch on the picker; a press also cancels the toast shown by the samples
	 * layout.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction()==MotionEvent.ACTION_DOWN)
			LayoutSemples.CancelToast();		
		return true;
	}

}
