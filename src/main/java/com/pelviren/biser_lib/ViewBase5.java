/*
 * Draws five pieces of type Motor.ExactTetris, taken by fixed index from the shared list of the
 * host activity, in a row across a strip that is 21 cells wide and 7 cells high. The constructor
 * picks the pieces and gives each its own fill paint, onMeasure sizes the strip from its width,
 * onLayout turns the width into a cell size and Block2D shapes through Init2D, and onDraw fills
 * and outlines each shape with the paint at the same index.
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

public class ViewBase5 extends View {
	Motor.ExactTetris Tetlist[];
	Block2D[] Blocks2D;
	Paint[] PaintsFill;
	Paint PaintBorder;
	float CellSize;
	MainParent Main;
	MainHolder MainHolder1;
	int Hcells = 21;
	int Vcells = 7;
	int Width, Height;
	Paint Red = new Paint();

	Motor.ExactTetris Blocks[];

	public ViewBase5(Context context, AttributeSet attrs) {
		super(context, attrs);
		Red.setColor(0xffff0000);

		if (!isInEditMode()) {
			Main = (MainParent) context;
			MainHolder1 = Main.MainHolder1;
			Tetlist = MainHolder1.Data1.TetList;

			// The highest index taken is 12, so the shared list must hold at least 13 entries.
			Blocks = new Motor.ExactTetris[5];
			Blocks[0] = Tetlist[0];
			Blocks[1] = Tetlist[1];
			Blocks[2] = Tetlist[3];
			Blocks[3] = Tetlist[7];
			Blocks[4] = Tetlist[12];


			//***  Paint
			PaintBorder = new Paint();
			PaintBorder.setStyle(Paint.Style.STROKE);
			PaintBorder.setStrokeWidth(2);
			PaintBorder.setStrokeCap(Paint.Cap.SQUARE);
			PaintBorder.setColor(0xff000000);

			//***** Fill Paints
			PaintsFill = new Paint[5];
			// Paints are matched to pieces by index in onDraw, so this array must be as long as
			// Blocks.
			for (int i = 0; i < PaintsFill.length; i++) {
				PaintsFill[i] = new Paint();
				PaintsFill[i].setStyle(Paint.Style.FILL);
			}

			PaintsFill[0].setColor(0xffff0000);
			PaintsFill[1].setColor(0xffffff00);
			PaintsFill[2].setColor(0xff00ff00);
			PaintsFill[3].setColor(0xff00ffff);
			PaintsFill[4].setColor(0xffff00ff);


		}
	}

	/**
	 * Gives each piece a four-cell slot starting two cells in. Width/Hcells is integer division,
	 * so a width of 1050 gives CellSize 50.
	 */
	private void Init2D() {

		CellSize = Width / Hcells;

		float x1, y1;

		PointF P;
		Blocks2D = new Block2D[Blocks.length];

		for (int i = 0; i < Blocks.length; i++) {

			x1 = (i*4+2) * CellSize;
			y1 = 2 * CellSize;

			// These offsets adjust single pieces within the row: piece 0 drops a full cell, and
			// pieces 2 to 4 drop half a cell and move one cell left. With CellSize 50, the pieces
			// land at (100,150), (300,100), (450,125), (650,125) and (850,125).
			if (i == 0) y1 += CellSize*1.0f;
			if (i > 1) y1 += CellSize*0.5f;
			if (i > 1) x1 -= CellSize*1.0f;


			P = new PointF(x1, y1);

			Blocks2D[i] = new Block2D(CellSize, P, Blocks[i], false);

		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		Width = right - left;
		Height = bottom - top;

		// Blocks2D is rebuilt only when the bounds change; onDraw reads it, so at least one such
		// layout must come before drawing.
		if (!isInEditMode() & changed) Init2D();


		super.onLayout(changed, left, top, right, Height + top);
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
		// The height follows the 21 by 7 cell grid, which is a third of the width: 1050 asks for
		// 350.
		desiredHeight = widthSize * Vcells / Hcells;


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
