/*
 * Keeps a per-level high-score table as files in a "Score" folder under the holder's path; each
 * file's name encodes level, time and points. GetScoreList parses those names and rates each
 * entry, then sorts by level (highest first) and by rate (highest first) and numbers places from 1
 * within each level. The constructor loads the list, deletes files placed below fifth and reloads
 * if any went. GetPlace and AddItem rank a new result against the loaded ScoreList.
 */
package GalvoRix;

import com.pelviren.biser_lib.MainHolder;

import java.io.File;
import java.util.Date;

public class Score 
	{
	public class ScoreItem
		{
		public int Level;
		public int Time;
		public int Points;
		/**
		 * 1-based rank within its level, set by SetPlace after sorting or by AddItem.
		 */
		public int Place;
		/**
		 * Value that Cmp sorts by and GetPlace ranks by.
		 */
		public int Rate;
		public Date FileDate;
		
		public String FileName;
		public ScoreItem(int Level,int Time,int Points) 
			{
			this.Level = Level;
			this.Time = Time;
			this.Points = Points;
			// A level outside the time norms, as read from a malformed file name, is rated by its
			// points.
			this.Rate = (Level >= 0) && (Level < TimeNorm.length) ? GetInTimeScore(Time,Points,Level) : Points;
			}
		
		}
	
	/**
	 * Indexed by level. The ScoreItem constructor checks the level against this length before
	 * GetInTimeScore reads a norm.
	 */
	public static final long[] TimeNorm = new long[] {3000,3000,3000,10*1000,60*1000,10*60*1000,120*60*1000};
	public static final int[] MaxScore = new int[] {3,3,3,24,12*12,768,3840};
	
	private MainHolder Holder;
	public ScoreItem[] ScoreList;
	
	public Score(MainHolder Main)
		{
		Holder = Main;
		ScoreList = GetScoreList();
		// Places come from the GetScoreList call just before, so for each level only the top five
		// files survive.
		int Deleted = DelLastPlace(5);
		if (Deleted > 0)
			ScoreList = GetScoreList();
		}
	
	private void SetPlace()
		{
		if (ScoreList.length == 0)
			return;
		
		int Level = ScoreList[0].Level;
		int Place = 1;
		for (int i=0;i<ScoreList.length;i++)
			{
			// The list is sorted by level, so each new level starts a fresh count at 1.
			if (ScoreList[i].Level != Level)
				{
				Level = ScoreList[i].Level;
				Place = 1;
				}
			ScoreList[i].Place = Place;
			Place ++;
			}
		}
	
	private int DelLastPlace(int MaxPlace)
		{
		String Root = Holder.GetPath();
		if (Root == null)
			return 0;
		int Deleted = 0;
		for (int i=0;i<ScoreList.length;i++)
			{
			if (ScoreList[i].Place > MaxPlace)
				{
				String ExcessName = Root + "/Score"+"/"+ScoreList[i].FileName;
				File ExcessFile = new File(ExcessName);
				// The count grows whether or not the delete succeeds.
				ExcessFile.delete();
				Deleted ++;
				}
			}
		return Deleted;
		}
	
	public ScoreItem[] GetScoreList()
		{
		String Root = Holder.GetPath();
		if (Root == null)
			return new ScoreItem[0];
		File Dir = new File(Root+"/Score");
		// Creates the folder on first use; listFiles returns null on failure, which becomes an
		// empty list.
		Dir.mkdir();
        ExtFilter Filter = new ExtFilter("beads");
        File[] Files = Dir.listFiles(Filter);
        if (Files == null)
        	Files = new File[]{};
        ScoreList = null;
        ScoreItem[] ScoreList = new ScoreItem[Files.length];
        for (int i=0;i<Files.length;i++)
        	{
        	// File name layout: "Hi" + level(1) + "_" + time(6) + "_" + points(4)
        	String FileName = Files[i].getName();
        	int Level = -1;
        	int Time  = -1;
        	int Points = -1;
        	try 
        		{
				// Fields are read by fixed offsets matching GetItemName, so level must be one
				// digit, time six and points four. A non-numeric or missing field leaves its value at
				// -1.
				Level  = Integer.parseInt(FileName.substring(2,3));
				Time   = Integer.parseInt(FileName.substring(4,10));
				Points = Integer.parseInt(FileName.substring(11,15));
        		}
        	catch (NumberFormatException | IndexOutOfBoundsException e){}
        	ScoreList[i] = new ScoreItem(Level, Time, Points);
        	ScoreList[i].FileName = FileName;
        	ScoreList[i].FileDate = new Date(Files[i].lastModified());
        	}
        // Sort, Step and SetPlace work on the field, not on this local array, so it must be stored
        // first.
        this.ScoreList = ScoreList;
        Sort();
        SetPlace();
        return ScoreList;
		}

	
	public String GetItemName(int Level, int Time, int Points)
		{
		String ItemName = "Hi";
		// Example: level 3, time 1234, points 56 gives "Hi3_001234_0056", matching the offsets
		// GetScoreList reads.
		ItemName += String.format("%01d", Level);
		ItemName += "_" + String.format("%06d", Time);
		ItemName += "_" + String.format("%04d", Points);
		return  ItemName;
		}
	
	public int GetPlace(int Level, int Time, int Points)
		{
		ScoreItem NewItem = new ScoreItem(Level, Time, Points);
		int Place = 1;
		for (int i=0;i<ScoreList.length;i++)
			{
			ScoreItem S = ScoreList[i];
			// The new item has no FileDate, so t2 stays 0 and any equal-level entry whose rate is
			// at least as high and whose timestamp is nonzero pushes the place down.
			if (((S.Level == NewItem.Level))&
			    ((S.Rate >= NewItem.Rate))	)
				{
				long t1 = 0;
				long t2 = 0;
				if (S.FileDate != null)
					t1 = S.FileDate.getTime();
				if (NewItem.FileDate != null)
					t2 = NewItem.FileDate.getTime();
				if (t1 != t2)
					Place ++;
				}
			}
		return Place;
		}
	
	public static int GetInTimeScore(int Time,int Points, int Level)
		{
		long norm = TimeNorm[Level];
		int result;
		// Times under 100 keep the raw points. Otherwise, for example, level 3 (norm 10000), 20
		// points in time 5000 gives 20*10000/5000 = 40.
		if (Time < 100)
			result = Points;
		else
			result = (int) ((Points * norm)/Time);
		return result;
		}
	
	public int AddItem(int Level, int Time, int Points)
		{
		ScoreItem NewItem = new ScoreItem(Level, Time, Points);
		for (int i=0;i<ScoreList.length;i++)
			{
			ScoreItem S = ScoreList[i];
			if (((S.Level == NewItem.Level))&
					((S.Time == NewItem.Time))&
					((S.Points == NewItem.Points)))
				return S.Place;
			}
		//  Для нового - получить место
		int Place = GetPlace(Level,Time,Points);
		ScoreItem[] NewList = new ScoreItem[ScoreList.length + 1];
		for (int i=0;i<ScoreList.length;i++)
			NewList[i] = ScoreList[i];
		NewItem.Place = Place;
		NewItem.FileDate = new Date();
		NewItem.FileName = GetItemName(Level, Time, Points);
		// The new item goes at the end unsorted, and other entries' places are left unchanged.
		NewList[ScoreList.length] = NewItem;
		ScoreList = NewList;
		return Place;
		}
	
	private void Sort()
		{
		// Bubble sort: passes repeat until one makes no swap.
		while (Step()>0)
			{
			;
			}
		}
	
	private int Step()
		{
		int ret = 0;
		for (int i=0;i<ScoreList.length-1;i++)
			{
			ScoreItem Item1 = ScoreList[i];
			ScoreItem Item2 = ScoreList[i + 1];
			if (Cmp(Item1,Item2))
				{
				ScoreList[i]     = Item2;
				ScoreList[i + 1] = Item1;
				ret ++;
				}
			}
		return ret;
		}
	
	private boolean Cmp(ScoreItem Item1,ScoreItem Item2)
		{
		// True means swap, which puts higher levels and, within a level, higher rates first.
		if (Item1.Level < Item2.Level)
			return true;
		if (Item1.Level > Item2.Level)
			return false;
		if (Item1.Rate < Item2.Rate)
			return true;
		return false;
		}
	
	}
