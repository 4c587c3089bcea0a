/*
 * Builds recursive tilings in which each of 19 four-cell piece kinds, scaled up two times, is
 * split into four smaller pieces, and keeps trees of these splits for play. Data holds the piece
 * table and finds every split of each kind by trying all four-piece combinations on an 8x8 grid.
 * It tags the splits with V5, Easy and Weight, and saves or loads them as bytes or as script text.
 * BlockTree spreads BlockT nodes over Levels, where level i has room for 4^i blocks and a child's
 * position is twice its parent's plus the filling's offset. A tree is filled at random or from a
 * FillingTree snapshot, drawn through Block2D objects, paired with a parallel tree through index
 * chains, and written or read in a compact byte format. Its blocks read the piece table through
 * the tree's TetList, so TetList has to be set before a tree is filled, read or drawn.
 */
package PririRen;

import QuabeRix.Block2D;
import QuabeRix.TreeMapping;

import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Random;

/**
 * Outer holder; every nested class except the two enums is an inner class, so BlockTree, Data and
 * the rest are created through a Motor instance, while the two static writers need only a Data.
 */
public class Motor implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Writes the piece table as a script function, with Area, maxX/maxY and the Border outline of
	 * each kind. The stream is closed afterwards, even after a write error, which gives false.
	 */
	public static boolean WriteScriptTetList(Data Data1, OutputStream out) {

		String tab = "\t";
		String br = "\r\n";

		try {
			// The output is script text, not Java: one function FillTetList with one TetList.push
			// per kind, every line ending in CR LF.
			out.write(("function FillTetList()" + br).getBytes());
			out.write(("{" + br).getBytes());

			for (int i = 0; i < Data1.TetList.length; i++) {

				out.write((tab + "TetList.push(new ExactTetris( // " + i + br).getBytes());

				out.write((tab + tab + tab + "[ // Area" + br).getBytes());

				// Area is written as four arrays indexed by x, each holding four y cells as true
				// or false; commas go only between items so each literal stays well formed.
				for (int x = 0; x < 4; x++) {

					out.write((tab + tab + tab + "[").getBytes());

					for (int y = 0; y < 4; y++) {

						if (Data1.TetList[i].Area[x][y] == 1)
							out.write(("true").getBytes());
						else
							out.write(("false").getBytes());

						if (y < 3)
							out.write((",").getBytes());
					}

					out.write(("]").getBytes());

					if (x < 3)
						out.write((",").getBytes());

					out.write((br).getBytes());

				}

				out.write((tab + tab + tab + "]," + br).getBytes());

				out.write((tab + tab + tab).getBytes());
				out.write(("" + Data1.TetList[i].maxX + ", ").getBytes());
				out.write(("" + Data1.TetList[i].maxY + ", //  maxX, maxY" + br).getBytes());

				// Border points are written as [x,y] pairs in their stored order, again with
				// commas only between pairs.
				int[][] b = Data1.TetList[i].Border;
				out.write((tab + tab + tab + "[").getBytes());

				for (int k = 0; k < b.length; k++) {

					out.write(("[" + (b[k][0]) + "," + (b[k][1]) + "]").getBytes());

					if (k < b.length - 1)
						out.write((",").getBytes());

				}

				out.write(("])); // Border" + br).getBytes());

			}
			out.write(("}" + br + br).getBytes());

		} catch (IOException e) {
			e.printStackTrace();
			return false;

		} finally {
			// A failure while closing is ignored, so the return value reflects only write errors.
			try { out.close(); } catch (IOException e) { }
		}
		return true;

	}

	/**
	 * Marker bytes of the WriteTree and ReadTree format: FlagRootBlock opens the root section,
	 * FlagCurrentBlock a current-block section, FlagEndTree ends the tree, and FlagNull stands for
	 * a missing child. All are above 18, the highest Kind, so a child's Kind byte never equals
	 * FlagNull.
	 */
	public static final int FlagNull = 0xF0, FlagRootBlock = 0xF1, FlagCurrentBlock = 0xF2, FlagEOF = 0xFF,
			FlagEndTree = 0xFE;

	/**
	 * Writes every kind's fillings as a SetFillings script function: each kind's list is emptied,
	 * then one Filling per entry is pushed with its four child blocks as Kind, X, Y and its
	 * Weight. Each filling must have all four CBs set; the stream is closed once the closing brace
	 * is written, and an IOException before that goes to the caller.
	 */
	public static void WriteScriptFillings(Data Data1, OutputStream out) throws IOException {

		out.write("function SetFillings()\r\n{\r\n".getBytes());

		for (int i = 0; i < Data1.TetList.length; i++) {

			out.write(("\tTetList[" + i + "].Fillings.length = 0;\r\n").getBytes());

			BaseBlock[] F = Data1.TetList[i].Fillings;

			for (int j = 0; j < F.length; j++) {

				out.write(("\tTetList[" + i + "].Fillings.push(new Filling(" + i + ", [").getBytes()); // new Filling(i, [

				out.write(("new FillingBlock(" + F[j].CBs[0].Kind + "," + F[j].CBs[0].X + "," + F[j].CBs[0].Y + "),")
						.getBytes());
				out.write(("new FillingBlock(" + F[j].CBs[1].Kind + "," + F[j].CBs[1].X + "," + F[j].CBs[1].Y + "),")
						.getBytes());
				out.write(("new FillingBlock(" + F[j].CBs[2].Kind + "," + F[j].CBs[2].X + "," + F[j].CBs[2].Y + "),")
						.getBytes());
				out.write(("new FillingBlock(" + F[j].CBs[3].Kind + "," + F[j].CBs[3].X + "," + F[j].CBs[3].Y + ")")
						.getBytes());

				out.write(("], " + F[j].Weight + "));\r\n").getBytes());

			}

			out.write(("\r\n").getBytes());

		}

		out.write("\r\n}\r\n".getBytes());

		out.close();

	}

	/**
	 * Pyramid of BlockT nodes over Depth levels: level 0 holds the root, and each block above the
	 * bottom level is split by a filling into four children on the next level. Besides the full
	 * RootBlock tree, each level may hold a CurrentBlock whose subtree is drawn, chained and
	 * written alongside the root's.
	 */
	public class BlockTree implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Counts the Block2D objects made by CrBlock; nothing in this class resets it.
		 */
		public int Bl2Dcount = 0;

		/**
		 * Number of levels; leaves sit on level Depth-1 and carry no filling of their own in the
		 * byte format.
		 */
		public int Depth;

		public int FigureSet; // 0- все возможные варианты; 1- трехмерые не
								// устойчивые з.з.; 2- плоские без эффекта;

		public transient BlockT[] BlockList;

		/**
		 * Levels[i] holds up to 4^i blocks in creation order; FillRandom and FillRandomV5 replace
		 * the whole array.
		 */
		public Level[] Levels;

		/**
		 * Root of the full tree; the walkers check RootBlock.Level.LevelNumber == 0 first, so only
		 * a root on level 0 is cleared, drawn or chained.
		 */
		public BlockT RootBlock;

		/**
		 * Shared random source for the root kind and for every block's filling choice.
		 */
		public Random TreeRandom;

		/**
		 * Piece table that every BlockT of this tree reads through Level.Parent; being transient,
		 * it is lost on deserialization and has to be assigned again before filling, reading or
		 * drawing.
		 */
		public transient ExactTetris[] TetList;

		/**
		 * Next free index in BlockList while FillBlockList or FillBlockList4 runs.
		 */
		public transient int BlockListInd;

		/**
		 * Tail of the creation-order list linked through BlockT.PrevBlock and NextBlock; Fill and
		 * ReadNode append to it.
		 */
		public BlockT PrevBlock;

		public boolean SettingTime;

		/**
		 * When set, every block on level Depth-2 takes filling 0 in FillRandom instead of a random
		 * one.
		 */
		public boolean FreeStyle;

		/**
		 * Last marker byte read by ReadTree.
		 */
		int Flag;

		/**
		 * Builds empty levels only; RootBlock stays null until FillRandom, FillRandomV5 or
		 * ReadTree sets it.
		 */
		public BlockTree(int Depth, int FigureSet) {

			this.Depth = Depth;
			this.FigureSet = FigureSet;
			TreeRandom = new Random();

			Levels = new Level[Depth];

			for (int i = 0; i < Depth; i++) {

				Levels[i] = new Level(i, this);
			}

			SettingTime = false;

			FreeStyle = false;

		}

		/**
		 * Replaces the tree with a new one. The root kind is Kind when it is 0 or more, else
		 * FT.Kind when FT is given, else one of the ten kinds in VTet; fillings then come from FT
		 * where it has entries and are random elsewhere.
		 */
		public void FillRandom(int Kind, FillingTree FT) {

			// Root kinds allowed for a random start; nextInt(10) picks each of the ten entries
			// with equal chance.
			int[] VTet = { 0, 1, 3, 5, 7, 9, 12, 14, 16, 18 };

			// New Level objects drop every block of the previous tree, CurrentBlock entries
			// included.
			Levels = new Level[Depth];

			for (int i = 0; i < Depth; i++) {

				Levels[i] = new Level(i, this);

			}

			int TetInd = VTet[TreeRandom.nextInt(10)];

			if (FT != null)
				TetInd = FT.Kind;

			if (Kind > -1)
				TetInd = Kind;

			BlockT BlockNew = new BlockT(null, 0, Levels[0], FigureSet, TetInd);
			// The root heads the PrevBlock list; Fill links each new child after the current tail
			// and needs that tail to be non-null.
			PrevBlock = BlockNew;

			Levels[0].Blocks[0] = BlockNew;
			Levels[0].nBlock = 1;

			// Recursively picks a filling for each block and creates its children, so the tree is
			// built down to level Depth-1 before RootBlock is set.
			BlockNew.FillRandom(false, FT);

			RootBlock = BlockNew;
		}

		/**
		 * Returns the blocks of one level in depth-first child order, with Level clamped to the
		 * bottom; the array has 4^Level slots, e.g. 16 for level 2, and slots past the blocks
		 * found stay null.
		 */
		public BlockT[] GetLevelBlocks(int Level) {

			if (Level > Depth - 1)
				Level = Depth - 1;

			int n = (int) Math.pow(4, Level);

			BlockT[] LevelBlocks = new BlockT[n];

			// A one-element array lets every recursive call share and advance the same write
			// index.
			int[] Count = new int[1];
			Count[0] = 0;

			RootBlock.GetLevelBlocks(Level, LevelBlocks, Count);

			return LevelBlocks;
		}

		/**
		 * Like FillRandom but only for a root kind flagged V5, with every filling drawn from V5
		 * fillings; for any other kind it returns false and leaves the tree untouched. Kind must
		 * be a valid index, and FT can still override each filling.
		 */
		public boolean FillRandomV5(int Kind, FillingTree FT) {

			if (TetList[Kind].V5) {

				Levels = new Level[Depth];
				for (int i = 0; i < Depth; i++) {

					Levels[i] = new Level(i, this);

				}

				BlockT BlockNew = new BlockT(null, 0, Levels[0], FigureSet, Kind);
				PrevBlock = BlockNew;

				Levels[0].Blocks[0] = BlockNew;
				Levels[0].nBlock = 1;

				BlockNew.FillRandom(true, FT);

				RootBlock = BlockNew;

				return true;

			} else

				return false;

		}

		/**
		 * Drops every Block2D so they can be rebuilt, first through the level slots and then by
		 * walking the root and each CurrentBlock subtree, which also reaches the current blocks
		 * ReadTree makes outside the slots.
		 */
		public void ClearBlock2D() {

			for (int i = 0; i < Levels.length; i++)

				for (int j = 0; j < Levels[i].Blocks.length; j++)

					if (Levels[i].Blocks[j] != null)
						Levels[i].Blocks[j].Block2Draw = null;

			if (RootBlock != null)
				if (RootBlock.Level.LevelNumber == 0)
					ClearBlock(RootBlock);

			for (int i = 0; i < Depth; i++)

				if (Levels[i].CurrentBlock != null)
					ClearBlock(Levels[i].CurrentBlock);

		}

		/**
		 * Recurses into all four children; a null child ends that branch.
		 */
		private void ClearBlock(BlockT Block) {

			if (Block == null)
				return;

			Block.Block2Draw = null;

			for (int i = 0; i < 4; i++)
				ClearBlock(Block.ChildBlocks[i]);

		}

		/**
		 * Unpairs only the blocks listed in the level slots; their partners in the other tree keep
		 * their own ParallelBlock.
		 */
		public void ClearParallelBlock() {

			for (int i = 0; i < Levels.length; i++)

				for (int j = 0; j < Levels[i].Blocks.length; j++)

					if (Levels[i].Blocks[j] != null)
						Levels[i].Blocks[j].ParallelBlock = null;

		}

		/**
		 * Creates drawing objects for the root subtree and each CurrentBlock subtree, then applies
		 * per-level border widths; treeMapping.Levels needs an entry for every level number
		 * reached.
		 */
		public void CrBlocks2D(TreeMapping treeMapping) {

			Log.d("SetLevel", "CrBlocks2D");

			if (RootBlock != null)
				if (RootBlock.Level.LevelNumber == 0)
					CrBlock(RootBlock, treeMapping);

			for (int i = 0; i < Depth; i++)

				if (Levels[i].CurrentBlock != null)
					CrBlock(Levels[i].CurrentBlock, treeMapping);

			SetBlocks2Dwidth(treeMapping);

		}

		/**
		 * Blocks in state Partly get no Block2D, which leaves the current blocks read by ReadTree
		 * undrawn while their children are still visited.
		 */
		private void CrBlock(BlockT Block, TreeMapping treeMapping) {

			if (Block == null)
				return;

			if (Block.State != BlockState.Partly) {

				PointF RootPos = treeMapping.Position;

				float CellSize = treeMapping.Levels[Block.Level.LevelNumber].CellSize;

				Block.CrBlock2Draw(CellSize,RootPos, false);

				Bl2Dcount++;

			}

			for (int i = 0; i < 4; i++)
				CrBlock(Block.ChildBlocks[i], treeMapping);

		}

		/**
		 * Walks the same subtrees as CrBlocks2D and gives each block that has a Block2D the
		 * BorderWidth of its level.
		 */
		public void SetBlocks2Dwidth(TreeMapping treeMapping) {

			if (RootBlock != null)
				if (RootBlock.Level.LevelNumber == 0)
					SetBlockWidth(RootBlock, treeMapping);

			for (int i = 0; i < Depth; i++)

				if (Levels[i].CurrentBlock != null)
					SetBlockWidth(Levels[i].CurrentBlock, treeMapping);

		}

		private void SetBlockWidth(BlockT Block, TreeMapping treeMapping) {

			if (Block == null)
				return;

			if (Block.Block2Draw != null)
				Block.Block2Draw.SetWidth(treeMapping.Levels[Block.Level.LevelNumber].BorderWidth);

			for (int i = 0; i < 4; i++)
				SetBlockWidth(Block.ChildBlocks[i], treeMapping);

		}

		/**
		 * Lists the root subtree in pre-order, each block before its children. The size (4^Depth -
		 * 1) / 3 is the node count of a full four-way tree, e.g. 1 + 4 + 16 = 21 for Depth 3;
		 * RootBlock must be set.
		 */
		public void FillBlockList() {

			int nTree = ((int) Math.pow(4, Depth) - 1) / 3;

			BlockList = new BlockT[nTree];

			BlockListInd = 0;

			RootBlock.FillBlockList();

		}

		/**
		 * Lists every block except the root, so the size is one less, e.g. 20 for Depth 3; each
		 * block adds its four children before recursing into them, so siblings stay together in
		 * groups of four.
		 */
		public void FillBlockList4() {

			int nTree = ((int) Math.pow(4, Depth) - 1) / 3 - 1;

			BlockList = new BlockT[nTree];

			BlockListInd = 0;

			RootBlock.FillBlockList4();

		}

		/**
		 * Rebuilds the transient Parent links, which Java deserialization leaves null. Level slots
		 * are walked from each block's stored Parent, then the root subtree from null and each
		 * CurrentBlock subtree from its stored Parent; children always get the block that walks
		 * them as parent.
		 */
		public void SetParent() {

			for (int i = 0; i < Levels.length; i++) {

				for (int j = 0; j < Levels[i].Blocks.length; j++) {

					if (Levels[i].Blocks[j] != null) {

						Levels[i].Blocks[j].SetParent(Levels[i].Blocks[j].Parent);

					}
				}
			}
			if (RootBlock != null)
				if (RootBlock.Level.LevelNumber == 0)
					RootBlock.SetParent(null);

			for (int i = 0; i < Depth; i++)

				if (Levels[i].CurrentBlock != null)
					Levels[i].CurrentBlock.SetParent(Levels[i].CurrentBlock.Parent);

		}

		/**
		 * Stores in each block its path from a start block: the root's chain is {-1}, a
		 * CurrentBlock on level i starts with i+1 entries of -2, and each child appends its index
		 * 0-3. For example, the root's child 2, then that block's child 0, gets {-1, 2, 0}.
		 * Bottom-level ParallelChain values are cleared first.
		 */
		public void SetChain() {

			BlockT[] Blocks = Levels[Depth - 1].Blocks;
			for (int i = 0; i < Blocks.length; i++) {

				if (Blocks[i] != null)
					Blocks[i].ParallelChain = null;

			}

			if (RootBlock != null)
				if (RootBlock.Level.LevelNumber == 0) {

					int[] Chain = { -1 }; // -1 - "начало", -2 - текущий

					RootBlock.SetChain(Chain);

				}
			for (int i = 0; i < Depth; i++) {

				if (Levels[i].CurrentBlock != null) {

					// The last -2 sits at index i, which is how RestoreParallelBlocks recovers the
					// level of the current block.
					int[] Chain = new int[i + 1];
					for (int j = 0; j < Chain.length; j++)
						Chain[j] = -2;

					Levels[i].CurrentBlock.SetChain(Chain);
				}
			}

		}

		/**
		 * For each bottom-level block paired with a block of the other tree, gives each side the
		 * other's Chain as its ParallelChain; the chains are kept by serialization while
		 * ParallelBlock, being transient, is not. SetChain must have run on both trees first.
		 */
		public void SetParallelChain() {

			BlockT[] Blocks = Levels[Depth - 1].Blocks;
			for (int i = 0; i < Blocks.length; i++) {

				if (Blocks[i] != null)
					if (Blocks[i].ParallelBlock != null) {
						Blocks[i].ParallelBlock.ParallelChain = Blocks[i].Chain;
						Blocks[i].ParallelChain = Blocks[i].ParallelBlock.Chain;

					}

			}

		}

		/**
		 * Reverses SetParallelChain after loading: for each bottom block with a ParallelChain it
		 * finds the start block in ParallelTree, follows the child indices, and links both blocks'
		 * ParallelBlock again.
		 */
		public void RestoreParallelBlocks(BlockTree ParallelTree) {

			BlockT[] Blocks = Levels[Depth - 1].Blocks;
			for (int i = 0; i < Blocks.length; i++) {

				if (Blocks[i] == null)
					continue;

				if (Blocks[i].ParallelChain == null)
					continue;

				int[] Chain = Blocks[i].ParallelChain;

				BlockT Block = null;
				int BlockPos = -1;
				// Scans from the end for the last start marker: -1 means ParallelTree's root and
				// -2 at index j means its CurrentBlock on level j, with BlockPos the first child
				// index to follow. For example, {-2, -2, 3} stops at j 1, starts at
				// Levels[1].CurrentBlock and takes child 3, while {-1, 2, 0} starts at the root
				// and takes child 2, then child 0.
				for (int j = Chain.length - 1; j >= 0; j--) {

					BlockPos = j + 1;

					if (Chain[j] == -1) {

						Block = ParallelTree.RootBlock;
						break;

					}

					else if (Chain[j] == -2) {

						Block = ParallelTree.Levels[j].CurrentBlock;

						break;
					}

				}

				// Each remaining entry selects one child, so every step of the path must exist in
				// ParallelTree.
				for (int j = BlockPos; j < Chain.length; j++)
					Block = Block.ChildBlocks[Chain[j]];

				Blocks[i].ParallelBlock = Block;
				Block.ParallelBlock = Blocks[i];

			}

		}

		/**
		 * Writes the tree as bytes: a root section (FlagRootBlock, level, Kind, Xr, Yr, then
		 * WriteNode), one section per level that has a CurrentBlock, and FlagEndTree.
		 * OutputStream.write(int) keeps only the low eight bits, so every stored number must lie
		 * in 0-255 to read back unchanged, and a FillingID of 240 would read back as FlagNull.
		 */
		public void WriteTree(OutputStream out) throws IOException {

			if (RootBlock != null) {

				out.write(FlagRootBlock); // Признак корневого блока

				out.write(RootBlock.Level.LevelNumber);
				out.write(RootBlock.Kind);
				out.write((int) RootBlock.Xr);
				out.write((int) RootBlock.Yr);

				WriteNode(RootBlock, out);
			}

			for (int i = 0; i < Depth; i++) {

				if (Levels[i].CurrentBlock != null) {

					out.write(FlagCurrentBlock); // Признак текущего блока

					out.write(i);
					out.write((int) Levels[i].CurrentBlock.Xr);
					out.write((int) Levels[i].CurrentBlock.Yr);

					// Children of a current block are written with Kind, Xr and Yr because the
					// current block has no filling to derive them from; a missing child becomes
					// three FlagNull bytes.
					for (int j = 0; j < 4; j++) {

						if (Levels[i].CurrentBlock.ChildBlocks[j] != null) {

							out.write(Levels[i].CurrentBlock.ChildBlocks[j].Kind);
							out.write((int) Levels[i].CurrentBlock.ChildBlocks[j].Xr);
							out.write((int) Levels[i].CurrentBlock.ChildBlocks[j].Yr);

							// A child above the bottom level carries a filling, so its node
							// follows; a bottom-level child is fully described by the three bytes
							// above.
							if (i < Depth - 2)
								WriteNode(Levels[i].CurrentBlock.ChildBlocks[j], out);

						} else {

							out.write(FlagNull);
							out.write(FlagNull);
							out.write(FlagNull);

						}

					}
				}

			}

			out.write(FlagEndTree);

		}

		/**
		 * Writes a node's FillingID, then, while its children are above the bottom level, each
		 * child's node or FlagNull in child order. Kind and position are not written since
		 * ReadNode derives them from the parent's filling, and a node on level Depth-2 ends after
		 * its FillingID because its four children are rebuilt from it.
		 */
		private void WriteNode(BlockT Bl, OutputStream out) throws IOException {

			out.write(Bl.FillingID);

			if (Bl.Level.LevelNumber < Depth - 2)
				for (int i = 0; i < 4; i++) {

					if (Bl.ChildBlocks[i] == null)
						out.write(FlagNull);
					else
						WriteNode(Bl.ChildBlocks[i], out);

				}

		}

		/**
		 * Reads sections written by WriteTree until FlagEndTree or any other byte, including the
		 * -1 that InputStream.read returns at end of stream. Blocks are appended at each level's
		 * nBlock and after PrevBlock, so the levels need free slots, as in a freshly built tree,
		 * and TetList must be set to rebuild children from fillings.
		 */
		public void ReadTree(InputStream in) throws IOException {

			while (true) {

				Flag = in.read();

				if (Flag == FlagRootBlock) {

					// Fields come back in the order WriteTree wrote them: level, Kind, Xr, Yr.
					int LevN = in.read();
					int Kind = in.read();
					int Xr = in.read();
					int Yr = in.read();

					// The level number goes in the place of N, since ReadNode takes N as the level
					// when Parent is null.
					RootBlock = ReadNode(in, null, LevN, Kind, Xr, Yr);

				}

				else if (Flag == FlagCurrentBlock) {

					int LevN = in.read();
					int Xr = in.read();
					int Yr = in.read();

					// The current block gets Kind 0 and no filling; only its position and children
					// come from the stream, and it is not put into the level's slots.
					Levels[LevN].CurrentBlock = new BlockT(this, LevN, 0);
					BlockT CB = Levels[LevN].CurrentBlock;
					CB.Xr = Xr;
					CB.Yr = Yr;

					for (int i = 0; i < 4; i++) {

						int Kind = in.read();
						Xr = in.read();
						Yr = in.read();

						// A Kind byte equal to FlagNull marks a missing child; its two position
						// bytes have still been consumed above.
						if (Kind != FlagNull)
							CB.ChildBlocks[i] = ReadNode(in, CB, i, Kind, Xr, Yr);

					}

					// Set after the children so it overrides the state ReadNode gave while
					// counting them; CrBlock then skips drawing this block.
					CB.State = BlockState.Partly;

				}

				else if (Flag == FlagEndTree) {

					return;

				}

				else

					return;

			}

		}

		/**
		 * Rebuilds one block and its subtree from the stream. A block above the bottom level takes
		 * its FillingID from the stream, then all four children are built from
		 * TetList[Kind].Fillings[FillingID] at X + 2*Xr and Y + 2*Yr; e.g. parent Xr 1 and child
		 * offset 3 give 5.
		 */
		private BlockT ReadNode(InputStream in, BlockT Parent, int N, int Kind, int Xr, int Yr) throws IOException {

			BlockT Bl;

			// Above the bottom level a block starts with its FillingID, or with the FlagNull that
			// WriteNode put in place of a missing child.
			int FillingID = (Parent != null ? Parent.Level.LevelNumber + 1 : N) < Depth - 1 ? in.read() : 0;
			if (FillingID == FlagNull)
				return null;

			if (Parent != null) {

				Bl = new BlockT(Parent, N, this, Kind);

				// The parent turns Complete only when four children have been read, so a parent
				// with a missing child stays Partly.
				Parent.ChildBlocksNumber++;
				if (Parent.ChildBlocksNumber == 4)
					Parent.State = BlockState.Complete;
				else
					Parent.State = BlockState.Partly;

			} else {

				Bl = new BlockT(this, N, Kind);

			}

			Bl.Xr = Xr;
			Bl.Yr = Yr;

			// Links the block after the current tail, so the creation-order list follows the
			// stream's pre-order.
			Bl.PrevBlock = PrevBlock;
			if (Bl.PrevBlock != null)
				Bl.PrevBlock.NextBlock = Bl;
			PrevBlock = Bl;

			// Appends to the level's slots; nBlock grows by one per block read.
			Bl.Level.Blocks[Bl.Level.nBlock] = Bl;
			Bl.Level.nBlock++;

			// Bottom-level blocks get no filling and no children.
			if (Bl.Level.LevelNumber < Depth - 1) {

				Bl.FillingID = FillingID;

				ExactTetris T = TetList[Kind];
				BaseBlock[] CBs = T.Fillings[Bl.FillingID].CBs;
				for (int i = 0; i < 4; i++) {

					BaseBlock BB = CBs[i];

					// On level Depth-2 all four bottom children are rebuilt here from the filling,
					// even where they were absent when written, since no bytes describe them.
					Bl.ChildBlocks[i] = ReadNode(in, Bl, i, BB.Kind, BB.X + Xr * 2, BB.Y + Yr * 2);

				}

			}
			return Bl;

		}

		/**
		 * Breaks the links of the root subtree and drops this tree's references; RootBlock must be
		 * set. Only the root subtree is walked, and current blocks are released together with
		 * Levels.
		 */
		public void Dispose() {

			RootBlock.Dispose();
			Levels = null;
			TreeRandom = null;
			RootBlock = null;
			TetList = null;
			PrevBlock = null;
			BlockList = null;

		}
	}

	/**
	 * One layer of the pyramid: Blocks has room for 4^LevelNumber blocks (1, 4, 16, ...) filled
	 * from index 0, nBlock counts the used slots, and CurrentBlock is an optional separate start
	 * block on this layer.
	 */
	public class Level implements Serializable {
		private static final long serialVersionUID = 1L;
		public int LevelNumber;
		public BlockTree Parent;
		public BlockT[] Blocks;
		public transient Rect CurrentBlockRect; // Drawing only
		public int nBlock;

		public BlockT CurrentBlock;

		public Level(int LevelNumber, BlockTree Parent) {

			this.LevelNumber = LevelNumber;
			this.Parent = Parent;

			// Computes 4^LevelNumber by repeated multiplication; level 0 gets one slot.
			int BlockCount = 1;
			for (int i = 0; i < LevelNumber; i++)
				BlockCount = BlockCount * 4;
			Blocks = new BlockT[BlockCount];

			nBlock = 0;

		}

	}

	/**
	 * One node: a piece of kind Kind placed at Xr, Yr in this level's cell units, split by filling
	 * FillingID into up to four children on the next level. It is also linked into the tree's
	 * creation-order list, can be paired with a block of a parallel tree, and may own a Block2D
	 * for drawing.
	 */
	public class BlockT implements Serializable {
		private static final long serialVersionUID = 1L;
		public int Kind; // 0-18
		/**
		 * Offset of this piece inside its parent's doubled 8x8 grid, copied from the filling by
		 * Fill.
		 */
		public int X;
		public int Y;

		/**
		 * Absolute position on this level: the parent's value doubled plus the offset, so
		 * coordinates double with each level down.
		 */
		public float Xr;
		public float Yr;

		/**
		 * Index into TetList[Kind].Fillings; Fill sets -1 on a reused block so that FillNext
		 * starts it over.
		 */
		public int FillingID = 0;

		public BlockT[] ChildBlocks = new BlockT[4];
		/**
		 * Number of children created or read; ReadNode makes the block Complete at four.
		 */
		public int ChildBlocksNumber;

		// parent
		public transient BlockT Parent;

		/**
		 * Next block in creation order; with PrevBlock it forms the tree-wide list that Fill and
		 * ReadNode extend.
		 */
		public transient BlockT NextBlock;
		public transient BlockT PrevBlock;

		/**
		 * Slot of this block in its parent's ChildBlocks; root and current blocks keep 0.
		 */
		public int N; // 0-3

		public int FigureSet; // 0- все возможные варианты; 1- трехмерые не
		// устойчивые з.з.; 2- плоские без эффекта;

		public Level Level;

		/**
		 * Empty until Fill gives the block its four children and sets Complete; ReadNode and
		 * ReadTree also use Partly, which CrBlock skips.
		 */
		public BlockState State;

		public BlockTree BlockTree;

		/**
		 * Drawing object made by CrBlock2Draw; transient and cleared by ClearBlock2D.
		 */
		public transient Block2D Block2Draw = null;

		public transient boolean Invalid;

		// Parallel pyramids support

		public transient BlockT ParallelBlock;

		/** path from root block */
		public int[] Chain;

		/**
		 * Chain of the paired block in the parallel tree, written by SetParallelChain and read by
		 * RestoreParallelBlocks.
		 */
		public int[] ParallelChain;

		/**
		 * Constructor used by ReadNode for children: places the block one level below Parent, or
		 * on level 0 when Parent is null, and copies the tree's FigureSet.
		 */
		public BlockT(BlockT Parent, int N, BlockTree Tree, int Kind) {

			this.Parent = Parent;
			this.N = N;
			if (Parent == null)
				Level = Tree.Levels[0];
			else
				Level = Tree.Levels[Parent.Level.LevelNumber + 1];

			FigureSet = Tree.FigureSet;

			this.Kind = Kind;

			BlockTree = Tree;

			State = BlockState.Empty;

			ChildBlocksNumber = 0;

		}

		/**
		 * Constructor used by FillRandom and Fill, which already know the target level; the tree
		 * is taken from that level.
		 */
		public BlockT(BlockT Parent, int N, Level Level, int FigureSet, int Kind) {

			this.Parent = Parent;
			this.N = N;
			this.Level = Level;
			this.FigureSet = FigureSet;
			this.Kind = Kind;
			BlockTree = Level.Parent;

			State = BlockState.Empty;

			ChildBlocksNumber = 0;

		}

		/**
		 * Constructor for blocks without a parent link on level LevN: the root read by ReadNode
		 * and the current blocks made by ReadTree.
		 */
		public BlockT(BlockTree Tree, int LevN, int Kind) {

			Level = Tree.Levels[LevN];
			FigureSet = Tree.FigureSet;
			this.Kind = Kind;
			BlockTree = Tree;

			State = BlockState.Empty;

			ChildBlocksNumber = 0;

		}

		/**
		 * Chooses this block's filling, builds its children and recurses into them. A filling from
		 * FT replaces the random choice after the loop; children follow FT.ChildFillings[i], and a
		 * null entry makes that subtree random.
		 */
		public void FillRandom(boolean V5Only, FillingTree FT) {

			ExactTetris e = Level.Parent.TetList[Kind];

			int fInd;

			while (true) { // подбираем заполнение в зависимости от настроек

				// The loop ends only when a drawn filling passes FillCondition, or at once on
				// level Depth-2 in FreeStyle; each draw is uniform over all fillings and ignores
				// Weight.
				fInd = Level.Parent.TreeRandom.nextInt(e.Fillings.length);

				if (this.Level.LevelNumber == (BlockTree.Depth - 2) & BlockTree.FreeStyle) {

					fInd = 0;
					break;

				}

				if (FillCondition(e.Fillings[fInd], V5Only))
					break;

			}

			// Bottom-level blocks also pick a filling here, but Fill adds no children for them
			// since there is no next level.
			if (FT != null)
				fInd = FT.FillingN;

			FillingID = fInd;

			Fill(fInd);

			for (int i = 0; i < 4; i++)

				if (ChildBlocks[i] != null) {

					if (FT != null)
						ChildBlocks[i].FillRandom(V5Only, FT.ChildFillings[i]);
					else
						ChildBlocks[i].FillRandom(V5Only, null);

				}

		}

		/**
		 * Creates or reuses the four children of filling FillingNumber on the next level, starting
		 * at that level's nBlock. A slot that already holds a block is reused with FillingID -1,
		 * while a new block keeps FillingID 0. Each child is appended to the tree's PrevBlock list
		 * and placed at twice this block's position plus its offset, e.g. Xr 2 and X 1 give Xr 5.
		 */
		void Fill(int FillingNumber) {

			if (Level == null)
				return;

			if (Level.Parent == null)
				return;

			int ln = Level.LevelNumber;

			// A block on the last level has no next level and so gets no children.
			if (Level.Parent.Levels.length < ln + 2)
				return;

			Level NextLevel = Level.Parent.Levels[ln + 1];

			ExactTetris e = Level.Parent.TetList[Kind];
			BaseBlock fBlock = e.Fillings[FillingNumber];

			for (int i = 0; i < 4; i++) {

				BaseBlock ChildBlock = fBlock.CBs[i];

				BlockT NewBlock;
				
				if(NextLevel.Blocks[NextLevel.nBlock] == null) {
					
					NewBlock = new BlockT(this, i, NextLevel, FigureSet, ChildBlock.Kind);
					NextLevel.Blocks[NextLevel.nBlock] = NewBlock;
					
				} else {
					
					NewBlock = NextLevel.Blocks[NextLevel.nBlock];					
					NewBlock.FillingID = -1;					
					NewBlock.N = i;
					NewBlock.Kind = ChildBlock.Kind;					
					NewBlock.State = BlockState.Empty;
					NewBlock.ChildBlocksNumber = 0;
					
				}
				
				NewBlock.BlockTree = this.Level.Parent;
				NewBlock.X = ChildBlock.X;
				NewBlock.Y = ChildBlock.Y;

				NewBlock.Xr = Xr * 2 + NewBlock.X;
				NewBlock.Yr = Yr * 2 + NewBlock.Y;

				NewBlock.PrevBlock = Level.Parent.PrevBlock;
				// Needs a non-null tail, which FillRandom provides by setting PrevBlock to the
				// root before filling.
				NewBlock.PrevBlock.NextBlock = NewBlock;
				Level.Parent.PrevBlock = NewBlock;

				ChildBlocks[i] = NewBlock;
				NextLevel.nBlock++;

				ChildBlocksNumber++;

			}

			State = BlockState.Complete;

		}

		/**
		 * Accepts a filling unless V5Only asks for V5 and it is not V5, FigureSet 1 meets an Easy
		 * filling, or FigureSet 2 meets one that is not Easy; FigureSet 0 accepts all.
		 */
		boolean FillCondition(BaseBlock Block, boolean V5Only) {

			boolean ret = true;

			if (V5Only && !Block.V5)
				ret = false;

			if (FigureSet == 1)

				if (Block.Easy)
					ret = false;

			if (FigureSet == 2)

				if (!Block.Easy)
					ret = false;

			return ret;

		}

		/**
		 * Steps the subtree to its next combination like an odometer: a child that can advance
		 * moves first, and only when none can does this block take its next filling and restart
		 * its children.
		 */
		public boolean FillNext() { // true- следующее заполнение получено;
									// false- больше нет

			int n = Level.Parent.TetList[Kind].Fillings.length;

			// A FillingID at or past the filling count means this block is exhausted.
			if (FillingID >= n)
				return false;

			if (FillingID == -1) { // заполнение не выполнено

				FillingID++;

				Fill(FillingID);

				// Children of a block on level Depth-2 are leaves with nothing to step through, so
				// only higher blocks fill their children.
				if (Level.LevelNumber < Level.Parent.Depth - 2)

					Fill4Child();

				return true;

			}

			// Tries to advance one child before moving this block's own filling.
			if (Level.LevelNumber < Level.Parent.Depth - 2 && Fill1Child())

				return true;

			if (FillingID < n - 1) {

				// Reset because Fill adds four children again.
				ChildBlocksNumber = 0;

				FillingID++;

				Fill(FillingID);

				if (Level.LevelNumber < Level.Parent.Depth - 2)

					Fill4Child();

				return true;

			}

			return false;

		}

		/**
		 * Advances the first child, in order 0-3, that still has a next filling. When child i
		 * moves, child i-1 gets FillingID -1, so its next FillNext restarts it from filling 0.
		 */
		private boolean Fill1Child() {

			for (int i = 0; i < 4; i++)

				if (ChildBlocks[i] != null && ChildBlocks[i].FillNext()) {

					if (i > 0) {

						ChildBlocks[i - 1].FillingID = -1;

					}

					return true;

				}

			return false;

		}

		/**
		 * Gives each existing child its next filling; right after Fill a reused child holds -1 and
		 * so starts at filling 0.
		 */
		private void Fill4Child() {

			for (int i = 0; i < 4; i++)

				if (ChildBlocks[i] != null)
					ChildBlocks[i].FillNext();

		}

		/**
		 * Collects blocks of the wanted level in child order; a bottom-level block is taken even
		 * when a deeper level is asked for, and blocks below the wanted level are never reached.
		 */
		public void GetLevelBlocks(int Level, BlockT[] LevelBlocks, int[] Count) {

			int L = this.Level.LevelNumber;

			if (L == Level || L == (BlockTree.Depth - 1)) {

				LevelBlocks[Count[0]] = this;
				Count[0]++;

			}

			else if (L < Level) {

				for (int i = 0; i < 4; i++) {

					if (ChildBlocks[i] != null)
						ChildBlocks[i].GetLevelBlocks(Level, LevelBlocks, Count);

				}

			}
		}

		public void FillBlockList() {

			// BlockList must already be sized by FillBlockList; each block writes itself before
			// its children.
			BlockTree.BlockList[BlockTree.BlockListInd] = this;
			BlockTree.BlockListInd++;

			for (int i = 0; i < 4; i++) {

				if (ChildBlocks[i] != null)
					ChildBlocks[i].FillBlockList();

			}

		}

		public void FillBlockList4() {

			for (int i = 0; i < 4; i++) {

				if (ChildBlocks[i] != null) {
					// All four children are listed before any of them is descended into.
					BlockTree.BlockList[BlockTree.BlockListInd] = ChildBlocks[i];
					BlockTree.BlockListInd++;
				}

			}

			for (int i = 0; i < 4; i++) {

				if (ChildBlocks[i] != null)
					ChildBlocks[i].FillBlockList4();

			}

		}

		/**
		 * Creates the Block2D at Xr, Yr scaled by CellSize from RootPos; e.g. Xr 3, CellSize 10
		 * and RootPos.x 5 give x 35. Returns without drawing when the block has no level or tree.
		 */
		public void CrBlock2Draw(float CellSize, PointF RootPos, boolean LineBorder) {
			if (Level == null)
				return;

			if (Level.Parent == null)
				return;

			float x = Xr * CellSize + RootPos.x;
			float y = Yr * CellSize + RootPos.y;

			ExactTetris T = Level.Parent.TetList[Kind];
			Block2Draw = new Block2D(CellSize, new PointF(x, y), T, LineBorder);

		}

		/**
		 * Sets this block's parent and makes it the parent of each of its children, down the whole
		 * subtree.
		 */
		public void SetParent(BlockT Parent) {

			this.Parent = Parent;

			for (int i = 0; i < 4; i++) {

				if (ChildBlocks[i] != null)
					ChildBlocks[i].SetParent(this);
			}

		}

		/**
		 * Each child gets its own copy of the path with its index appended, so no two blocks share
		 * a Chain array.
		 */
		public void SetChain(int[] Chain) {

			this.Chain = Chain;

			for (int i = 0; i < 4; i++) {

				if (ChildBlocks[i] != null) {

					int[] NewChain = new int[Chain.length + 1];
					for (int j = 0; j < Chain.length; j++)
						NewChain[j] = Chain[j];
					NewChain[Chain.length] = i;

					ChildBlocks[i].SetChain(NewChain);

				}

			}

		}

		/**
		 * Sets the flag on the direct children only, not on this block or deeper ones.
		 */
		public void SetInvalid(boolean invalid) {

			for (int i = 0; i < 4; i++) {

				if (ChildBlocks[i] != null) {

					ChildBlocks[i].Invalid = invalid;

				}

			}

		}

		/**
		 * Nulls this block's links and recurses into every child before dropping ChildBlocks, so
		 * each block of the subtree loses its references.
		 */
		public void Dispose() {

			Level = null;
			BlockTree = null;
			Parent = null;
			NextBlock = null;
			PrevBlock = null;
			Block2Draw = null;
			State = null;
			Chain = null;
			ParallelBlock = null;
			ParallelChain = null;

			for (int i = 0; i < 4; i++) {

				if (ChildBlocks[i] != null)
					ChildBlocks[i].Dispose();

			}

			ChildBlocks = null;

		}

	}

	/**
	 * Empty: no children yet; Complete: all four children present; Partly: fewer than four
	 * children read, and always for current blocks read by ReadTree.
	 */
	public enum BlockState {
		Empty, Complete, Partly
	}

	/**
	 * Flat record of one child piece of a filling, with the filling's own kind in ParentKind; used
	 * by UnloadFillings, LoadFillings and the filling byte format.
	 */
	public class BaseBlockSerializable implements Serializable {
		public int Kind, ParentKind;
		public int X, Y;

		public BaseBlockSerializable(int Kind, int X, int Y) {

			this.Kind = Kind;
			this.X = X;
			this.Y = Y;

		}

	}

	/**
	 * Serves both as a filling, whose Kind is the parent kind and CBs its four child pieces, and
	 * as a child piece with a Kind and an X, Y offset in the doubled 8x8 grid. V5, Easy and Weight
	 * describe fillings and are set by FillV5, SetEasy and SetWeight.
	 */
	public class BaseBlock implements Serializable {
		private static final long serialVersionUID = 1L;
		public BaseBlock[] CBs = new BaseBlock[4];
		public int Kind;
		public int X;
		public int Y;
		public BlockState State;
		public boolean V5;
		public boolean Easy;
		public transient BaseBlock Parent;
		public transient int FillingID;

		/**
		 * Defaults to 1; SetWeight changes it and WriteScriptFillings writes it out.
		 */
		public int Weight;

		public BaseBlock(int Type) {

			Kind = Type;

			State = BlockState.Empty;

			Easy = false;

			Weight = 1;

		}

	}

	/**
	 * One piece kind: Area[x][y] marks its four cells in a 4x4 box, maxX and maxY are the largest
	 * occupied x and y, and Border lists the outline corners in cell-corner coordinates. For
	 * example, kind 1 fills x 0, y 0-3, so maxX is 0, maxY 3 and the corners are (0,0), (1,0),
	 * (1,4), (0,4). Fillings lists every way to split the doubled piece into four pieces.
	 */
	public class ExactTetris implements Serializable {
		private static final long serialVersionUID = 1L;
		public Tetris Type;
		public boolean V5;
		public byte[][] Area;
		public int maxX, maxY;
		public int[][] Border;
		public BaseBlock[] Fillings;

		public ExactTetris(Tetris Type, boolean V5, byte[][] Area, int maxX, int maxY, int[][] Border,
				BaseBlock[] Fillings) {
			this.Type = Type;
			this.V5 = V5;
			this.Area = Area;
			this.maxX = maxX;
			this.maxY = maxY;
			this.Border = Border;
			this.Fillings = Fillings;
		}

	}

	/**
	 * Piece table and filling generator: the constructor sets up the 19 kinds with empty Fillings,
	 * which FillTetList computes or LoadFillings and ReadFillings restore.
	 */
	public class Data {
		public ExactTetris[] TetList;

		public BlockTree BlockTree1;

		/**
		 * Maps each of the 19 kinds to one of seven groups 0-6, e.g. kinds 3-6 to group 2 and
		 * kinds 15-18 to group 6.
		 */
		public int[] KindTo7;

		public Data() {
			int[] KindTo7 = { 0, 1, 1, 2, 2, 2, 2, 3, 3, 4,

					4, 5, 5, 5, 5, 6, 6, 6, 6 };

			this.KindTo7 = KindTo7;

			// Kinds are indexed 0-18; BlockT.Kind, FillingTree.Kind and both byte formats refer to
			// them by this index.
			ExactTetris[] Tets = new ExactTetris[19];

			Tets[0] = new ExactTetris(Tetris.O, true, // Type, V5, Area,
					new byte[][] { { 1, 1, 0, 0 }, { 1, 1, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } }, // maxX,maxY,
																										// Border,
					1, 1, new int[][] { { 0, 0 }, { 2, 0 }, { 2, 2 }, { 0, 2 } }, // Fillings

					new BaseBlock[] { });

			Tets[1] = new ExactTetris(Tetris.I, true, // Type, V5, Area,
					new byte[][] { { 1, 1, 1, 1 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } }, // maxX,maxY,
																										// Border,
					0, 3, new int[][] { { 0, 0 }, { 1, 0 }, { 1, 4 }, { 0, 4 } }, // Fillings

					new BaseBlock[] { });

			Tets[2] = new ExactTetris(Tetris.I, true, // Type, V5, Area,
					new byte[][] { { 1, 0, 0, 0 }, { 1, 0, 0, 0 }, { 1, 0, 0, 0 }, { 1, 0, 0, 0 } }, // maxX,maxY,
																										// Border,
					3, 0, new int[][] { { 0, 0 }, { 4, 0 }, { 4, 1 }, { 0, 1 } }, // Fillings

					new BaseBlock[] { });

			Tets[3] = new ExactTetris(Tetris.T, true, // Type, V5, Area,
					new byte[][] { { 0, 1, 0, 0 }, { 1, 1, 1, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } }, // maxX,maxY,
																										// Border,
					1, 2, new int[][] { { 1, 0 }, { 2, 0 }, { 2, 3 }, { 1, 3 }, { 1, 2 }, { 0, 2 }, { 0, 1 }, { 1, 1 } }, // Fillings

					new BaseBlock[] { });

			Tets[4] = new ExactTetris(Tetris.T, true, // Type, V5, Area,
					new byte[][] { { 0, 1, 0, 0 }, { 1, 1, 0, 0 }, { 0, 1, 0, 0 }, { 0, 0, 0, 0 } }, // maxX,maxY,
																										// Border,
					2, 1, new int[][] { { 1, 0 }, { 2, 0 }, { 2, 1 }, { 3, 1 }, { 3, 2 }, { 0, 2 }, { 0, 1 }, { 1, 1 } }, // Fillings

					new BaseBlock[] { });

			Tets[5] = new ExactTetris(Tetris.T, true, // Type, V5, Area,
					new byte[][] { { 1, 1, 1, 0 }, { 0, 1, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } }, // maxX,maxY,
																										// Border,
					1, 2, new int[][] { { 0, 0 }, { 1, 0 }, { 1, 1 }, { 2, 1 }, { 2, 2 }, { 1, 2 }, { 1, 3 }, { 0, 3 } }, // Fillings

					new BaseBlock[] { });

			Tets[6] = new ExactTetris(Tetris.T, true, // Type, V5, Area,
					new byte[][] { { 1, 0, 0, 0 }, { 1, 1, 0, 0 }, { 1, 0, 0, 0 }, { 0, 0, 0, 0 } }, // maxX,maxY,
																										// Border,
					2, 1, new int[][] { { 0, 0 }, { 3, 0 }, { 3, 1 }, { 2, 1 }, { 2, 2 }, { 1, 2 }, { 1, 1 }, { 0, 1 } }, // Fillings

					new BaseBlock[] { });

			Tets[7] = new ExactTetris(Tetris.Z, true, // Type, V5, Area,
					new byte[][] { { 0, 1, 1, 0 }, { 1, 1, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } }, // maxX,maxY,
																										// Border,
					1, 2, new int[][] { { 1, 0 }, { 2, 0 }, { 2, 2 }, { 1, 2 }, { 1, 3 }, { 0, 3 }, { 0, 1 }, { 1, 1 } }, // Fillings

					new BaseBlock[] { });

			Tets[8] = new ExactTetris(Tetris.Z, true, // Type, V5, Area,
					new byte[][] { { 1, 0, 0, 0 }, { 1, 1, 0, 0 }, { 0, 1, 0, 0 }, { 0, 0, 0, 0 } }, // maxX,maxY,
																										// Border,
					2, 1, new int[][] { { 0, 0 }, { 2, 0 }, { 2, 1 }, { 3, 1 }, { 3, 2 }, { 1, 2 }, { 1, 1 }, { 0, 1 } }, // Fillings

					new BaseBlock[] { });

			// Kinds 9, 10 and 15-18 are not V5, so FillRandomV5 refuses them as roots and FillV5
			// clears V5 on every filling that uses them.
			Tets[9] = new ExactTetris(Tetris.Z, false, // Type, V5, Area,
					new byte[][] { { 1, 1, 0, 0 }, { 0, 1, 1, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } }, // maxX,maxY,
																										// Border,
					1, 2, new int[][] { { 0, 0 }, { 1, 0 }, { 1, 1 }, { 2, 1 }, { 2, 3 }, { 1, 3 }, { 1, 2 }, { 0, 2 } }, // Fillings

					new BaseBlock[] { });
			Tets[10] = new ExactTetris(Tetris.Z, false, // Type, V5, Area,
					new byte[][] { { 0, 1, 0, 0 }, { 1, 1, 0, 0 }, { 1, 0, 0, 0 }, { 0, 0, 0, 0 } }, // maxX,maxY,
																										// Border,
					2, 1, new int[][] { { 1, 0 }, { 3, 0 }, { 3, 1 }, { 2, 1 }, { 2, 2 }, { 0, 2 }, { 0, 1 }, { 1, 1 } }, // Fillings

					new BaseBlock[] { });

			Tets[11] = new ExactTetris(Tetris.L, true, // Type, V5, Area,
															// maxX,maxY,
															// Border,
					new byte[][] { { 1, 1, 0, 0 }, { 1, 0, 0, 0 }, { 1, 0, 0, 0 }, { 0, 0, 0, 0 } }, 2, 1, new int[][] {
							{ 0, 0 }, { 3, 0 }, { 3, 1 }, { 1, 1 }, { 1, 2 }, { 0, 2 } }, // Fillings

					new BaseBlock[] { });

			Tets[12] = new ExactTetris(Tetris.L, true, // Type, V5, Area,
															// maxX,maxY,
															// Border,
					new byte[][] { { 1, 0, 0, 0 }, { 1, 1, 1, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } }, 1, 2, new int[][] {
							{ 0, 0 }, { 2, 0 }, { 2, 3 }, { 1, 3 }, { 1, 1 }, { 0, 1 } }, // Fillings

					new BaseBlock[] { });

			Tets[13] = new ExactTetris(Tetris.L, true, // Type, V5, Area,
															// maxX,maxY,
															// Border,
					new byte[][] { { 0, 1, 0, 0 }, { 0, 1, 0, 0 }, { 1, 1, 0, 0 }, { 0, 0, 0, 0 } }, 2, 1, new int[][] {
							{ 2, 0 }, { 3, 0 }, { 3, 2 }, { 0, 2 }, { 0, 1 }, { 2, 1 } }, // Fillings

					new BaseBlock[] { });
			Tets[14] = new ExactTetris(Tetris.L, true, // Type, V5, Area,
															// maxX,maxY,
															// Border,
					new byte[][] { { 1, 1, 1, 0 }, { 0, 0, 1, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } }, 1, 2, new int[][] {
							{ 0, 0 }, { 1, 0 }, { 1, 2 }, { 2, 2 }, { 2, 3 }, { 0, 3 } }, // Fillings

					new BaseBlock[] { });

			Tets[15] = new ExactTetris(Tetris.L, false, // Type, V5, Area,
															// maxX,maxY,
															// Border,
					new byte[][] { { 1, 1, 0, 0 }, { 0, 1, 0, 0 }, { 0, 1, 0, 0 }, { 0, 0, 0, 0 } }, 2, 1, new int[][] {
							{ 0, 0 }, { 1, 0 }, { 1, 1 }, { 3, 1 }, { 3, 2 }, { 0, 2 } }, // Fillings

					new BaseBlock[] { });

			Tets[16] = new ExactTetris(Tetris.L, false, // Type, V5, Area,
															// maxX,maxY,
															// Border,
					new byte[][] { { 1, 1, 1, 0 }, { 1, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } }, 1, 2, new int[][] {
							{ 0, 0 }, { 2, 0 }, { 2, 1 }, { 1, 1 }, { 1, 3 }, { 0, 3 } }, // Fillings

					new BaseBlock[] { });

			Tets[17] = new ExactTetris(Tetris.L, false, // Type, V5, Area,
															// maxX,maxY,
															// Border,
					new byte[][] { { 1, 0, 0, 0 }, { 1, 0, 0, 0 }, { 1, 1, 0, 0 }, { 0, 0, 0, 0 } }, 2, 1, new int[][] {
							{ 0, 0 }, { 3, 0 }, { 3, 2 }, { 2, 2 }, { 2, 1 }, { 0, 1 } }, // Fillings

					new BaseBlock[] { });
			Tets[18] = new ExactTetris(Tetris.L, false, // Type, V5, Area,
															// maxX,maxY,
															// Border,
					new byte[][] { { 0, 0, 1, 0 }, { 1, 1, 1, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } }, 1, 2, new int[][] {
							{ 1, 0 }, { 2, 0 }, { 2, 3 }, { 0, 3 }, { 0, 2 }, { 1, 2 } }, // Fillings

					new BaseBlock[] { });

			this.TetList = Tets;

		}

		/**
		 * Computes every kind's fillings, then derives V5, Easy and Weight from them; SetWeight
		 * assigns by position, so it relies on the order FillTet produces.
		 */
		public void FillTetList() {

			for (int i = 0; i < TetList.length; i++) {

				TetList[i].Fillings = FillTet(i);

			}

			FillV5();

			SetEasy();

			SetWeight();

		}

		/**
		 * Flattens Fillings into [kind][filling][child] records with Kind, X, Y and the parent
		 * kind; V5, Easy and Weight are left out and rebuilt on load.
		 */
		public BaseBlockSerializable[][][] UnloadFillings() {

			BaseBlockSerializable[][][] ret = new BaseBlockSerializable[TetList.length][][];

			for (int i = 0; i < TetList.length; i++) {

				BaseBlock[] Fillings = TetList[i].Fillings;

				ret[i] = new BaseBlockSerializable[Fillings.length][];

				for (int j = 0; j < Fillings.length; j++) {

					BaseBlock BB = Fillings[j];

					ret[i][j] = new BaseBlockSerializable[4];

					for (int k = 0; k < 4; k++) {

						BaseBlock ChaildBlock = BB.CBs[k];

						BaseBlockSerializable BBS = new BaseBlockSerializable(ChaildBlock.Kind, ChaildBlock.X,
								ChaildBlock.Y);
						BBS.ParentKind = BB.Kind;

						ret[i][j][k] = BBS;

					}

				}

			}

			return ret;

		}

		/**
		 * Rebuilds BaseBlock fillings from records, taking each filling's kind from its first
		 * child record and linking every child to its filling, then recomputes V5, Easy and
		 * Weight. FillingsArr may not have more kinds than TetList, and each filling needs at
		 * least one record.
		 */
		public void LoadFillings(BaseBlockSerializable[][][] FillingsArr) {

			for (int i = 0; i < FillingsArr.length; i++) {

				TetList[i].Fillings = new BaseBlock[FillingsArr[i].length];

				for (int j = 0; j < FillingsArr[i].length; j++) {

					BaseBlock BB = new BaseBlock(FillingsArr[i][j][0].ParentKind);
					BB.State = BlockState.Complete;

					TetList[i].Fillings[j] = BB;

					for (int k = 0; k < FillingsArr[i][j].length; k++) {

						BaseBlockSerializable BBS = FillingsArr[i][j][k];

						BB.CBs[k] = new BaseBlock(BBS.Kind);

						BB.CBs[k].X = BBS.X;
						BB.CBs[k].Y = BBS.Y;

						BB.CBs[k].Parent = BB;

					}

				}

			}

			FillV5();

			SetEasy();

			SetWeight();

		}

		/**
		 * Byte layout, kind by kind: one count byte, then for each filling four groups of Kind,
		 * ParentKind, X, Y. Each value takes one byte, so a kind can carry at most 255 fillings in
		 * this format.
		 */
		public void WriteFillings(OutputStream out) throws IOException {

			BaseBlockSerializable[][][] F = UnloadFillings();

			for (int i = 0; i < F.length; i++) {

				out.write(F[i].length); // Число ячеек Filling

				for (int j = 0; j < F[i].length; j++) {

					for (int k = 0; k < F[i][j].length; k++) {

						out.write(F[i][j][k].Kind);
						out.write(F[i][j][k].ParentKind);
						out.write(F[i][j][k].X);
						out.write(F[i][j][k].Y);

					}

				}

			}

		}

		/**
		 * Reads the WriteFillings layout for exactly 19 kinds with four children per filling, then
		 * hands the records to LoadFillings.
		 */
		public void ReadFillings(InputStream in) throws IOException {

			BaseBlockSerializable[][][] F = new BaseBlockSerializable[19][][];

			for (int i = 0; i < F.length; i++) {

				F[i] = new BaseBlockSerializable[in.read()][];

				for (int j = 0; j < F[i].length; j++) {

					F[i][j] = new BaseBlockSerializable[4];

					for (int k = 0; k < F[i][j].length; k++) {

						int Kind = in.read();
						int ParentKind = in.read();
						int X = in.read();
						int Y = in.read();

						F[i][j][k] = new BaseBlockSerializable(Kind, X, Y);
						F[i][j][k].ParentKind = ParentKind;

					}

				}

			}

			LoadFillings(F);

		}

		/**
		 * Collects the fillings of one kind by trying every multiset of four kinds, tet1 <= tet2
		 * <= tet3 <= tet4, which gives 7315 combinations of the 19 kinds, and appending what
		 * CrBlock finds; the buffer holds 1000 fillings in all.
		 */
		BaseBlock[] FillTet(int Tetris) {

			BaseBlock Blocks[];

			Blocks = new BaseBlock[1000];
			int nBlock = 0;

			for (int tet1 = 0; tet1 < TetList.length; tet1++)
				for (int tet2 = tet1; tet2 < TetList.length; tet2++)
					for (int tet3 = tet2; tet3 < TetList.length; tet3++)
						for (int tet4 = tet3; tet4 < TetList.length; tet4++) {

							BaseBlock Blocks1[];

							Blocks1 = CrBlock(tet1, tet2, tet3, tet4, Tetris);

							for (int i = 0; i < Blocks1.length; i++) {

								Blocks[i + nBlock] = Blocks1[i];

							}

							nBlock = nBlock + Blocks1.length;
							Blocks1 = null;

						}

			BaseBlock[] ret = new BaseBlock[nBlock];

			for (int i = 0; i < nBlock; i++) {

				ret[i] = Blocks[i];

			}

			Blocks = null;

			return ret;

		}

		/**
		 * Finds every placement of the four given kinds inside kind Type scaled by two, trying
		 * offsets 0-7 on both axes for each piece in turn and backtracking when AddTet fails. Each
		 * success is copied so later placements can't change it, then duplicates are removed.
		 */
		BaseBlock[] CrBlock(int tet1, int tet2, int tet3, int tet4, int Type) {

			BaseBlock block = new BaseBlock(Type);

			BaseBlock Blocks[];

			Blocks = new BaseBlock[1000];
			int nBlocks = 0;

			for (int x1 = 0; x1 < 8; x1++)
				for (int y1 = 0; y1 < 8; y1++) {

					// AddTet with index n clears pieces n and up, so a finished or failed deeper
					// search leaves no stale pieces behind.
					if (AddTet(block, 0, tet1, x1, y1)) {

						for (int x2 = 0; x2 < 8; x2++) {

							for (int y2 = 0; y2 < 8; y2++) {

								if (AddTet(block, 1, tet2, x2, y2)) {

									for (int x3 = 0; x3 < 8; x3++) {

										for (int y3 = 0; y3 < 8; y3++) {

											if (AddTet(block, 2, tet3, x3, y3)) {

												for (int x4 = 0; x4 < 8; x4++) {

													for (int y4 = 0; y4 < 8; y4++) {

														if (AddTet(block, 3, tet4, x4, y4)) {

															BaseBlock copied = copyBlock(block);
															Blocks[nBlocks] = copied;
															nBlocks++;

															// remove duplicate fillings
															for (int i = 0; i < nBlocks; i++) {

																if (i >= nBlocks - 1)
																	break;

																for (int j = nBlocks - 1; j > i; j--) {

																	if (CmpBlocks(Blocks[i], Blocks[j])) {

																		nBlocks--;

																		// Shifts later entries left over the duplicate; j
																		// runs downward, so the shift never skips an entry
																		// still to be checked.
																		for (int k = j; k < nBlocks; k++)
																			Blocks[k] = Blocks[k + 1];

																	}

																}

															}

														}

													}

												}

											}

										}

									}

								}

							}
						}
					}

				}

			BaseBlock[] ret = new BaseBlock[nBlocks];

			for (int i = 0; i < nBlocks; i++) {

				ret[i] = Blocks[i];

			}

			Blocks = null;

			return ret;

		}

		/**
		 * Two fillings match when each child of the first has a child in the second with the same
		 * X, Y and Kind, in any order.
		 */
		boolean CmpBlocks(BaseBlock Block1, BaseBlock Block2) {

			for (int i = 0; i < 4; i++) {

				boolean dSameCBlock = false;

				for (int j = 0; j < 4; j++) {

					boolean x = Block1.CBs[i].X == Block2.CBs[j].X;
					boolean y = x & Block1.CBs[i].Y == Block2.CBs[j].Y;
					boolean k = y & Block1.CBs[i].Kind == Block2.CBs[j].Kind;

					if (k) {
						dSameCBlock = true;
						break;
					}

				}

				if (dSameCBlock == false)
					return false;

			}

			return true;

		}

		/**
		 * Deep copy of Kind, X, Y, Parent and children; V5, Easy, Weight and State start at the
		 * constructor's defaults.
		 */
		BaseBlock copyBlock(BaseBlock Block1) {

			BaseBlock Block2 = new BaseBlock(Block1.Kind);
			Block2.Parent = Block1.Parent;
			Block2.X = Block1.X;
			Block2.Y = Block1.Y;

			for (int i = 0; i < 4; i++)

				if (Block1.CBs[i] != null)

					Block2.CBs[i] = copyBlock(Block1.CBs[i]);

			return Block2;

		}

		/**
		 * Tries to put kind eInd with its 4x4 box at X, Y as child Ntet. Each occupied cell must
		 * fall inside the 8x8 grid, inside the parent's Area doubled (cell x, y lies in parent
		 * cell x/2, y/2) and off earlier pieces; e.g. kind 1 at 0,0 covers 0,0 to 0,3, all within
		 * parent cells 0,0 and 0,1 of an O. Four fitting four-cell pieces fill all 16 doubled
		 * cells, so coverage needs no separate check.
		 */
		boolean AddTet(BaseBlock Block1, int Ntet, int eInd, int X, int Y) {

			for (int i = Ntet; i < 4; i++) // удаляем, если не первый
				Block1.CBs[i] = null;

			for (int i = 0; i < 4; i++)

				for (int j = 0; j < 4; j++)

					if (TetList[eInd].Area[i][j] == 1) {

						int x = X + i;
						int y = Y + j;

						if (x > 7)
							return false;

						if (y > 7)
							return false;

						if (TetList[Block1.Kind].Area[x / 2][y / 2] == 0)
							return false;

						if (CellFree(Block1, Ntet, x, y) == false)
							return false;

					}

			BaseBlock newBlock = new BaseBlock(eInd);

			newBlock.Parent = Block1;
			newBlock.X = X;
			newBlock.Y = Y;

			Block1.CBs[Ntet] = newBlock;

			return true;

		}

		/**
		 * Checks the cell against pieces 0 to Ntet-1 by moving it into each piece's own box and
		 * reading its Area; a cell outside a piece's box can't collide with it.
		 */
		boolean CellFree(BaseBlock Block1, int Ntet, int x, int y) {

			for (int i = 0; i < Ntet; i++) {

				int X = x - Block1.CBs[i].X;
				int Y = y - Block1.CBs[i].Y;

				boolean c = X < 4;
				c &= X >= 0;
				c &= X < 4;
				c &= Y >= 0;
				c &= Y < 4;

				if (c && (TetList[Block1.CBs[i].Kind].Area[X][Y] == 1)) {

					return false;

				}

			}

			return true;

		}

		/**
		 * A filling is V5 only when all four of its child kinds are V5.
		 */
		void FillV5() {

			for (int i = 0; i < TetList.length; i++) {

				BaseBlock[] Fillings = TetList[i].Fillings;

				for (int j = 0; j < Fillings.length; j++) {

					Fillings[j].V5 = true;

					BaseBlock[] CBs = Fillings[j].CBs;

					for (int k = 0; k < 4; k++)
						if (TetList[CBs[k].Kind].V5 == false)
							Fillings[j].V5 = false;

				}

			}

		}

		/**
		 * O kinds go through SetEasyO and all other types through SetEasyI.
		 */
		void SetEasy() {

			for (int i = 0; i < TetList.length; i++) {

				if (TetList[i].Type == Tetris.O)

					SetEasyO(TetList[i].Fillings);

				else

					SetEasyI(TetList[i].Fillings);

			}

		}

		/**
		 * A filling of an O kind is Easy when none of its children is of type Z or T.
		 */
		void SetEasyO(BaseBlock[] BB) {

			for (int j = 0; j < BB.length; j++) {

				boolean Easy = true;

				for (int k = 0; k < 4; k++) {

					ExactTetris T = TetList[BB[j].CBs[k].Kind];

					if (T.Type == Tetris.Z | T.Type == Tetris.T)
						Easy = false;

				}

				BB[j].Easy = Easy;

			}

		}

		/**
		 * A filling of a non-O kind is Easy when none of its children is of type L.
		 */
		void SetEasyI(BaseBlock[] BB) {

			for (int j = 0; j < BB.length; j++) {

				boolean Easy = true;

				for (int k = 0; k < 4; k++) {

					ExactTetris T = TetList[BB[j].CBs[k].Kind];

					if (T.Type == Tetris.L)
						Easy = false;

				}

				BB[j].Easy = Easy;

			}

		}

		/**
		 * Assigns fixed weights of 1 to 3 by filling index. Every index must exist, so kind 0
		 * needs at least 117 fillings, kinds 1, 2 and 7-10 at least 25, kinds 3-6 at least 17 and
		 * kinds 11-18 at least 24; any other fillings keep the default 1.
		 */
		void SetWeight() {

			// The local alias only shortens the assignments below.
			ExactTetris[] TetList = this.TetList;

			TetList[0].Fillings[0].Weight = 1;
			TetList[0].Fillings[1].Weight = 1;
			TetList[0].Fillings[2].Weight = 1;
			TetList[0].Fillings[3].Weight = 1;
			TetList[0].Fillings[4].Weight = 1;
			TetList[0].Fillings[5].Weight = 1;
			TetList[0].Fillings[6].Weight = 1;
			TetList[0].Fillings[7].Weight = 1;
			TetList[0].Fillings[8].Weight = 1;
			TetList[0].Fillings[9].Weight = 1;
			TetList[0].Fillings[10].Weight = 1;
			TetList[0].Fillings[11].Weight = 1;
			TetList[0].Fillings[12].Weight = 1;
			TetList[0].Fillings[13].Weight = 1;
			TetList[0].Fillings[14].Weight = 1;
			TetList[0].Fillings[15].Weight = 3;
			TetList[0].Fillings[16].Weight = 3;
			TetList[0].Fillings[17].Weight = 2;
			TetList[0].Fillings[18].Weight = 2;
			TetList[0].Fillings[19].Weight = 3;
			TetList[0].Fillings[20].Weight = 3;
			TetList[0].Fillings[21].Weight = 2;
			TetList[0].Fillings[22].Weight = 2;
			TetList[0].Fillings[23].Weight = 3;
			TetList[0].Fillings[24].Weight = 3;
			TetList[0].Fillings[25].Weight = 3;
			TetList[0].Fillings[26].Weight = 3;
			TetList[0].Fillings[27].Weight = 3;
			TetList[0].Fillings[28].Weight = 3;
			TetList[0].Fillings[29].Weight = 3;
			TetList[0].Fillings[30].Weight = 3;
			TetList[0].Fillings[31].Weight = 2;
			TetList[0].Fillings[32].Weight = 2;
			TetList[0].Fillings[33].Weight = 2;
			TetList[0].Fillings[34].Weight = 2;
			TetList[0].Fillings[35].Weight = 3;
			TetList[0].Fillings[36].Weight = 3;
			TetList[0].Fillings[37].Weight = 3;
			TetList[0].Fillings[38].Weight = 3;
			TetList[0].Fillings[39].Weight = 1;
			TetList[0].Fillings[40].Weight = 1;
			TetList[0].Fillings[41].Weight = 1;
			TetList[0].Fillings[42].Weight = 1;
			TetList[0].Fillings[43].Weight = 1;
			TetList[0].Fillings[44].Weight = 1;
			TetList[0].Fillings[45].Weight = 1;
			TetList[0].Fillings[46].Weight = 3;
			TetList[0].Fillings[47].Weight = 3;
			TetList[0].Fillings[48].Weight = 3;
			TetList[0].Fillings[49].Weight = 3;
			TetList[0].Fillings[50].Weight = 3;
			TetList[0].Fillings[51].Weight = 3;
			TetList[0].Fillings[52].Weight = 3;
			TetList[0].Fillings[53].Weight = 3;
			TetList[0].Fillings[54].Weight = 3;
			TetList[0].Fillings[55].Weight = 3;
			TetList[0].Fillings[56].Weight = 3;
			TetList[0].Fillings[57].Weight = 3;
			TetList[0].Fillings[58].Weight = 3;
			TetList[0].Fillings[59].Weight = 3;
			TetList[0].Fillings[60].Weight = 3;
			TetList[0].Fillings[61].Weight = 3;
			TetList[0].Fillings[62].Weight = 3;
			TetList[0].Fillings[63].Weight = 3;
			TetList[0].Fillings[64].Weight = 3;
			TetList[0].Fillings[65].Weight = 3;
			TetList[0].Fillings[66].Weight = 1;
			TetList[0].Fillings[67].Weight = 1;
			TetList[0].Fillings[68].Weight = 1;
			TetList[0].Fillings[69].Weight = 1;
			TetList[0].Fillings[70].Weight = 1;
			TetList[0].Fillings[71].Weight = 1;
			TetList[0].Fillings[72].Weight = 1;
			TetList[0].Fillings[73].Weight = 3;
			TetList[0].Fillings[74].Weight = 3;
			TetList[0].Fillings[75].Weight = 3;
			TetList[0].Fillings[76].Weight = 3;
			TetList[0].Fillings[77].Weight = 3;
			TetList[0].Fillings[78].Weight = 3;
			TetList[0].Fillings[79].Weight = 3;
			TetList[0].Fillings[80].Weight = 3;
			TetList[0].Fillings[81].Weight = 3;
			TetList[0].Fillings[82].Weight = 3;
			TetList[0].Fillings[83].Weight = 3;
			TetList[0].Fillings[84].Weight = 3;
			TetList[0].Fillings[85].Weight = 3;
			TetList[0].Fillings[86].Weight = 3;
			TetList[0].Fillings[87].Weight = 3;
			TetList[0].Fillings[88].Weight = 3;
			TetList[0].Fillings[89].Weight = 3;
			TetList[0].Fillings[90].Weight = 3;
			TetList[0].Fillings[91].Weight = 3;
			TetList[0].Fillings[92].Weight = 3;
			TetList[0].Fillings[93].Weight = 2;
			TetList[0].Fillings[94].Weight = 2;
			TetList[0].Fillings[95].Weight = 3;
			TetList[0].Fillings[96].Weight = 3;
			TetList[0].Fillings[97].Weight = 3;
			TetList[0].Fillings[98].Weight = 3;
			TetList[0].Fillings[99].Weight = 3;
			TetList[0].Fillings[100].Weight = 3;
			TetList[0].Fillings[101].Weight = 3;
			TetList[0].Fillings[102].Weight = 3;
			TetList[0].Fillings[103].Weight = 3;
			TetList[0].Fillings[104].Weight = 3;
			TetList[0].Fillings[105].Weight = 3;
			TetList[0].Fillings[106].Weight = 3;
			TetList[0].Fillings[107].Weight = 1;
			TetList[0].Fillings[108].Weight = 2;
			TetList[0].Fillings[109].Weight = 1;
			TetList[0].Fillings[110].Weight = 1;
			TetList[0].Fillings[111].Weight = 1;
			TetList[0].Fillings[112].Weight = 1;
			TetList[0].Fillings[113].Weight = 1;
			TetList[0].Fillings[114].Weight = 1;
			TetList[0].Fillings[115].Weight = 2;
			TetList[0].Fillings[116].Weight = 1;

			TetList[1].Fillings[0].Weight = 1;
			TetList[1].Fillings[1].Weight = 1;
			TetList[1].Fillings[2].Weight = 1;
			TetList[1].Fillings[3].Weight = 1;
			TetList[1].Fillings[4].Weight = 1;
			TetList[1].Fillings[5].Weight = 1;
			TetList[1].Fillings[6].Weight = 1;
			TetList[1].Fillings[7].Weight = 1;
			TetList[1].Fillings[8].Weight = 1;
			TetList[1].Fillings[9].Weight = 1;
			TetList[1].Fillings[10].Weight = 2;
			TetList[1].Fillings[11].Weight = 2;
			TetList[1].Fillings[12].Weight = 2;
			TetList[1].Fillings[13].Weight = 2;
			TetList[1].Fillings[14].Weight = 1;
			TetList[1].Fillings[15].Weight = 1;
			TetList[1].Fillings[16].Weight = 2;
			TetList[1].Fillings[17].Weight = 1;
			TetList[1].Fillings[18].Weight = 1;
			TetList[1].Fillings[19].Weight = 2;
			TetList[1].Fillings[20].Weight = 1;
			TetList[1].Fillings[21].Weight = 1;
			TetList[1].Fillings[22].Weight = 1;
			TetList[1].Fillings[23].Weight = 1;
			TetList[1].Fillings[24].Weight = 1;
			TetList[2].Fillings[0].Weight = 1;
			TetList[2].Fillings[1].Weight = 1;
			TetList[2].Fillings[2].Weight = 1;
			TetList[2].Fillings[3].Weight = 1;
			TetList[2].Fillings[4].Weight = 1;
			TetList[2].Fillings[5].Weight = 1;
			TetList[2].Fillings[6].Weight = 1;
			TetList[2].Fillings[7].Weight = 1;
			TetList[2].Fillings[8].Weight = 1;
			TetList[2].Fillings[9].Weight = 1;
			TetList[2].Fillings[10].Weight = 2;
			TetList[2].Fillings[11].Weight = 2;
			TetList[2].Fillings[12].Weight = 2;
			TetList[2].Fillings[13].Weight = 2;
			TetList[2].Fillings[14].Weight = 1;
			TetList[2].Fillings[15].Weight = 1;
			TetList[2].Fillings[16].Weight = 2;
			TetList[2].Fillings[17].Weight = 1;
			TetList[2].Fillings[18].Weight = 1;
			TetList[2].Fillings[19].Weight = 2;
			TetList[2].Fillings[20].Weight = 1;
			TetList[2].Fillings[21].Weight = 1;
			TetList[2].Fillings[22].Weight = 1;
			TetList[2].Fillings[23].Weight = 1;
			TetList[2].Fillings[24].Weight = 1;
			TetList[3].Fillings[0].Weight = 1;
			TetList[3].Fillings[1].Weight = 1;
			TetList[3].Fillings[2].Weight = 1;
			TetList[3].Fillings[3].Weight = 1;
			TetList[3].Fillings[4].Weight = 2;
			TetList[3].Fillings[5].Weight = 2;
			TetList[3].Fillings[6].Weight = 2;
			TetList[3].Fillings[7].Weight = 2;
			TetList[3].Fillings[8].Weight = 2;
			TetList[3].Fillings[9].Weight = 2;
			TetList[3].Fillings[10].Weight = 3;
			TetList[3].Fillings[11].Weight = 2;
			TetList[3].Fillings[12].Weight = 2;
			TetList[3].Fillings[13].Weight = 3;
			TetList[3].Fillings[14].Weight = 3;
			TetList[3].Fillings[15].Weight = 3;
			TetList[3].Fillings[16].Weight = 3;
			TetList[4].Fillings[0].Weight = 1;
			TetList[4].Fillings[1].Weight = 1;
			TetList[4].Fillings[2].Weight = 1;
			TetList[4].Fillings[3].Weight = 1;
			TetList[4].Fillings[4].Weight = 2;
			TetList[4].Fillings[5].Weight = 2;
			TetList[4].Fillings[6].Weight = 2;
			TetList[4].Fillings[7].Weight = 2;
			TetList[4].Fillings[8].Weight = 2;
			TetList[4].Fillings[9].Weight = 2;
			TetList[4].Fillings[10].Weight = 3;
			TetList[4].Fillings[11].Weight = 3;
			TetList[4].Fillings[12].Weight = 2;
			TetList[4].Fillings[13].Weight = 3;
			TetList[4].Fillings[14].Weight = 2;
			TetList[4].Fillings[15].Weight = 3;
			TetList[4].Fillings[16].Weight = 3;
			TetList[5].Fillings[0].Weight = 1;
			TetList[5].Fillings[1].Weight = 1;
			TetList[5].Fillings[2].Weight = 1;
			TetList[5].Fillings[3].Weight = 1;
			TetList[5].Fillings[4].Weight = 2;
			TetList[5].Fillings[5].Weight = 2;
			TetList[5].Fillings[6].Weight = 2;
			TetList[5].Fillings[7].Weight = 2;
			TetList[5].Fillings[8].Weight = 2;
			TetList[5].Fillings[9].Weight = 2;
			TetList[5].Fillings[10].Weight = 2;
			TetList[5].Fillings[11].Weight = 3;
			TetList[5].Fillings[12].Weight = 2;
			TetList[5].Fillings[13].Weight = 3;
			TetList[5].Fillings[14].Weight = 3;
			TetList[5].Fillings[15].Weight = 3;
			TetList[5].Fillings[16].Weight = 3;
			TetList[6].Fillings[0].Weight = 1;
			TetList[6].Fillings[1].Weight = 1;
			TetList[6].Fillings[2].Weight = 1;
			TetList[6].Fillings[3].Weight = 1;
			TetList[6].Fillings[4].Weight = 2;
			TetList[6].Fillings[5].Weight = 2;
			TetList[6].Fillings[6].Weight = 2;
			TetList[6].Fillings[7].Weight = 2;
			TetList[6].Fillings[8].Weight = 2;
			TetList[6].Fillings[9].Weight = 2;
			TetList[6].Fillings[10].Weight = 3;
			TetList[6].Fillings[11].Weight = 3;
			TetList[6].Fillings[12].Weight = 3;
			TetList[6].Fillings[13].Weight = 2;
			TetList[6].Fillings[14].Weight = 2;
			TetList[6].Fillings[15].Weight = 3;
			TetList[6].Fillings[16].Weight = 3;
			TetList[7].Fillings[0].Weight = 1;
			TetList[7].Fillings[1].Weight = 1;
			TetList[7].Fillings[2].Weight = 1;
			TetList[7].Fillings[3].Weight = 1;
			TetList[7].Fillings[4].Weight = 2;
			TetList[7].Fillings[5].Weight = 2;
			TetList[7].Fillings[6].Weight = 2;
			TetList[7].Fillings[7].Weight = 2;
			TetList[7].Fillings[8].Weight = 2;
			TetList[7].Fillings[9].Weight = 2;
			TetList[7].Fillings[10].Weight = 3;
			TetList[7].Fillings[11].Weight = 3;
			TetList[7].Fillings[12].Weight = 3;
			TetList[7].Fillings[13].Weight = 3;
			TetList[7].Fillings[14].Weight = 1;
			TetList[7].Fillings[15].Weight = 2;
			TetList[7].Fillings[16].Weight = 2;
			TetList[7].Fillings[17].Weight = 2;
			TetList[7].Fillings[18].Weight = 2;
			TetList[7].Fillings[19].Weight = 2;
			TetList[7].Fillings[20].Weight = 3;
			TetList[7].Fillings[21].Weight = 3;
			TetList[7].Fillings[22].Weight = 2;
			TetList[7].Fillings[23].Weight = 2;
			TetList[7].Fillings[24].Weight = 2;
			TetList[8].Fillings[0].Weight = 1;
			TetList[8].Fillings[1].Weight = 1;
			TetList[8].Fillings[2].Weight = 1;
			TetList[8].Fillings[3].Weight = 1;
			TetList[8].Fillings[4].Weight = 2;
			TetList[8].Fillings[5].Weight = 2;
			TetList[8].Fillings[6].Weight = 2;
			TetList[8].Fillings[7].Weight = 2;
			TetList[8].Fillings[8].Weight = 2;
			TetList[8].Fillings[9].Weight = 2;
			TetList[8].Fillings[10].Weight = 3;
			TetList[8].Fillings[11].Weight = 3;
			TetList[8].Fillings[12].Weight = 3;
			TetList[8].Fillings[13].Weight = 3;
			TetList[8].Fillings[14].Weight = 1;
			TetList[8].Fillings[15].Weight = 2;
			TetList[8].Fillings[16].Weight = 2;
			TetList[8].Fillings[17].Weight = 2;
			TetList[8].Fillings[18].Weight = 3;
			TetList[8].Fillings[19].Weight = 2;
			TetList[8].Fillings[20].Weight = 2;
			TetList[8].Fillings[21].Weight = 3;
			TetList[8].Fillings[22].Weight = 2;
			TetList[8].Fillings[23].Weight = 2;
			TetList[8].Fillings[24].Weight = 2;
			TetList[9].Fillings[0].Weight = 1;
			TetList[9].Fillings[1].Weight = 1;
			TetList[9].Fillings[2].Weight = 1;
			TetList[9].Fillings[3].Weight = 1;
			TetList[9].Fillings[4].Weight = 2;
			TetList[9].Fillings[5].Weight = 2;
			TetList[9].Fillings[6].Weight = 2;
			TetList[9].Fillings[7].Weight = 2;
			TetList[9].Fillings[8].Weight = 2;
			TetList[9].Fillings[9].Weight = 2;
			TetList[9].Fillings[10].Weight = 3;
			TetList[9].Fillings[11].Weight = 3;
			TetList[9].Fillings[12].Weight = 3;
			TetList[9].Fillings[13].Weight = 3;
			TetList[9].Fillings[14].Weight = 1;
			TetList[9].Fillings[15].Weight = 2;
			TetList[9].Fillings[16].Weight = 3;
			TetList[9].Fillings[17].Weight = 2;
			TetList[9].Fillings[18].Weight = 2;
			TetList[9].Fillings[19].Weight = 2;
			TetList[9].Fillings[20].Weight = 2;
			TetList[9].Fillings[21].Weight = 2;
			TetList[9].Fillings[22].Weight = 2;
			TetList[9].Fillings[23].Weight = 3;
			TetList[9].Fillings[24].Weight = 2;
			TetList[10].Fillings[0].Weight = 1;
			TetList[10].Fillings[1].Weight = 1;
			TetList[10].Fillings[2].Weight = 1;
			TetList[10].Fillings[3].Weight = 1;
			TetList[10].Fillings[4].Weight = 2;
			TetList[10].Fillings[5].Weight = 2;
			TetList[10].Fillings[6].Weight = 2;
			TetList[10].Fillings[7].Weight = 2;
			TetList[10].Fillings[8].Weight = 2;
			TetList[10].Fillings[9].Weight = 2;
			TetList[10].Fillings[10].Weight = 3;
			TetList[10].Fillings[11].Weight = 3;
			TetList[10].Fillings[12].Weight = 3;
			TetList[10].Fillings[13].Weight = 3;
			TetList[10].Fillings[14].Weight = 1;
			TetList[10].Fillings[15].Weight = 2;
			TetList[10].Fillings[16].Weight = 3;
			TetList[10].Fillings[17].Weight = 2;
			TetList[10].Fillings[18].Weight = 2;
			TetList[10].Fillings[19].Weight = 2;
			TetList[10].Fillings[20].Weight = 2;
			TetList[10].Fillings[21].Weight = 2;
			TetList[10].Fillings[22].Weight = 2;
			TetList[10].Fillings[23].Weight = 2;
			TetList[10].Fillings[24].Weight = 3;
			TetList[11].Fillings[0].Weight = 1;
			TetList[11].Fillings[1].Weight = 1;
			TetList[11].Fillings[2].Weight = 1;
			TetList[11].Fillings[3].Weight = 1;
			TetList[11].Fillings[4].Weight = 1;
			TetList[11].Fillings[5].Weight = 1;
			TetList[11].Fillings[6].Weight = 1;
			TetList[11].Fillings[7].Weight = 1;
			TetList[11].Fillings[8].Weight = 1;
			TetList[11].Fillings[9].Weight = 1;
			TetList[11].Fillings[10].Weight = 3;
			TetList[11].Fillings[11].Weight = 3;
			TetList[11].Fillings[12].Weight = 2;
			TetList[11].Fillings[13].Weight = 2;
			TetList[11].Fillings[14].Weight = 1;
			TetList[11].Fillings[15].Weight = 1;
			TetList[11].Fillings[16].Weight = 1;
			TetList[11].Fillings[17].Weight = 3;
			TetList[11].Fillings[18].Weight = 1;
			TetList[11].Fillings[19].Weight = 1;
			TetList[11].Fillings[20].Weight = 1;
			TetList[11].Fillings[21].Weight = 1;
			TetList[11].Fillings[22].Weight = 1;
			TetList[11].Fillings[23].Weight = 1;
			TetList[12].Fillings[0].Weight = 1;
			TetList[12].Fillings[1].Weight = 1;
			TetList[12].Fillings[2].Weight = 1;
			TetList[12].Fillings[3].Weight = 1;
			TetList[12].Fillings[4].Weight = 1;
			TetList[12].Fillings[5].Weight = 1;
			TetList[12].Fillings[6].Weight = 1;
			TetList[12].Fillings[7].Weight = 1;
			TetList[12].Fillings[8].Weight = 1;
			TetList[12].Fillings[9].Weight = 1;
			TetList[12].Fillings[10].Weight = 3;
			TetList[12].Fillings[11].Weight = 2;
			TetList[12].Fillings[12].Weight = 2;
			TetList[12].Fillings[13].Weight = 3;
			TetList[12].Fillings[14].Weight = 1;
			TetList[12].Fillings[15].Weight = 1;
			TetList[12].Fillings[16].Weight = 1;
			TetList[12].Fillings[17].Weight = 3;
			TetList[12].Fillings[18].Weight = 1;
			TetList[12].Fillings[19].Weight = 1;
			TetList[12].Fillings[20].Weight = 1;
			TetList[12].Fillings[21].Weight = 1;
			TetList[12].Fillings[22].Weight = 1;
			TetList[12].Fillings[23].Weight = 1;
			TetList[13].Fillings[0].Weight = 1;
			TetList[13].Fillings[1].Weight = 1;
			TetList[13].Fillings[2].Weight = 1;
			TetList[13].Fillings[3].Weight = 1;
			TetList[13].Fillings[4].Weight = 1;
			TetList[13].Fillings[5].Weight = 1;
			TetList[13].Fillings[6].Weight = 1;
			TetList[13].Fillings[7].Weight = 1;
			TetList[13].Fillings[8].Weight = 1;
			TetList[13].Fillings[9].Weight = 1;
			TetList[13].Fillings[10].Weight = 3;
			TetList[13].Fillings[11].Weight = 2;
			TetList[13].Fillings[12].Weight = 3;
			TetList[13].Fillings[13].Weight = 2;
			TetList[13].Fillings[14].Weight = 1;
			TetList[13].Fillings[15].Weight = 1;
			TetList[13].Fillings[16].Weight = 1;
			TetList[13].Fillings[17].Weight = 3;
			TetList[13].Fillings[18].Weight = 1;
			TetList[13].Fillings[19].Weight = 1;
			TetList[13].Fillings[20].Weight = 1;
			TetList[13].Fillings[21].Weight = 1;
			TetList[13].Fillings[22].Weight = 1;
			TetList[13].Fillings[23].Weight = 1;
			TetList[14].Fillings[0].Weight = 1;
			TetList[14].Fillings[1].Weight = 1;
			TetList[14].Fillings[2].Weight = 1;
			TetList[14].Fillings[3].Weight = 1;
			TetList[14].Fillings[4].Weight = 1;
			TetList[14].Fillings[5].Weight = 1;
			TetList[14].Fillings[6].Weight = 1;
			TetList[14].Fillings[7].Weight = 1;
			TetList[14].Fillings[8].Weight = 1;
			TetList[14].Fillings[9].Weight = 1;
			TetList[14].Fillings[10].Weight = 2;
			TetList[14].Fillings[11].Weight = 3;
			TetList[14].Fillings[12].Weight = 2;
			TetList[14].Fillings[13].Weight = 3;
			TetList[14].Fillings[14].Weight = 1;
			TetList[14].Fillings[15].Weight = 1;
			TetList[14].Fillings[16].Weight = 1;
			TetList[14].Fillings[17].Weight = 3;
			TetList[14].Fillings[18].Weight = 1;
			TetList[14].Fillings[19].Weight = 1;
			TetList[14].Fillings[20].Weight = 1;
			TetList[14].Fillings[21].Weight = 1;
			TetList[14].Fillings[22].Weight = 1;
			TetList[14].Fillings[23].Weight = 1;
			TetList[15].Fillings[0].Weight = 1;
			TetList[15].Fillings[1].Weight = 1;
			TetList[15].Fillings[2].Weight = 1;
			TetList[15].Fillings[3].Weight = 1;
			TetList[15].Fillings[4].Weight = 1;
			TetList[15].Fillings[5].Weight = 1;
			TetList[15].Fillings[6].Weight = 1;
			TetList[15].Fillings[7].Weight = 1;
			TetList[15].Fillings[8].Weight = 1;
			TetList[15].Fillings[9].Weight = 1;
			TetList[15].Fillings[10].Weight = 3;
			TetList[15].Fillings[11].Weight = 2;
			TetList[15].Fillings[12].Weight = 2;
			TetList[15].Fillings[13].Weight = 3;
			TetList[15].Fillings[14].Weight = 1;
			TetList[15].Fillings[15].Weight = 1;
			TetList[15].Fillings[16].Weight = 1;
			TetList[15].Fillings[17].Weight = 3;
			TetList[15].Fillings[18].Weight = 1;
			TetList[15].Fillings[19].Weight = 1;
			TetList[15].Fillings[20].Weight = 1;
			TetList[15].Fillings[21].Weight = 1;
			TetList[15].Fillings[22].Weight = 1;
			TetList[15].Fillings[23].Weight = 1;
			TetList[16].Fillings[0].Weight = 1;
			TetList[16].Fillings[1].Weight = 1;
			TetList[16].Fillings[2].Weight = 1;
			TetList[16].Fillings[3].Weight = 1;
			TetList[16].Fillings[4].Weight = 1;
			TetList[16].Fillings[5].Weight = 1;
			TetList[16].Fillings[6].Weight = 1;
			TetList[16].Fillings[7].Weight = 1;
			TetList[16].Fillings[8].Weight = 1;
			TetList[16].Fillings[9].Weight = 1;
			TetList[16].Fillings[10].Weight = 2;
			TetList[16].Fillings[11].Weight = 2;
			TetList[16].Fillings[12].Weight = 3;
			TetList[16].Fillings[13].Weight = 3;
			TetList[16].Fillings[14].Weight = 1;
			TetList[16].Fillings[15].Weight = 1;
			TetList[16].Fillings[16].Weight = 1;
			TetList[16].Fillings[17].Weight = 3;
			TetList[16].Fillings[18].Weight = 1;
			TetList[16].Fillings[19].Weight = 1;
			TetList[16].Fillings[20].Weight = 1;
			TetList[16].Fillings[21].Weight = 1;
			TetList[16].Fillings[22].Weight = 1;
			TetList[16].Fillings[23].Weight = 1;
			TetList[17].Fillings[0].Weight = 1;
			TetList[17].Fillings[1].Weight = 1;
			TetList[17].Fillings[2].Weight = 1;
			TetList[17].Fillings[3].Weight = 1;
			TetList[17].Fillings[4].Weight = 1;
			TetList[17].Fillings[5].Weight = 1;
			TetList[17].Fillings[6].Weight = 1;
			TetList[17].Fillings[7].Weight = 1;
			TetList[17].Fillings[8].Weight = 1;
			TetList[17].Fillings[9].Weight = 1;
			TetList[17].Fillings[10].Weight = 3;
			TetList[17].Fillings[11].Weight = 2;
			TetList[17].Fillings[12].Weight = 2;
			TetList[17].Fillings[13].Weight = 3;
			TetList[17].Fillings[14].Weight = 1;
			TetList[17].Fillings[15].Weight = 1;
			TetList[17].Fillings[16].Weight = 1;
			TetList[17].Fillings[17].Weight = 3;
			TetList[17].Fillings[18].Weight = 1;
			TetList[17].Fillings[19].Weight = 1;
			TetList[17].Fillings[20].Weight = 1;
			TetList[17].Fillings[21].Weight = 1;
			TetList[17].Fillings[22].Weight = 1;
			TetList[17].Fillings[23].Weight = 1;
			TetList[18].Fillings[0].Weight = 1;
			TetList[18].Fillings[1].Weight = 1;
			TetList[18].Fillings[2].Weight = 1;
			TetList[18].Fillings[3].Weight = 1;
			TetList[18].Fillings[4].Weight = 1;
			TetList[18].Fillings[5].Weight = 1;
			TetList[18].Fillings[6].Weight = 1;
			TetList[18].Fillings[7].Weight = 1;
			TetList[18].Fillings[8].Weight = 1;
			TetList[18].Fillings[9].Weight = 1;
			TetList[18].Fillings[10].Weight = 2;
			TetList[18].Fillings[11].Weight = 2;
			TetList[18].Fillings[12].Weight = 3;
			TetList[18].Fillings[13].Weight = 3;
			TetList[18].Fillings[14].Weight = 1;
			TetList[18].Fillings[15].Weight = 1;
			TetList[18].Fillings[16].Weight = 1;
			TetList[18].Fillings[17].Weight = 3;
			TetList[18].Fillings[18].Weight = 1;
			TetList[18].Fillings[19].Weight = 1;
			TetList[18].Fillings[20].Weight = 1;
			TetList[18].Fillings[21].Weight = 1;
			TetList[18].Fillings[22].Weight = 1;
			TetList[18].Fillings[23].Weight = 1;

		}

		class Tlist {
			public ExactTetris[] TetrisList;

		}

	}

	/**
	 * Shape types of the piece kinds; SetEasy, SetEasyO and SetEasyI branch on them.
	 */
	public enum Tetris {
		O, I, T, Z, L
	}

	public class DrumsArray {

		public DrumsItem[] Drums;
	}

	public class DrumsItem {

		public int B;
		public boolean Checked;
		public int G;

		public int Index;

		public String Name;
		public int R;

		public Tetris Tet;

		public int Tetris;
	}

	public class TetColorArray {
		public TetColorItem[] Colors;

	}

	public class TetColorItem {
		public int B;
		public int G;
		public int R;

		public Tetris Tet;

	}

	/**
	 * Serializable state of one game: the playing tree and the random tree, usage and mode flags,
	 * Score and two time values.
	 */
	public class GameData implements Serializable {

		private static final long serialVersionUID = 1L;

		public BlockTree GameTree;
		public BlockTree RandomTree;

		public boolean HintUsed;
		public boolean DemoUsed;

		public boolean Blitz;

		public boolean Canplay;

		public int Score = 0;

		public long StartTime;
		public long UsedTime;

		public boolean GameFinished;

	}

	/**
	 * Keeps the random tree, the game tree and the piece data together; the constructor only
	 * stores the references.
	 */
	public class GameMotor {

		BlockTree RandomTree;
		BlockTree GameTree;
		Data Data1;

		public GameMotor(BlockTree RandomTree, BlockTree GameTree, Data Data1) {

			this.RandomTree = RandomTree;
			this.GameTree = GameTree;
			this.Data1 = Data1;

		}

	}

	/**
	 * Snapshot of a block subtree's kinds and filling indices that FillRandom and FillRandomV5 can
	 * replay; the copy constructor mirrors ChildBlocks, null children included.
	 */
	public class FillingTree implements Serializable {

		private static final long serialVersionUID = 1L;

		public int Kind;
		public int FillingN;

		public FillingTree[] ChildFillings;

		public FillingTree(BlockT Block) {

			Kind = Block.Kind;
			FillingN = Block.FillingID;

			ChildFillings = new FillingTree[Block.ChildBlocks.length];

			for (int i = 0; i < Block.ChildBlocks.length; i++) {

				if (Block.ChildBlocks[i] != null)

					ChildFillings[i] = new FillingTree(Block.ChildBlocks[i]);

				else

					ChildFillings[i] = null;

			}

		}

		/**
		 * Empty snapshot with kind and filling -1 and four null children.
		 */
		public FillingTree() {

			Kind = -1;
			FillingN = -1;
			ChildFillings = new FillingTree[4];

		}

	}

	public class DataS implements Serializable {
		private static final long serialVersionUID = 1L;
		public ExactTetris[] TetrisList;

	}

}
