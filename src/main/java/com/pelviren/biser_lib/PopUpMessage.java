/*
 * Draws a speech-bubble popup: a rounded box holding a centred TextView, with a wedge-shaped tail
 * pointing to (StartX, StartY). On a layout change, InitBorder measures the text, places the box
 * so its lower edge sits at Bottom, and renders fill, outline and text once into an offscreen
 * bitmap the size of the view. onDraw only copies that bitmap, and StartAa scales the whole view
 * up from the tail tip over 200 ms. The context passed in must be a MainParent. Kill detaches the
 * view and stops the animation.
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
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

public class PopUpMessage extends View {
	private MainParent Main;

	private float Radius = 20;

	private Paint PaintBorder;
	private Paint PaintFill;
	private Paint PaintText;

	private MainHolder MainHolder1;

	private Path Border;

	private TextView TextView1;

	private float StartX;
	private float StartY;
	/**
	 * The y coordinate for the box's lower edge; InitBorder raises it when the text would not fit
	 * above it.
	 */
	private float Bottom;
	private float TextViewX;
	private float TextViewY;

	private Bitmap PopBMP;
	private Canvas PopCanvas;

	private ScaleAnimation scaleAnimation;

	private BezierInterpolator Bezier;

	public PopUpMessage(Context context, String Text, float StartX,
			float StartY, float Bottom) {
		super(context);
		setWillNotDraw(false);

		Main = (MainParent) context;
		MainHolder1 = Main.MainHolder1;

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

		// changed is true on the first layout and whenever the bounds move or resize, so the
		// bitmap is rebuilt and the grow animation replays each time.
		if (changed) {

			InitBorder(left, top, right, bottom);

			StartAa(200);
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	private void InitBorder(int l, int t, int r, int b) {
		float Density = getResources().getDisplayMetrics().density;

		float w = r - l;
		// One value, 12 dp, serves as corner radius, inner margin M and half the tail base; at
		// density 2 it is 24 px.
		Radius = 12 * Density;

		PaintBorder.setPathEffect(new CornerPathEffect(Radius));
		PaintFill.setPathEffect(new CornerPathEffect(Radius));

		float M = Radius;

		int StartW = (int) (200 * Density);
		// The first measurement allows at most 200 dp of width and any height.
		TextView1.measure(MeasureSpec.makeMeasureSpec(StartW,
				MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED));

		int ww = TextView1.getMeasuredWidth();
		int hh = TextView1.getMeasuredHeight();
		int ll = TextView1.getLineCount();

		Log.d("PopUpMessage", "1 w=" + ww + " h=" + hh + " l=" + ll);

		// too tall or too many lines: measure again with a wider box
		if ((hh + M >= Bottom) | (ll > 4)) {

			// The retry widens the limit to 400 dp but caps it so the box, which adds M on each
			// side, keeps M clear of both view edges. For example, at density 2 in a 600 px view
			// the limit is min(800, 600 - 96) = 504 px.
			StartW = (int) (400 * Density);
			StartW = Math.min(StartW, (int) (w - 4 * M));

			TextView1.measure(MeasureSpec.makeMeasureSpec(StartW,
					MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED));
			ww = TextView1.getMeasuredWidth();
			hh = TextView1.getMeasuredHeight();
		}

		// This keeps the box top at least M below the view top. For example, with M = 24, hh = 100
		// and Bottom = 150, Bottom becomes 172, the text spans 48 to 148 and the box spans 24 to
		// 172.
		Bottom = Math.max(Bottom, hh + 3 * M);
		int bt = (int) (Bottom - M);

		// Integer division centres the text horizontally, rounding down by at most one pixel.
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

		// The outline runs from the tip to the left foot of the tail, clockwise round the box,
		// then to the right foot. The two feet sit Radius either side of the view's centre on the
		// box's lower edge.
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
		// (dx, dy) is a vector of length Radius pointing from the right foot toward the tip, so
		// the last segment stops Radius short of the tip.
		float dy = Radius * B / C;

		Border.lineTo(StartX - dx, StartY - dy);

		// ARGB_8888 leaves the area outside the bubble transparent in the view-sized bitmap.
		PopBMP = Bitmap.createBitmap(r - l, b - t, Bitmap.Config.ARGB_8888);
		PopCanvas = new Canvas(PopBMP);

		PopCanvas.drawPath(Border, PaintFill);
		PopCanvas.drawPath(Border, PaintBorder);

		// TextView.draw paints at its own origin, so the canvas is first moved to where the text
		// was laid out.
		PopCanvas.translate(TextViewX, TextViewY);
		TextView1.draw(PopCanvas);

	}

	@Override
	protected void onDraw(Canvas canvas) {

		canvas.drawBitmap(PopBMP, 0, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch on the popup calls Clean on the game listener before the base View handles the
		// event.
		MainHolder1.GameLayout1.GameListener1.Clean();

		return super.onTouchEvent(event);
	}

	public void Kill() {
		ViewGroup P = (ViewGroup) getParent();
		if (P != null) {
			P.removeView(this);
		}

		// scaleAnimation is still null if no layout has happened yet.
		if (scaleAnimation != null) {
			scaleAnimation.cancel();
		}
	}

	void StartAa(long duration) {
		// The pivot is in view pixels at the tail tip, so the bubble appears to grow out of the
		// point it refers to.
		scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, StartX, StartY);
		scaleAnimation.setDuration(duration);
		setAnimation(scaleAnimation);

		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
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

		startAnimation(scaleAnimation);
	}

}
