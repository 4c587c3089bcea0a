/*
 * Draws a yin-yang figure inside a thick circular border on a white square. onMeasure fixes the
 * square size and works out the center, margin and the radii that each halve the one before.
 * onDraw strokes the border and then calls drawYinYang, which paints two half discs and two
 * half-size circles and then repeats itself inside those circles with colors swapped, until the
 * next radius would fall below minR.
 */
package com.pelviren.biser_lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class YinYang extends View{

    private float cx, cy, margin, r0, r1,r2,r3, minR;
    private int size;

    private Paint paintBorder = new Paint();
    private Paint paintBlack = new Paint();
    private Paint paintWhite = new Paint();

    public YinYang(Context context, AttributeSet attrs) {
        super(context,attrs);
        setBackgroundColor(0xffffffff);

        //Paints
        paintBorder.setColor(0xff000000);
        paintBorder.setStyle(Paint.Style.STROKE);
        paintBorder.setStrokeWidth(8.5f);
        paintBorder.setAntiAlias(true);

        paintBlack.setColor(0xff000000);
        paintBlack.setStyle(Paint.Style.FILL);
        paintBlack.setAntiAlias(true);

        paintWhite.setColor(0xffffffff);
        paintWhite.setStyle(Paint.Style.FILL);
        paintWhite.setAntiAlias(true);

        // This value is replaced in onMeasure, which runs before any draw.
        minR=10;

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int width = getMeasuredWidth();
        final int Height = getMeasuredHeight();
        size = Math.min(width, Height);
        size=512;


        setMeasuredDimension(size, size);


        // With the 512 size, margin is 5.12, the center is (256,256), r0 is 250.88, and r1, r2 and
        // r3 are 125.44, 62.72 and 31.36.
        margin = size * 0.01f;

        cx = size / 2f;
        cy = size / 2f;
        r0 = size / 2f - margin;
        // This sets minR just under the outer radius, to 250.879 for a size of 512.
        minR = r0 / 1f - 0.001f;

        r1 = r0 / 2f;
        r2 = r1 / 2;
        r3 = r2/ 2;

    }


    @Override
    protected void onDraw(Canvas canvas) {

        // The fill painted by drawYinYang covers the inner half of the 8.5-pixel stroke, leaving
        // about 4.25 pixels outside r0, which fits within the 5.12 margin.
        canvas.drawCircle(cx,cy,r0,paintBorder);
        drawYinYang(canvas,cx,cy,r0,true,true);

    }


    /**
     * Paints the right half of the outer circle black, then stacks a white circle and a black
     * circle of radius r1 down the vertical diameter.
     */
    private void draw0(Canvas canvas){
        float startAngle=270;
        float sweepAngle=180;
        RectF oval=new RectF();



        oval.left=margin;
        oval.top=margin;
        oval.right=margin+2*r0;
        oval.bottom=margin+2*r0;
        canvas.drawArc(oval,startAngle,sweepAngle,false,paintBlack);

        canvas.drawCircle(cx,margin+r1*1,r1,paintWhite);
        canvas.drawCircle(cx,margin+r1*3,r1,paintBlack);

    }

    /**
     * Builds a yin-yang of radius r centered at (Cx,Cy); bw picks whether p1 is black or white,
     * and topBlack picks which of the two small circles takes p2.
     */
    private void drawYinYang(Canvas canvas, float Cx,float Cy,float r,boolean bw,boolean topBlack){

        Paint p1,p2;

        if (bw) {
            p1=paintBlack;p2=paintWhite;
        } else {
            p2=paintBlack;p1=paintWhite;
        }


        float startAngle=270;
        float sweepAngle=180;
        RectF oval=new RectF();



        oval.left=Cx-r;oval.top=Cy-r;
        oval.right=Cx+r;oval.bottom=Cy+r;
        // A filled 180-degree arc with useCenter false closes along its chord through the center,
        // so this paints the right half disc (from the top, sweeping clockwise) in p1; the next
        // arc paints the left half in p2.
        canvas.drawArc(oval,startAngle,sweepAngle,false,p1);



        startAngle=90;
        canvas.drawArc(oval,startAngle,sweepAngle,false,p2);

        // The two circles of radius r/2 stacked on the vertical diameter swap the colors of the
        // upper and lower halves, which makes the S-shaped divide.
        if (topBlack) {
            canvas.drawCircle(Cx,Cy-r/2,r/2,p2);
            canvas.drawCircle(Cx,Cy+r/2,r/2,p1);
        } else {
            canvas.drawCircle(Cx,Cy-r/2,r/2,p1);
            canvas.drawCircle(Cx,Cy+r/2,r/2,p2);
        }

        float R=r/2;

        // Each level halves the radius. With minR at 250.879, the first half radius of 125.44 is
        // already below it, so a single level is drawn; with minR at 10, the radii 125.44, 62.72,
        // 31.36 and 15.68 would each add a level before 7.84 stopped it.
        if (R<minR) return;

        // Each nested figure sits in one of the small circles just drawn and inverts bw; the lower
        // one also inverts topBlack.
        drawYinYang(canvas,Cx,Cy-R,R,!bw,topBlack);
        drawYinYang(canvas,Cx,Cy+R,R,!bw,!topBlack);


    }


    /**
     * Paints two touching circles of radius r1 centered on x r0, at y r1 and r0+r1. The upper one
     * gets its left half in black and the lower its right half in white, each topped by two
     * radius-r2 circles in opposite colors.
     */
    private void draw1(Canvas canvas){

        float startAngle=90;
        float sweepAngle=180;
        RectF oval=new RectF();



        oval.left=r1;
        oval.top=0;
        oval.right=oval.left+r0;
        oval.bottom=oval.top+r0;
        canvas.drawArc(oval,startAngle,sweepAngle,false,paintBlack);

        canvas.drawCircle(r0,r2*1,r2,paintWhite);
        canvas.drawCircle(r0,r2*3,r2,paintBlack);

        startAngle=270;
        sweepAngle=180;


        oval.left=r1;
        oval.top=r0;
        oval.right=oval.left+r0;
        oval.bottom=oval.top+r0;
        canvas.drawArc(oval,startAngle,sweepAngle,false,paintWhite);

        canvas.drawCircle(r0,r2*5,r2,paintBlack);
        canvas.drawCircle(r0,r2*7,r2,paintWhite);


    }


}
