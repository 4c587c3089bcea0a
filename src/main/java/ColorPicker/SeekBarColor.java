/*
 * A SeekBar that edits one channel of a colour and paints its track with a gradient showing the
 * colour across that channel's range. The channels are red, green or blue (0–255), hue (0–360), or
 * saturation or value (0–100). InitView must run once the bar sits in its parent layout: it finds
 * the sibling buttons, back image and value text, sets the range, then calls SetRGB and SetPos.
 * SetRGB or SetHSV rebuild the gradient from a new colour, and SetPos then moves the thumb to
 * match. Button taps step the progress by one and are passed on to an optional
 * SeekBarButtonListener.
 */
package ColorPicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelviren.biser_free.R;

public class SeekBarColor extends SeekBar implements View.OnClickListener{

    
    /**
     * The chosen kind decides the bar's maximum, the letter on the buttons, the gradient built in
     * SetRGB/SetHSV and how SetPos maps the colour onto progress.
     */
    public enum Kind {Red, Green, Blue, Hue, Saturation, Value};
    public Kind ValueKind;
    public interface SeekBarButtonListener {
    	void onButtonClick(View view);
    }
    Context context;
    Button ButtonMinus, ButtonPlus;
       
    /**
     * Set to true on every button tap; nothing in this class sets it back to false.
     */
    public boolean FromButton;

    ImageView BackView;
    private int ColorRGB;
    /**
     * Hue is in degrees 0–360 and saturation and value in 0–1, the ranges Color.RGBToHSV fills in.
     */
    private float ColorHSV[] = new float[3];
    public  TextView TextViewValue;
	/**
	 * The red-to-blue gradient made in the constructor is replaced by each SetRGB or SetHSV call.
	 */
	private GradientDrawable GradientD;
	public SeekBarColor(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
      
        GradientD = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT ,
        		new int[] {Color.RED, Color.BLUE});
        
        // Below Honeycomb the track drawable is made transparent, and SetRGB/SetHSV show the
        // gradient through BackView behind the bar instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	        setProgressDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
        if (isInEditMode()) return;
     }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
     }
    
    @Override
    public void onClick(View v) {
    	FromButton = true;
    	if (v.equals(ButtonMinus)) {
    		// incrementProgressBy clamps to 0..max, so minus at 0 or plus at the maximum leaves
    		// the progress where it is.
    		incrementProgressBy(-1);
    	}
    	if (v.equals(ButtonPlus)) {
    		incrementProgressBy(+1);
    	}
       	if (SeekBarButtonListener1 != null) {
    		SeekBarButtonListener1.onButtonClick(v);
    	}
   }

	/**
	 * The parent must hold the back image when running below Honeycomb, because SetRGB uses
	 * BackView there without a null check; the buttons and value text are optional.
	 */
	public void InitView( int LayoutID, Kind ValueKind, int InitRGB) {
		this.ValueKind = ValueKind;
	
		setBackgroundColor(Color.TRANSPARENT);
		final View Parent = (View) getParent();
        ButtonMinus = (Button) Parent.findViewById(R.id.buttonMinus);
        if (ButtonMinus != null) {
        	ButtonMinus.setText(GetLetter() + "-");
        	ButtonMinus.setOnClickListener(this);
        }
        ButtonPlus = (Button) Parent.findViewById(R.id.buttonPlus);
        if (ButtonPlus != null) {
        	ButtonPlus.setText(GetLetter() + "+");
        	ButtonPlus.setOnClickListener(this);
        }
		
		BackView = (ImageView) Parent.findViewById(R.id.imageViewBack);
		TextViewValue = (TextView) Parent.findViewById(R.id.textViewValue);

		// The range must be set before SetPos, or SeekBar's default maximum of 100 would clamp a
		// red of 200 to 100.
		SetMax();
		SetRGB(InitRGB);
		SetPos();
		if (TextViewValue != null) {
			// Shows raw progress, so a saturation of 0.5 reads as 50.
			TextViewValue.setText(""+getProgress());
		}
	}
	
	private void SetMax() {
		switch (ValueKind ) {
		case Red: {
			setMax(255);
		}	break;
		case Green: {
			setMax(255);
		}	break;
		case Blue : {
			setMax(255);
		}	break;
		case Hue: {
			setMax(360);
		}	break;
		case Saturation: {
			setMax(100);
		}	break;
		case Value: {
			setMax(100);
		}	break;
		}
	}
	private String GetLetter() {
		String Letter = "R";
		switch (ValueKind ) {
		case Red: {
			Letter = "R";
		}	break;
		case Green: {
			Letter = "G";
		}	break;
		case Blue : {
			Letter = "B";
		}	break;
		case Hue: {
			Letter = "H";
		}	break;
		case Saturation: {
			Letter = "S";
		}	break;
		case Value: {
			Letter = "V";
		}	break;
		}
		return Letter;
	}

	public void SetRGB(int ColorRGB) {
		this.ColorRGB = ColorRGB;
		final int red = Color.red(ColorRGB);
		final int green = Color.green(ColorRGB);
		final int blue = Color.blue(ColorRGB);
		// Fills the ColorHSV field in place, and SetPos reads it back later.
		Color.RGBToHSV(red,green,blue,ColorHSV);
		
		// Working copy whose hue, saturation or value is overwritten for the gradient ends while
		// ColorHSV stays intact.
		final float[] HSV = {ColorHSV[0], ColorHSV[1],ColorHSV[2]};
		final int [] Colors2 = new int[2];
		final int [] Colors7 = new int[7];

		switch (ValueKind ) {
		// For an RGB channel the other two stay fixed: colour (100,50,200) on the red bar gives a
		// gradient from (0,50,200) to (255,50,200).
		case Red: {
			Colors2[0] = Color.rgb(0,	green,	blue);
			Colors2[1] = Color.rgb(255,	green,	blue);
		}	break;
		case Green: {
			Colors2[0] = Color.rgb(red,	0,		blue);
			Colors2[1] = Color.rgb(red,	255,	blue);
		}	break;
		case Blue : {
			Colors2[0] = Color.rgb(red,	green,	 0);
			Colors2[1] = Color.rgb(red,	green,	 255);
		}	break;
		case Hue: {
			// Stops at hues 0, 60, …, 300 at the current saturation and value; the seventh repeats
			// hue 0, so seven evenly spaced stops put 0° at the left edge and 360° at the right.
			for( int i=0; i< 6; i++) {
				HSV[0] = i*60;
				Colors7[i] = Color.HSVToColor(HSV);
			}
			Colors7[6] = Colors7[0];
		}	break;
		case Saturation: {
			// From grey (saturation 0) to fully saturated, at the current hue and value.
			HSV[1] = 0f;
			Colors2[0] = Color.HSVToColor(HSV);
			HSV[1] = 1f;
			Colors2[1] = Color.HSVToColor(HSV);
		}	break;
		case Value: {
			// From black (value 0) to full brightness, at the current hue and saturation.
			HSV[2] = 0f;
			Colors2[0] = Color.HSVToColor(HSV);
			HSV[2] = 1f;
			Colors2[1] = Color.HSVToColor(HSV);
		}	break;
		}
		
		if( ValueKind == Kind.Hue ) {
			GradientD = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, Colors7);
		} else {
			GradientD = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, Colors2);
		}
		
		GradientD.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Assumes the track is a LayerDrawable with background and progress layers; giving
			// both the same gradient keeps the filled part from changing colour.
			LayerDrawable layers = (LayerDrawable)this.getProgressDrawable();
			layers.setDrawableByLayerId(android.R.id.background, GradientD);
			layers.setDrawableByLayerId(android.R.id.progress, GradientD);
		} else {
			BackView.setImageDrawable(GradientD);
		}
		invalidate();

	}
	
	
	/**
	 * Keeps the caller's array itself rather than a copy, so SetPos later reads whatever that
	 * array then holds.
	 */
	public void SetHSV(float [] ColorHSV) {
		this.ColorHSV = ColorHSV;
		// The RGB form is derived from the HSV input; the gradient is then built exactly as in
		// SetRGB.
		ColorRGB = Color.HSVToColor(ColorHSV);
		final int red = Color.red(ColorRGB);
		final int green = Color.green(ColorRGB);
		final int blue = Color.blue(ColorRGB);
		final float[] HSV = {ColorHSV[0], ColorHSV[1],ColorHSV[2]};
		final int [] Colors2 = new int[2];
		final int [] Colors7 = new int[7];

		switch (ValueKind ) {
		case Red: {
			Colors2[0] = Color.rgb(0,	green,	blue);
			Colors2[1] = Color.rgb(255,	green,	blue);
		}	break;
		case Green: {
			Colors2[0] = Color.rgb(red,	0,		blue);
			Colors2[1] = Color.rgb(red,	255,	blue);
		}	break;
		case Blue : {
			Colors2[0] = Color.rgb(red,	green,	 0);
			Colors2[1] = Color.rgb(red,	green,	 255);
		}	break;
		case Hue: {
			for( int i=0; i< 6; i++) {
				HSV[0] = i*60;
				Colors7[i] = Color.HSVToColor(HSV);
			}
			Colors7[6] = Colors7[0];
		}	break;
		case Saturation: {
			HSV[1] = 0f;
			Colors2[0] = Color.HSVToColor(HSV);
			HSV[1] = 1f;
			Colors2[1] = Color.HSVToColor(HSV);
		}	break;
		case Value: {
			HSV[2] = 0f;
			Colors2[0] = Color.HSVToColor(HSV);
			HSV[2] = 1f;
			Colors2[1] = Color.HSVToColor(HSV);
		}	break;
		}
		
		if( ValueKind == Kind.Hue ) {
			GradientD = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, Colors7);
		} else {
			GradientD = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, Colors2);
		}
		
		
		GradientD.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			LayerDrawable layers = (LayerDrawable)this.getProgressDrawable();
			layers.setDrawableByLayerId(android.R.id.background, GradientD);
			layers.setDrawableByLayerId(android.R.id.progress, GradientD);
		} else {
			BackView.setImageDrawable(GradientD);
		}
		invalidate();

	}

	/**
	 * Fractions are truncated, not rounded: saturation 0.497 becomes progress 49 and hue 359.6
	 * becomes 359.
	 */
	public void SetPos() {
		final int red = Color.red(ColorRGB);
		final int green = Color.green(ColorRGB);
		final int blue = Color.blue(ColorRGB);
		switch (ValueKind ) {
		case Red: {
			setProgress(red);
		}	break;
		case Green: {
			setProgress(green);
		}	break;
		case Blue : {
			setProgress(blue);
		}	break;
		case Hue: {
			setProgress((int)(ColorHSV[0]));
		}	break;
		case Saturation: {
			setProgress((int)(ColorHSV[1]*100));
		}	break;
		case Value: {
			setProgress((int)(ColorHSV[2]*100));
		}	break;
		}  

	}
    /**
     * May stay null; onClick checks it before use.
     */
    SeekBarButtonListener SeekBarButtonListener1;

	public void SetSeekBarButtonListener(SeekBarButtonListener Listener) {
		SeekBarButtonListener1 = Listener;
	}
}
