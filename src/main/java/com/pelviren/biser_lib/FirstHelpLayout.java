/*
 * Draws a dimmed help overlay: an inflated help panel plus red curved arrows from its text lines
 * to the window's level, new game and demo action views. The constructor measures nothing. The
 * first onDraw reads the window positions of the targets and the panel, then starts a timer-driven
 * scroll that slides the panel into place. Every draw recomputes the arrows from the current
 * scroll and any running translation, so the arrow tips stay at the action views' x while the
 * panel moves. Dragging pans the overlay, and a single tap removes it from the game layout and
 * clears MainHolder1.FirstView.
 */
package com.pelviren.biser_lib;

import Animation.BezierInterpolator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelviren.biser_free.R;

import java.util.Timer;
import java.util.TimerTask;

public class FirstHelpLayout extends RelativeLayout implements View.OnClickListener {

	private MainHolder MainHolder1; 
	LinearLayout Liner;
	View NewView, LevelView;
	View TapView, DrawView1;
	View DemoView;
	float DemoX, LevelX, NewX;
	
	int nPoints = 120; 
	/**
	 * Scratch buffer for drawLines, reused by every arrow: 120 floats hold 30 segments of four
	 * coordinates each.
	 */
	float[] Points = new float[nPoints];
	
	
	Paint RedLine;
	int xLevel, yLevel, xNew, yNew, xTap, yTap, i4, xDemo, yDemo;
	
	BezierInterpolator BezierX, BezierY, BezierA;
	TranslateAnimation vAnimation;
	/**
	 * ScrollX and ScrollY are written on the timer thread and read on the UI thread by RunScroll.
	 * TranslationX and TranslationY hold the panel's current view-animation offset, which is added
	 * to the arrow start points.
	 */
	float StartX, EndX, StartY, EndY, TranslationX, TranslationY, ScrollX, ScrollY;
	Timer TimerA;
	long StartTime, EndTime, Duration;
	
	private GestureDetector TapDetector;
	
	
	public FirstHelpLayout(MainHolder Main){
		super(Main.Main);
		MainHolder1 = Main;
		// Alpha 0x60 over black dims the game beneath.
		this.setBackgroundColor(0x60000000);

		LayoutInflater inflater = (LayoutInflater) MainHolder1.Main.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		Liner = (LinearLayout) inflater.inflate(R.layout.first_help, null);
		addView(Liner);
		DrawView1 = new View(MainHolder1.Main);
		DrawView1.setBackgroundColor(0);
		addView (DrawView1);
		LevelView = Liner.findViewById(R.id.textViewFirstHelp1);
		NewView = Liner.findViewById(R.id.textViewFirstHelp2);
		TapView = Liner.findViewById(R.id.textViewFirstHelp31);
		DemoView = Liner.findViewById(R.id.textViewFirstHelp33);
		setOnClickListener(this);
		
		// A ViewGroup skips onDraw by default, and the arrows need it.
		setWillNotDraw(false);
		
		RedLine = new Paint();
		RedLine.setColor(0xFFFF0000);
		RedLine.setStyle(Paint.Style.STROKE);
		RedLine.setStrokeWidth(2);
		RedLine.setAntiAlias(true);
		
		TapDetector = new GestureDetector(MainHolder1.Main, new TapListener(this));
		TapDetector.setIsLongpressEnabled(false);
		
		BezierX = new BezierInterpolator();
		BezierY = new BezierInterpolator();
		BezierA = new BezierInterpolator();
		
	}
	
	
	


	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}






	@Override
	public void onClick(View v) {
	}

	
	
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// LevelX stays 0 until SetX runs, so this block runs on the first draw, when the views are
		// laid out and have window positions.
		if (LevelX == 0) {
			SetX();
			SetXY();
			StartAnimation();
		}
		
		SetTranslations();
		

		
		DrawArrows (canvas);
		

		
	}			
	
	
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		TapDetector.onTouchEvent(e);
		// Consuming every event keeps touches from reaching the game beneath and lets the detector
		// see whole gestures.
		return true;
	}
	
	void SetX () {
		int[] Location = new int[2];		
		View v = MainHolder1.Main.getWindow().getDecorView();
		View ViewLevel = v.findViewById(R.id.action_level);
		ViewLevel.getLocationInWindow(Location);
		// w is half the level button's width and is reused for the other targets. With a width of
		// 96, LevelX is that button's center (left + 48) and NewX is the new button's left + 24. A
		// missing demo button puts DemoX 48 to the left of NewX.
		int w = ViewLevel.getWidth()/2;
		LevelX = Location[0] + w;
		
		Location = new int[2];
		View ViewNew = v.findViewById(R.id.action_new);
		ViewNew.getLocationInWindow(Location);
		NewX = Location[0] + w/2;
		
		Location = new int[2];
		View ViewDemo = v.findViewById(R.id.action_PlayDemo);
		if (ViewDemo != null) {
			ViewDemo.getLocationInWindow(Location);
			DemoX = Location[0] + w/2;
		}
		else DemoX = NewX - w;
		
	}
	
	
	void SetXY () {
		int[] LocG = new int[2];
		this.getLocationInWindow(LocG);
		int[] LocT = new int[2];
		LevelView.getLocationInWindow(LocT);
		// Subtracting this layout's own window position turns window coordinates into this
		// layout's coordinates. The level and tap points sit at their text's right edge and the
		// new and demo points at its left edge, all at half height.
		xLevel = LocT[0] - LocG[0] + LevelView.getWidth();
		yLevel = LocT[1] - LocG[1] + LevelView.getHeight()/2;
		
		NewView.getLocationInWindow(LocT);
		xNew = LocT[0] - LocG[0];
		yNew = LocT[1] - LocG[1] + NewView.getHeight()/2;
		
		TapView.getLocationInWindow(LocT);
		xTap = LocT[0] - LocG[0] + TapView.getWidth();
		yTap = LocT[1] - LocG[1] + TapView.getHeight()/2;
		
		DemoView.getLocationInWindow(LocT);
		xDemo = LocT[0] - LocG[0];
		yDemo = LocT[1] - LocG[1] + DemoView.getHeight()/2;

	}
	
	void ScrollToCenter() {
		int ScrollX = - (this.getWidth() - Liner.getWidth())/2;
		int ScrollY = - (this.getHeight() - Liner.getHeight())/2;
		scrollTo(ScrollX, ScrollY);
	}
	
	
	void StartAnimation () {
		BezierA.SetStyle(BezierInterpolator.Styles.Soft);
		StartX = 0;
		StartY = 0;
		// A negative scroll moves content right and down. With an overlay 1000 wide and a panel
		// 600 wide, EndX is -320, which shifts the panel 320 px right; the vertical end centers
		// it.
		EndX = -(this.getWidth() - Liner.getWidth())*0.8f;
		EndY = -(this.getHeight() - Liner.getHeight())*0.5f;
		RunScroll1 = new RunScroll();
		
		StartTime = SystemClock.uptimeMillis();
		Duration = 500;
		EndTime = StartTime + Duration;
        setVisibility(View.VISIBLE);
        TimerA = new Timer();
        // The timer runs off the UI thread, so it only computes the blended scroll and posts
        // RunScroll to apply it. It cancels itself once the time passes EndTime.
        TimerTask Task = new TimerTask() {
        	@Override
        	public void run() {
        		long Now = SystemClock.uptimeMillis();
    			if (Now > EndTime) TimerA.cancel();
    			else {
    				float k = (Now - StartTime)/(float) Duration;
    				float b = BezierA.getInterpolation(k);
    				ScrollX = StartX * (1 - b) + EndX * b;
    				ScrollY = StartY * (1 - b) + EndY * b;
    				post(RunScroll1);
    			}
        	}
        };
        // A 17 ms period gives about 60 steps a second over the 500 ms run.
        TimerA.schedule(Task, 0, 17);
	}
	
	void StartViewAnimation() {
		BezierA.SetStyle(BezierInterpolator.Styles.Stupid);
		StartX = 0;
		StartY = 0;
		EndX = (this.getWidth() - Liner.getWidth())/2;
		EndY = (this.getHeight() - Liner.getHeight())/2;
		RunScroll1 = new RunScroll();
		
		StartTime = SystemClock.uptimeMillis();
		Duration = 5000;
		EndTime = StartTime + Duration;
		
		// A view animation moves only Liner's drawing, not its layout position. SetTranslations
		// mirrors the offset for the arrows, and the end listener turns it into a real scroll.
		vAnimation = new TranslateAnimation(StartX, EndX, StartY, EndY);
		vAnimation.setDuration(Duration);
		vAnimation.setFillAfter(false);
		vAnimation.setInterpolator(BezierA);
		vAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				// Negating the final translation gives the equivalent scroll, so the panel stays
				// where the animation left it once the offset is cleared.
				ScrollX = - TranslationX;
				ScrollY = - TranslationY;
				TranslationX = 0;
				TranslationY = 0;
				scrollTo((int) ScrollX, (int) ScrollY);
			}
		});

		Liner.startAnimation(vAnimation);
		
		
	}
	
    void SetTranslations () {
    	if ((vAnimation != null) && (!vAnimation.hasEnded())) {	    	
	    	// Uses BezierA.Value as the blend factor between the same start and end points as the
	    	// running animation.
	    	float k = BezierA.Value;
	    	TranslationX = StartX * (1 - k) + EndX * k;
	    	TranslationY = StartY * (1 - k) + EndY * k;
    	}
    }
    

    
    /**
     * Applies the latest timer-computed scroll on the UI thread. One instance is reused for every
     * post.
     */
    private class RunScroll implements Runnable {
		public void run() {
        	FirstHelpLayout.this.scrollTo((int) ScrollX, (int) ScrollY);
		}
	}
	RunScroll RunScroll1;
	
    
    void DrawArrows (Canvas canvas) {
		float x1, y1, x2, y2, p1x, p2x, p1y, p2y; 
		
		x1 = xLevel + TranslationX; y1 = yLevel + TranslationY;
		// Tip x adds the current scroll so it stays at the target's screen x. Tip y is
		// getScrollY(), the visible top edge in content coordinates. The start points move with
		// the panel.
		x2 = LevelX + this.getScrollX(); y2 = this.getScrollY() + 0;
		// These four factors are the Bezier control values that bend each arrow's curve
		// differently.
		p1x = .05f; p2x = -.10f; p1y = .33f; p2y = 1;
		DrawArrow (canvas, x1, y1, x2, y2, p1x, p2x, p1y, p2y); 

		x1 = xNew + TranslationX; y1 = yNew + TranslationY;
		x2 = NewX + this.getScrollX(); y2 = this.getScrollY() + 0;
		p1x = .5f; p2x = 1.2f; p1y = .33f; p2y = .66f;
		DrawArrow (canvas, x1, y1, x2, y2, p1x, p2x, p1y, p2y); 

		x1 = xDemo + TranslationX; y1 = yDemo + TranslationY;
		x2 = DemoX + this.getScrollX(); y2 = this.getScrollY() + 0;
		p1x = 1.3f; p2x = 2f; p1y = .33f; p2y = .66f;
		DrawArrow (canvas, x1, y1, x2, y2, p1x, p2x, p1y, p2y); 
			
    }
	

	void DrawArrow (Canvas canvas, float x1, float y1, float x2, float y2, float p1x, float p2x, float p1y, float p2y) {
		// Each of the 30 segments runs from k = i/30 to (i+1)/30, so neighboring segments share
		// endpoints and form one polyline. Here a weights x1 against x2, and b weights y1 against
		// y2.
		int nLines = nPoints/4;
		float fLines = nLines;
		float X1, Y1, X2, Y2, k, a, b;

		
		BezierX.p1 = p1x; BezierX.p2 = p2x; BezierY.p1 = p1y; BezierY.p2 = p2y;
		
		for (int i=0;i<nLines;i++) {
			i4 = i * 4;			
			k = i / fLines;
			a = BezierX.getInterpolation(k);
			b = BezierY.getInterpolation(k);
			Points[i4 + 0] = x1 * a + (1 - a) * x2; Points[i4 + 1] = y1 * b + (1 - b) * y2;
		
			k = (i+1) / fLines; 
			a = BezierX.getInterpolation(k);
			b = BezierY.getInterpolation(k);
			Points[i4 + 2] = x1 * a + (1 - a) * x2; Points[i4 + 3] = y1 * b + (1 - b) * y2;
		}
		canvas.drawLines(Points, RedLine);
		
		int s;
		X2 = Points[0]; Y2 = Points[1];
		// s is 6, so the cap's direction runs from the point at k = 2/30 (Points[8], Points[9])
		// toward the point at k = 0, where the arrowhead is drawn.
		s = nPoints/20;
		X1 = Points[s + 2]; Y1 = Points[s + 3];
		
		DrawCap (canvas, X1, Y1, X2, Y2);
		
	}
		
	
	void DrawCap (Canvas canvas, float x1, float y1, float x2, float y2) {
		float l, N;
		l = 12; // Длина "шляпки" 
		PointF V = new PointF(x1 - x2, y1 - y2), Vn1, Vn2; // V - вектор из X2, Y2 в X1, Y1 
		N = (float) Math.sqrt(V.x * V.x + V.y * V.y); // длина этого вектора
		V.x = V.x/N * l; V.y = V.y/N * l; // нормированный вектор, умноженный на l
		Vn1 = new PointF(); 
		Vn2 = new PointF(); // нормали к этому вектору
		if (V.x == 0) {
			Vn1.x = 1; Vn1.y = 0; Vn2.x = -1; Vn2.y = 0;
		}
		else if (V.y == 0) {
			Vn1.x = 0; Vn1.y = 1; Vn2.x = 0; Vn2.y = -1;
		}
		else {
			// Each normal has a zero dot product with V: (-1/Vx)·Vx + (1/Vy)·Vy = 0. The axis
			// cases avoid dividing by a zero component.
			Vn1.x = -1/V.x; Vn1.y = 1/V.y; Vn2.x = 1/V.x; Vn2.y = -1/V.y;
		}
		// Dividing by twice the length makes each wing half of l, or 6 px. For V = (12, 0), the
		// wings end at (x2 + 12, y2 ± 6).
		N = 2 * (float) Math.sqrt(Vn1.x * Vn1.x + Vn1.y * Vn1.y);
		Vn1.x = Vn1.x/N * l; Vn1.y = Vn1.y/N * l; 
		N = 2 * (float) Math.sqrt(Vn2.x * Vn2.x + Vn2.y * Vn2.y);
		Vn2.x = Vn2.x/N * l; Vn2.y = Vn2.y/N * l; 
		

		float P0x = x2 + V.x, P0y = y2 + V.y;
		float P1x = P0x + Vn1.x, P1y = P0y + Vn1.y;
		float P2x = P0x + Vn2.x, P2y = P0y + Vn2.y;

		canvas.drawLine(x2, y2, P1x, P1y, RedLine);
		canvas.drawLine(x2, y2, P2x, P2y, RedLine);		
	}
	
	private class TapListener implements GestureDetector.OnGestureListener {

		View Layout;
		
		public TapListener(View Layout) {
			this.Layout = Layout;
		}
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Any single tap dismisses the help by removing this overlay from GameLayout1 and
			// clearing MainHolder1.FirstView.
			MainHolder1.GameLayout1.removeView(Layout);
			MainHolder1.FirstView = null;
			return false;
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		} 

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
        	// GestureDetector reports distance as previous minus current position, so scrolling by
        	// it moves the content along with the finger.
        	FirstHelpLayout.this.scrollBy((int) distanceX, (int)distanceY);
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {			
			return false;
		}
	}


}
