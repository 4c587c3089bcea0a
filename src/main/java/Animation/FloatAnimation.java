/*
 * Produces a time-driven value moving from StartValue to EndValue over Duration milliseconds,
 * eased by a BezierInterpolator. Start records the uptime clock and raises the start callback.
 * GetValue is then polled, e.g. once per frame, and returns the blended value until the time runs
 * out; after that it returns null and notifies the listener of the end once.
 */
package Animation;

import android.os.SystemClock;

public class FloatAnimation 
{
	public float StartValue;
	public float EndValue;
	public boolean Active;
	/**
	 * True before Start, so GetValue on a never-started animation returns null without firing the
	 * end callback.
	 */
	public boolean Closed = true;
	long StartTime;
	public long Duration;
	FloatAnimationListener Listener;
	public BezierInterpolator Interpolator;
	public FloatAnimation(float StartValue, float EndValue, long Duration)
	{
		this.StartValue = StartValue;
		this.EndValue = EndValue;
		this.Duration = Duration;
		Interpolator = new BezierInterpolator();
	}
	public void Start()
	{
		StartTime = SystemClock.uptimeMillis();
		Active = true;
		Closed = false; 
		if (Listener != null)
		{
			Listener.onFloatAnimationStart(this);
		}
	}
	public Object GetValue()
	{
		Float Result = null;
		// The end callback fires on the first call after the final frame, not on the final frame
		// itself; Closed keeps it from firing twice.
		if (!Active)
		{
			if (!Closed)
			{
				if (Listener != null)
				{
					Listener.onFloatAnimationEnd(this);
				}
				Closed = true;
			}
			return null;
		}
		long Now = SystemClock.uptimeMillis();
		float k; //Коэфициент
		float t = Now - StartTime;
		// A Duration of 0 or less goes straight to k=1, so there is no division by zero.
		if (t < Duration)
		{
			k = t/Duration;
		}
		else
		{
			// The final frame returns EndValue exactly and clears Active.
			k=1; 
			Active = false;
		}
	 	
		float p = Interpolator.getInterpolation(k);
		// Example: 0 to 200 over 400 ms, 100 ms in, gives k=0.25; Soft then gives p=0.15625 and a
		// result of 31.25.
		Result = StartValue * (1-p) + EndValue * p;
		return Result;

	}	
	public void SetAnimationListener(FloatAnimationListener Listener) 
	{
		this.Listener = Listener;
		
	}
	public interface FloatAnimationListener 
	{
		void onFloatAnimationStart(FloatAnimation Animation);
		void onFloatAnimationEnd(FloatAnimation Animation);
	}	
}
