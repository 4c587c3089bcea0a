/*
 * Runs one puzzle round: the player rebuilds a randomly filled target tree, RandomTree1, by
 * tapping its leaf cells, and the result grows in GameTree. Map holds the placed leaves by grid
 * position. A tap on an empty cell creates a leaf and AddBlock pushes it into the current block of
 * the level above. Once that block has four children that FindBase matches to a base figure, it is
 * scored and pushed up in turn, and at level 0 the game ends. A tap on a filled cell runs
 * DelBlock, which undoes completions in a cascade. WriteGame and ReadGame store the state in a
 * fixed byte order, and listeners report top-level changes and unmatched blocks.
 */
package PririRen;

import QuabeRix.Block2D;
import QuabeRix.TreeMapping;

import GalvoRix.Score;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.util.Log;

import com.pelviren.biser_lib.GameTimer;
import com.pelviren.biser_lib.MainHolder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class Game {

//  данные по игровому дереву
	public Motor.BlockTree        RandomTree1, GameTree;
	/**
	 * Never assigned in this class, yet BlockTapped, SetBl2D and StartFly read their per-level
	 * cell sizes and screen positions, so they must be set before any tap.
	 */
	public TreeMapping            RandomTreeMapping, GameTreeMapping;

//  данные по решению
	public Solution               Solution1;

//  переменные, описывающие игровое состояние
	public boolean                DemoProcess ;             // идет демонстрация ?
	public boolean                DemoUsed;                 // использовалась ли демонстрация
	public boolean                PrizeProcess ;            // индикация идет ли подсказка
	public boolean                Prize ;                   // флаг подсказки
	public boolean                HintUsed;                 // использовалась ли подсказка
	public boolean                MouseProcess;             // идет ли перемещение игровых блоков
	public boolean                GameFinished ;
	public boolean                GameProcess ;

	/**
	 * Indexed [Xr][Yr] by last-level leaves; for Level 3 it is 8 by 16 cells.
	 */
	public Motor.BlockT[][]       Map;
		
	/**
	 * Can drop below zero, since SubScore subtracts and nothing clamps it; NeedSave checks it for
	 * that reason.
	 */
	public int                    Points = 0;
	public long                   UsedTime = 0, StartTime;
	public boolean                GameTime = false;  

	public GameTimer              GameTimer1;
	
	public HeightScore            HiScore;

	// нужно ли сохранять данные 
	public boolean NeedSave=true;

	// можно ли играть
	public boolean CanPlay = true;

	//технические переменные (if the Game data needs to be reloaded, then the scene must be updated)
	public boolean GameLayoutUpdated = false, Blitz=false;

	// лог ходов (для "Undo")
	private ArrayList<Motor.BlockT> ClickLog  = new ArrayList<Motor.BlockT>(1<<13);
	/**
	 * Index of the newest logged tap, -1 when the log is empty; BlockTapped inserts at
	 * CurrentClick+1 and UnDo walks it back.
	 */
	private int                     CurrentClick = -1;
	
	/**
	 * Lowest level index whose CurrentBlock is set, or -1; starts at 0 until the first
	 * SetTopLevel.
	 */
	private int TopLevel;
	private TopLevelChangedListener TopLevelChangedListener1;
	private InvalidBlockAddedListener invalidBlockAddedListener;

	// взаимодействие между игровыми классами
	public MainHolder MainHolder1;

	Motor.Data Data1;
	Motor Motor1; 

	// для диагностики
    String ErrMessage;

// новая игра
	public Game(MainHolder Holder,int Level, int FigureSet, Motor.Data Data1, int Kind, Motor.FillingTree FT) {
		// Each Game builds its own Motor, because BlockTree and BlockT are inner classes bound to
		// a Motor instance. The target tree is filled from Kind and FT, while the game tree starts
		// empty and shares the same figure list.
		Motor1 = new Motor();
		MainHolder1 = Holder;
		this.Data1 = Data1;
		RandomTree1 = Motor1.new BlockTree(Level, FigureSet);
		RandomTree1.TetList = Data1.TetList;
		RandomTree1.FreeStyle = MainHolder1.sharedPref.getBoolean("FreeStyleOn", false);
		RandomTree1.FillRandom(Kind,FT);
		
		GameTree = Motor1.new BlockTree(Level, FigureSet);
		GameTree.TetList = Data1.TetList;
		GameTree.FreeStyle = MainHolder1.sharedPref.getBoolean("FreeStyleOn", false);
		
		// Map size follows the tree depth; for example Level 3 gives 8 by 16 cells.
		Map = new Motor.BlockT[1<<Level][1<<(Level + 1)];

		Points = 0;
		UsedTime  = 0;
		StartTime =  SystemClock.uptimeMillis();
		DemoProcess = false;
		DemoUsed = false;
		PrizeProcess = false;
		Prize = false;
		HintUsed = false;
		Blitz = MainHolder1.sharedPref.getBoolean("BlitzOn", false);
		MouseProcess = false;
		GameFinished  = false;
		GameProcess = true;
		GameTimer1 = new GameTimer(this);
		HiScore = new HeightScore(this);
		// Must run last, once GameTree exists, so TopLevel matches the new tree.
		SetTopLevel();
	}
// продолжение игры	
	public Game(MainHolder Holder, Motor.GameData GameDataToLoad, Motor.Data Data1) { // continue game
		// The trees come already built from the saved data, so Map is rebuilt from GameTree
		// instead of being left empty.
		Motor1 = new Motor(); 
		MainHolder1 = Holder;
		this.Data1 = Data1;
		RandomTree1 = GameDataToLoad.RandomTree;
		RandomTree1.TetList = Data1.TetList;

		GameTree = GameDataToLoad.GameTree;
		GameTree.TetList = Data1.TetList;
		Map = new Motor.BlockT[1<<GameTree.Depth][1<<(GameTree.Depth + 1)];
		SetMap();

		UsedTime = GameDataToLoad.UsedTime;
		Points = GameDataToLoad.Score;
		StartTime = GameDataToLoad.StartTime;
		Prize = false;
		Blitz = GameDataToLoad.Blitz;
		HintUsed = GameDataToLoad.HintUsed;
		CanPlay = false;
		GameFinished  = GameDataToLoad.GameFinished;
		DemoUsed = GameDataToLoad.DemoUsed;
		DemoProcess = false;
		PrizeProcess = false;
		Prize = false;
		MouseProcess = false;
		GameProcess = true;
		// A finished game gets no timer, so GameTimer1 stays null; AddBlock tests for that before
		// cancelling.
		if (!GameFinished) GameTimer1 = new GameTimer(this);
		// Just-loaded state needs no save until the next change sets NeedSave again.
		NeedSave = false;
		HiScore = new HeightScore(this);
		SetTopLevel();
	}
// игра, прочитанная из потока
    public Game(MainHolder Holder, InputStream in, Motor.Data Data1, int FigureSet) throws IOException {
        long t1 = SystemClock.uptimeMillis();
        MainHolder1 = Holder;
        // Uses the holder's Motor, so the trees built here belong to that shared instance.
        Motor1 = MainHolder1.Motor1;
        this.Data1 = Data1;
        // глубина дерева
        byte[] I1 = new byte[4];
        //noinspection ResultOfMethodCallIgnored
        in.read(I1);
        // The first four bytes give the depth as a big-endian int, the same value WriteGame writes
        // first; ReadGame then expects the stream to be positioned right after it.
        int Level = ByteBuffer.wrap(I1).getInt();

        RandomTree1 = Motor1.new BlockTree(Level, FigureSet);
        RandomTree1.TetList = Data1.TetList;
        GameTree = Motor1.new BlockTree(Level, FigureSet);
        GameTree.TetList = Data1.TetList;

		long t2 = SystemClock.uptimeMillis();

        ReadGame(in);
		long t3 = SystemClock.uptimeMillis();
        // Built after ReadGame because its size and contents come from the loaded GameTree.
        Map = new Motor.BlockT[1<<GameTree.Depth][1<<(GameTree.Depth + 1)];
        SetMap();
		long t4 = SystemClock.uptimeMillis();
        // Stores the loaded Blitz flag in preferences, so later new games start in the same mode.
        MainHolder1.sharedPref.edit().putBoolean("BlitzOn", Blitz).commit();

        Prize = false;
        CanPlay = false;
        DemoProcess = false;
        PrizeProcess = false;
        Prize = false;
        MouseProcess = false;
        GameProcess = true;
        if (!GameFinished) GameTimer1 = new GameTimer(this);
        NeedSave = false;
        HiScore = new HeightScore(this);
		SetTopLevel();	
        long t5 = SystemClock.uptimeMillis();
        Log.d("SetLevel", "new Game Tree = "+(t2-t1));
        Log.d("SetLevel", "new Game Read = "+(t3-t2));
        Log.d("SetLevel", "new Game Map  = "+(t4-t3));
        Log.d("SetLevel", "new Game Solu = "+(t5-t4));
    }

    private void SetMap () {

		// Leaves are collected through the root and through each level's pending current block,
		// since completed blocks always hang under one of these.
		if (GameTree.RootBlock != null) SetMap(GameTree.RootBlock);
		for (int i = 0; i < GameTree.Depth; i++) {
			if (GameTree.Levels[i].CurrentBlock != null) SetMap(GameTree.Levels[i].CurrentBlock);
		}
	}

	private void SetMap (Motor.BlockT Node){
		// Only level Depth-1 leaves go into Map, at their own coordinates; higher blocks just
		// recurse into their non-null children.
		if (Node.Level.LevelNumber == GameTree.Depth - 1) Map[(int) Node.Xr][(int) Node.Yr] = Node;
		else {
			for (int i = 0; i < 4; i++) {
				if (Node.ChildBlocks[i] != null) SetMap(Node.ChildBlocks[i]);
			}
		}
	}

	public void DelOneBlock(){
		// Passes the first entry of the deepest level's Blocks to DelBlock; Map is not touched
		// here.
		int Last = GameTree.Levels.length-1;
		Motor.BlockT bl = GameTree.Levels[Last].Blocks[0];
		DelBlock(bl);

	}
	
	public boolean BlockTapped(Motor.BlockT RandomBlock) {

		// Each tap is logged before it is handled, so UnDo can replay it.
		CurrentClick++;
	  	ClickLog.add(CurrentClick,RandomBlock);

	  	boolean ret = false;
		// FindBase reads TappedBlock in demo mode to copy shape data from the target tree.
		TappedBlock = RandomBlock;
		ChangedBlock = null;

		if (Map[(int)RandomBlock.Xr][(int)RandomBlock.Yr] == null) {

			Motor.Level LastLevel = GameTree.Levels[GameTree.Depth-1];
			// The new leaf copies the tapped cell's Kind and coordinates, so the same cell toggles
			// it on and off.
			Motor.BlockT NewBlock = Motor1. new BlockT(null, 0, LastLevel, GameTree.FigureSet, RandomBlock.Kind);
			NewBlock.Xr = RandomBlock.Xr;
			NewBlock.Yr = RandomBlock.Yr;
			Map[(int)NewBlock.Xr][(int)NewBlock.Yr] = NewBlock;

			TreeMapping.MappingLevel Level = RandomTreeMapping.Levels[LastLevel.LevelNumber];
			// Screen position is the grid cell times the last level's cell size plus the mapping
			// offset; for example Xr 3, CellSize 20 and x 10 give 70.
			float X = RandomBlock.Xr * Level.CellSize + RandomTreeMapping.Position.x;
			float Y = RandomBlock.Yr * Level.CellSize + RandomTreeMapping.Position.y;
			Block2D Bl2D = new Block2D(Level.CellSize, new PointF(X, Y), MainHolder1.Data1.TetList[RandomBlock.Kind], false);
			NewBlock.Block2Draw = Bl2D;
			ChangedBlock = NewBlock;
			ret = AddBlock(GameTree.Depth-1, NewBlock);
			if (ret) { 
				MainHolder1.PlayTap(ChangedBlock);
				// Uses non-short-circuit & on booleans; `|=` only ever sets NeedSave, so a demo
				// tap never clears a pending save.
				NeedSave |= ((!DemoProcess) & (Points >= 0));      // при игре в demo данные не сохраняем
			}

		} else {
			// The delete branch leaves ret false even when the leaf is removed.
			ChangedBlock = Map[(int)RandomBlock.Xr][(int)RandomBlock.Yr];

			if (DelBlock(ChangedBlock)) {
				Map[(int)RandomBlock.Xr][(int)RandomBlock.Yr] = null;
				MainHolder1.PlayTap(ChangedBlock);
				if (Prize) Prize = false;
				NeedSave |= ((!DemoProcess) & (Points >= 0));    // при игре в demo данные не сохраняем
			}
		}

		// After any tap, a level whose current block has four children but no matching figure
		// makes the hint dialog show that block.
		int Invalid = InvalidCurrentBlock();
		if (Invalid > -1){

			MainHolder1.ShowHintDialog(Invalid,GameTree.Levels[Invalid].CurrentBlock);

		}
		CanPlay = false;
		SetTopLevel();			 			 		
		return ret;
	}
	
	
//****************  Processing game  ********************************	
	private Motor.BlockT TappedBlock;

	// ключевая подпрограмма - добавление блока в текущий блок уровня выше
	// параметры: номер уровня блока и блок для добавления
	// когда собраны все четыре дочерних блока - ищем базовую фигуру;
	// если она найдена, собранный блок рекурсивно добавляется на уровень выше

	boolean AddBlock(int Level, Motor.BlockT BlockToAdd) {
		// Level 0 has no parent level to fill. While any level holds a full unmatched block,
		// nothing more can be added until the player removes a piece.
		boolean ret = false;
		if ((Level == 0)   |   (InvalidCurrentBlock() > -1)) return ret; 
		Motor.Level PrevLevel = GameTree.Levels[Level - 1];

		// The parent block is created lazily as Partly when its level has no pending block.
		if (PrevLevel.CurrentBlock == null) {
			PrevLevel.CurrentBlock = Motor1.new BlockT(null, 0, PrevLevel, GameTree.FigureSet, 0);
			PrevLevel.CurrentBlock.State = Motor.BlockState.Partly;
		}
		Motor.BlockT CurrentBlock  = PrevLevel.CurrentBlock;
		// A block that already has four children rejects the new one, and false is returned.
		if (CurrentBlock.ChildBlocksNumber <= 3) {
			BlockToAdd.Parent = CurrentBlock;
			NeedSave |= ((!DemoProcess) & (Points > 0));     // при игре в demo данные не сохраняем

			for (int i = 0; i < 4; i++){
				if (CurrentBlock.ChildBlocks[i] == null) {
					CurrentBlock.ChildBlocks[i] = BlockToAdd;
					// N records the slot, which DelBlock uses to clear it later.
					BlockToAdd.N = i;	

					break;
				}
			}
			CurrentBlock.ChildBlocksNumber += 1;
			// The fourth child triggers matching. On success the block is finished, its level is
			// freed, it is drawn and scored, and it climbs one level. For example, at Depth 3 a
			// leaf fills level 1, and the level-1 block then fills level 0.
			if (CurrentBlock.ChildBlocksNumber == 4) {

				ret = FindBase(CurrentBlock);
				if (ret) {
					CurrentBlock.State = Motor.BlockState.Complete;
					PrevLevel.CurrentBlock = null;
                    SetBl2D(CurrentBlock);

					AddScore(CurrentBlock);
					ChangedBlock = CurrentBlock;

					// The recursive result is ignored; any failure higher up is handled when that
					// level itself becomes full.
					AddBlock(Level - 1, CurrentBlock); 

					// Level 1 means the just-completed block sits on level 0, so it is the root
					// and the game is over.
					if (Level == 1) {
						GameTree.RootBlock = CurrentBlock;
						GameFinished = true;
						if (!DemoUsed) {
							HiScore.SetGameHiScore();
							MainHolder1.pushBox.IncrementAchievement(GameTree.Depth);
							if (!HintUsed) MainHolder1.pushBox.UnlockHintless(GameTree.Depth);
						}
				// сбросить все флаги, разрушить таймер
						GameProcess = false;
						CanPlay = false;
						if (GameTimer1 != null) {
							GameTimer1.cancel();
							GameTimer1 = null;
						}
						DemoProcess = false;
						// The prize hint is given only for trees shallower than 4.
						if ((GameTree.Depth<4)) Prize = true; //подсказку даем при глубине меньше 4
					} 

				} else {
					if (invalidBlockAddedListener != null) {
						invalidBlockAddedListener.onInvalidBlockAdded(BlockToAdd);
					}
				}
			}
			// Returns true whenever the block was slotted, whether or not the four children
			// matched a figure.
			ret = true; 

		} 
		return ret;	
	}

	public void SetBl2D(Motor.BlockT NewBlock) {

        TreeMapping.MappingLevel Level = GameTreeMapping.Levels[NewBlock.Level.LevelNumber];

		// Start values that any child position below them replaces; the merged block is drawn from
		// its children's top-left corner.
		float X = 1000000f, Y = 1000000f;

		for (int j=0;j<4;j++){
			float x = NewBlock.ChildBlocks[j].Block2Draw.Pos.x;
			if (x < X) {
				X = x;
			}
			float y = NewBlock.ChildBlocks[j].Block2Draw.Pos.y;
			if (y < Y) {
				Y = y;
			}
		}

		NewBlock.Block2Draw = new Block2D(Level.CellSize,  new PointF(X,Y), MainHolder1.Data1.TetList[NewBlock.Kind], false);
		NewBlock.Block2Draw.SetWidth(Level.BorderWidth);
	}

	// поиск базовой фигуры для собранного блока
	// NewBlock.Xr & NewBlock.Yr - удвоенные координаты
	
	boolean FindBase(Motor.BlockT TestBlock){ 
		// In demo mode no matching is done. Instead the target-tree ancestor of the tapped block
		// on TestBlock's level supplies kind, filling and coordinates.
		if (DemoProcess) { 
			Motor.BlockT ParallelBlock = TappedBlock; // ищем блок на своем уровне, тот к которому применили Tapped
			while (ParallelBlock.Level.LevelNumber > TestBlock.Level.LevelNumber) {
				ParallelBlock = ParallelBlock.Parent;
			}
			TestBlock.Kind = ParallelBlock.Kind;
			TestBlock.FillingID = ParallelBlock.FillingID;
			TestBlock.Xr = ParallelBlock.Xr;
			TestBlock.Yr = ParallelBlock.Yr;

			return true;
		}
		float MinX, MinY;
		MinX = 100000;
		MinY = 100000;
		// ищем минимальные координаты четырех дочерних блоков
		for (int i = 0; i < 4; i++){
			Motor.BlockT B = TestBlock.ChildBlocks[i];
			if (B.Xr < MinX) MinX = B.Xr;
			if (B.Yr < MinY) MinY = B.Yr;
		}
		// Parent coordinates are half the children's minimum; for children with minimum (4,6) the
		// parent gets (2,3), and a child at (5,7) gets relative (1,1).
		TestBlock.Xr = (MinX)/2f;
		TestBlock.Yr = (MinY)/2f;
		// приводим дочерние блоки к относительным координатам для сравнения с базовыми фигурами
		for (int i = 0; i < 4; i++){
			Motor.BlockT  B = TestBlock.ChildBlocks[i];
			B.X = Math.round(B.Xr - MinX);
			B.Y = Math.round(B.Yr - MinY);
		}

		// The first filling that matches, in TetList order, wins; FillingID is its index inside
		// that figure's Fillings.
		for (int i = 0; i < Data1.TetList.length; i++){
			Motor.ExactTetris e = Data1.TetList[i];

			for (int j = 0; j < e.Fillings.length; j++) {
				Motor.BaseBlock bb = e.Fillings[j];

				if (CmpBlockWithBase(TestBlock, bb)) {
					// получаем имя и направление
					TestBlock.Kind = bb.Kind;
					TestBlock.FillingID = j;
					return true;
				}
			}
		}
		return false;
	}

	boolean CmpBlockWithBase(Motor.BlockT BlockToCmp, Motor.BaseBlock bb) {

		// tr[j] is the base cell matched by child j, or -1 when none matched.
		int [] tr = {-1,-1,-1,-1};

		for (int i = 0; i < 4; i++){

			Motor.BaseBlock cb = bb.CBs[i];

			for (int j = 0; j < 4; j++){
				Motor.BlockT bl = BlockToCmp.ChildBlocks[j];
				// If several base cells match one child, the last one found is kept.
				if ((bl.Kind == cb.Kind)&
					(bl.X == cb.X)&
					(bl.Y == cb.Y))   tr[j] = i;
			}
		}
		for (int i = 0; i < 4; i++){
			if (tr[i] == (-1))   return false;
		}
		Motor.BlockT [] tmp = new Motor.BlockT [4];
		
		for(int i = 0; i < 4; i++)  tmp[i] = BlockToCmp.ChildBlocks[i];
		// Moves each child to the slot of its base cell, so the order of ChildBlocks follows the
		// figure.
		for(int i = 0; i < 4; i++)  {
			tmp[i].N = tr[i];
			BlockToCmp.ChildBlocks[tr[i]] = tmp[i];
		}
//	теперь дочерние блоки BlockToCmp упорядочены по базовой фигуре
		
		return true;
	}

	// удаление блока; при удалении из собранного блока он снова становится текущим и удаляется каскадно

	boolean DelBlock(Motor.BlockT BlockToDel) {


		// Outside demo any delete attempt clears CanPlay.
		if (!DemoProcess) CanPlay = false;
		// A block with no parent is reported as removed without changing the tree.
		if (BlockToDel.Parent == null) { 

			ChangedBlock = BlockToDel;
			return true;
		}
		// нельзя удалять, если выше уже есть собранный блок при наличии текущего блока на его уровне
        Motor.BlockT TestBlock = BlockToDel;
		// Refuses when an ancestor is complete but its level already has another pending block.
		// Reopening it would overwrite that level's CurrentBlock further down.
		for (int i = 0; i < GameTree.Depth - 1 ; i++){
			Motor.BlockT ParentBlock = TestBlock.Parent;

			if (ParentBlock == null) break;
			if (  (ParentBlock.State == Motor.BlockState.Complete) & 
					(ParentBlock.Level.CurrentBlock != null)) return false;
			TestBlock = ParentBlock;
		}

		Motor.BlockT ParentBlock = BlockToDel.Parent;

		ParentBlock.ChildBlocks[BlockToDel.N] = null; 
		ParentBlock.ChildBlocksNumber -= 1;
		BlockToDel.Parent = null;
		// A parent left empty stops being its level's pending block.
		if (ParentBlock.ChildBlocksNumber == 0) ParentBlock.Level.CurrentBlock = null;
		// A parent dropping from four children to three is reopened: its points are taken back, it
		// becomes its level's pending block, and it is detached in turn. So pulling a leaf from a
		// finished tree un-scores every completed ancestor up to the root.
		if ( ParentBlock.ChildBlocksNumber == 3) {
			if (ParentBlock.State == Motor.BlockState.Complete) SubScore(ParentBlock);
			ParentBlock.State = Motor.BlockState.Partly;	
			ParentBlock.Level.CurrentBlock = ParentBlock;
			if (ParentBlock.Level.LevelNumber == 0) GameTree.RootBlock = null;
			DelBlock(ParentBlock);						
		}
		ChangedBlock = BlockToDel;

		return true;
	}


	// проверяем, что среди родителей нет блока, отличного от текущего блока своего уровня

	boolean FindCurrentBlock(Motor.BlockT BlockToDel) {
		// Yields false as soon as an ancestor's level has a pending block that is not that
		// ancestor.
		boolean Found = true;
        Motor.BlockT bl = BlockToDel;
		while (bl.Parent != null) {
			bl = bl.Parent;
			if ((bl.Level.CurrentBlock != null) && (bl != bl.Level.CurrentBlock)) {
				Found = false;
				break;
			}
		}
	    return Found;	
	}

	// начисление очков за собранный блок
	void AddScore(Motor.BlockT CompleteBlock) {
        // No points during the tutorial. A block at level Depth-n earns Weight times 4^(n-2); for
        // Depth 4 the root earns Weight times 16.
        if (!MainHolder1.GameLayout1.TutorialOn) {
            int Weight = Data1.TetList[CompleteBlock.Kind].Fillings[CompleteBlock.FillingID].Weight;
            int Level = GameTree.Depth - CompleteBlock.Level.LevelNumber;
            if (Level > 1) Points += Weight * (int) Math.pow(4, Level - 2);

            // Posted as a Runnable so the score text is updated on the layout's thread.
            MainHolder1.GameLayout1.post(new SetScore());
        }
	}
	  
	void SubScore(Motor.BlockT LostBlock) {
        // Mirrors AddScore exactly, so completing a block and then breaking it leaves Points
        // unchanged.
        if (!MainHolder1.GameLayout1.TutorialOn) {
            int Weight = Data1.TetList[LostBlock.Kind].Fillings[LostBlock.FillingID].Weight;
            int Level = GameTree.Depth - LostBlock.Level.LevelNumber;
            if (Level > 1) Points -= Weight * (int) Math.pow(4, Level - 2);
            MainHolder1.GameLayout1.post(new SetScore());
        }
    }

// уровень, текущий блок которого заполнен, но не собран (или -1)
	private int InvalidCurrentBlock()	{  
		// Returns the first full but unmatched current block from level 0 down.
		for (int i = 0; i < GameTree.Levels.length; i++){
			Motor.BlockT CB = GameTree.Levels[i].CurrentBlock;
			if ((CB != null) && (CB.ChildBlocksNumber == 4)) return i;
		}
		return -1;		
	}
//*****************************************************************************************		

	public Motor.BlockT ChangedBlock;

//************************** сохранение и загрузка игры **************************
	
    public void WriteGame(OutputStream out) throws IOException {
        // Layout, all big-endian: int depth, long StartTime, long UsedTime, int Points, five flag
        // bytes, then the target tree and the game tree. ReadGame must read in this order.
        out.write(ByteBuffer.allocate(4).putInt(GameTree.Depth).array());
    	out.write(ByteBuffer.allocate(8).putLong(StartTime).array());
		out.write(ByteBuffer.allocate(8).putLong(UsedTime).array());
		out.write(ByteBuffer.allocate(4).putInt(Points).array());			

		if (Blitz)  out.write(1);  else out.write(0);
		if (CanPlay) out.write(1);  else out.write(0);
		if (GameFinished)  out.write(1); else out.write(0);
		if (DemoUsed)    out.write(1);	 else out.write(0);
		if (HintUsed)  out.write(1);	else out.write(0);

    	RandomTree1.WriteTree(out);
    	GameTree.WriteTree(out);
    }
    
    public void ReadGame(InputStream in) throws IOException {
    	
    	// Reads everything after the leading depth, which the stream constructor has already
    	// consumed.
    	byte [] L = new byte[8];
        byte [] I = new byte[4];

        //noinspection ResultOfMethodCallIgnored
    	in.read(L);
    	StartTime = ByteBuffer.wrap(L).getLong();  
    	//noinspection ResultOfMethodCallIgnored
    	in.read(L); 
    	UsedTime =  ByteBuffer.wrap(L).getLong();
    	//noinspection ResultOfMethodCallIgnored
		in.read(I); 
    	Points =  ByteBuffer.wrap(I).getInt();

    	Blitz = in.read() == 1;
    	CanPlay = in.read() == 1;
    	GameFinished = in.read() == 1;
		DemoUsed = in.read() == 1;
		HintUsed = in.read() == 1;

        RandomTree1.ReadTree(in);
        GameTree.ReadTree(in);
    }


	public class StartFly implements Runnable{
		@Override
		public void run(){
			// Starts the holder's fly animation with the game tree's drawing geometry.
			MainHolder1.StartFly(GameTree, GameTreeMapping.CellSize, GameTreeMapping.Position);
		}
	}

	public class SetScore implements Runnable{
		@Override
		public void run(){
            // In Blitz mode the shown score is the time-adjusted one, not raw Points.
            if (Blitz)  MainHolder1.GameLayout1.SetScore(Score.GetInTimeScore((int) UsedTime, Points, GameTree.Depth), HiScore.GetColor());
            else  MainHolder1.GameLayout1.SetScore(Points, HiScore.GetColor());
		}
	}

	public void Clear() {

	    //зачистка деревьев от всех сохраненных позиций

		GameTree = Motor1.new BlockTree(RandomTree1.Depth, RandomTree1.FigureSet);
		GameTree.TetList = Data1.TetList;
		GameTree.FreeStyle = MainHolder1.sharedPref.getBoolean("FreeStyleOn", false);
		RandomTree1.ClearParallelBlock();

		Points = 0;
		GameFinished = false;
		GameProcess = true;
		CanPlay = true;
		GameLayoutUpdated = false;
		ChangedBlock = null;		

		for (int i = 0; i < Map.length; i++ )
			for (int j = 0; j < Map[i].length ; j++ ) Map[i][j] = null;
	}


	public static int GetRelativeColor(int CurrentScore, int RelativeTo){
		// Hue goes from red at score 0 to green at the hi score (120) and is capped at 300. A hi
		// score of zero makes the ratio infinite, or undefined for a score of zero too, which hits
		// the cap.
		float k = ((float) CurrentScore / RelativeTo) * 120f;
		if (!(k <= 300f)) k = 300f;
		return Color.HSVToColor(new float[] {k, 1f, 1f});
    }

    private void SetTopLevel(){
		int NewLevel = -1;
		for (int i = 0; i < GameTree.Depth ; i++){
			if (GameTree.Levels[i].CurrentBlock != null) {

				NewLevel = i;
				break;
			}
		}
		// The listener gets the old and new levels and the last changed block, before TopLevel is
		// updated.
		if (TopLevel != NewLevel) {
			if (TopLevelChangedListener1 != null) TopLevelChangedListener1.onTopLevelChanged(TopLevel, NewLevel, ChangedBlock);
			TopLevel = NewLevel;
		}
	}
	public void SetOnTopLevelChangedListener(TopLevelChangedListener Listener) {

		TopLevelChangedListener1 = Listener;
	}

	public interface TopLevelChangedListener {
		void onTopLevelChanged(int OldLevel, int NewLevel, Motor.BlockT ChangedBlock);
	}

	public void SetonInvalidBlockAddedListener(InvalidBlockAddedListener Listener) {

		invalidBlockAddedListener = Listener;
	}

	public interface InvalidBlockAddedListener {
		void onInvalidBlockAdded(Motor.BlockT BlockToAdd);
	}

	public class HeightScore {
         /**
          * Holds the best score stored for this depth and Blitz mode.
          */
         final Game Game1;
		 int HeightScore;

		public HeightScore(Game Game1) {
			this.Game1 = Game1;
            // Reads the outer GameTree and Blitz, so the constructors create it only after both
            // are set.
            HeightScore = Game1.MainHolder1.pushBox.GetHiScore(GameTree.Depth, Blitz);
		}

		public void SetGameHiScore() {
			// Only a finished game played without demo is recorded; the cache is then refreshed
			// from storage.
			if (GameFinished  & !DemoUsed) {
                int Score1 = Points;
				if (Game1.Blitz)  Score1 = Score.GetInTimeScore((int) UsedTime, Points,GameTree.Depth); 
				Game1.MainHolder1.pushBox.SetHiScore(Score1, GameTree.Depth, Blitz);
                HeightScore = Game1.MainHolder1.pushBox.GetHiScore(GameTree.Depth, Blitz);
			}
		}
		public int GetValue() {

			return HeightScore;
		}
		public int GetColor(){
		    int Score1 = Points;
			// The colour compares the current score, time-adjusted in Blitz mode, with the cached
			// best.
			if (Game1.Blitz) Score1 = Score.GetInTimeScore((int) UsedTime, Points,GameTree.Depth);
            return GetRelativeColor(Score1, HeightScore);
        }
	}

	public void UnDo(){
		if(CurrentClick >= 0) {
		// Tapping the same target cell again toggles it back: a placed leaf is removed, a removed
		// one comes back.
		Motor.BlockT Bl = ClickLog.get(CurrentClick);
		ClickLog.remove(CurrentClick);
		CurrentClick -= 1;
		BlockTapped(Bl);
		// At this point BlockTapped has put CurrentClick back on the replayed entry, so this
		// removes that entry. For example, starting from 2: 2 is removed, the replay is inserted
		// at 2, 2 is removed again, and CurrentClick ends at 1.
		ClickLog.remove(CurrentClick);
		CurrentClick -= 1;
		}
	}
}
