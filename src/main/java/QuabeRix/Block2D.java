/*
 * Turns a shape's grid description into canvas geometry at a given cell size and position. The
 * corner list T.Border becomes either a closed Path or separate line segments, and the 4×4 T.Area
 * grid becomes one rectangle per cell equal to 1. The constructor picks the mode from LineBorder
 * and builds the matching structures; DrawBorder and DrawFill then draw whichever exists, and
 * SetWidth lengthens the segments to suit a stroke width. Pos and PosEnd bound the shape for
 * visibility tests.
 */
package QuabeRix;

import PririRen.Motor;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.Serializable;

public class Block2D implements Serializable 
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Four floats per edge: start x, start y, end x, end y.
	 */
	public float Lines[];
	public float CellSize;
	public PointF Pos;
	public PointF PosEnd;
	private transient Motor.ExactTetris T;
	private Path Border;
	private RectF Squares[];
	private RectF Container;
	private boolean LineBorder = false;
	public RectF SquaresFree[];
	
	public Block2D(float CellSize, PointF Pos, Motor.ExactTetris T, boolean LineBorder)
	{
		this.CellSize = CellSize;
		this.Pos = Pos;
		PosEnd = new PointF();
		// Grid indices are zero-based, so maxX+1 cells span the width; with CellSize 10, Pos.x 5
		// and maxX 2, PosEnd.x is 35.
		PosEnd.x = Pos.x + CellSize * (1+T.maxX);
		PosEnd.y = Pos.y + CellSize * (1+T.maxY);  
		this.T = T;
		this.LineBorder = LineBorder; 
		if (LineBorder)
		{
			CrSquares(T);
			CrLines(T);
		}
		else
		{
			CrBorder(T);
		}
	}
	private void CrLines(Motor.ExactTetris T) 
	{
		// The last corner is joined back to the first, so n corners give n edges and 4n floats.
		Lines = new float[4 * T.Border.length];
		for (int i = 0; i<T.Border.length; i++)
		{
			if (i<T.Border.length-1)
			{
				Lines[i * 4] = CellSize * T.Border[ i ][0] + Pos.x;
				Lines[i * 4 + 1] = CellSize * T.Border[ i ][1] + Pos.y;
				Lines[i * 4 + 2] = CellSize * T.Border[ i + 1 ][0] + Pos.x;
				Lines[i * 4 + 3] = CellSize * T.Border[ i + 1 ][1] + Pos.y; 
			}
			else
			{
				Lines[i * 4] = CellSize * T.Border[ i ][0] + Pos.x;
				Lines[i * 4 + 1] = CellSize * T.Border[ i ][1] + Pos.y;
				Lines[i * 4 + 2] = CellSize * T.Border[ 0 ][0] + Pos.x;
				Lines[i * 4 + 3] = CellSize * T.Border[ 0 ][1] + Pos.y; 
			}
		}
	}
	private void CrSquares(Motor.ExactTetris T) 
	{
		// Precondition: T.Area holds at most four cells equal to 1, since a fifth would overrun
		// the array; GetSquare and DrawFill expect all four slots filled.
		Squares = new RectF[4];
		SquaresFree = new RectF[4];
		int n=0;
		for (int i = 0; i < 4; i++) 
		{
			for (int j = 0; j < 4; j++) 
			{
				if (T.Area[i][j]==1)
				{
					// The first index i is the column (x) and j the row (y).
					float Left = CellSize * i + Pos.x;
					float Top = CellSize * j +Pos.y;
					float Right = Left + CellSize;
					float Bottom = Top + CellSize; 
					Squares[n] = new RectF(Left, Top, Right, Bottom);  
					n++;
				}
			}
		}
	}
	private void CrBorder(Motor.ExactTetris T)
	{
		Border = new Path();
		Border.moveTo(T.Border[0][0] * CellSize + Pos.x,
				  T.Border[0][1] * CellSize + Pos.y);
		for (int i = 1; i<T.Border.length; i++)
		{
			Border.lineTo(T.Border[i][0] * CellSize + Pos.x,
						  T.Border[i][1] * CellSize + Pos.y);
		}
		Border.lineTo(T.Border[0][0] * CellSize + Pos.x,
				      T.Border[0][1] * CellSize + Pos.y);	
	}

	public void DrawBorder(Canvas canvas, Paint paint) 
	{
		if (LineBorder)
		{
			for (int i = 0; i<Lines.length/4; i++)
			{
				canvas.drawLine(Lines[i * 4], Lines[i * 4 + 1], Lines[i * 4 + 2], Lines[i * 4 + 3], paint);
			}
		}
		else
		{
			canvas.drawPath(Border, paint);
		}
	}
	@SuppressLint("NewApi")
	public void DrawFill(Canvas canvas, Paint paint) 
	{
		// Built lazily when the block was constructed with a path border. A block built from line
		// segments has no path, so it is filled square by square.
		if (Squares == null)
			CrSquares(T);
		if (LineBorder)
		{
			for(int i=0; i< Squares.length; i++)
			{
				canvas.drawRect(Squares[i],paint);  
			}
		}
		else 
		{
			canvas.drawPath(Border, paint);
		}	
	}
	/**
	 * Pushes each segment's end point outward by half the stroke width along the segment's
	 * direction, so consecutive strokes overlap at the corners instead of leaving a notch; start
	 * points stay put. Only segment-built blocks have Lines, so path-built blocks are left
	 * unchanged.
	 */
	public void SetWidth(float Width) 
	{
		
		if (Lines != null)
		{
			for (int i = 0; i<T.Border.length; i++)
			{
				float dx, dy;
				if (Lines[i * 4] < Lines[i * 4 + 2])
				{
					dx = Width/2;
				}
				else
				{
					if (Lines[i * 4] > Lines[i * 4 + 2])
					{
						dx = -Width/2;
					}
					else
					{
						dx = 0;
					}
				}
				if (Lines[i * 4 + 1] < Lines[i * 4 + 3]) 
				{
					dy = Width/2;
				}
				else
				{
					if (Lines[i * 4 + 1] > Lines[i * 4 + 3])
					{
						dy = -Width/2;
					}
					else
					{
						dy = 0;
					}
				}
				// End points are recomputed from T.Border rather than from the current Lines, so
				// repeated calls do not accumulate: a horizontal edge from x=0 to x=40 with Width
				// 4 always ends at 42.
				if (i<T.Border.length-1)
				{
					Lines[i * 4 + 2] = CellSize * T.Border[ i + 1 ][0] + Pos.x + dx;
					Lines[i * 4 + 3] = CellSize * T.Border[ i + 1 ][1] + Pos.y + dy;  
				}
				else
				{
					Lines[i * 4 + 2] = CellSize * T.Border[ 0 ][0] + Pos.x + dx;
					Lines[i * 4 + 3] = CellSize * T.Border[ 0 ][1] + Pos.y + dy;  
				}
			}
		}
	}
	/**
	 * Built on demand, as for DrawFill.
	 */
	public RectF GetSquare(int i) 
	{
		if (Squares == null)
			CrSquares(T);
		return Squares[i];
	}
}
