/*
 * Draws a speech-bubble popup: a rounded box holding the message text, with a pointer tail that
 * runs toward a given start point. The constructor stores the tail point and a bottom limit, and
 * builds the paints and a TextView that is never attached to any parent. When the bounds change,
 * onLayout measures and places the text and builds the border path. onDraw then fills and strokes
 * that path and draws the text at its stored offset. A touch calls Clean on the listener reached
 * through the context's holder, and Kill detaches the view.
 */
package com.pelviren.biser_lib;

import Animation.BezierInterpolator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

public class PopUpMessageTetr extends View {
    private Bitmap PopBMP;
    private Canvas PopCanvas;
    private ScaleAnimation scaleAnimation;
    private Path Border;
    private TextView TextView1;

    private MainHolder MainHolder1;
    private MainParent Main;
    private float Radius = 20f;
    private float TextViewX, TextViewY;
    private float StartX, StartY, Bottom;
    private Paint PaintBorder, PaintFill, PaintText;
    private BezierInterpolator Bezier;

    public PopUpMessageTetr(Context context, String Text, float StartX, float StartY, float Bottom) {
        super(context);
        this.setWillNotDraw(false);

        // The context must be a MainParent; any other context makes this cast throw
        // ClassCastException.
        Main=(MainParent)context;
        MainHolder1=Main.MainHolder1;

        this.StartX=StartX;
        this.StartY=StartY;
        this.Bottom=Bottom;


        PaintBorder = new Paint();
        PaintBorder.setStyle(Paint.Style.STROKE);
        PaintBorder.setColor(0xFF000000);
        PaintBorder.setStrokeWidth(3);
        PaintBorder.setDither(true);
        PaintBorder.setStrokeJoin(Paint.Join.ROUND);
        PaintBorder.setStrokeCap(Paint.Cap.ROUND);
        PaintBorder.setAntiAlias(true);

        PaintFill = new Paint();
        PaintFill.setStyle(Paint.Style.FILL);
        PaintFill.setColor(0xFFFFFFC0);

        PaintText = new Paint();
        PaintText.setTextSize(30f);
        PaintText.setColor(0xFF000000);
        PaintText.setDither(true);
        PaintText.setAntiAlias(true);

        // This TextView has no parent, so this view measures, lays out and draws it by hand in
        // InitBorder and onDraw.
        TextView1 = new TextView(context);
        TextView1.setText(Text);
        TextView1.setTextColor(0xFF000000);
        TextView1.setTextSize(16);
        TextView1.setGravity(Gravity.CENTER);


        Bezier = new BezierInterpolator();
        Bezier.SetStyle(BezierInterpolator.Styles.Deceleration);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Border is built only when the bounds change, and onDraw needs it, so a layout with
        // changed bounds must happen before the first draw.
        if (changed) InitBorder(left, top, right, bottom);

        super.onLayout(changed, left, top, right, bottom);
    }

    private void InitBorder(int l, int t, int r, int b) {

        float Density = getResources().getDisplayMetrics().density;
        float w = r - l;

        Radius = 12 * Density;
        PaintBorder.setPathEffect(new CornerPathEffect(Radius));
        PaintFill.setPathEffect(new CornerPathEffect(Radius));

        float M = Radius;
        int ww, hh, ll;

        int StartW = (int) (200 * Density);
        // The first try limits the text to 200 dp wide and leaves its height unbounded.
        TextView1.measure(View.MeasureSpec.makeMeasureSpec(StartW, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        ww = TextView1.getMeasuredWidth();
        hh = TextView1.getMeasuredHeight();
        ll = TextView1.getLineCount();

        Log.d("PopUpMessage", "1 w=" + ww + " h=" + hh + " l=" + ll);

        // If the text is too tall for the space above Bottom, or wraps to more than four lines, it
        // is measured again at up to 400 dp. That width is capped at the view width minus four
        // radii, so at density 2 with w = 600 the cap is min(800, 504) = 504.
        if ((hh + M >= Bottom) | (ll > 4)) {

            StartW = (int) (400 * Density);
            StartW = Math.min(StartW, (int) (w - 4 * M));

            TextView1.measure(View.MeasureSpec.makeMeasureSpec(StartW, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            ww = TextView1.getMeasuredWidth();
            hh = TextView1.getMeasuredHeight();

        }

        // Bottom is raised so the text and its margins fit. With M = 24, hh = 100 and Bottom = 80,
        // Bottom becomes 172, the text spans 48 to 148, and the box spans 24 to 172.
        Bottom = Math.max(Bottom, hh + 3 * M);
        int bt = (int) (Bottom - M);
        // P centres the text horizontally within the view.
        int P = (int) ((w - (float) ww) / 2);
        int L = (int) P;
        int T = (int) (bt - hh);
        int R = (int) (P + ww);

        TextViewX = P;
        TextViewY = T;
        TextView1.layout(L, T, R, bt);


        float Bl = TextViewX - M;
        float Bt = TextViewY - M;
        float Br = Bl+ww+ M+M;
        float Bb = Bt+hh+ M+M;

        Border = new Path();

        // The path goes from the tail point to the bottom edge left of centre, then clockwise
        // around the box and back to the bottom edge right of centre. The CornerPathEffect rounds
        // every join, including the tail's.
        Border.moveTo(StartX, StartY);
        Border.lineTo(w / 2 - Radius, Bb);
        Border.lineTo(Bl, Bb);
        Border.lineTo(Bl, Bt);
        Border.lineTo(Br, Bt);
        Border.lineTo(Br, Bb);
        Border.lineTo(w / 2 + Radius, Bb);

        float x = w / 2 + Radius;
        float y = Bb;

        // End the pointer one radius short of the start point, along the line back to it
        float A = StartX - x;
        float B = StartY - y;
        // C is zero when the start point equals (x, y), which makes dx and dy NaN.
        float C = (float) Math.sqrt(A * A + B * B);

        float dx=Radius*A/C;
        float dy=Radius*B/C;

        Border.lineTo(StartX-dx,StartY-dy);
    }

    @Override
    protected void onDraw(Canvas canvas) {


        // The border is in view coordinates; only the text is drawn at its own offset.
        canvas.drawPath(Border, PaintFill);
        canvas.drawPath(Border, PaintBorder);

        // save and restore keep the translation from affecting anything drawn after the text.
        canvas.save();
        canvas.translate(TextViewX, TextViewY);
        TextView1.draw(canvas);

        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent E) {
        // Every touch event calls Clean first, then returns the default View handling's result.
        MainHolder1.GameLayout1.GameListener1.Clean();
        return super.onTouchEvent(E);
    }

    public void Kill() {
        ViewGroup P = (ViewGroup) this.getParent();
        // When the view has no parent, nothing happens.
        if (P != null) P.removeView(this);
    }
}
