/*
 * A mutable three-float vector: Add and Sub change this point in place, while Diff returns a new
 * point and leaves both unchanged.
 */
package ObdeTix;

public class Point
{
	public float x;
	public float y;
	public float z;

	public Point()
	{x=0;
		y=0;
		z=0;
	}

	public Point(final float x, final float y, final float z)
	{this.x=x;
		this.y=y;
		this.z=z;
	}

	public Point(final Point P)
	{x=P.x;
		y=P.y;
		z=P.z;
	}

	/**
	 * Reads only the first three elements; a shorter array throws.
	 */
	public Point(final float[] P)
	{x=P[0];
		y=P[1];
		z=P[2];
	}

	public void Add(final Point P)
	{x=x+P.x;
		y=y+P.y;
		z=z+P.z;
	}

	public void Sub(final Point P)
	{x=x-P.x;
		y=y-P.y;
		z=z-P.z;
	}

	public Point Diff(final Point From)
	{
		Point R=new Point();
		R.x=x-(From.x);
		R.y=y-(From.y);
		R.z=z-(From.z);
		return R;
	}


}
