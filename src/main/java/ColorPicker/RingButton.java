/*
 * Draws a circular button as a thick ring filled with a hue sweep, edged by thin black circles on
 * its inner and outer sides. The geometry is computed in onLayout, and SetHSV rebuilds the
 * gradient, which depends on that geometry and on the saturation and value it is given.
 */
package ColorPicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class RingButton extends ImageButton {

	int Left, Top, Right, Bottom;
	float Wc, Rc, Cx, Cy, Rin, Rout;
	float[] ColorHSV = new float[3];
	RectF RectBounds;
	Paint RingPaint = new Paint(); 
	float BorderWidth;
	Paint BorderPaint;

	public RingButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		RingPaint.setColor(0xff000000);RingPaint.setStyle(Paint.Style.STROKE); RingPaint.setAntiAlias(true);
		BorderWidth = 1;
		BorderPaint = new Paint(); BorderPaint.setColor(0xff000000);BorderPaint.setStyle(Paint.Style.STROKE);BorderPaint.setStrokeWidth(BorderWidth); BorderPaint.setAntiAlias(true);
		ColorHSV =new float[]{0,1,1}; 
		
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		// Geometry is redone only when bounds change. Example for a 60x60 view: Wc 10, Rc 25, Rin
		// 20.5, Rout 29.5, so the border lines sit just inside the edges of the ring.
		if (changed) {
			Left=l; Top=t; Right=r; Bottom=b;
			
			int w = r-l;
			int h = b-t;
			
			int dim = Math.min(w, h);
			Cx = w / 2f;
			Cy = h / 2f;
			Wc =  (float)dim/6;
			Rc = (float)dim/2 - Wc/2;
			RectBounds = new RectF(Cx-Rc, Cy-Rc, Cx+Rc, Cy+Rc);
			RingPaint.setStrokeWidth(Wc);
			
			// Rebuilt here because the sweep gradient is centred on Cx and Cy, which are known
			// only after layout.
			SetHSV(ColorHSV);
			
			Rin = Rc - Wc/2 + BorderWidth/2;
			Rout = Rc + Wc/2 - BorderWidth/2;
		}
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawCircle(Cx,Cy,Rc, RingPaint);
		canvas.drawCircle(Cx,Cy,Rin, BorderPaint);
		canvas.drawCircle(Cx,Cy,Rout, BorderPaint);
	}
	
	/**
	 * Keeps the given saturation and value, samples hues 0, 60, …, 300, and repeats the first
	 * colour as the seventh so the sweep closes without a seam.
	 */
	public void SetHSV(float[] ColorHSV) {
		this.ColorHSV[0] = ColorHSV[0]; 
		this.ColorHSV[1] = ColorHSV[1]; 
		this.ColorHSV[2] = ColorHSV[2]; 

		float[] HSV = {ColorHSV[0],ColorHSV[1],ColorHSV[2]};
		int[] Colors7 = new int[7];
		
		for(int i=0;i<6;i++)
		{ 	HSV[0]=i*60;
			Colors7[i] = Color.HSVToColor(HSV);
		}
	     Colors7[6] = Colors7[0]; 
	     
	     SweepGradient Sweep = new SweepGradient(Cx, Cy, Colors7, null);
	     RingPaint.setShader(Sweep);
	     
	     invalidate();
	}
	
	
}
