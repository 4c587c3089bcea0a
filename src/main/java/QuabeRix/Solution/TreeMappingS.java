/*
 * Draws a solution block tree onto a Canvas, with one MappingLevel of paints per tree level.
 * DrawTree starts at the level-0 root, and DrawBlock recurses through the children. It fills only
 * the root (children get Fill=false), skips blocks whose Block2DS box lies outside the view window
 * computed by SetBounds, and strokes outlines unless free style is on. DrawHint strokes the
 * outlines along one path from a leaf up to level 1. Border width and colors live here and are
 * pushed into every level's paints.
 */
package QuabeRix.Solution;

import PririRen.Motor;
import PririRen.Solution;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;

import com.pelviren.biser_lib.MainHolder;

public class TreeMappingS
	{
	public Solution.BlockTreeS Tree;
	public int Depth;
	public PointF Position;
	public float CellSize;
	public float BorderWidth;
	public float InitialBorderWidth;//BorderWidth in pixels
	public int BlockCount=0;
	public int TreeCount=0;
	public MainHolder MainHolder1;
	public boolean AntiAlias=false;
	public boolean Changed;
	public MappingLevel[] Levels;
	public Paint BlankPaint;//Фон
	public boolean FreeStyleOn;


	public int[] Colors;
	public int BorderColor;
	public int LostColor;

	public float Left,Right,Top,Bottom;

	public TreeMappingS(MainHolder Main,Solution.BlockTreeS Tree,PointF Position,float CellSize)
		{
		MainHolder1=Main;
		this.Tree=Tree;
		Depth=Tree.Depth;
		this.Position=Position;
		this.CellSize=CellSize;
		BlankPaint=new Paint();
		BlankPaint.setStyle(Paint.Style.FILL);

		// Levels must exist before SetColors runs, and BorderWidth must be set before them,
		// because each MappingLevel reads it while building its dash.
		Levels=new MappingLevel[Depth];
		// Deeper trees get thinner base lines. Then the line is halved when the deepest cells are
		// under 4 units. For example, Depth 3 and CellSize 12 give 3, the smallest cell is 3, so
		// the width becomes 1.5.
		BorderWidth=6-Depth;
		BorderWidth=Math.max(BorderWidth,1);

		float MinSize=CellSize;
		for (int i=0; i<(Depth-1); i++)
			{
			MinSize=MinSize/2;
			}

		if (MinSize<4)BorderWidth=BorderWidth/2f;

		InitialBorderWidth=BorderWidth;
		for (int i=0; i<Depth; i++)
			{
			Levels[i]=new MappingLevel(i,this);
			}
		SetColors();
		Changed=true;
		FreeStyleOn=Main.sharedPref.getBoolean("FreeStyleOn",false);
		SetBounds();
		}

	public void SetBorderWidth(float BorderWidth)
		{
		// Paints are touched only on an actual change; each level's stroke becomes BorderWidth
		// times (Depth minus its level).
		if (this.BorderWidth!=BorderWidth)
			{
			this.BorderWidth=BorderWidth;

			for (int i=0; i<Depth; i++)
				{
				Levels[i].SetBorderWidth();
				}
			}
		}

	public void SetColors()
		{
		Colors=new int[6];
		// The theme values read here are replaced by the fixed values set below before any level
		// paint is updated.
		BlankPaint.setColor(MainHolder1.CurrentTheme.Blank);
		BorderColor=MainHolder1.CurrentTheme.Border;
		Colors[0]=MainHolder1.CurrentTheme.Fill[0];	
		Colors[1]=MainHolder1.CurrentTheme.Fill[1];
		Colors[2]=MainHolder1.CurrentTheme.Fill[2];
		Colors[3]=MainHolder1.CurrentTheme.Fill[3];
		Colors[4]=MainHolder1.CurrentTheme.Fill[4];
		Colors[5]=MainHolder1.CurrentTheme.Fill[5];

		int AllColors=0x00ffffff;

		BlankPaint.setColor(AllColors);
		BorderColor=0xff006000;
		LostColor=0xffff00ff;
		Colors[0]=AllColors;
		Colors[1]=AllColors;
		Colors[2]=AllColors;
		Colors[3]=AllColors;
		Colors[4]=AllColors;
		Colors[5]=AllColors;

		int Color;
		for (int i=0; i<Depth; i++)
			{
			// The color order is reversed, so level 0 takes Colors[Depth-1] and the deepest level
			// takes Colors[0].
			Color=Colors[Depth-1-i];
			Levels[i].FillPaint.setColor(Color);
			// This call is what applies BorderColor to the levels; when they were built it was
			// still 0.
			Levels[i].SetBorderWidth();
			}
		}

	public void SetBounds()
		{
		// Dividing by the scale turns the view's scroll offset and size into the unscaled block
		// coordinates that DrawBlock compares against.
		float Scale=MainHolder1.GameLayout1.GameView1.ScaleFactor;
		Left=MainHolder1.GameLayout1.GameView1.ScrollX/Scale;
		Top=MainHolder1.GameLayout1.GameView1.ScrollY/Scale;
		Right=Left+MainHolder1.GameLayout1.GameView1.WidthGameView/Scale;
		Bottom=Top+MainHolder1.GameLayout1.GameView1.HeightGameView/Scale;
		}

	public void DrawTree(Canvas canvas)
		{
		TreeCount++;
		// TreeCount counts draw calls, and BlockCount counts blocks visited in the current call,
		// including ones culled afterward.
		BlockCount=0;
		
		Solution.BlockS RootBlock= Tree.RootBlock;
		if(RootBlock!=null)
			{
			if(RootBlock.Level==0)
				{
				DrawBlock(RootBlock,true,canvas);
				}
			}

		}

	public void DrawBlock(Solution.BlockS Block,boolean Fill,Canvas canvas)
		{
		BlockCount++;
		boolean FillNext=false;
		int LevelN=Block.Level;
		MappingLevel Level=Levels[LevelN];
		Block2DS B2D=Block.Block2Draw;

		if (B2D!=null)
			{
			// skip blocks outside the visible area
			boolean In=B2D.Pos.x<Right&B2D.Pos.y<Bottom&B2D.PosEnd.x>Left&B2D.PosEnd.y>Top;
			if (!In)return;
			}

		// Deepest-level blocks are leaves and draw only themselves, while inner blocks draw their
		// fill, then children, then their own outline on top.
		if (Block.Level==Tree.Depth-1)
			{

			if (B2D!=null)
				{
				if (Fill)DrawFill(B2D,Level.FillPaint,canvas);
				if (!this.FreeStyleOn)canvas.drawPath(B2D.Border,Level.BorderPaint);
				}
			}

		else
			{
			if (Fill)
				{

				DrawFill(B2D,Level.FillPaint,canvas);
				}
			DrawChildBlocks(Block,FillNext,canvas);

			if (!this.FreeStyleOn)canvas.drawPath(B2D.Border,Level.BorderPaint);
			}
		}

	private void DrawFill (Block2DS Bl2D, Paint FillPaint, Canvas canvas)
		{
		// Free style fills the block's four cell squares, built on first request.
		if (this.MainHolder1.sharedPref.getBoolean("FreeStyleOn",false))
			{
			for (int j=0; j<4; j++)
				{
				canvas.drawRect(Bl2D.GetSquare(j),FillPaint);
				}
			}

		else
			canvas.drawPath(Bl2D.Border,FillPaint);

		}

	private void DrawChildBlocks(Solution.BlockS Block,boolean Fill,Canvas canvas)
		{
		for (int i=0; i<4; i++)
			{
			if (Block.ChildBlocks[i]!=null)
				{
				DrawBlock(Block.ChildBlocks[i],Fill,canvas);
				}
			}
		}

	public void DrawHint(Canvas canvas,Motor.BlockTree GameTree)
		{
		Solution.BlockS Bl=Tree.RootBlock;
		// This picks the best father at the deepest level that has any fathers. If none do, the
		// root is used.
		for (int i=Tree.LevelsUsed-1; i>=0; i--)
			{
			if (this.Tree.Levels[i].FathersLen>0)
				{
				Bl=Tree.Levels[i].Fathers[Tree.Levels[i].BestBlockInd];
				break;
				}
			}
		if (Bl==null)return;
		Solution.BlockS Sbl=null;
		boolean Found=true;
		// This compares against the game's current block at the same level as the chosen solution
		// block.
		Motor.BlockT GameCurrBl=GameTree.Levels[Bl.Level].CurrentBlock;
		for (int i=0; i<4; i++)
			{
			Sbl=Bl.ChildBlocks[i];
			Found=true;
			for (int j=0; j<4; j++)
				{
				Motor.BlockT Tbl=GameCurrBl.ChildBlocks[j];
				if (Tbl==null)continue;
				// Found stays true only for a child that no placed block matches.
				if (Sbl.Kind==Tbl.Kind&Sbl.Xr==Tbl.Xr&Sbl.Yr==Tbl.Yr)Found=false;
				}
			// If every child matches, the loop ends with Sbl on child 3.
			if (Found)break;
			}
		if (Sbl!=null)
			{
			Bl=Sbl;
			// This descends through first children down to the deepest level, so the hint outlines
			// start at a leaf.
			while (Bl.Level<this.Depth-1)
				{
				Bl=Bl.ChildBlocks[0];
				}
			}

		// Outlines are drawn from the leaf up to level 1, each with its own level's border paint;
		// the root is not outlined.
		while (Bl.Level>0)
			{
			DrawBorder(canvas,Bl,Levels[Bl.Level].BorderPaint);
			Bl=Bl.Parent;
			}

		}

	public void DrawBorder(Canvas canvas,Solution.BlockS Block,Paint paint)
		{
		if (Block==null)return;
		Block2DS B2D=Block.Block2Draw;
		if (B2D!=null)
			canvas.drawPath(B2D.Border,paint);
		}

	public class MappingLevel
		{
		public float CellSize;//Размер для каждого уровня
		public int LevelNumber;
		public Paint FillPaint;
		public Paint BorderPaint;
		public Paint BlinkPaint;
		public Paint LostPaint;
		public TreeMappingS Parent;

		public MappingLevel(int LevelNumber,final TreeMappingS Parent)
			{
			this.LevelNumber=LevelNumber;
			this.Parent=Parent;
			// Halved once per level: CellSize 64 gives 64, 32 and 16 for levels 0 to 2.
			float Size=Parent.CellSize;
			for (int i=0; i<LevelNumber; i++)
				{
				Size=Size/2;
				}
			CellSize=Size;

			FillPaint=new Paint();
			FillPaint.setStyle(Paint.Style.FILL);
			BorderPaint=new Paint();
			BorderPaint.setStyle(Paint.Style.STROKE);
			BorderPaint.setStrokeCap(Paint.Cap.SQUARE);

			BlinkPaint=new Paint();
			BlinkPaint.setStyle(Paint.Style.FILL);
			BlinkPaint.setColor(0x40000000);

			float L=Parent.CellSize/1f;
			float w;

			LostPaint=new Paint();
			LostPaint.setStyle(Paint.Style.STROKE);
			LostPaint.setStrokeCap(Paint.Cap.SQUARE);

			// w uses BorderWidth at construction; later SetBorderWidth calls change the stroke but
			// not this dash pattern.
			w=Parent.BorderWidth*(Parent.Depth-LevelNumber);
			for (int i=0; i<Parent.Depth; i++)
				{
				L=L/2;
				}

			// L is Parent.CellSize halved Depth times, so each dash period is 2L. For example,
			// CellSize 64, Depth 2 and BorderWidth 4 at level 0 give L 16 and w 8, so the dash is
			// 12 on, 20 off, with phase 6.
			DashPathEffect Dash=new DashPathEffect(new float[]{L-w/2,w/2+L},L/2-w/4);
			BorderPaint.setPathEffect(Dash);
			BorderPaint.setAntiAlias(Parent.AntiAlias);

			SetBorderWidth();
			}

		public void SetBorderWidth()
			{
			float w;

			w=Parent.BorderWidth*(Parent.Depth-LevelNumber);

			BorderPaint.setStrokeWidth(w);
			BlinkPaint.setStrokeWidth(w);
			LostPaint.setStrokeWidth(w);

			int i=(int)(255f/(Parent.Depth-LevelNumber));

			// Only the RGB parts of BorderColor and LostColor are kept; the alpha is forced to
			// opaque.
			int A=255;
			BorderPaint.setARGB(A,Color.red(Parent.BorderColor),Color.green(Parent.BorderColor),Color.blue(Parent.BorderColor));
			LostPaint.setARGB(A,Color.red(Parent.LostColor),Color.green(Parent.LostColor),Color.blue(Parent.LostColor));
			}	

		}
	}
