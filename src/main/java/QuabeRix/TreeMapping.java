/*
 * Draws a Motor.BlockTree, a hierarchy of block levels, onto a Canvas. The constructor builds one
 * MappingLevel per tree level holding that level's cell size and paints, applies theme colours
 * from MainHolder1, and computes the visible content rectangle Left/Top/Right/Bottom. The drawing
 * methods read each block's Block2Draw geometry and skip blocks outside that rectangle, so
 * SetBounds must be rerun after the view scrolls or zooms. DrawTree walks the tree recursively
 * from the root, choosing fill and border paints per block by its level, state and validity.
 */
package QuabeRix;

import PririRen.Motor;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.Log;

import com.pelviren.biser_lib.GameView;
import com.pelviren.biser_lib.MainHolder;

public class TreeMapping
{
	public Motor.BlockTree Tree;
	public int Depth;	
	public float CellSize;
	public float BorderWidth;
	public float InitialBorderWidth;
	public PointF Position;
	public Paint BlankPaint;
	public Paint PaintBackground;
	public MappingLevel Levels[];
	public boolean BorderWidthEqual = false;
	public boolean LineBorder = false;
	public int BorderColor;
	public int Colors[];
	public boolean FreeStyleOn = false;
	public int TreeCount = 0;
	public int BlockCount = 0;
	public MainHolder MainHolder1;
	public boolean Changed;
	public float Left;
	public float Top;
	public float Right;
	public float Bottom;
	private boolean AntiAlias ;
	
	public TreeMapping(MainHolder Main, Motor.BlockTree Tree, PointF Position, float CellSize, boolean AntiAlias)
	{
		this.MainHolder1 = Main;
		this.Tree = Tree;
		this.Depth = Tree.Depth;
		this.Position = Position;
		this.CellSize = CellSize;
		
		BlankPaint = new Paint();
		BlankPaint.setStyle(Paint.Style.FILL);
		PaintBackground = new Paint();
		PaintBackground.setStyle(Paint.Style.FILL);
		
		
		// Levels must exist before SetColors and SetBorderWidth, which update them.
		Levels = new MappingLevel[Depth];
		
		// Deeper trees get thinner borders, never below 1: depth 3 gives 3, depth 6 or more gives
		// 1.
		BorderWidth = 6-Depth;
		BorderWidth = Math.max(BorderWidth, 1);
		InitialBorderWidth = BorderWidth; 
		this.AntiAlias = AntiAlias;
		for(int i=0; i< Depth; i++)
		{
			Levels[i] = new MappingLevel(i,this);
		}

		SetColors(); 
		Changed = true;
		SetBounds(false); 
	}
	
	public void SetBorderWidth(float Width) 
	{
		// An unchanged width returns early, avoiding a pass over every level and block.
		if (BorderWidth != Width)
		{
			BorderWidth = Width;
			for(int i=0; i< Depth; i++)
			{
				Levels[i].SetBorderWidth();
			}
			// Only blocks built from line segments store width-dependent geometry
			// (Block2D.SetWidth acts only when Lines exists), so the tree call is limited to this
			// mode.
			if (LineBorder)
			{
				Tree.SetBlocks2Dwidth(this); 
			}
		}
	}

	/**
	 * Per-level rendering settings; level 0 is the coarsest, and each deeper level halves the cell
	 * size.
	 */
	public class MappingLevel
	{
		public float BorderWidth;
		public int LevelNumber;
		public float CellSize;
		public Paint FillPaint;
		public Paint BorderPaint;
		public Paint BorderPaintInvalid;
		public Paint NavigatorPaint;
		public Paint SelectionPaint;
		public TreeMapping Parent;
		
		public MappingLevel(int LevelNumber, TreeMapping Parent)
		{
			this.LevelNumber = LevelNumber;
			this.Parent = Parent;
			float Size = Parent.CellSize;
			// Halved once per level: a parent cell size of 64 gives 32 at level 1 and 16 at level
			// 2.
			for(int i=0; i<LevelNumber; i++)
			{
				Size = Size / 2;
			}
			CellSize = Size;
			
			FillPaint = new Paint();
			FillPaint.setStyle(Paint.Style.FILL);
			FillPaint.setAntiAlias(this.Parent.AntiAlias);
			
			BorderPaint = new Paint(); 
			BorderPaint.setStyle(Paint.Style.STROKE);
			BorderPaint.setColor(Color.BLACK);
			BorderPaint.setStrokeCap(Paint.Cap.SQUARE); 
			BorderPaint.setAntiAlias(this.Parent.AntiAlias);
			
			// Copied after the base settings, so it shares colour, cap and anti-aliasing and
			// differs only in width.
			BorderPaintInvalid = new Paint(BorderPaint);
			
			NavigatorPaint = new  Paint();
			NavigatorPaint.setStyle(Paint.Style.STROKE);
			NavigatorPaint.setColor(Color.BLACK);
			// Levels above 2 keep the Paint default stroke width.
			if (LevelNumber == 0) 
				NavigatorPaint.setStrokeWidth(16);
			if (LevelNumber == 1)
				NavigatorPaint.setStrokeWidth(16);
			if (LevelNumber == 2) 
				NavigatorPaint.setStrokeWidth(8);
					
			
			SelectionPaint = new Paint();
			SelectionPaint.setStyle(Paint.Style.STROKE);
			SelectionPaint.setColor(Color.RED);  
			SelectionPaint.setAntiAlias(this.Parent.AntiAlias);
			SetBorderWidth();
		}
		public void SetBorderWidth() 
		{
			int A =  (int)(255f/(Parent.Depth-LevelNumber));
			A=255;
			// Opaque border in BorderColor; before SetColors runs, BorderColor is 0 and the border
			// is black.
			BorderPaint.setARGB(A,Color.red(Parent.BorderColor),Color.green(Parent.BorderColor),Color.blue(Parent.BorderColor)); 
			// Widths grow toward the root unless BorderWidthEqual is set: depth 4 and base width 2
			// give 8 at level 0 and 2 at level 3. Invalid borders are drawn four times as wide and
			// selections twice as wide.
			if (Parent.BorderWidthEqual)
			{
				BorderWidth = Parent.BorderWidth;
			}
			else
			{
				BorderWidth = Parent.BorderWidth * (Parent.Depth-LevelNumber);
			}
			BorderPaint.setStrokeWidth(BorderWidth);
			BorderPaintInvalid.setStrokeWidth(BorderWidth * 4);
			SelectionPaint.setStrokeWidth(BorderWidth * 2);
		}
	}
	public void SetColors()
	{
		// Precondition: Depth is at most 6, the number of theme fill colours. Without MainHolder1
		// the paints keep their defaults.
		Colors = new int[6];
		if (MainHolder1 != null)
		{
			PaintBackground.setColor(MainHolder1.CurrentTheme.BackGround);
			BlankPaint.setColor(MainHolder1.CurrentTheme.Blank);
			BorderColor = MainHolder1.CurrentTheme.Border;
			Colors[0] = MainHolder1.CurrentTheme.Fill[0];
			Colors[1] = MainHolder1.CurrentTheme.Fill[1];
			Colors[2] = MainHolder1.CurrentTheme.Fill[2];
			Colors[3] = MainHolder1.CurrentTheme.Fill[3];
			Colors[4] = MainHolder1.CurrentTheme.Fill[4];
			Colors[5] = MainHolder1.CurrentTheme.Fill[5];
			for(int i=0; i< Depth; i++)
			{
				int Color = 0;
				// Colours are assigned in reverse, so the deepest level takes Fill[0] and level 0
				// takes Fill[Depth-1].
				Color = Colors[Depth-1-i];
				Levels[i].FillPaint.setColor(Color);
				// Rerun so the border paints pick up the BorderColor just read.
				Levels[i].SetBorderWidth();
			}
		}	
	}	
	/**
	 * Converts the view's scrolled screen window into content coordinates by dividing by
	 * ScaleFactor; FullBMP widens it by the BMPextra margins on each side. Example: ScrollX 200,
	 * WidthGameView 1000 and ScaleFactor 2 give Left 100 and Right 600.
	 */
	public void SetBounds(boolean FullBMP) 
	{
		if (MainHolder1 != null)
		{
			GameView G = MainHolder1.GameLayout1.GameView1; 
			if (FullBMP)
			{
				Left = (G.ScrollX-G.BMPextraX)/G.ScaleFactor; 
				Top = (G.ScrollY-G.BMPextraY)/G.ScaleFactor; 
				Right = (G.ScrollX+G.WidthGameView+G.BMPextraX)/G.ScaleFactor; 
				Bottom = (G.ScrollY+G.HeightGameView+G.BMPextraY)/G.ScaleFactor; 
			}
			else
			{
				Left = G.ScrollX/G.ScaleFactor; 
				Top = G.ScrollY/G.ScaleFactor; 
				Right = (G.ScrollX+G.WidthGameView)/G.ScaleFactor; 
				Bottom = (G.ScrollY+G.HeightGameView)/G.ScaleFactor; 
			}
		}
	}
	
	/**
	 * Fills the first level-0 block's shape with BlankPaint as a backdrop, then outlines every
	 * visible block of the deepest level and logs the time taken.
	 */
	public void DrawLastLevel(Canvas canvas) 
	{
		long t1 = System.nanoTime(); 
		Paint textpaint = new Paint();
		textpaint.setTextSize(1);
		
		Tree.Levels[0].Blocks[0].Block2Draw.DrawFill(canvas,BlankPaint);
		MappingLevel Level1 = Levels[Depth-1];
		Motor.BlockT Blocks[]=Tree.Levels[Depth-1].Blocks;
		for(int i=0; i< Blocks.length; i++)
		{
			if (!FreeStyleOn)
			{
				Block2D B = Blocks[i].Block2Draw;
				// Overlap test between the block's bounding box and the visible rectangle; a block
				// that only touches an edge is skipped.
				if ((B.Pos.x < Right) & 
					(B.Pos.y < Bottom) &
					(B.PosEnd.x > Left) &
					(B.PosEnd.y > Top))
				{
					B.DrawBorder(canvas,Level1.BorderPaint);
				}
			}
			
		}
		long t2 = System.nanoTime();
		double n = (double)(t2-t1)/1000000;
		Log.d("DrawTree", "DrawLastLevel="+n+"ms");

	}
	
	/**
	 * Outlines the visible blocks of one level with that level's border paint, without fill.
	 */
	public void DrawLevel(Canvas canvas, int level)
	{

		MappingLevel Level = Levels[level];
		Motor.BlockT Blocks[]=Tree.Levels[level].Blocks;
		Paint p= Level.BorderPaint;
		for(int i=0; i< Blocks.length; i++)
		{
			Block2D B = Blocks[i].Block2Draw;
			if ((B.Pos.x < Right) & 
				(B.Pos.y < Bottom) &
				(B.PosEnd.x > Left) &
				(B.PosEnd.y > Top))
			{
				B.DrawBorder(canvas,p);
			}
		}
 
	}
	

	public void DrawTree(Canvas canvas) 
	{
		long t1 = System.nanoTime();
		TreeCount++;
		BlockCount = 0; 
		Motor.BlockT Root = Tree.RootBlock;
		if (Root != null)
		{
			// Only a root on level 0 is filled here. Afterwards each level's CurrentBlock is
			// redrawn without fill, from the deepest level up, so the borders of the coarser
			// current blocks end on top.
			if (Root.Level.LevelNumber==0)
			{
				DrawBlock(Root, true, canvas); 
			}
		}
		for (int i =Tree.Depth-1; i>=0; i--)
		{
			if (Tree.Levels[i].CurrentBlock != null)
			DrawBlock(Tree.Levels[i].CurrentBlock,false, canvas);
		}
		long t2 = System.nanoTime();
		double n = (double)(t2-t1)/1000000;
		Log.d("DrawTree", "DrawTree="+n+"ms");
	}
	
	public void DrawBlock(Motor.BlockT Block, boolean Fill, Canvas canvas)
	{

		BlockCount++;
		int LevelN = Block.Level.LevelNumber;
		MappingLevel Level = Levels[LevelN];
		Block2D B2D = null;
		B2D = Block.Block2Draw;
		if (B2D != null)
		{
			// A block without geometry is not culled and goes on to the level checks.
			if (!((B2D.Pos.x < Right) & 
				(B2D.Pos.y < Bottom) &
				(B2D.PosEnd.x > Left) &
				(B2D.PosEnd.y > Top)))
			{
				return;
			} 
		}
		
		// Deepest level: optional fill plus border, using the wider invalid paint when
		// Block.Invalid is set.
		if (Block.Level.LevelNumber==Tree.Depth-1)
		{
			if (B2D != null) 
			{
				if (Fill)
				DrawFill(B2D, Level.FillPaint,canvas);
				if (!FreeStyleOn)
				{
					if (Block.Invalid)
						B2D.DrawBorder(canvas,Level.BorderPaintInvalid);
					else
						B2D.DrawBorder(canvas,Level.BorderPaint);	
				}
			}
		}
		else
		{
			// A complete inner block is filled as one shape, its children add only their borders,
			// and its own border is drawn last over them. An incomplete one draws nothing of its
			// own and passes Fill=true to its children regardless of its own Fill argument.
			if (Block.State==Motor.BlockState.Complete)
			{
				if (Fill) 
					DrawFill(B2D, Level.FillPaint,canvas);
				DrawChildBlocks(Block, false, canvas);
				if (!FreeStyleOn)
				{
					if (Block.Invalid)
						B2D.DrawBorder(canvas,Level.BorderPaintInvalid);
					else
						B2D.DrawBorder(canvas,Level.BorderPaint);
				}
			}
			else
			{
				DrawChildBlocks(Block, true, canvas);
			}
		}
		 
	}

	private void DrawFill(Block2D Bl2D, Paint FillPaint, Canvas canvas)
	{
		// Reads the saved "FreeStyleOn" preference on each call, not the FreeStyleOn field, and
		// needs MainHolder1 to be set.
		boolean FreeStyleOn2 = MainHolder1.sharedPref.getBoolean("FreeStyleOn", false);
		if (FreeStyleOn2)
		{
			// In that mode the four cell squares are filled one by one.
			for (int j =0;j<4;j++)
			{
				canvas.drawRect(Bl2D.GetSquare(j), FillPaint);
			}
		}
		else
		{
			Bl2D.DrawFill(canvas,FillPaint); 
		}
	}
	
	private void DrawChildBlocks(Motor.BlockT Block, boolean Fill,Canvas canvas)
	{
		int i;
		// Unfinished children first, so completed ones are drawn on top
		for (i=0;i<4;i++)
		{
			// Empty child slots are skipped.
			if (Block.ChildBlocks[i]!=null)
			{
				if (Block.ChildBlocks[i].State!=Motor.BlockState.Complete)
					DrawBlock(Block.ChildBlocks[i],Fill,canvas);
			}
		} 
		for (i=0;i<4;i++)
		{
			if (Block.ChildBlocks[i]!=null)
			{
				if (Block.ChildBlocks[i].State==Motor.BlockState.Complete)
					DrawBlock(Block.ChildBlocks[i],Fill,canvas);
			}
		}
	}

}
