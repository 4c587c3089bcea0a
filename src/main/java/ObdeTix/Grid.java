/*
 * Builds a float buffer of line segments outlining a grid of Width by Height square cells, ready
 * for a position attribute and GL_LINES drawing. Left and Top give the top-left corner, and rows
 * run downward in y.
 */
package ObdeTix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Grid
{
	public final float CellSize;
	public final float Left;
	public final float Top;
	public final int Width;
	public final int Height;
	/**
	 * Every vertex gets this same z, so the grid lies flat in one plane.
	 */
	private float z=-0f;
	public final float[] Color ;

	public final FloatBuffer BufferPositions;

	public Grid(final float CellSize, final float Left, final float Top, final int Width, final int Height, final float[] Color)
	{this.CellSize=CellSize;
		this.Left=Left;
		this.Top=Top;
		this.Width=Width;
		this.Height=Height;
		this.Color=Color;

		// Initialize positions
		final float[] PositionData = InitPositionData();

		// Allocate a buffer to hold positions
		BufferPositions = ByteBuffer.allocateDirect(PositionData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

		// Transfer data to native memory.
		BufferPositions.put(PositionData).position(0);
	}

	private float[] InitPositionData()
	{final int GridDataLenth=(Width+Height+2)*2*3;
		float[] GridData=new float[GridDataLenth];

		float x1=Left;
		float x2=Left+CellSize*Width;
		float y1,y2;
		// Horizontal lines come first, one every CellSize down from Top, each spanning the full
		// width.
		for (int GridPos=0;GridPos<=Height;GridPos++)
		{
			y1=Top-CellSize*GridPos;
			y2=y1;

			int DataPos=GridPos*6;
			GridData[DataPos+0]=x1;
			GridData[DataPos+1]=y1;
			GridData[DataPos+2]= z;

			GridData[DataPos+3]=x2;
			GridData[DataPos+4]=y2;
			GridData[DataPos+5]= z;
		}

		y1=Top;
		y2=Top-CellSize*Height;
		for (int GridPos=0;GridPos<=Width;GridPos++)
		{
			x1=Left+CellSize*GridPos;
			x2=x1;

			// Vertical lines start after the (Height+1)*6 floats of the horizontal ones.
			int DataPos=GridPos*6+(Height+1)*2*3 ;
			GridData[DataPos+0]=x1;
			GridData[DataPos+1]=y1;
			GridData[DataPos+2]= z;

			GridData[DataPos+3]=x2;
			GridData[DataPos+4]=y2;
			GridData[DataPos+5]= z;
		}

		return GridData;
	}

}
