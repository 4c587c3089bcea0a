/*
 * Eases animation progress with a one-dimensional cubic Bezier curve whose end values are fixed at
 * 0 and 1 and whose two inner control values come from a named style; getInterpolation maps a
 * progress t to the eased value.
 */
package Animation;

import android.view.animation.Interpolator;

public class BezierInterpolator implements Interpolator
{
	public enum Styles {Swing, Soft, Uniform, Hesitant, Stupid, Acceleration, Deceleration}
	public Styles Style;

	public float p0;
	public float p3;
	public float p1;
	public float p2;
	public float Value;
	public BezierInterpolator()
	{
		SetStyle(Styles.Soft);
	}
	
	public void SetStyle(Styles Style) 
	{
		this.Style = Style;
		p0 = 0;
		p3 = 1;
		// Equal thirds (Uniform) make the curve exactly linear; an inner value below 0 or above 1,
		// as in Swing or Stupid, lets the output leave 0..1, e.g. Swing at t=0.1 gives about
		// -0.08.
		switch (Style)
		{
			case Swing:
				p1 = -0.5f;
				p2 = 1.5f;
				break;
			case Soft:
				p1 = 0;
				p2 = 1;
				break;
			case Uniform:
				p1 = 1/3f;
				p2 = 2/3f;
				break;				
			case Hesitant:
				p1 = 1;
				p2 = 0;
				break;				
			case Stupid:
				p1 = 1.5f;
				p2 = -0.5f;
				break;				
			case Acceleration:
				p1 = 0;
				p2 = 0;
				break;
				
			case Deceleration:
				p1 = 1;
				p2 = 1;
				break;				
		}
	}
	@Override
	public float getInterpolation(float t) 
	{
		//0-->p0

		//1-->p3

		//p=(1-t)^3*P0+3t*(1-t)^2*P1+3*t^2*(1-t)*P2+t^3*P3        

		float t2,t3,u2,u3;

		// u2 is 1-t itself, not its square; u3 is its cube.
		u2 = 1-t;
		u3 = u2*u2*u2;
		t2= t*t;
		t3 = t2*t;

		// The result is also kept in Value. With Soft at t=0.5: 3·0.5·0.25·1 + 0.125 = 0.5.
		Value = u3*p0 + 3*u2*u2*t*p1 + 3*u2*t2*p2 + t3*p3;
		
		return Value;

	}
}
