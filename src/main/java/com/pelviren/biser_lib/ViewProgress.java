/*
 * Draws two overlapping horizontal bars on a translucent grey background, each as long as its
 * progress value is a share of Max. The grey bar for Progress1 is drawn first, and the translucent
 * red bar for Progress2 is drawn over it, so the shorter bar shows on top of the longer one.
 */
package com.pelviren.biser_lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableLayout;

public class ViewProgress extends View {
	int ViewWidth,ViewHeight;
	int BackgroundColor=0x80808080;
	Paint Paint1,Paint2;
	public float EndPos1,EndPos2;
	public int Progress1,Progress2;
	public int Max=100;
	

	public ViewProgress (Context context) {
		super(context);
		ViewHeight=10;
		Paint1=new Paint();
		Paint2=new Paint();
		Paint1.setColor(0xff808080);
		Paint2.setColor(0xc0ff0000);
		Max=100;
		setBackgroundColor(0);
		// A view built in code gets a fixed height of 10 pixels and the full width of its
		// TableLayout parent.
		TableLayout.LayoutParams Par=new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,ViewHeight);
		setLayoutParams(Par);
	}
	
	
	public ViewProgress(Context context, AttributeSet attrs) {
		super(context,attrs);

		Paint1=new Paint();
		Paint2=new Paint();
		Paint1.setColor(0xff808080);
		Paint2.setColor(0xc0ff0000);
		Max=100;
		Progress1=Max;
		Progress2=30;
		setBackgroundColor(0); 
	}
	
	
    protected void onLayout(boolean changed, int left, int top, int right,int bottom) {
    	if (changed) {
    		ViewWidth=right-left;
    		ViewHeight=bottom-top;
    		
    		// Casting to float before dividing keeps the fraction: Progress2 30 of Max 100 on a
    		// width of 400 gives 120, where integer division would give 0.
    		EndPos1=(float)Progress1/Max*ViewWidth;
    		EndPos2=(float)Progress2/Max*ViewWidth;
    	}
    	
    	super.onLayout(changed,left,top,right,bottom);
    }

	public void onDraw(Canvas canvas) {
		int w=this.getWidth();
		
		int h=this.getHeight();
		// Drawing is skipped when the view has no area, or when Max is zero or less, which would
		// otherwise be divided by.
		if (w<=0 | h<=0 | Max<=0) return;
		
		canvas.drawColor(BackgroundColor);
		// Bar ends are recomputed from the actual width on every draw, so the values set in
		// onLayout and SetProgress1 are overwritten here.
		EndPos1=(float)Progress1/Max*w;
		canvas.drawRect(0,0,EndPos1,h,Paint1);
		
		EndPos2=(float)Progress2/Max*w;
		canvas.drawRect(0,0,EndPos2,h,Paint2);

	}
	
	/**
	 * This setter does not call invalidate, so the new length appears only on the next redraw from
	 * elsewhere; SetColor2, by contrast, redraws at once.
	 */
	public void SetProgress1(int Value) {
		Progress1=Value;
		EndPos1=(float)Progress1/Max*ViewWidth;
	}
	
	public void SetColor2(int color) {
		Paint2.setColor(color);
		invalidate();
	}
	
}
