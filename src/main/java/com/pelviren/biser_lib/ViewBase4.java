/*
 * Draws four pieces of type Motor.ExactTetris, taken by fixed index from the shared list held by
 * the host activity, as filled and outlined blocks near the top of a strip that is 21 cells wide
 * and 6 cells high. The constructor picks the pieces and builds the paints, onMeasure sizes the
 * strip from its width, onLayout turns the width into a cell size and Block2D shapes through
 * Init2D, and onDraw paints each shape with the fill paint at the same index.
 */
package com.pelviren.biser_lib;

import QuabeRix.Block2D;

import PririRen.Motor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

public class ViewBase4 extends View {
	/**
	 * Shared piece list read through MainHolder1.Data1; the highest index taken is 14, so it must
	 * hold at least 15 entries.
	 */
	Motor.ExactTetris Tetlist[];
	Block2D[] Blocks2D;
	Paint[] PaintsFill;
	Paint PaintBorder;
	float  CellSize;
	MainParent Main;
	MainHolder MainHolder1;
	int  Hcells=21;
	int  Vcells=6;
	int Width, Height;
	Paint Red=new Paint();

	Motor.ExactTetris Blocks[];

	public ViewBase4(Context context, AttributeSet attrs) {
	    super(context,attrs);
	    Red.setColor(0xffff0000);

		// Layout previews have no MainParent context, so the cast, the piece lookup and the paint
		// setup are skipped there; onDraw checks the same flag.
		if (!isInEditMode()) {
            Main=(MainParent)context;
            MainHolder1=Main.MainHolder1;
			Tetlist=MainHolder1.Data1.TetList;

			Blocks=new Motor.ExactTetris[4];
			Blocks[0]=Tetlist[0];
			Blocks[1]=Tetlist[2];
			Blocks[2]=Tetlist[11];
			Blocks[3]=Tetlist[14];

			//***  Paint
			PaintBorder=new Paint();
			PaintBorder.setStyle(Paint.Style.STROKE);
			PaintBorder.setStrokeWidth(3);
			PaintBorder.setStrokeCap(Paint.Cap.SQUARE);
			PaintBorder.setColor(0xff000000);

			//***** Fill Paints
			PaintsFill=new Paint[4];
			// onDraw uses PaintsFill[i] for Blocks2D[i], so there must be one fill paint per
			// piece.
			for(int i=0;i<PaintsFill.length;i++) {
				PaintsFill[i] = new Paint();
				PaintsFill[i].setStyle(Paint.Style.FILL);
			}

			PaintsFill[0].setColor(0xffff0000);
			PaintsFill[1].setColor(0xffffff00);
			PaintsFill[2].setColor(0xffff00ff);
			PaintsFill[3].setColor(0xffff00ff);
		}
	}

	/**
	 * Places the pieces relative to a point two cells left of the horizontal center and one cell
	 * down. Width/Hcells is integer division: a width of 1050 gives CellSize 50, x1 425 and y1 50,
	 * so piece 0 at offset (4,0) lands at (625,50) and piece 3 at (0,1) at (425,100). Points is
	 * indexed by piece, so it needs an entry for every piece in Blocks.
	 */
	private void Init2D() {
		PointF[] Points=null ;


		Points=new PointF[]{
				new PointF(4,0),
				new PointF(0,0),
				new PointF(1,1),
				new PointF(0,1)
		};


		CellSize=Width/Hcells;


		float x1=Hcells*CellSize/2-CellSize*2.0f,y1=CellSize;
		PointF P;
		float x,y;

		Blocks2D=new Block2D[Blocks.length];

		for(int i=0;i<Blocks.length;i++) {

			x=x1+Points[i].x*CellSize;
			y=y1+Points[i].y*CellSize;

			P=new PointF(x,y);
			Blocks2D[i]=new Block2D(CellSize,P,Blocks[i],false);
		}
	}

	@Override
	protected void onLayout(boolean changed,int left,int top,int right,int bottom) {
		Width=right-left;

		Height=bottom-top;

		// Blocks2D is rebuilt only when the bounds change, and onDraw reads it, so drawing depends
		// on one such layout having run first.
		if (!isInEditMode() & changed)Init2D();

		super.onLayout(changed, left, top, right, Height+top);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int measureWidth, measureHeight;
			int desiredWidth, desiredHeight;
			
			int widthMode = MeasureSpec.getMode(widthMeasureSpec);
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			int heightMode = MeasureSpec.getMode(heightMeasureSpec);
			int heightSize = MeasureSpec.getSize(heightMeasureSpec);

			desiredWidth = widthSize;
			// The height follows the 21 by 6 cell grid: a width of 1050 asks for 300.
			desiredHeight =widthSize*Vcells/Hcells;

			
			if (widthMode == MeasureSpec.EXACTLY)
				measureWidth = widthSize;
			else if (widthMode == MeasureSpec.AT_MOST)
				measureWidth = Math.min(desiredWidth, widthSize);
			else
				measureWidth = desiredWidth;
			
			if (heightMode == MeasureSpec.EXACTLY)
				measureHeight = heightSize;
			else if (heightMode == MeasureSpec.AT_MOST)
				measureHeight = Math.min(desiredHeight, heightSize);
			else
				measureHeight = desiredHeight;

			setMeasuredDimension(measureWidth, measureHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!isInEditMode()) {
			for (int i = 0; i < Blocks2D.length; i++) {

				Blocks2D[i].DrawFill(canvas, PaintsFill[i]);
				Blocks2D[i].DrawBorder(canvas, PaintBorder);
			}
		}
		super.onDraw(canvas);
	}
}
