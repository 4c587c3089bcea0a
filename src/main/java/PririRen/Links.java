/*
 * Keeps, for each level of a nested block grid, boolean maps of horizontal and vertical unit edges
 * ("links"), and each level has twice the resolution of the level above. The constructor first
 * builds a FillingLinks for every kind and filling, then sizes the maps. It then fills the random
 * links bottom-up from the LastLevel blocks, and builds the game links by clearing edges inside
 * and between the current blocks. ValidLinks then checks a block's filling against both maps.
 * SetRandomLinks and SetGameLinks reset their maps before filling them, so either can be called
 * again after the blocks change.
 */
package PririRen;

import android.graphics.Point;
import android.util.Log;

public class Links  
{
	public final transient Motor.ExactTetris[] TetList; //поддерживается ссылка на список фигурок
	public final int Depth; //Количество уровней
	public final Motor.BlockT[] LastLevel; //"Последний уровень" - блоки, link которых устанавливаются из FillingsLinks-а
	public final Motor.Level[] GameLevels; // Уровни игры
	
	/* 
	 * НазВание определяет тип link-ов, InnerLinks - link-и для ChildBlocks
	 */
	public final boolean[][][] RandomLinksH, RandomLinksV, GameLinksH, GameLinksV;
	
	public final FillingLinks FillingsLinks[][];
	/**
	 * Public and mutable; it starts at Depth-1, and ValidLinks skips the game-link checks for
	 * blocks at or below GameLevelsLimit-1.
	 */
	public int GameLevelsLimit;
	
	public Links(Motor.ExactTetris[] _TetList, int _Depth, Motor.BlockT[] _LastLevel, Motor.Level[] _GameLevels) 
	{
		TetList = _TetList;
		Depth = _Depth;
		LastLevel = _LastLevel;
		GameLevels = _GameLevels;		
		
		GameLevelsLimit = Depth-1;
		
		RandomLinksH = new boolean[Depth][][]; 
		RandomLinksV = new boolean[Depth][][];
		GameLinksH = new boolean[Depth][][];
		GameLinksV = new boolean[Depth][][];
		
		// This table is built before the level maps and the Set calls, because SetRandomLinks
		// reads KindLinks from it.
		FillingsLinks = new FillingLinks[TetList.length][];
		
		for(int i=0;i<TetList.length;i++)
		{
			FillingsLinks[i] = new FillingLinks[TetList[i].Fillings.length];
			
			for(int j=0;j<TetList[i].Fillings.length;j++)
			{
				FillingsLinks[i][j] = new FillingLinks(i,j,_TetList);
			}
		}
		//=============================================
		for(int L=0;L<Depth;L++)
		{
			// H[x][y] is the unit edge along x at row line y, and V[x][y] is the unit edge along y
			// at column line x. Level L is 2^(L+1) by 2^(L+2) cells, so L=0 gives H 2x5 and V 3x4,
			// and L=1 gives H 4x9 and V 5x8.
			RandomLinksH[L] = new boolean[(int)Math.pow(2,L+1)][(int)Math.pow(2,L+2)+1];
			RandomLinksV[L] = new boolean[(int)Math.pow(2,L+1)+1][(int)Math.pow(2,L+2)];
			GameLinksH[L] = new boolean[(int)Math.pow(2,L+1)][(int)Math.pow(2,L+2)+1];
			GameLinksV[L] = new boolean[(int)Math.pow(2,L+1)+1][(int)Math.pow(2,L+2)];
		}
		
		SetRandomLinks();
		SetGameLinks();
	}

	
	/**
	 * Needed because FillLevel and FillFromLinks only ever set entries to true.
	 */
	private void InitRandomLinks()
	{
		for(int L=0;L<Depth;L++)
			for(int i=0;i<RandomLinksH[L].length;i++)
				for(int j=0;j<RandomLinksH[L][i].length;j++)
					RandomLinksH[L][i][j] = false;
		
		for(int L=0;L<Depth;L++)
			for(int i=0;i<RandomLinksV[L].length;i++)
				for(int j=0;j<RandomLinksV[L][i].length;j++)
					RandomLinksV[L][i][j] = false;
	}

	/**
	 * The bounds come from the RandomLinks arrays, which have the same shapes as the GameLinks
	 * arrays.
	 */
	private void InitGameLinks()
	{
		for(int L=0;L<Depth;L++)
		{
			for(int i=0;i<RandomLinksH[L].length;i++)
			{
				for(int j=0;j<RandomLinksH[L][i].length;j++)
				{
						GameLinksH[L][i][j] = true;
				}
			}
		}
		for(int L=0;L<Depth;L++)
		{
			for(int i=0;i<RandomLinksV[L].length;i++)
			{
				for(int j=0;j<RandomLinksV[L][i].length;j++)
				{
						GameLinksV[L][i][j] = true;
				}
			}
		}
	}
	
	public void SetRandomLinks()
	{
		InitRandomLinks();
		// The finest level must be complete before FillLevel derives each coarser level from the
		// level below it.
		FillLastLevel();
		for(int i=Depth-2;i>=0;i--)
			FillLevel(i);
	}
	
	
	private void FillLastLevel()
	{
		for(int i=0;i<LastLevel.length;i++)
		{
			Motor.BlockT Block = LastLevel[i];
			
			int Xr = (int)Block.Xr;
			int Yr = (int)Block.Yr;
			
			// LastLevel blocks are already in finest-level coordinates, so their kind border is
			// marked at (Xr, Yr) unscaled.
			FillFromLinks(Block, Xr, Yr, RandomLinksH[Depth-1], RandomLinksV[Depth-1]);
		}
	}
	
	
	private void FillFromLinks(Motor.BlockT Block, int Xr, int Yr, boolean[][] LnkH, boolean[][] LnkV)
	{
		// Only KindLinks, the outer border of the block's kind, is copied, not the borders of its
		// sub-blocks.
		FillingLinks FL = FillingsLinks[Block.Kind][Block.FillingID];
		
		for(int i = 0;i<FL.KindLinksH.length;i++)
			for(int j = 0;j<FL.KindLinksH[i].length;j++)
			{
				if(FL.KindLinksH[i][j])
				{
					LnkH[Xr+i][Yr+j] = true;
				}
			}
		
		for(int i = 0;i<FL.KindLinksV.length;i++)
			for(int j = 0;j<FL.KindLinksV[i].length;j++)
			{
				if(FL.KindLinksV[i][j])
				{
					LnkV[Xr+i][Yr+j] = true;
				}
			}
	}
	
	private void FillFromBorder(Motor.ExactTetris ET, int Xr, int Yr, boolean[][] LnkH, boolean[][] LnkV)
	{
		int BL[][] = ET.Border; // BorderLine
		int x1,x2,y1,y2;
		
		for(int i=0;i<BL.length;i++)
		{
			x1 = BL[i][0];
			y1 = BL[i][1];

			// Border is a closed polygon, so the last vertex connects back to vertex 0.
			if (i<BL.length-1)
			{
				x2 = BL[i+1][0];
				y2 = BL[i+1][1];
			}
			else
			{
				x2 = BL[0][0];
				y2 = BL[0][1];
			}

			SetLine(x1+Xr,y1+Yr,x2+Xr,y2+Yr,LnkH, LnkV);
		}
	}
	
	
	/**
	 * Assumes an axis-aligned segment. If x1==x2 it marks V, otherwise it marks H using y1 only.
	 * For example, (0,0)-(0,3) sets V[0][0], V[0][1] and V[0][2]. Identical end points give Length
	 * 0 and mark nothing.
	 */
	private void SetLine(int x1,int y1,int x2,int y2,boolean[][] LnkH, boolean[][] LnkV)
	{
		boolean[][] Links;
		int Length, i,j, StartX, StartY, dx, dy;
		
		if(x1==x2) 
		{
			Links = LnkV;
			
			StartX = x1;
			dx = 0;
			dy = 1;
			
			if(y2>y1)
			{
				Length = y2-y1;
				StartY = y1;
			}
			else
			{
				Length = y1-y2;
				StartY = y2;
			}
		}
		else 
		{
			Links = LnkH;
			
			StartY = y1;
			dx = 1;
			dy = 0;
			
			if(x2>x1)
			{
				Length = x2-x1;
				StartX = x1;
			}
			else
			{
				Length = x1-x2;
				StartX = x2;
			}
		}

		for(int k=0;k<Length;k++) 
		{
			i = StartX+dx*k; j = StartY+dy*k; 
			Links[i][j] = true; 
		}
	}
		
	// link уровня ставится, если обе его половинки есть на следующем (более мелком) уровне
	private void FillLevel(int Level)
	{	
		// For example, coarse H[1][2] is set only if fine H[2][4] and H[3][4] are both set. For V,
		// the two halves lie along y instead.
		boolean[][] LinksH1 = RandomLinksH[Level];
		boolean[][] LinksH2 = RandomLinksH[Level+1];
		
		for(int i=0;i<LinksH1.length;i++)
			for(int j=0;j<LinksH1[i].length;j++)
			{
				if(LinksH2[i*2][j*2] & LinksH2[i*2+1][j*2])
				{
					LinksH1[i][j] = true;
				}
			}
		
		boolean[][] LinksV1 = RandomLinksV[Level];
		boolean[][] LinksV2 = RandomLinksV[Level+1];
		
		for(int i=0;i<LinksV1.length;i++)
			for(int j=0;j<LinksV1[i].length;j++)
			{
				if(LinksV2[i*2][j*2] & LinksV2[i*2][j*2+1])
				{
					LinksV1[i][j] = true;
				}
			}
	}


	public void SetGameLinks ()
	{
		InitGameLinks();
		// If the root block is Complete, only its subtree is cleared. Otherwise each level's
		// current block is cleared, and so are the shared edges between its children.
		Motor.BlockT RootBlock = GameLevels[0].Parent.RootBlock;
		String s = "CurrentBlock ";
		
		if(RootBlock != null && RootBlock.State == Motor.BlockState.Complete)
				Clear(RootBlock);
		else
		{
			for(int i=0;i<GameLevels.length;i++)
			{
				if(GameLevels[i].CurrentBlock != null)
				{
					s += " " + i;
					Clear(GameLevels[i].CurrentBlock);
					ClearBetweenChildBlocks(GameLevels[i].CurrentBlock);
				}
			}
		}
		
		// Lists which levels had a current block.
		Log.d("CurrentBlock",s);
	}

	/**
	 * Clears the interior links of each child in the map of the next level, then recurses. The
	 * Depth-2 guard keeps the recursion from going below the last level.
	 */
	private void Clear(Motor.BlockT Block)
	{
		int i,Xr,Yr;
		int Level1 = Block.Level.LevelNumber; 
		
		if(Level1 < Depth-1)
		for(i=0;i<4;i++)
		{
			Motor.BlockT CB = Block.ChildBlocks[i];
			if(CB!=null)
			{
				Xr = (int)CB.Xr;
				Yr = (int)CB.Yr;

				ClearInKind(CB,Xr,Yr,GameLinksH[Level1+1], GameLinksV[Level1+1]);
			}
		}
		
		if(Level1 < Depth-2)
		for(i=0;i<4;i++)
		if(Block.ChildBlocks[i] != null)
		{
			Clear(Block.ChildBlocks[i]);
		}
	}
	

	/**
	 * Along each line of the kind's border map, it clears the edges between the first border link
	 * and the second border link. For example, with border at j=0 and j=4, entries 1 to 3 are
	 * cleared. Scanning stops at the second border link, and the border links themselves stay set.
	 * Writes outside the map are skipped.
	 */
	private void ClearInKind(Motor.BlockT Block, int Xr, int Yr, boolean[][] LnkH, boolean[][] LnkV)
	{
		// Filling 0 is used because only the kind's outline matters here.
		FillingLinks FL = FillingsLinks[Block.Kind][0];
		int i,j;
		boolean ClearLink;
		
		for(i=0;i<FL.KindLinksH.length;i++) 
		{
			ClearLink = false;
			for(j=0;j<FL.KindLinksH[i].length;j++)
			{
				if( FL.KindLinksH[i][j]) 
					if(ClearLink  ) break; else ClearLink = true;
				
				if((Xr+i < LnkH.length) && (Yr+j < LnkH[Xr+i].length))
				{
					if(ClearLink) if(!FL.KindLinksH[i][j])
					{
						LnkH[Xr+i][Yr+j] = false;
					}
				}
			}
		}
		
		// V is scanned with y fixed and x varying, so the same first-to-second border rule applies
		// across columns.
		for(j=0;j<FL.KindLinksV[0].length;j++) //j - фиксированная, просматриваем i
		{
			ClearLink = false;
			for(i=0;i<FL.KindLinksV.length;i++)
			{
				if( FL.KindLinksV[i][j]) 
					if(ClearLink  ) break; else ClearLink = true;
				
				if((Xr+i < LnkV.length) && (Yr+j < LnkV[Xr+i].length))
				{
					if(ClearLink) if(!FL.KindLinksV[i][j])
					{
						LnkV[Xr+i][Yr+j] = false;
					}
				}
			}
		}
	}
	
	/**
	 * Shared scratch maps in one child's local 4x4 frame. ClearTmp resets them to true for each
	 * child, and false marks an edge shared with a later sibling.
	 */
	boolean[][] TmpLinkH = new boolean[4][5]; //временные link-и внутри Kind-а
	boolean[][] TmpLinkV = new boolean[5][4]; //временные link-и внутри Kind-а

	private void ClearBetweenChildBlocks(Motor.BlockT Block)
	{
		int i,j,L;
		
		L = Block.Level.LevelNumber;
		
		// Each pair of children is checked once, from the lower index. The shared edges are
		// recorded in that child's frame.
		for(i=0;i<4;i++)
		{
			if(Block.ChildBlocks[i] != null)
			{
				int x1,y1, x2,y2,X1,X2,Y1,Y2, dXr, dYr;
				ClearTmp();
				
				Motor.BlockT CB1 = Block.ChildBlocks[i];
				byte [][] Area1 = TetList[CB1.Kind].Area;
				for (x1 = 0;x1<Area1.length;x1++)
					for (y1 = 0;y1<Area1[x1].length;y1++)
					if(Area1[x1][y1]==1)
					for(j=i+1;j<4;j++)
					{
						if(Block.ChildBlocks[j] != null)
						{
							Motor.BlockT CB2 = Block.ChildBlocks[j];
							dXr = (int)CB2.Xr - (int)CB1.Xr;
							dYr = (int)CB2.Yr - (int)CB1.Yr;
							
							byte [][] Area2 = TetList[CB2.Kind].Area;
							
							for (x2 = 0;x2<Area2.length;x2++)
								for (y2 = 0;y2<Area2[x2].length;y2++)
									if(Area2[x2][y2]==1)
									{
										// Cells in the same row that are adjacent in x share a
										// vertical edge. Cells in the same column that are
										// adjacent in y share a horizontal edge, handled in the
										// next test.
										if((y2+dYr==y1)) 
										{
											if(x2+dXr == x1+1) TmpLinkV[x1+1][y1] = false;
											if(x2+dXr == x1-1) TmpLinkV[x1][y1] = false;
										}										

										if((x2+dXr==x1)) 
										{
											if(y2+dYr == y1+1)TmpLinkH[x1][y1+1] = false;
											if(y2+dYr == y1-1)TmpLinkH[x1][y1] = false;
										}										
									}
						}
					}
				
				// link уровня L снимается, если обе его половинки между ChildBlocks сняты
				x1 = (int)CB1.Xr; y1 = (int)CB1.Yr;
				// Maps the child's shared fine edges onto this block's level L. A coarse edge is
				// dropped when both of its fine halves are shared. The loop bounds keep every
				// local index within 0-3 and 0-4 of the Tmp arrays.
				X1 = x1/2; Y1 = y1/2;
				for(X2=X1;X2<X1+2;X2++)
					for(Y2=Y1;Y2<Y1+3;Y2++)
						if((Y2*2-y1>=0) & (X2*2-x1>=0))
							if((!TmpLinkH[X2*2-x1][Y2*2-y1]) & (!(TmpLinkH[X2*2-x1+1][Y2*2-y1])))
								GameLinksH[L][X2][Y2] = false;

				for(X2=X1;X2<X1+3;X2++)
					for(Y2=Y1;Y2<Y1+2;Y2++)
						if((Y2*2-y1>=0) & (X2*2-x1>=0))
							if((!TmpLinkV[X2*2-x1][Y2*2-y1]) & (!(TmpLinkV[X2*2-x1][Y2*2-y1+1])))
								GameLinksV[L][X2][Y2] = false;
			}
		}		
	}

	
	private void ClearTmp()
	{
		int i,j;
		for(i=0;i<TmpLinkH.length;i++)
			for(j=0;j<TmpLinkH[i].length;j++)
				TmpLinkH[i][j] = true; 

		for(i=0;i<TmpLinkV.length;i++)
			for(j=0;j<TmpLinkV[i].length;j++)
				TmpLinkV[i][j] = true; 
	}

	
	/**
	 * Returns false at the first required link that is missing. Inner filling edges must exist in
	 * the random links one level down. Unless the block is near GameLevelsLimit, every sub-block
	 * edge must also still be present in the game links.
	 */
	public boolean ValidLinks(Solution.BlockS Block)
	{
		Point[] FiLinks;
		boolean[][] Lnk;
		// The cast applies before the doubling, so the block position is converted to next-level
		// coordinates. Block (1,2) becomes (2,4).
		int Xr = (int)Block.Xr*2;
		int Yr = (int)Block.Yr*2;
		
		int FillingID = Block.FillingID;
		// FillingID -1 is treated as filling 0.
		if(FillingID == -1) FillingID = 0;
		
		Lnk = RandomLinksH[Block.Level+1];
		FiLinks = FillingsLinks[Block.Kind][FillingID].InnerListH;
	
		for(int i=0;i<FiLinks.length;i++)
		{
			if(!Lnk[FiLinks[i].x+Xr][FiLinks[i].y+Yr]) return false;
		}

		Lnk = RandomLinksV[Block.Level+1];
		FiLinks = FillingsLinks[Block.Kind][FillingID].InnerListV;
		
		for(int i=0;i<FiLinks.length;i++)
		{
			if(!Lnk[FiLinks[i].x+Xr][FiLinks[i].y+Yr]) return false;
		}

		if(Block.Level >= GameLevelsLimit - 1) return true;
		
		Lnk = GameLinksH[Block.Level+1];
		FiLinks = FillingsLinks[Block.Kind][FillingID].FillingListH;
		
		for(int i=0;i<FiLinks.length;i++)
		{
			if(!Lnk[FiLinks[i].x+Xr][FiLinks[i].y+Yr]) return false;
		}

		Lnk = GameLinksV[Block.Level+1];
		FiLinks = FillingsLinks[Block.Kind][FillingID].FillingListV;
		
		for(int i=0;i<FiLinks.length;i++)
		{
			if(!Lnk[FiLinks[i].x+Xr][FiLinks[i].y+Yr]) return false;
		}
		
		return true;
	}
	
	/**
	 * Precomputes, for one kind and filling, the sub-block borders at double resolution, the kind
	 * outline at unit resolution, and their difference. It stores each as a grid and as a list of
	 * points.
	 */
	public class FillingLinks
	{
		public boolean[][] FillingLinksH;
		public boolean[][] FillingLinksV;
		public boolean[][] KindLinksH;
		public boolean[][] KindLinksV;
		public boolean[][] InnerLinksH;
		public boolean[][] InnerLinksV;

		public Point[] FillingListH;
		public Point[] FillingListV;
		public Point[] KindListH;
		public Point[] KindListV;
		public Point[] InnerListH;
		public Point[] InnerListV;
		
		public int Kind;
		public int FillingN;
		
		Motor.ExactTetris[] TetList;
		
		public FillingLinks(int Kind, int FillingN, Motor.ExactTetris[] TetList)
		{
			this.Kind = Kind;
			this.FillingN = FillingN;
			this.TetList = TetList;
			
			// 8x9 and 9x8 hold a 4x4 kind at double resolution, where each sub-block is offset by
			// its CB.X and CB.Y.
			FillingLinksH = new boolean[8][9];
			FillingLinksV = new boolean[9][8];
			InnerLinksH = new boolean[8][9];
			InnerLinksV = new boolean[9][8];
			
			Motor.ExactTetris ET = TetList[Kind];
			Motor.BaseBlock BB = ET.Fillings[FillingN];
			Motor.BaseBlock CB;
			Motor.ExactTetris cET;
			int Xr,Yr;
			
			for(int i=0;i<4;i++)
			{
				CB = BB.CBs[i];
				cET = TetList[CB.Kind];
				Xr = CB.X;
				Yr = CB.Y;
				
				// Calls the enclosing Links instance's FillFromBorder, which only writes to the
				// maps passed in.
				FillFromBorder(cET, Xr,Yr, FillingLinksH, FillingLinksV);
			}

			KindLinksH = new boolean[4][5];
			KindLinksV = new boolean[5][4];
			
			FillFromBorder(ET, 0,0,KindLinksH, KindLinksV);
			
			FillInnerLinks();
			
			FillingListH = new Point[CountLinks(FillingLinksH)];
			FillList(FillingLinksH, FillingListH);
			
			FillingListV = new Point[CountLinks(FillingLinksV)];
			FillList(FillingLinksV, FillingListV);
			
			KindListH = new Point[CountLinks(KindLinksH)];
			FillList(KindLinksH, KindListH);

			KindListV = new Point[CountLinks(KindLinksV)];
			FillList(KindLinksV, KindListV);

			InnerListH = new Point[CountLinks(InnerLinksH)];
			FillList(InnerLinksH, InnerListH);

			InnerListV = new Point[CountLinks(InnerLinksV)];
			FillList(InnerLinksV, InnerListV);
		}
		
		
		/**
		 * Inner links are the sub-block edges that do not lie on the kind's outline. Kind edge
		 * H(x,y) covers fine edges (2x,2y) and (2x+1,2y).
		 */
		private void FillInnerLinks()
		{
			int x,y;

			for(x=0;x<InnerLinksH.length;x++)
				for(y=0;y<InnerLinksH[x].length;y++)
					InnerLinksH[x][y] = FillingLinksH[x][y]; 

			for(x=0;x<KindLinksH.length;x++)
				for(y=0;y<KindLinksH[x].length;y++)
					if(KindLinksH[x][y]) 
					{
						InnerLinksH[x*2][y*2]=false;          //убираем границу Kind-а
						InnerLinksH[x*2+1][y*2]=false;        //убираем границу Kind-а
					}

			for(x=0;x<InnerLinksV.length;x++)
				for(y=0;y<InnerLinksV[x].length;y++)
					InnerLinksV[x][y] = FillingLinksV[x][y]; 

			for(x=0;x<KindLinksV.length;x++)
				for(y=0;y<KindLinksV[x].length;y++)
					if(KindLinksV[x][y]) 
					{
						InnerLinksV[x*2][y*2]=false;          //убираем границу Kind-а
						InnerLinksV[x*2][y*2+1]=false;        //убираем границу Kind-а
					}
		}

		private int CountLinks(boolean[][] links)
		{
			int n = 0;
			
			for(int i=0;i<links.length;i++)
				for(int j=0;j<links[i].length;j++)
					if(links[i][j]) n++;
			
			return n;
		}
	
		/**
		 * Points are stored as (x,y) in row-major order. The list must be sized by CountLinks on
		 * the same grid.
		 */
		private void FillList(boolean[][] links, Point[] List)
		{
			int n=0;
			
			for(int i=0;i<links.length;i++)
				for(int j=0;j<links[i].length;j++)
					if(links[i][j]) 
					{
						List[n]= new Point(i, j);  
						n++;
					}
		}
	}
}
