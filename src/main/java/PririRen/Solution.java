/*
 * Searches for a hint in a nested block puzzle, where every block splits into four child blocks on
 * the level below. A BlockTreeS walks through the fillings of a search tree whose root has the
 * random tree's root kind, and rates each complete filling against the game tree's current blocks.
 * FindBestTree or GetHintFast keep the best-rated tree in BestTree. CrTreeMapping then turns that
 * tree into a TreeMappingS, which DrawDbg and DrawBlink paint on the game view. TreeS and BestTree
 * are rebuilt before each search, so the walk starts from the first filling and each LevelS reads
 * the game's current blocks again.
 */
package PririRen;

import QuabeRix.Solution.Block2DS;
import QuabeRix.Solution.TreeMappingS;

import ObdeTix.Polygon;

import PririRen.Motor.BaseBlock;
import PririRen.Motor.BlockState;
import PririRen.Motor.BlockT;
import PririRen.Motor.BlockTree;
import PririRen.Motor.ExactTetris;
import PririRen.Motor.Level;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelviren.biser_lib.MainHolder;

import java.util.ArrayList;
import java.util.Comparator;

public class Solution {
	/**
	 * One key per bottom-level block of the random tree. FillKeys sorts KeyH by Left then Top, and
	 * KeyV by Top then Left.
	 */
	ArrayList<BlKey> KeyH;
	ArrayList<BlKey> KeyV;
	public TreeMappingS MappingS;
	int Fillings = 0;
	boolean Go = false;
	boolean DrawGameLinks = false;
	boolean DrawRandomLinks = false;
	public boolean HintReady = false;
	MainHolder MainHolder1;
	private BlockTree RandomTree;
	private BlockTree GameTree;
	/**
	 * FillingsTR[k][i] is the filling index tried i-th for kind k. TRfillings builds it, and
	 * BlockS.NextValidFilling reads it.
	 */
	int FillingsTR[][];
	ExactTetris[] TetList;
	int LevelN;
	private BlockT[][][] GameBlocks;
	private Links Links1;
	private BlockTreeS TreeS;
	public BlockTreeS BestTree;
	public Button Btn;
	public Button BtnGameLinks;	
	public Button BtnRandomLinks;	
	public Button BtnBetter;
	public Button BtnRate;
	public LinearLayout BtnLayout;
	private Paint LinksPaint;
	/**
	 * BestN adds up the fillings tried across a whole FindBestTree run. BetterN counts only those
	 * tried by the latest FindBetterTree call.
	 */
	int BestN;
	int BetterN;

	/**
	 * The order of steps matters here: Links1 must exist before any BlockTreeS, because each tree
	 * and each LevelS keep a reference to it. FillKeys and TRfillings must run before any search,
	 * because NextValidFilling reads FillingsTR.
	 */
	public Solution(MainHolder MainHolder1, BlockTree RandomTree, BlockTree GameTree) {
		this.MainHolder1 = MainHolder1;
		this.RandomTree = RandomTree;
		this.GameTree = GameTree;
		this.TetList = RandomTree.TetList;
		LevelN = RandomTree.Depth;
		SetCurrentBlockRect();
		// Links1 gets the random tree's bottom-level blocks and the game levels, and every
		// BlockTreeS built here shares it.
		Links1 = new Links(this.TetList, RandomTree.Depth, RandomTree.Levels[RandomTree.Depth - 1].Blocks, GameTree.Levels);
		Links1.SetGameLinks();
		TreeS = new BlockTreeS(RandomTree.Depth, RandomTree.TetList, Links1);
		BestTree = new BlockTreeS(RandomTree.Depth, RandomTree.TetList, Links1);
		Btn = new Button(MainHolder1.Main);
		Btn.setBackgroundColor(0x40000000);
		Btn.setText("go");
		// Runs a complete FindBestTree on the thread that delivers the click, after refreshing the
		// game links and starting both trees afresh.
		Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Links1.SetGameLinks();
				TreeS = new BlockTreeS(RandomTree.Depth, RandomTree.TetList, Links1);
				BestTree = new BlockTreeS(RandomTree.Depth, RandomTree.TetList, Links1);
				FindBestTree();
			}
		});
		Btn.setLayoutParams(new ViewGroup.LayoutParams(72,  72));
		
		BtnGameLinks = new Button(MainHolder1.Main);
		BtnGameLinks.setBackgroundColor(0x60000000);
		BtnGameLinks.setText("Game");
		BtnGameLinks.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DrawGameLinks = !DrawGameLinks;
				MainHolder1.GameLayout1.GameView1.invalidate();
			}
		});
		
		BtnRandomLinks = new Button(MainHolder1.Main);
		BtnRandomLinks.setBackgroundColor(0x40000000);
		BtnRandomLinks.setText("Random");
		BtnRandomLinks.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DrawRandomLinks = !DrawRandomLinks;
				MainHolder1.GameLayout1.GameView1.invalidate();
			}
		});
		
		BtnBetter = new Button(MainHolder1.Main);
		BtnBetter.setBackgroundColor(0x40000000);
		BtnBetter.setText("Better");
		// Takes a single improvement step. If TreeS has no better filling left, its walk is used
		// up, so both trees are rebuilt and the next click starts over from the first filling.
		BtnBetter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean Found = FindBetterTree();
				Links1.SetGameLinks();
				if(!Found) {
					TreeS = new BlockTreeS(RandomTree.Depth, RandomTree.TetList, Links1);
					BestTree = new BlockTreeS(RandomTree.Depth, RandomTree.TetList, Links1);
				}
		        HintReady = true;
		        CrTreeMapping(BestTree);
				MainHolder1.GameLayout1.GameView1.invalidate();
			}
		});
		
		BtnRate = new Button(MainHolder1.Main);
		BtnRate.setBackgroundColor(0x40000000);
		BtnRate.setText("Rate");
		BtnRate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Copies the game's current blocks into TreeS's levels, so that Rate measures the
				// game as it is now without rebuilding TreeS and losing its place in the walk.
				for(int i = 0; i < TreeS.Depth; i++) {
					TreeS.Levels[i].GameCurrentBlock = GameTree.Levels[i].CurrentBlock;
					if(GameTree.Levels[i].CurrentBlock != null)
						TreeS.Levels[i].GameChildBlocksN = GameTree.Levels[i].CurrentBlock.ChildBlocksNumber;
					else
						TreeS.Levels[i].GameChildBlocksN = 0;
				}
				TreeS.Rate();
				
				// Produces a log line such as "L0=1 L1=0 ", giving each level's lost child count
				// after the rating.
				String l = "";
				for(int i = 0; i < TreeS.Depth; i++)
					l += "L" + i + "=" + TreeS.Levels[i].LostChildBlocksN + " ";
				Log.d("Solution", l);
				
				HintReady = true;
		        CrTreeMapping(BestTree);
				MainHolder1.GameLayout1.GameView1.invalidate();
			}
		});
		
		BtnLayout = new LinearLayout(MainHolder1.Main);
		BtnLayout.addView(Btn);
		BtnLayout.addView(BtnGameLinks);
		BtnLayout.addView(BtnBetter);
		BtnLayout.addView(BtnRate);
			
		// Only FillKeys, the tree construction and TRfillings fall inside the logged init time.
		long t1 = System.nanoTime();  
		FillKeys();
		TreeS = new BlockTreeS(RandomTree.Depth, RandomTree.TetList, Links1);
		BestTree = new BlockTreeS(RandomTree.Depth, RandomTree.TetList, Links1);
		TRfillings();
		long t2 = System.nanoTime();
		long t = (t2 - t1); 
		double d = t;
		d = d / 1000000;  
		String s = "tInit=" + d + "ms "; 		
		Log.d("Solution", s);			
		
		LinksPaint = new Paint();
		LinksPaint.setStyle(Paint.Style.FILL);
		LinksPaint.setColor(0xFFFF0000);		
	}

	
	/**
	 * For each game level whose current block has children, stores the bounding Rect of those
	 * children in grid cells.
	 */
	private void SetCurrentBlockRect() {
		for(int i = 0; i < GameTree.Depth; i++) {
			if((GameTree.Levels[i].CurrentBlock != null) && (GameTree.Levels[i].CurrentBlock.ChildBlocksNumber > 0)) { 
				Level L = GameTree.Levels[i];
				// The Rect starts with left and top at 999 and right and bottom at 0, so the first
				// child sets all four edges. For example, children at (2,1) with maxX 1, maxY 0
				// and at (4,1) with maxX 0, maxY 1 give left 2, top 1, right 4, bottom 2.
				L.CurrentBlockRect = new Rect(999, 999, 0, 0);
				for(int j = 0; j < 4; j++) {
					BlockT CB = L.CurrentBlock.ChildBlocks[j];
					if(CB != null) {
						int left = (int) (CB.Xr);
						int top = (int) (CB.Yr);
						int right = left + TetList[CB.Kind].maxX;
						int bottom = top + TetList[CB.Kind].maxY;
						
						if(L.CurrentBlockRect.left > left) L.CurrentBlockRect.left = left;
						if(L.CurrentBlockRect.top > top) L.CurrentBlockRect.top = top;
						if(L.CurrentBlockRect.right < right) L.CurrentBlockRect.right = right;
						if(L.CurrentBlockRect.bottom < bottom) L.CurrentBlockRect.bottom = bottom;
					}
				}
			}
		}
	}
	
	/**
	 * Builds two lists of keys over the same bottom-level blocks, each sorted by its own
	 * comparator.
	 */
	private void FillKeys() {
		BlockT[] Blocks = RandomTree.Levels[RandomTree.Depth - 1].Blocks;
		int n = Blocks.length; 
		KeyH = new ArrayList<BlKey>(n);
		KeyV = new ArrayList<BlKey>(n);
		for(int i = 0; i < n; i++) {
			KeyH.add(new BlKey(Blocks[i]));
			KeyV.add(new BlKey(Blocks[i]));
		}
		java.util.Collections.sort(KeyH, new CmpH());
		java.util.Collections.sort(KeyV, new CmpV());
	}
	
	/**
	 * Before sorting, each filling is stamped with its position as FillingID, so the sorted order
	 * can be mapped back to the original indexes. With weights [3,7,5] the order becomes [1,2,0].
	 * Collections.sort is stable, so fillings of equal weight keep their original order. When the
	 * "AdvancedFigures" preference is off, which it is not by default, the order is the identity.
	 */
	private void TRfillings() {
		FillingsTR = new int[TetList.length][];
		if(MainHolder1.sharedPref.getBoolean("AdvancedFigures", true)) {
			CmpBB cmp = new CmpBB();
			for(int k = 0; k < TetList.length; k++) {
				ArrayList<BaseBlock> Arr = new ArrayList<BaseBlock>(TetList[k].Fillings.length); 
				for(int i = 0; i < TetList[k].Fillings.length; i++) {
					TetList[k].Fillings[i].FillingID = i;
					Arr.add(TetList[k].Fillings[i]);
				}
				java.util.Collections.sort(Arr, cmp);
				FillingsTR[k] = new int[Arr.size()];
				for(int i = 0; i < TetList[k].Fillings.length; i++)
					FillingsTR[k][i] = Arr.get(i).FillingID; 
			}
		} 
		else
			for(int k = 0; k < TetList.length; k++) {
				FillingsTR[k] = new int[TetList[k].Fillings.length];
				for(int i = 0; i < TetList[k].Fillings.length; i++)
					FillingsTR[k][i] = i;
			}
	}
	
	/**
	 * Runs a full search from fresh trees and returns how many fillings it tried. The progress
	 * view is hidden by posting to it, which runs the change on that view's UI thread.
	 */
	public int GetHint() {
		BestN = 0;
		Links1.SetGameLinks();
		TreeS = new BlockTreeS(RandomTree.Depth, RandomTree.TetList, Links1);
		BestTree = new BlockTreeS(RandomTree.Depth, RandomTree.TetList, Links1);
		FindBestTree();
		
	    MainHolder1.GameLayout1.ProgressHint.post(new Runnable() {
			public void run() {
				MainHolder1.GameLayout1.ProgressHint.setVisibility(View.INVISIBLE);
				MainHolder1.GameLayout1.ProgressHint.postInvalidate();
			}
		});
	    return BestN;
	}
	
	/**
	 * The outer loop starts with GameLevelsLimit at Depth-1. Each pass that finds no improvement
	 * resets both trees and lowers the limit by one. The loop stops at the first pass that
	 * improves BestTree, or once the limit reaches 0.
	 */
	private void FindBestTree() {
		Log.d("Solution", "FindBestTree");
		long t1 = System.nanoTime();
		boolean Found = false;
		Links1.GameLevelsLimit = RandomTree.Depth - 1;
		while(Links1.GameLevelsLimit > 0) {
			Log.d("Solution", "Limit=" + Links1.GameLevelsLimit);
			// Keeps improving until the rating reaches 0. That is the lowest value Rate can
			// produce, because a level's matched children never outnumber its game children.
			while((BestTree.Rating > 0) && FindBetterTree()) {
				BestN += BetterN;
				Found = true;  
				// The progress indicator is shown only while a better tree is still being looked
				// for, and only if it is not already visible.
				if((BestTree.Rating > 0) && (MainHolder1.GameLayout1.ProgressHint.getVisibility() != View.VISIBLE))
					MainHolder1.GameLayout1.ProgressHint.post(new Runnable() {
						public void run() {
							MainHolder1.GameLayout1.ProgressHint.setVisibility(View.VISIBLE);
							MainHolder1.GameLayout1.ProgressHint.invalidate();
						}
					});
			}
			if(Found) break;
		
			TreeS = new BlockTreeS(RandomTree.Depth, RandomTree.TetList, Links1);
			BestTree = new BlockTreeS(RandomTree.Depth, RandomTree.TetList, Links1);
		
			Links1.GameLevelsLimit--;
		}
		long t2 = System.nanoTime();
		long t = (t2 - t1); 
		String s = "t=" + (t/1000000f) + "ms "; 		
		s += "Rt=" + (TreeS.RatingTime/1000000f) + "ms "; 		
		s += "Ut=" + (TreeS.UpdateFathersTime/1000000f) + "ms "; 		
		s += "n=" + BestN; 		
		Log.d("Solution", s);
		HintReady = true;
        CrTreeMapping(BestTree);
		MainHolder1.GameLayout1.GameView1.postInvalidate();
	}

	/**
	 * Carries on TreeS's walk from where it stopped and returns at the first filling whose rating
	 * is strictly lower than BestTree's. The hint chain and lost blocks are worked out on TreeS
	 * before CopyTreeS, because CopyTreeS copies both.
	 */
	private boolean FindBetterTree() {
		BetterN = 0;
		while (TreeS.FillNext(RandomTree.RootBlock.Kind)) {
			BetterN++;
			if (TreeS.Rating < BestTree.Rating) {
				String m = "BetterN=" + BetterN + " R1=" + BestTree.Rating + " R2=" + TreeS.Rating;
				String r = "Rating"; String l = "Lost  "; String b = "Best  "; String g = "Game  ";
				for(int i = 0; i < TreeS.CurrLevelsLen; i++) {
					LevelS L = TreeS.Levels[TreeS.CurrLevels[i]]; 
					r += " r" + L.LevelN + "=" + L.Rating;
					l += " l" + L.LevelN + "=" + L.LostChildBlocksN;
					b += " b" + L.LevelN + "=" + L.BestBlockCbsN; 
					g += " g" + L.LevelN + "=" + L.GameChildBlocksN;
				}
				Log.d("Solution", m);
				Log.d("Solution", r);
				Log.d("Solution", l);
				Log.d("Solution", b);
				Log.d("Solution", g);

				TreeS.FormHintChain();
				TreeS.SetLostBlocks();
				CopyTreeS(TreeS, BestTree);
				return true;
			}
		}
		Log.d("Solution", "BetterN=" + BetterN + " No better");
		return false;
	}
	
	/**
	 * Accepts the first filling FillNext produces, not the best one. It starts at the largest
	 * GameLevelsLimit and lowers the limit each time a fresh tree yields no filling at all.
	 */
	public void GetHintFast() {
		long t1 = System.nanoTime();
		Links1.SetGameLinks();
		Links1.GameLevelsLimit = RandomTree.Depth - 1;
		TreeS = new BlockTreeS(RandomTree.Depth, RandomTree.TetList, Links1);
		BestTree = new BlockTreeS(RandomTree.Depth, RandomTree.TetList, Links1);
		
		while((Links1.GameLevelsLimit >= 0) && !TreeS.FillNext(RandomTree.RootBlock.Kind)) {
			TreeS = new BlockTreeS(RandomTree.Depth, RandomTree.TetList, Links1);
			BestTree = new BlockTreeS(RandomTree.Depth, RandomTree.TetList, Links1);
			Links1.GameLevelsLimit--;
		}

		TreeS.FormHintChain();
		TreeS.SetLostBlocks();
		CopyTreeS(TreeS, BestTree);
		
		HintReady = true;
		CrTreeMapping(BestTree);
		long t2 = System.nanoTime();
		long t = (t2 - t1); 
		String s = "Fast t=" + (t/1000000f) + "ms "; 		
		Log.d("Solution", s);
	}

	/**
	 * Walks every filling of a fresh tree, counting them in n. Since the root's fillings are
	 * visited in order, a change in the root's FillingID marks a new root filling: root ids
	 * 2,2,0,0,1 give RootFillingsN 3.
	 */
	private int FillTree() {
		TreeS = new BlockTreeS(RandomTree.Depth, RandomTree.TetList, Links1);
		Links1.SetGameLinks();
		int RootFillingID = -1; 
		int RootFillingsN = 0;
		long t1 = System.nanoTime();  

		int n = 0;
		while (TreeS.FillNext(RandomTree.RootBlock.Kind)) {
			if(TreeS.RootBlock.FillingID != RootFillingID) {
				RootFillingID = TreeS.RootBlock.FillingID;
				RootFillingsN++;
			}
			n++;
		}
		
		double d = (System.nanoTime() - t1);
		d = d / 1000000;  
		String s = "t=" + d + "ms "; 		
		s += "n=" + n; 		
		s += " Root=" + RootFillingsN; 		
		Log.d("Solution", s);
		
		CrTreeMapping(TreeS);
		MainHolder1.GameLayout1.GameView1.invalidate();
		return n;
	}
	
	/**
	 * Moves TreeS one filling forward, redraws it, and always returns 0. Whether the step
	 * succeeded appears only in the log.
	 */
	private int FillNextTree() {

		long t1 = System.nanoTime();
		Links1.SetGameLinks();
		
		boolean ret = TreeS.FillNext(RandomTree.RootBlock.Kind);

		CrTreeMapping(TreeS);
		MainHolder1.GameLayout1.GameView1.invalidate();
		
		long t2 = System.nanoTime();
		long t = (t2 - t1); 
		double d = t;
		d = d / 1000000;  
		String s = "t=" + d + "ms " + ret; 		
		s += " Kind=" + RandomTree.RootBlock.Kind;
		Log.d("Solution", s);
		return 0;
	}

	/**
	 * Replaces Links1 with a new object, builds a fresh TreeS on it, and shows the first filling.
	 */
	private void FirstTree() {

		long t1 = System.nanoTime();
		
		Links1 = new Links(TetList, RandomTree.Depth, RandomTree.Levels[RandomTree.Depth - 1].Blocks, GameTree.Levels);
		Links1.SetGameLinks();
		TreeS = new BlockTreeS(RandomTree.Depth, RandomTree.TetList, Links1);
		boolean ret = TreeS.FillNext(RandomTree.RootBlock.Kind);

		CrTreeMapping(TreeS);
		MainHolder1.GameLayout1.GameView1.invalidate();
		
		long t2 = System.nanoTime();
		long t = (t2 - t1); 
		double d = t;
		d = d / 1000000;  
		String s = "t=" + d + "ms " + ret; 		
		s += " Kind=" + RandomTree.RootBlock.Kind;
		Log.d("Solution", s);
	}

	/**
	 * The hint mapping copies the game mapping's position and cell size, so hint borders line up
	 * with the game grid.
	 */
	private void CrTreeMapping(BlockTreeS TreeToDraw) {
        PointF Pos = this.MainHolder1.Game1.GameTreeMapping.Position;
        float CellSize = this.MainHolder1.Game1.GameTreeMapping.CellSize;
        MappingS = new TreeMappingS(this.MainHolder1, TreeToDraw, Pos, CellSize);
        TreeToDraw.CrBlock2D(TreeToDraw.RootBlock, MappingS);
	}

	/**
	 * Game links are drawn when the "Game" button has turned them on or when the "GameLinks"
	 * preference is set.
	 */
	public void DrawDbg(Canvas canvas) {
		if(HintReady && (MappingS != null)) DrawHint(canvas);
		if((DrawGameLinks || MainHolder1.sharedPref.getBoolean("GameLinks", false)) && (MappingS != null)) DrawLinks(canvas, Links1.GameLinksH, Links1.GameLinksV);
		if(DrawRandomLinks && (MappingS != null)) DrawLinks(canvas, Links1.RandomLinksH, Links1.RandomLinksV);
	}
	
	
	/**
	 * The "HintScope" preference, "Blocks" by default, chooses the drawing. "Tree" draws the whole
	 * mapped tree. "Block" outlines only the bottom-level hint block. "Blocks" outlines hint
	 * blocks from level 1 down, but only where the best father matched fewer than 3 children. Any
	 * other value outlines every hint block from level 1 down.
	 */
	private void DrawHint(Canvas canvas) {
		String HintScope = MainHolder1.sharedPref.getString("HintScope", "Blocks");
		
		if((BestTree.HintChain != null) && (BestTree.HintChain.length > 0)) {
			if(HintScope.equals("Tree")) 
				MappingS.DrawTree(canvas);
			else
			if(HintScope.equals("Block"))
				MappingS.DrawBorder(canvas, BestTree.HintChain[BestTree.Depth - 1], MappingS.Levels[BestTree.Depth - 1].BorderPaint);
			else
				for(int i = 1; i < BestTree.HintChain.length; i++)
					if(!HintScope.equals("Blocks") | (BestTree.Levels[i].BestBlockCbsN < 3)) 
						MappingS.DrawBorder(canvas, BestTree.HintChain[i], MappingS.Levels[i].BorderPaint);
		} 
		
		// Lost blocks of level i are children of that level's current block, so they sit one level
		// lower and use the LostPaint of mapping level i+1.
		for(int i = 0; i < BestTree.Depth; i++)
			for(int j = 0; j < BestTree.Levels[i].LostBlocksN; j++)
				BestTree.Levels[i].LostBlocks[j].Block2Draw.DrawBorder(canvas, MappingS.Levels[i + 1].LostPaint);
	}
	
	
	/**
	 * Level 0 is skipped. Levels 1 to Depth-1 are drawn from the link tables.
	 */
	private void DrawLinks(Canvas canvas, boolean LinksH[][][], boolean LinksV[][][]) {
		for(int i = 1; i < MappingS.Depth; i++)
			DrawLinksLevel(canvas, i, LinksH, LinksV);
	}
	
	/**
	 * Each link becomes a square marker CellSize/5 wide. A horizontal link sits at the middle of
	 * the top edge of cell (i,j), and a vertical link at the middle of its left edge. With
	 * CellSize 40 and the position at (0,0), horizontal link [1][2] gives an 8-pixel square
	 * centred on (60,80).
	 */
	private void DrawLinksLevel(Canvas canvas, int Level, boolean LinksH[][][], boolean LinksV[][][]) {
		if(Links1 == null) return;
		float CellSize = MappingS.Levels[Level].CellSize;
		float Cell2 = CellSize / 2;
		float Size2 = CellSize / 5 / 2;
		float X = MappingS.Position.x;
		float Y = MappingS.Position.y;
		
		float l, t, r, b;
		float x, y;
		boolean[][] L = LinksH[Level];
		
		for(int i = 0; i < L.length; i++)
			for(int j = 0; j < L[i].length; j++)
				if(L[i][j]) {
					x = i * CellSize + X + Cell2; 
					y = j * CellSize + Y;
					l = x - Size2; t = y - Size2;
					r = x + Size2; b = y + Size2;
					canvas.drawRect(l, t, r, b, LinksPaint);
				}			

		L = LinksV[Level];
		
		for(int i = 0; i < L.length; i++)
			for(int j = 0; j < L[i].length; j++)
				if(L[i][j]) {
					x = i * CellSize + X; 
					y = j * CellSize + Y + Cell2;
					l = x - Size2; t = y - Size2;
					r = x + Size2; b = y + Size2;
					canvas.drawRect(l, t, r, b, LinksPaint);
				}			

	}
	
	/**
	 * When nothing is lost, the bottom-level hint block blinks, but only if the chain covers every
	 * level. Otherwise every lost block is filled with its level's blink paint.
	 */
	public void DrawBlink(Canvas canvas) {
		if(BestTree.LostBlocksN == 0) {
			if((BestTree.HintChain != null) && (BestTree.HintChain.length == BestTree.Depth)) 
				MappingS.DrawBorder(canvas, BestTree.HintChain[BestTree.Depth - 1], MappingS.Levels[BestTree.Depth - 1].BlinkPaint);
		} else {
			for(int i = 0; i < BestTree.Depth; i++)
				for(int j = 0; j < BestTree.Levels[i].LostBlocksN; j++)
					BestTree.Levels[i].LostBlocks[j].Block2Draw.DrawFill(canvas, MappingS.Levels[i].BlinkPaint);
		}
			
	}
	
	/**
	 * Copies one search result into Target, which must have the same Depth as Source so the block
	 * trees match in shape.
	 */
	public static void CopyTreeS(BlockTreeS Source, BlockTreeS Target){
		Target.Rating = Source.Rating;
		Target.LevelsUsed = Source.LevelsUsed;
		// This has to run first. It sets each source block's BlockCopy, which the loops below use
		// to turn Fathers and HintChain entries into Target's own blocks.
		CopyBlockS(Source.RootBlock, Target.RootBlock);
		for(int i = 0; i < Target.Depth; i++) {
			LevelS tL = Target.Levels[i];
			LevelS sL = Source.Levels[i];
			tL.FathersLen = sL.FathersLen;
			tL.BestBlockInd = sL.BestBlockInd;
			tL.BestBlockCbsN = sL.BestBlockCbsN;
			tL.LostBlocksN = sL.LostBlocksN;
			for(int j = 0; j < sL.FathersLen; j++)
				tL.Fathers[j] = sL.Fathers[j].BlockCopy;
			// Lost blocks are game-tree blocks, so the same references are stored in Target.
			for(int j = 0; j < sL.LostBlocksN; j++)
				tL.LostBlocks[j] = sL.LostBlocks[j];
		}
		// The grid entries are copied as they are.
		for(int i = 0; i < Target.TreeBlocks.length; i++)
			for(int j = 0; j < Target.TreeBlocks[i].length; j++)
				for(int k = 0; k < Target.TreeBlocks[i][j].length; k++)
					Target.TreeBlocks[i][j][k] = Source.TreeBlocks[i][j][k];
		// Source.HintChain must be non-null. Both callers run FormHintChain on the source first.
		Target.HintChain = new BlockS[Source.HintChain.length];
		for(int i = 0; i < Source.HintChain.length; i++)
			if(Source.HintChain[i] != null) 
				Target.HintChain[i] = Source.HintChain[i].BlockCopy;
			else
				Target.HintChain[i] = null;
		Target.LostBlocksN = Source.LostBlocksN;
	}

	/**
	 * The recursion stops above the bottom level, because bottom-level blocks are made without
	 * children.
	 */
	private static void CopyBlockS(BlockS Source, BlockS Target) {
		Target.Kind = Source.Kind;
		Target.FillingID = Source.FillingID;
		Target.X = Source.X;
		Target.Y = Source.Y;
		Target.Xr = Source.Xr;
		Target.Yr = Source.Yr;
		Source.BlockCopy = Target;
		if(Source.Level < Source.Tree.Depth - 1)
			for(int i = 0; i < 4; i++)
				CopyBlockS(Source.ChildBlocks[i], Target.ChildBlocks[i]);
		
	}
	/**
	 * Grid bounds of a block, where Right and Bottom are one past the last cell. X 3 with maxX 2
	 * gives Left 3 and Right 6.
	 */
	private class BlKey {
		BlockT Bl;
		int Left, Top, Right, Bottom;
		public BlKey(BlockT Bl) {
			this.Bl = Bl;
			Left = Bl.X;
			Top = Bl.Y;
			ExactTetris e = TetList[Bl.Kind];
			Right = Left + e.maxX + 1;
			Bottom = Top + e.maxY + 1;
		}
	}

	/**
	 * Keys (1,5), (1,2), (0,9) sort to (0,9), (1,2), (1,5). Keys with equal Left and Top compare
	 * as 0.
	 */
	public static class CmpH implements Comparator<BlKey> {
        @Override
        public int compare(BlKey a, BlKey b) {
        	return (a.Left <= b.Left) ? ((a.Left < b.Left) ?  -1 : ((a.Top <= b.Top) ? ((a.Top < b.Top) ?  -1 : 0) : 1)) : 1;
        }
    }
	
	public static class CmpV implements Comparator<BlKey> {
        @Override
        public int compare(BlKey a, BlKey b) {
        	return (a.Top <= b.Top) ? ((a.Top < b.Top) ?  -1 : ((a.Left <= b.Left) ? ((a.Left < b.Left) ?  -1 : 0) : 1)) : 1;
        }
    }
	
	public static class CmpBB implements Comparator<BaseBlock> {
        @Override
        public int compare(BaseBlock a, BaseBlock b) {
        	// Sorts the heavier filling first, so weights 3 and 7 order as 7, 3.
        	return (a.Weight > b.Weight) ? -1 : ((a.Weight < b.Weight) ? 1 : 0);
        }
    }

	
	/**
	 * Rating statistics for one level of a BlockTreeS, reset and refilled by each rating pass.
	 */
	public class LevelS {
		final BlockTreeS Parent;
		final int LevelN;
		final int Koeff;
		public int FathersLen;
		public int BestBlockInd;
		public int BestBlockCbsN;
		public BlockS[] Fathers;
		public int[] FatherChildBlocksN;
		public int LostChildBlocksN;
		public int Rating;
		public BlockT[] LostBlocks;
		public int LostBlocksN;
		BlockT GameCurrentBlock;
		int GameChildBlocksN; 
		public LevelS(BlockTreeS Parent, int LevelN) {
			this.Parent = Parent;
			this.LevelN = LevelN;
			// Koeff is 4 raised to the number of levels below this one. With Depth 3, levels 0, 1
			// and 2 weigh 16, 4 and 1, so one lost child on a higher level outweighs all the lost
			// children of a lower level.
			Koeff = 1 << ((this.Parent.Depth - 1 - this.LevelN) * 2);
			GameCurrentBlock = this.Parent.Links1.GameLevels[LevelN].CurrentBlock;
			if(GameCurrentBlock != null)
				GameChildBlocksN = GameCurrentBlock.ChildBlocksNumber;
			else
				GameChildBlocksN = 0;
			// Four slots are enough, since each father comes from a match with one of the current
			// block's at most four children.
			Fathers = new BlockS[4];
			FatherChildBlocksN = new int[4];
			LostBlocks = new BlockT[4];
		}
	}
	
	/**
	 * A search tree of BlockS nodes that walks through fillings in depth-first order and rates
	 * each complete one.
	 */
	public class BlockTreeS {
		public final int Depth;
		public BlockS RootBlock;
		public BlockS BlankBlock;
		public final ExactTetris[] TetList;
		public Links Links1; 
		public int BlocksN;
		public int Score = 0;
		public int Rating;
		public int LevelsUsed;
		public BlockS[] HintChain;
		public int LostBlocksN;
		public long RatingTime;
		public long UpdateFathersTime; 
		int CurrLevels[];
		int CurrChain[];
		int CurrChainBest[];
		int CurrLevelsLen;
		public LevelS[] Levels;
		private BlockS TreeBlocks[][][];

		public BlockTreeS(int Depth, ExactTetris[] tetList, Links Links1) {
			this.Depth = Depth;
			TetList = tetList;
			this.Links1 = Links1;
			TreeBlocks = new BlockS[Depth][][];
			// BlankBlock marks empty grid cells and is never part of the tree.
			BlankBlock = new BlockS(null, this, 0, 0);
			for(int l = 0; l < Depth; l++) {
				// The grid on level l is 4<<l cells wide: 4, 8 and 16 for levels 0 to 2. It maps a
				// cell to the search block placed there.
				TreeBlocks[l] = new BlockS[4 << l][4 << l];
				for(int x = 0; x < TreeBlocks[l].length; x++)
					for(int y = 0; y < TreeBlocks[l][x].length; y++)
						TreeBlocks[l][x][y] = BlankBlock;
			} 
			Levels = new LevelS[Depth];
			for(int i = 0; i < Depth; i++)
				Levels[i] = new LevelS(this, i);
			// 0x4000 is above the 0x2000 that Rate starts from, so any rated filling beats a
			// freshly built BestTree.
			Rating = 0x4000;   
			CurrLevels = new int[Depth];  
			CurrChain = new int[Depth];  
			CurrChainBest = new int[Depth];  
			FillBlank();
		}

		/**
		 * Cell size halves with each level: 64 on level 0 becomes 16 on level 2. The walk ends at
		 * bottom-level blocks, whose ChildBlocks is null.
		 */
		public void CrBlock2D(BlockS Block, TreeMappingS GameTreeMapping) {
			if(Block == null) return;
	        PointF RootPos = GameTreeMapping.Position;
	        float CellSize = GameTreeMapping.CellSize / (1 << Block.Level);
			Block.CrBlock2Draw(CellSize, RootPos);
			   		
			if(Block.ChildBlocks != null)
				for(int i = 0; i < 4; i++)
					CrBlock2D(Block.ChildBlocks[i], GameTreeMapping);
		}

		/**
		 * Builds the complete block skeleton and counts its non-root blocks in BlocksN.
		 */
		private void FillBlank() {
			RootBlock = new BlockS(null, this, 0, 0);
			BlocksN = 0;
			RootBlock.FillBlank();
		}
		
		/**
		 * The time spent rating is added to RatingTime, which FindBestTree logs.
		 */
		public boolean FillNext(int Kind) {
			RootBlock.Kind = Kind;
			boolean ret = RootBlock.FillNext();
			if(ret) {
				long t1 = System.nanoTime();
				Rate();
				long t2 = System.nanoTime();
				RatingTime += t2 - t1;
			}
			return ret;
		}
		
		/**
		 * An alternative rating that walks every block with RateBlock and then carries father
		 * counts upward. Each level's rating is its lost children times Koeff, and the tree's
		 * rating is the largest level rating.
		 */
		private void Rate2() {
			Rating = 0;
			for(int i = 0; i < Depth; i++) { 
				Levels[i].FathersLen = 0;
				Levels[i].BestBlockInd = -1;
				Levels[i].BestBlockCbsN = 0;
				Levels[i].LostChildBlocksN = 0;
				Levels[i].Rating = 0;
				for(int j = 0; j < 4; j++) {
					Levels[i].Fathers[j] = null;
					Levels[i].FatherChildBlocksN[j] = 0;
				}
			}
			RateBlock(RootBlock);
			for(int i = Depth - 2; i >= 0; i--) {
				IncludeCurrentBlock(Levels[i]);
			}
			for(int i = 0; i < Depth; i++) {
				LevelS L = Levels[i];
				BlockT GameCB = L.GameCurrentBlock;
				int GameCBS = 0;
				if(GameCB != null)
					GameCBS = GameCB.ChildBlocksNumber;
				// A level loses the game children its best father did not match, plus every father
				// found on the level below. For example, 3 game children, best father matching 2,
				// and 1 father below give 2.
				L.LostChildBlocksN = GameCBS - L.BestBlockCbsN;  
				if((i < Depth - 1)) L.LostChildBlocksN += Levels[i + 1].FathersLen; 
				L.Rating = L.LostChildBlocksN * L.Koeff;
				if(L.Rating > Rating) Rating = L.Rating;
			}
		}

		/**
		 * Every father on the level below adds one to the count of its parent on this level, and
		 * the parent is registered here if it is new. BestBlockCbsN keeps the highest count.
		 */
		private void IncludeCurrentBlock(LevelS L) {
			if(L.LevelN < Depth - 1) { 
				LevelS CL = Levels[L.LevelN + 1];
				for(int i = 0; i < CL.FathersLen; i++) {
					int Tind = L.FathersLen;
					for(int j = 0; j < L.FathersLen; j++)
						if(L.Fathers[j] == CL.Fathers[i].Parent) {
							Tind = j;
							break;
						}
					if(Tind == L.FathersLen) {
						L.FathersLen++;
						L.Fathers[Tind] = CL.Fathers[i].Parent;
					} 
					L.FatherChildBlocksN[Tind]++;
					if(L.FatherChildBlocksN[Tind] > L.BestBlockCbsN) {
						L.BestBlockCbsN = L.FatherChildBlocksN[Tind];
						L.BestBlockInd = Tind;
					}
				}
			}
		}
		
		/**
		 * Checks each block below the root against each child of the game current block of its
		 * parent's level, and registers the block's parent on a match.
		 */
		private void RateBlock(BlockS Block) {
			LevelS Level;
			if(Block.Level > 0) {
				Level = Levels[Block.Level - 1];
				BlockT CuurentBlock = Level.GameCurrentBlock;
				if(CuurentBlock != null)
					for(int i = 0; i < 4; i++) {
						if((CuurentBlock.ChildBlocks[i] != null) && CompareST(Block, CuurentBlock.ChildBlocks[i])) {
							long t1 = System.nanoTime();
							UpdateFathers(Block);
							long t2 = System.nanoTime();
							UpdateFathersTime += t2 - t1;
						}
					}
			}
			if(Block.Level < Depth - 1)
				for(int i = 0; i < 4; i++)
					RateBlock(Block.ChildBlocks[i]);
		}

		// Filling only has to match above the bottom level
		private boolean CompareST(BlockS BS, BlockT BT) {
			boolean ret = (BS.Kind == BT.Kind);
			ret &= !((BS.FillingID != BT.FillingID) & (BS.Level != (Depth - 1)));
			return ret && (BS.Level == BT.Level.LevelNumber) && (BS.Xr == BT.Xr) && (BS.Yr == BT.Yr);
		}

		/**
		 * Finds the child's parent in the parent level's Fathers, or appends it, then adds one to
		 * its match count. The first father to reach a new highest count becomes BestBlockInd.
		 */
		private void UpdateFathers(BlockS ChildBlock) {
			LevelS ParentLevel = Levels[ChildBlock.Level - 1];
			int FatherInd = -1;
			for(int i = 0; i < ParentLevel.FathersLen; i++)
				if(ParentLevel.Fathers[i] == ChildBlock.Parent) {
					FatherInd = i;
					break;
				}
			if(FatherInd == -1) {
				FatherInd = ParentLevel.FathersLen;  
				ParentLevel.FathersLen++;
				ParentLevel.Fathers[FatherInd] = ChildBlock.Parent;
			}
			ParentLevel.FatherChildBlocksN[FatherInd]++;
			if(ParentLevel.FatherChildBlocksN[FatherInd] > ParentLevel.BestBlockCbsN) {
				ParentLevel.BestBlockCbsN = ParentLevel.FatherChildBlocksN[FatherInd];
				ParentLevel.BestBlockInd = FatherInd;
			}
			
		}

		/**
		 * A tree's rating is the lowest weighted count of unmatched game children over all chains
		 * of matching fathers that RateCurr finds, and it never goes above 0x2000.
		 */
		private void Rate() {
			Rating = 0x2000;
			for(int i = 0; i < Depth; i++) { 
				Levels[i].FathersLen = 0;
				Levels[i].BestBlockInd = -1;
				Levels[i].BestBlockCbsN = 0;
				Levels[i].LostChildBlocksN = 0;
				Levels[i].Rating = 0;
				for(int j = 0; j < 4; j++) {
					Levels[i].Fathers[j] = null;
					Levels[i].FatherChildBlocksN[j] = 0;
				}
			}
			SetFathers();
			int n = 0;
			for(int i = 0; i < Depth; i++)
				if(Levels[i].FathersLen != 0) {
					CurrLevels[n] = i;
					n++;
				}
			CurrLevelsLen = n;
			if(CurrLevelsLen > 0) {
				int L0 = Levels[CurrLevels[0]].FathersLen;
				for(int i = 0; i < L0; i++)
					RateCurr(0, i);
			} else
				Rating = 0;
		}

		
		/**
		 * Looks up each game child's grid cell on the level below instead of walking the whole
		 * tree. A match registers the search block's parent as a father on level l.
		 */
		private void SetFathers() {
			long t1 = System.nanoTime();
			for(int l = 0; l < Depth - 1; l++) {
				BlockT CurrentBlock = Levels[l].GameCurrentBlock;
				if(CurrentBlock != null)
					for(int i = 0; i < 4; i++)
						if(CurrentBlock.ChildBlocks[i] != null) {
							int x = (int) (CurrentBlock.ChildBlocks[i].Xr);
							int y = (int) (CurrentBlock.ChildBlocks[i].Yr);
							BlockS Block = TreeBlocks[l + 1][x][y];
							if(!Block.equals(BlankBlock) && CompareST(Block, CurrentBlock.ChildBlocks[i]))
								UpdateFathers(Block);
						}
			}
			long t2 = System.nanoTime();
			UpdateFathersTime += t2 - t1;
		}

		/**
		 * Builds chains of fathers, one per listed level, where each father descends from the one
		 * chosen above it. Every candidate below that does not descend from the current father
		 * ends the chain at this level and is rated there.
		 */
		private void RateCurr(int CurrLevel, int Item) {
			CurrChain[CurrLevel] = Item;
			BlockS Block = Levels[CurrLevels[CurrLevel]].Fathers[Item]; 
			
			if (CurrLevel < CurrLevelsLen - 1) {
				int Len = Levels[CurrLevels[CurrLevel + 1]].FathersLen;
				for(int i = 0; i < Len; i++) {
					if(Block == FindParent(CurrLevel + 1, i))
						RateCurr(CurrLevel + 1, i);
					else
						SetRateCurr(CurrLevel);
				}
			} else 
				SetRateCurr(CurrLevel);
		}

		/**
		 * Levels in the chain count the game children their chosen father missed. Levels below the
		 * chain count all of their game children. With Koeff 16 and 4, level 0 matching 4 of 4 and
		 * level 1 matching 2 of 3 give R = 0*16 + 1*4 = 4. A lower R replaces the rating and each
		 * level's best father.
		 */
		private void SetRateCurr(int CurrLevel) {
			int R = 0;
			for(int i = 0; i < CurrLevelsLen; i++) {
				LevelS L = Levels[CurrLevels[i]];
				if(i <= CurrLevel)  
					R += (L.GameChildBlocksN - L.FatherChildBlocksN[CurrChain[i]]) * L.Koeff;
				else 
					R += L.GameChildBlocksN * L.Koeff;
			}
			if(R < Rating) {
				Rating = R;
				LevelsUsed = CurrLevels[CurrLevel] + 1;
				for(int i = 0; i < CurrLevelsLen; i++) {
					CurrChainBest[i] = CurrChain[i];
					LevelS L = Levels[CurrLevels[i]];
					L.BestBlockInd = CurrChain[i];
					if(i <= CurrLevel) 
						L.BestBlockCbsN = L.FatherChildBlocksN[L.BestBlockInd];
					else 
						L.BestBlockCbsN = 0;
					L.LostChildBlocksN = L.GameChildBlocksN - L.BestBlockCbsN;
					L.Rating = L.LostChildBlocksN * L.Koeff;
				}
			}
		}

		/**
		 * Climbs from a father on one listed level to its ancestor on the listed level above.
		 * Going from level 2 up to level 0 takes two Parent steps.
		 */
		private BlockS FindParent(int CurrLevel, int Item) {
			BlockS Block = Levels[CurrLevels[CurrLevel]].Fathers[Item];
			int L1 = CurrLevels[CurrLevel];
			int L2 = CurrLevels[CurrLevel - 1];
			for(int i = L1; i > L2; i--)
				Block = Block.Parent;
			return Block;
		}
		
		/**
		 * A completed game gets an empty chain. Otherwise the chain runs from the root down to one
		 * bottom-level block.
		 */
		public void FormHintChain() {
			if((GameTree.RootBlock != null) && (GameTree.RootBlock.State == BlockState.Complete)) {
				HintChain =  new BlockS[0];
				return;
			}
			BlockS Bl = RootBlock;
			// Starts from the best father on the deepest level with fathers below LevelsUsed, or
			// from the root if there is none.
			for(int i = LevelsUsed - 1; i >= 0; i--)
				if(Levels[i].FathersLen > 0) {
					Bl = Levels[i].Fathers[Levels[i].BestBlockInd];
					break;
				}
			BlockS Sbl = null;
			BlockT CurrBl, Tbl; 
			CurrBl = GameTree.Levels[Bl.Level].CurrentBlock;
			boolean Found;
			if(CurrBl != null) { 
				// Sbl stops at the first child that matches none of the game block's children by
				// kind and position. If all four match, Sbl is the last child.
				for(int i = 0; i < 4; i++) {
					Sbl = Bl.ChildBlocks[i];
					Found = false;
					for(int j = 0; j < 4; j++) {
						Tbl = CurrBl.ChildBlocks[j];
						if(Tbl != null)  {
							boolean Eq = Sbl.Kind == Tbl.Kind; 
							Eq &= Sbl.Xr == Tbl.Xr; 
							Eq &= Sbl.Yr == Tbl.Yr; 
							if (Eq) Found = true;
						}
					}
					if (!Found) break;
				}
			}
			if(Sbl != null) Bl = Sbl;
			// Goes down through first children until the bottom level is reached.
			while(Bl.Level < Depth - 1)
				Bl = Bl.ChildBlocks[0];
			// Filled from the bottom up, so HintChain[l] is the chain's block on level l.
			HintChain = new BlockS[Depth];
			HintChain[Bl.Level] = Bl;
			while(Bl.Level > 0) {
				Bl = Bl.Parent;
				HintChain[Bl.Level] = Bl;
			}
		}
		
		/**
		 * A game child block is lost if it matches none of the hint chain block's children on that
		 * level by kind and position. Only levels above the bottom are checked, and none with an
		 * empty hint chain, as a completed game has.
		 */
		public void SetLostBlocks() {
			LostBlocksN = 0;
			for(int i = 0; i < Depth; i++)
				Levels[i].LostBlocksN = 0;
			if(HintChain.length == 0) return;
			// Starts at Depth-2, because HintChain entries above the bottom level are the only
			// ones with children to compare.
			for(int l = Depth - 2; l >= 0; l--) {
				if(GameTree.Levels[l].CurrentBlock == null) continue;
				for(int j = 0; j < 4; j++) {
					BlockT BT = GameTree.Levels[l].CurrentBlock.ChildBlocks[j]; 
					if(BT == null) continue;
					boolean Valid = false;
					for(int k = 0; k < 4; k++) {
						BlockS BS = HintChain[l].ChildBlocks[k];
						boolean Eq = (BT.Kind == BS.Kind); 
						Eq &= (BT.Xr == BS.Xr);
						Eq &= (BT.Yr == BS.Yr);
						if(Eq) Valid = true; 
					}
					if(!Valid) {
						Levels[l].LostBlocks[Levels[l].LostBlocksN] = BT;
						Levels[l].LostBlocksN++;
						LostBlocksN++;
					}
				}
			}
		}
		
		/**
		 * Returns the first lost block, searching from the top level down, or null if there is
		 * none.
		 */
		public BlockT FindLost() {
			for(int i = 0; i < Depth; i++) 
				for(int j = 0; j < Levels[i].LostBlocksN; j++)
					if(Levels[i].LostBlocks[j] != null) 
						return Levels[i].LostBlocks[j];
			return null;
		}

		/**
		 * Every filled block adds its filling's Weight times 4 to the power (Depth - Level - 2).
		 * With Depth 3, a level-0 block weighs 4 and a level-1 block weighs 1. Bottom blocks never
		 * get a filling, so the recursion ends above them.
		 */
		public int CalcScore() {
			Score = 0;
			AddBlockScore(RootBlock);
			return Score;
		}

		private void AddBlockScore(BlockS bl) {
			if(bl.FillingID != -1) {
				int Weight = TetList[bl.Kind].Fillings[bl.FillingID].Weight;
				int k = 1 << ((Depth - bl.Level - 2) * 2);
				Score += Weight * k;
				for(int i = 0; i < bl.ChildBlocks.length; i++)
					AddBlockScore(bl.ChildBlocks[i]);
			}
		}
		
	}  
	
/**
 * One node of a search tree. Level and N, its index within its parent, are fixed at creation,
 * while Kind, filling and position change as the walk moves on.
 */
public class BlockS {
	public final int Level;
	public final int N;
	public final transient BlockS Parent;
	public int Kind;
	public int FillingID = -1;
	public int FillingN = -1;
	public int X, Y;
	public float Xr, Yr;
	public transient Block2DS Block2Draw;
	public transient BlockS BlockCopy;
	public int TreeID;
	/**
	 * Null on the bottom level. FillBlank creates children only for blocks above it.
	 */
	public BlockS[] ChildBlocks;
	/**
	 * True once all four children hold a filling, or once this block's children are bottom-level
	 * blocks, which need none.
	 */
	public boolean ChildBlocksValid;
	/**
	 * Set once no valid filling remains after the current one. It is cleared again when the parent
	 * re-fills this block.
	 */
	public boolean FillingIDnoNext;
	public final transient BlockTreeS Tree;
	public int CurrCBsN;
	public Polygon Border;
	public BaseBlock[] CBs;

	public BlockS(BlockS Parent, BlockTreeS Tree, int N, int Level) {
		this.Parent = Parent;
		this.Tree = Tree;
		this.N = N;
		this.Level = Level;
	}
	
	/**
	 * Each call adds four blocks to BlocksN and recurses until the children are on the bottom
	 * level.
	 */
	public void FillBlank() {
		Tree.BlocksN += 4;
		ChildBlocks = new BlockS[4];
		for(int i = 0; i < 4; i++)
			ChildBlocks[i] = new BlockS(this, Tree, i, Level + 1);
		if(Level < Tree.Depth - 2)
			for(int i = 0; i < 4; i++)
				ChildBlocks[i].FillBlank();
	}
	
	/**
	 * Moves this subtree to its next complete filling and returns false once none remain. A block
	 * that already has a filling first tries to move its children on, and only then switches to
	 * its own next filling. Blocks on level Depth-2 are complete as soon as they have a filling,
	 * because their children are bottom-level blocks.
	 */
	public boolean FillNext() {
		if(Level == 0)
			{}
		while (!FillingIDnoNext) {
			if((FillingN > -1) && (Level < Tree.Depth - 2))
				if(ChildBlocksValid && Fill1Child())	return true;
			NextValidFilling();
			if (FillingIDnoNext) return false;
			Fill(FillingID);
			if(Level < Tree.Depth - 2) {
				if(Fill4Child()) return true;
			} else 
				return true;
		}
		return false;
	}
	
	/**
	 * Moves the subtree forward through the first child whose FillNext succeeds.
	 */
	private boolean Fill1Child() {
		for(int i = 0; i < 4; i++)
			if(ChildBlocks[i].FillNext())
				return true;
		return false;
	}
	
	/**
	 * Resetting FillingID and FillingN to -1 makes each child start again from the first filling
	 * in its order. A child with no valid filling marks the set as invalid.
	 */
	private boolean Fill4Child() {
		for(int i = 0; i < 4; i++) {
			ChildBlocks[i].FillingID = -1;
			ChildBlocks[i].FillingN = -1;
			if(!ChildBlocks[i].FillNext()) {
				ChildBlocksValid = false;
				return false;
			}
		}
		ChildBlocksValid = true;
		return true;
	}

	/**
	 * Applies one filling: each child takes its kind and offset from the filling's CBs and moves
	 * to its new grid cell.
	 */
	public void Fill(int FillingNumber) {
		CBs = Tree.TetList[Kind].Fillings[FillingNumber].CBs;
		for(int i = 0; i < 4; i++) {
			BlockS CB = ChildBlocks[i];
			// The old cell is cleared only if it still holds this child. BlockS does not override
			// equals, so this compares identity and leaves a sibling's new entry untouched.
			if(Tree.TreeBlocks[CB.Level][(int) CB.Xr][(int) CB.Yr].equals(CB))
				Tree.TreeBlocks[CB.Level][(int) CB.Xr][(int) CB.Yr] = Tree.BlankBlock;
			CB.FillingIDnoNext = false;
			CB.FillingID = -1;
			CB.Kind = CBs[i].Kind; 
			CB.X = CBs[i].X;
			CB.Y = CBs[i].Y;
			// Positions double from one level to the next. A parent at Xr 1 with child offset X 1
			// puts the child at Xr 3.
			CB.Xr = Xr * 2 + CB.X;
			CB.Yr = Yr * 2 + CB.Y;
			Tree.TreeBlocks[CB.Level][(int) CB.Xr][(int) CB.Yr] = CB;
		}
		if(Level < Tree.Depth - 2) 
			ChildBlocksValid = false;
		else
			ChildBlocksValid = true;
	}

	/**
	 * Tries the fillings in the order FillingsTR gives, starting after the current one, and stops
	 * at the first that Links1.ValidLinks accepts.
	 */
	private void NextValidFilling() {
		if (!FillingIDnoNext) {
			int n = Tree.TetList[Kind].Fillings.length;
			int BackN = FillingN;
			int BackID = FillingID;
			FillingN++;
			for(int i = FillingN; i < n; i++) {
				FillingN = i;
				FillingID = FillingsTR[Kind][FillingN];
				if (Tree.Links1.ValidLinks(this)) return;
			}
			// When none is accepted, the previous FillingN and FillingID are put back, so they
			// still describe the filling last applied.
			FillingIDnoNext = true;
			FillingN = BackN;
			FillingID = BackID;
		}
	}

	/**
	 * A block passes if every child of its level's game current block is matched by kind and
	 * position among its children. The check is made only on levels below GameLevelsLimit-1.
	 */
	private boolean ValidCurrentBlock(BlockS Block) {
		boolean result = true;
		if((Block.Level == 1) && (Block.Xr == 2) && (Block.Yr == 1) && (Block.Kind == 12)) {
			int i = Block.Kind;
		}
		if(Block.Level < Tree.Links1.GameLevelsLimit - 1)
		{
			BlockT CurrentBlock = Tree.Levels[Block.Level].GameCurrentBlock;
			if(CurrentBlock != null) {
				int CBsT = 0; 
				int CBsS = 0; 
				for(int i = 0; i < 4; i++) {
					if(CurrentBlock.ChildBlocks[i] != null) {
						CBsT++; 
						for(int j = 0; j < 4; j++) {
							boolean Eq = Block.ChildBlocks[j].Kind == CurrentBlock.ChildBlocks[i].Kind;
							Eq &= Block.ChildBlocks[j].Xr == CurrentBlock.ChildBlocks[i].Xr;
							Eq &= Block.ChildBlocks[j].Yr == CurrentBlock.ChildBlocks[i].Yr;
							if(Eq) CBsS++;
						}
					} 
				}
				if((Block.Level == 1) && (Block.Xr == 2) && (Block.Yr == 1) && (Block.Kind == 12)) {
					int i = Block.Kind;
				}
				if(CBsS != CBsT)
					result = false;
			}
		}
		return result;
	}

	/**
	 * Screen position is the grid position times this level's cell size, offset by the root
	 * position.
	 */
	public void CrBlock2Draw(float CellSize, PointF RootPos) {
		float x = Xr * CellSize + RootPos.x;
		float y = Yr * CellSize + RootPos.y;
		ExactTetris T = Tree.TetList[Kind];
		Block2Draw = new Block2DS(this, CellSize, new PointF(x, y), T);
	}

}

}
