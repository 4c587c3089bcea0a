/*
 * Holds the screen geometry of one solution block: its top-left and bottom-right corners, an
 * outline path, and one rectangle per filled cell. Every coordinate comes from the block's
 * ExactTetris shape, scaled by CellSize and offset by Pos. The constructor builds the outline at
 * once, and the cell rectangles wait for the first GetSquare call.
 */
package QuabeRix.Solution;

import PririRen.Motor;
import PririRen.Solution;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.Serializable;

public class Block2DS implements Serializable
{
	private static final long serialVersionUID = 1L;
	public Solution.BlockS Block;
	public float CellSize;
	public PointF Pos;
	public PointF PosEnd;//Координаты правого-нижнего угла
	public Path Border;
	public RectF[] SquaresFree;//squares which is drawing by draw rect
	private RectF[] Squares;//squares of the block's cells, created on first request
	private RectF Container;
	/**
	 * Kept so GetSquare can build the cell rectangles later; it is transient, so it is not part of
	 * the serialized state.
	 */
	private transient Motor.ExactTetris T;

	public Block2DS(Solution.BlockS Block,float CellSize,PointF Pos, Motor.ExactTetris T)
		{
		this.Block=Block;
		this.CellSize=CellSize;
		this.Pos=Pos;
		PosEnd=new PointF();
		// The span is the shape's largest cell index plus one cell. For example, Pos.x 5, maxX 2
		// and CellSize 10 give PosEnd.x 35.
		PosEnd.x=Pos.x+(T.maxX+1)*CellSize;
		PosEnd.y=Pos.y+(T.maxY+1)*CellSize;
		this.T=T;
		CrBorder(T);
		}

	private void CrSquares(Motor.ExactTetris T)
		{
		Squares=new RectF[4];
		SquaresFree=new RectF[4];
		int n=0;
		// i is the column and j the row, so squares are numbered column by column, top to bottom
		// within each column.
		for (int i=0; i<4; i++)
			{
			for (int j=0; j<4; j++)
				{
				if (T.Area[i][j]==1)
					{
					float Left=(float)i*CellSize+Pos.x;
					float Top=(float)j*CellSize+Pos.y;
					float Right=Left+CellSize;
					float Bottom=Top+CellSize;
					Squares[n]=new RectF(Left,Top,Right,Bottom);

					n++;
					}
				}
			}
		}

	void CrBorder(Motor.ExactTetris T)
		{
		Border=new Path();
		// set the beginning of the contour
		float X=T.Border[0][0]*CellSize+Pos.x;
		float Y=T.Border[0][1]*CellSize+Pos.y;

		Border.moveTo(X,Y);
		// connecting the rest points
		for (int i=1; i<T.Border.length; i++)
			{
			X=T.Border[i][0]*CellSize+Pos.x;
			Y=T.Border[i][1]*CellSize+Pos.y;
			Border.lineTo(X,Y);
			}

		// Repeating the first point closes the contour, so the path can be both stroked and
		// filled.
		X=T.Border[0][0]*CellSize+Pos.x;
		Y=T.Border[0][1]*CellSize+Pos.y;
		Border.lineTo(X,Y);
		}

	public RectF GetSquare(int i)
		{
		// The rectangles are built on the first call with the current Pos and CellSize; later
		// calls return the same objects.
		if (Squares==null)
			CrSquares(T);
		return Squares[i];
		}
	}
