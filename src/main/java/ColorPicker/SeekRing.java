/*
 * A round hue picker draws a ring painted with every hue at the current saturation and value. A
 * short black thumb arc marks the current hue, and a square inside the ring shows the current
 * colour. onLayout works out the centre, ring radius and width, the squared radii for hit tests
 * and the inner square, then repaints through SetHSV. Touches on the ring go through a
 * GestureDetector to SetAngle, and minus/plus buttons step the hue by one with wraparound. Both
 * kinds of change are reported to Picker, which must be set first, and InitView must run before
 * layout so the value text exists.
 */
package ColorPicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelviren.biser_free.R;

public class SeekRing extends View implements View.OnClickListener{

	RectF RectBounds;
	public RectF InerRect=new RectF();
	/**
	 * Centre, radius of the stroke's middle line, stroke width, and the squared inner and outer
	 * edge radii compared with squared touch distance to avoid a square root.
	 */
	float Cx, Cy, Rc, Wc, Rin2, Rout2;
	Paint RingPaint, ThumbPaint, PaintSample ;
	int Left, Top, Right, Bottom;
	private int ColorRGB;
	float [] ColorHSV = new float[3];
	private GestureDetector mDetector;
	private class TapListener implements GestureDetector.OnGestureListener {
		
    	@Override
    	public boolean onDown(MotionEvent event) {
    		// Returning false from onDown makes the detector report the touch unhandled, so the
    		// view gets none of the rest of that gesture.
    		if( !RingOn ) return false;
    		final float x = event.getX();
    		final float y = event.getY();
    		// Only a touch on the ring itself turns the hue.
    		final float d2 = (x-Cx)*(x-Cx) + (y-Cy)*(y-Cy);
    		if( d2 < Rin2 || d2 > Rout2 ) return false;
    		SetAngle( x, y);
    		return true;
    	}
    	@Override
    	public boolean onFling(MotionEvent arg0, MotionEvent arg1,
    			float arg2, float arg3) { return false;  }
    	@Override
    	public void onLongPress(MotionEvent event) { }
    	@Override
    	public boolean onScroll(MotionEvent event1, MotionEvent event2,
    			float distanceX, float distanceY) {
    		// Only onDown tests the ring band, so a drag that began on the ring keeps turning the
    		// hue wherever the finger moves.
    		final float x = event2.getX();
    		final float y = event2.getY();
    		SetAngle( x, y);
    		return true;
    	}
    	@Override
    	public void onShowPress(MotionEvent event) {}
    	@Override
    	public boolean onSingleTapUp(MotionEvent event) {return false; }
	};
    public boolean SampleOn = true, RingOn = true;
    public ColorPicker2 Picker;
	public SeekRing(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (isInEditMode()) return;

		RingPaint = new Paint();
		RingPaint.setColor(Color.BLACK);
		RingPaint.setStyle(Paint.Style.STROKE);
		RingPaint.setAntiAlias(true);

		ThumbPaint = new Paint();
		ThumbPaint.setColor(Color.BLACK);
		ThumbPaint.setStyle(Paint.Style.STROKE);
		ThumbPaint.setAntiAlias(true);
		
		PaintSample = new Paint();
		PaintSample.setColor(ColorRGB);
		PaintSample.setStyle(Paint.Style.FILL);
		ColorHSV = new float[]{ 0, 1f,1f};
		mDetector = new GestureDetector(context, new TapListener());
		// With long press off, a finger held still keeps getting scroll events instead of ending
		// in a long press.
		mDetector.setIsLongpressEnabled(false);
 	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			if (isInEditMode()) return;
			Left = l;
			Top = t;
			Right = r;
			Bottom = b;
		    final int w = r-l;
		    final int h = b-t;
		    final int min = Math.min( w, h);
	     	final int max = Math.max( w, h);
	     	Cx = w/2f; 
	     	Cy = h/2f;
	     	
	     	// For a 400×600 view: min 400, Wc 50, Rc 175, so the stroke spans 150 to 200 from the
	     	// centre and Rin2 = 22500, Rout2 = 40000.
	     	Wc =  min/8f;
	     	Rc = min/2f - Wc/2;
	    		
	    	RectBounds= new RectF( Cx-Rc, Cy-Rc,  Cx+Rc, Cy+Rc);
			RingPaint.setStrokeWidth(Wc);
			ThumbPaint.setStrokeWidth(Wc);

			// Called only after Cx and Cy are known, so the sweep gradient is centred on the ring
			// rather than at 0,0.
			SetHSV( ColorHSV);
			Rin2 = (Rc-Wc/2)*(Rc-Wc/2);
			Rout2 = (Rc+Wc/2)*(Rc+Wc/2);
			final float Sqrt2 = (float) Math.sqrt(2);
			// The square's corners touch the ring's inner edge: half side 150/√2 ≈ 106 in the
			// example above.
			final float inerR = (Rc-Wc/2)/Sqrt2;
			InerRect.left = Cx-inerR;
			InerRect.top = Cy-inerR;
			InerRect.right = Cx+inerR;
			InerRect.bottom = Cy+inerR;
		}
   }
	
	protected void onDraw(Canvas canvas) {
		if (isInEditMode()) return;
		if( RingOn ) {
			canvas.drawCircle(Cx, Cy, Rc, RingPaint);
			// Arc angles run clockwise from three o'clock, like the sweep gradient's stops, so a
			// 2° arc starting 1° before the hue sits centred on that hue's colour.
			canvas.drawArc(RectBounds, ColorHSV[0]-1, 2, false, ThumbPaint);
		}
		if( SampleOn ) {
			PaintSample.setColor(ColorRGB);
			canvas.drawRect(InerRect, PaintSample);
		}
	}

	Button ButtonMinus, ButtonPlus;
	
	@Override
    public void onClick(View v) {
		if (v.equals(ButtonMinus)) {
			IncrementAngle(-1);
		}
		if (v.equals(ButtonPlus)) {
			IncrementAngle(+1);
		}
       	if (SeekBarButtonListener1 != null) {
    		SeekBarButtonListener1.onButtonClick(v);
    	}
   }
	public TextView TextViewValue;

	void IncrementAngle(float Increment) {
		// Wraps around: hue 0 minus one becomes 359, and 359 plus one becomes 0.
		ColorHSV[0] += Increment;
		if( ColorHSV[0] < 0 ) ColorHSV[0] += 360;
		if( ColorHSV[0] >= 360 ) ColorHSV[0] -= 360;
		SetHSV( ColorHSV);
		Picker.onRingChanged();

	}
	public boolean FromButton;

	void SetAngle(float x, float y) {
		// Straight below the centre gives 90°, straight above gives 270° after the half-turn,
		// right gives about 0° and left about 180°, matching the clockwise angles of the ring.
		float angle = (float) (Math.PI/2 - Math.atan( (x-Cx)/(y-Cy) ));
		if(y < Cy) {
			angle += (float) Math.PI;
		}
		angle = 180*angle/(float)Math.PI;
		ColorHSV[0] = angle;
		SetHSV( ColorHSV);
		Picker.onRingChanged();
	}

	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getActionMasked();
		if( action == MotionEvent.ACTION_UP ) {
			// Reported before the detector sees the event, on every lift, whether or not the
			// gesture was taken.
			Picker.onRingStop();
		}
		return mDetector.onTouchEvent(event);
    }
	
	public void InitView( float [] HSV ) {
		
		final View Parent = (View) getParent();
        // Both buttons and the value text must exist in the parent, since they are used without
        // null checks here and in SetHSV and SetVis.
        ButtonMinus = (Button) Parent.findViewById(R.id.buttonMinusRing);
        ButtonPlus = (Button) Parent.findViewById(R.id.buttonPlusRing);
        ButtonMinus.setOnClickListener(this);
        ButtonPlus.setOnClickListener(this);
		TextViewValue = (TextView) Parent.findViewById(R.id.textViewRingValue);
		SetHSV( HSV ); 

	}
	public void SetHSV( float [] ColorHSV) {
		// Copies the values rather than keeping the array, so IncrementAngle can pass
		// this.ColorHSV back in.
		this.ColorHSV[0] = ColorHSV[0];
		this.ColorHSV[1] = ColorHSV[1];
		this.ColorHSV[2] = ColorHSV[2];
		final float[] HSV = {ColorHSV[0], ColorHSV[1],ColorHSV[2]};
		ColorRGB = Color.HSVToColor(ColorHSV);
		final int [] Colors7 = new int[7];

		for( int i=0; i< 6; i++) {
			HSV[0] = i*60;
			Colors7[i] = Color.HSVToColor(HSV);
		}
		Colors7[6] = Colors7[0];

		final SweepGradient Sweep = new SweepGradient(Cx, Cy, Colors7, null);
		RingPaint.setShader(Sweep);
		invalidate();
		if( isInEditMode() ) return;
		TextViewValue.setText(""+(int)this.ColorHSV[0]);

	}
	public void SetRGB( int ColorRGB) {
		this.ColorRGB = ColorRGB;
		final int red = Color.red(ColorRGB);
		final int green = Color.green(ColorRGB);
		final int blue = Color.blue(ColorRGB);
		// Fills ColorHSV in place; the ring stops and value text then follow the new hue,
		// saturation and value.
		Color.RGBToHSV(red,green,blue,ColorHSV);
		
		final float[] HSV = {ColorHSV[0], ColorHSV[1],ColorHSV[2]};
	
		final int [] Colors7 = new int[7];

		for( int i=0; i< 6; i++) {
			HSV[0] = i*60;
			Colors7[i] = Color.HSVToColor(HSV);
		}
		Colors7[6] = Colors7[0];

		final SweepGradient Sweep = new SweepGradient(Cx, Cy, Colors7, null);
		RingPaint.setShader(Sweep);
		invalidate();
		TextViewValue.setText(""+(int)ColorHSV[0]);

	}

	public void SetVis( boolean Visible ) {
		int Visibility = View.VISIBLE;
		// GONE also frees the buttons' and text's layout space; RingOn false hides the ring and
		// makes onDown reject touches, while the sample stays under SampleOn.
		if (!Visible) Visibility = View.GONE;
		ButtonMinus.setVisibility(Visibility);
		ButtonPlus.setVisibility(Visibility);
		TextViewValue.setVisibility(Visibility);
		RingOn = Visible;
		invalidate();
	}
    SeekBarColor.SeekBarButtonListener SeekBarButtonListener1;
    
	public void SetSeekBarButtonListener(SeekBarColor.SeekBarButtonListener Listener) {
		SeekBarButtonListener1 = Listener;
	}
}
