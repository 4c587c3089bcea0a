/*
 * Builds the same speech-bubble popup as PopUpMessage: a rounded box with a tail to (StartX,
 * StartY), rendered once into a view-sized bitmap on each layout change. It holds three ways to
 * scale the bubble in from the tip. StartAa uses a view ScaleAnimation, and onLayout runs it for
 * 2000 ms. StartA updates Ascale from a java.util.Timer thread and calls postInvalidate. StartAi
 * drives the animation frame by frame: onDraw scales the canvas by Ascale and calls Astep. StartA,
 * StartAi and Astep share Ascale, Duration and Starttime, and Kill detaches the view and cancels
 * the timer.
 */
package com.pelviren.biser_lib;

import Animation.BezierInterpolator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class PopUpMessageTest extends View {
	MainParent Main;

	float Radius = 20;

	Paint PaintBorder;
	Paint PaintFill;
	Paint PaintText;

	MainHolder MainHolder1;

	Path Border;

	TextView TextView1;

	float StartX;
	float StartY;
	float Bottom;
	float TextViewX;
	float TextViewY;
	String Text;

	/**
	 * Ascale is the current scale factor around the tip, and onDraw applies it only while Aon is
	 * true.
	 */
	float Ascale = 1;
	boolean Aon = false;
	private Bitmap PopBMP;
	private Canvas PopCanvas;
	BezierInterpolator Bezier;
	long Duration;
	long Starttime;
	Timer Atimer;
	int FlipN;

	PopUpMessageTest ThisPopUpMessage;

	public PopUpMessageTest(Context context, String Text, float StartX,
			float StartY, float Bottom) {
		super(context);
		setWillNotDraw(false);

		Main = (MainParent) context;
		MainHolder1 = Main.MainHolder1;

		this.Text = Text;
		this.StartX = StartX;
		this.StartY = StartY;
		this.Bottom = Bottom;

		PaintBorder = new Paint();
		PaintBorder.setStyle(Paint.Style.STROKE);
		PaintBorder.setColor(Color.BLACK);
		PaintBorder.setStrokeWidth(3);
		PaintBorder.setDither(true); // set the dither to true
		PaintBorder.setStrokeJoin(Paint.Join.ROUND); // set the join to round
		PaintBorder.setStrokeCap(Paint.Cap.ROUND); // set the paint cap to round too
		PaintBorder.setAntiAlias(true);
		PaintFill = new Paint();
		PaintFill.setStyle(Paint.Style.FILL);
		PaintFill.setColor(0xFFFFFFC0);

		PaintText = new Paint();
		PaintText.setTextSize(30);
		PaintText.setColor(Color.BLACK);
		PaintText.setDither(true); // set the dither to true
		PaintText.setAntiAlias(true);

		TextView1 = new TextView(context);
		TextView1.setText(Text);
		TextView1.setTextColor(Color.BLACK);
		TextView1.setTextSize(16);
		TextView1.setGravity(Gravity.CENTER);

		Bezier = new BezierInterpolator();

		Bezier.SetStyle(BezierInterpolator.Styles.Deceleration);

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		if (changed) {

			InitBorder(left, top, right, bottom);

			// 2000 ms here, against 200 ms in PopUpMessage.
			StartAa(2000);
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	private void InitBorder(int l, int t, int r, int b) {

		float Density = getResources().getDisplayMetrics().density;

		float w = r - l;
		Radius = 12 * Density;

		PaintBorder.setPathEffect(new CornerPathEffect(Radius));
		PaintFill.setPathEffect(new CornerPathEffect(Radius));

		float M = Radius;

		int StartW = (int) (200 * Density);
		TextView1.measure(MeasureSpec.makeMeasureSpec(StartW,
				MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED));

		int ww = TextView1.getMeasuredWidth();
		int hh = TextView1.getMeasuredHeight();
		int ll = TextView1.getLineCount();

		Log.d("PopUpMessage", "1 w=" + ww + " h=" + hh + " l=" + ll);

		// too tall or too many lines: measure again with a wider box
		if ((hh + M >= Bottom) | (ll > 4)) {

			StartW = (int) (400 * Density);
			StartW = Math.min(StartW, (int) (w - 4 * M));

			TextView1.measure(MeasureSpec.makeMeasureSpec(StartW,
					MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED));
			ww = TextView1.getMeasuredWidth();
			hh = TextView1.getMeasuredHeight();
		}

		// Raising Bottom to hh + 3M keeps the box top M below the view top once the text sits M
		// above Bottom and the box adds another M above it.
		Bottom = Math.max(Bottom, hh + 3 * M);
		int bt = (int) (Bottom - M);

		int P = ((int) w - ww) / 2;

		int L = P;
		int T = bt - hh;
		int R = P + ww;

		TextViewX = P;
		TextViewY = T;

		TextView1.layout(L, T, R, bt);

		float Bl = TextViewX - M;
		float Bt = TextViewY - M;
		float Br = Bl + ww + M + M;
		float Bb = Bt + hh + M + M;

		Border = new Path();

		Border.moveTo(StartX, StartY);
		Border.lineTo(w / 2 - Radius, Bb);
		Border.lineTo(Bl, Bb);
		Border.lineTo(Bl, Bt);
		Border.lineTo(Br, Bt);
		Border.lineTo(Br, Bb);
		Border.lineTo(w / 2 + Radius, Bb);

		float x = w / 2 + Radius;
		float y = Bb;
		float A = StartX - x;
		float B = StartY - y;
		float C = (float) Math.sqrt(A * A + B * B);
		float dx = Radius * A / C;
		float dy = Radius * B / C;

		// Here (dx, dy) is added, so the last segment ends Radius past the tip, on the far side
		// from the box.
		Border.lineTo(StartX + dx, StartY + dy);

		PopBMP = Bitmap.createBitmap(r - l, b - t, Bitmap.Config.ARGB_8888);
		PopCanvas = new Canvas(PopBMP);

		PopCanvas.drawPath(Border, PaintFill);
		PopCanvas.drawPath(Border, PaintBorder);
		PopCanvas.translate(TextViewX, TextViewY);
		TextView1.draw(PopCanvas);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// save and restore confine the scale to this frame's bitmap draw, so super.onDraw and
		// later frames start unscaled.
		canvas.save();

		if (Aon) {
			canvas.scale(Ascale,Ascale,StartX, StartY);
		}

		canvas.drawBitmap(PopBMP, 0, 0, null);

		if (Aon) {
			// Astep runs after drawing and calls invalidate, so each frame requests the next one
			// while Aon stays true.
			Astep();
		}

		canvas.restore();

		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		MainHolder1.GameLayout1.GameListener1.Clean();

		return super.onTouchEvent(event);
	}

	public void Kill() {
		ViewGroup P = (ViewGroup) getParent();
		if (P != null) {
			P.removeView(this);
		}

		if (Atimer != null) {
			// Atimer exists only after StartA has been called.
			Atimer.cancel();
		}
	}

	/**
	 * The task first runs after 10 ms and then every 14 ms on the Timer's own thread, so it can
	 * only request a redraw through postInvalidate.
	 */
	void StartA(long duration) {
		Duration = duration;
		Ascale = 0;
		Starttime = SystemClock.uptimeMillis();

		Atimer = new Timer();

		Atimer.schedule(new TimerTask() {
			@Override
			public void run() {
				long t = SystemClock.uptimeMillis();
				// Past Duration the scale is pinned to 1 and the timer stops; before that the
				// elapsed fraction goes through the deceleration curve.
				if (t > Starttime + Duration) {
					Ascale = 1;
					Atimer.cancel();
				} else {
					Ascale = Bezier
							.getInterpolation(((float) (t - Starttime)/Duration));
				}

				postInvalidate();
			}
		}, 10, 14);
	}


	/**
	 * Resets the frame counter and clock, and turns on frame-driven scaling; the first invalidate
	 * starts the onDraw and Astep loop.
	 */
	void StartAi(long duration) {
		FlipN = 0;
		Duration = duration;
		Ascale = 0;
		Aon = true;
		Starttime = SystemClock.uptimeMillis();

		invalidate();
	}

	void Astep() {
		FlipN++;

		long t = SystemClock.uptimeMillis();

		// Once time runs out Aon turns false, so the next redraw is at full size and calls no
		// further Astep, which ends the loop.
		if (t > Starttime + Duration) {
			Ascale = 1;
			Aon = false;
			// The frame rate is frames counted over the planned duration: 120 frames over 2000 ms
			// gives 60.
			float FPS = FlipN*1000f/Duration;
			Log.d("PopUpMessage","FPS="+FPS);
		} else {
			// For example, 500 ms into a 2000 ms run passes 0.25 to the curve.
			Ascale = Bezier.getInterpolation((float) (t - Starttime)/Duration);
		}

		invalidate();
	}


	void StartAa(long duration) {
		// The ScaleAnimation pivots at the tip in view pixels and grows from nothing to full size.
		ScaleAnimation A = new ScaleAnimation(0f, 1f, 0f, 1f, StartX, StartY);
		A.setDuration(duration);
		setAnimation(A);
		A.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		startAnimation(A);
	}


}
