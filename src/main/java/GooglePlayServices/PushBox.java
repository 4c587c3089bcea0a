package GooglePlayServices;

import android.content.SharedPreferences;

import com.pelviren.biser_lib.HiScoreDialog;
import com.pelviren.biser_lib.MainHolder;

/** Хранилище неопубликованных достижений и рекордов */

public class PushBox
{
    MainHolder MainHolder1;
	
    public PushBox(MainHolder MainHolder)
    {
    	this.MainHolder1 = MainHolder;
    }
    
	/** Увеличивает цифру (и сохр. в префсах) достижений на 1. */
	public void IncrementAchievement(int Level)
	{
		String PrefName = GetPrefNameAch(Level);
		// The stored count is the number of steps waiting to be sent; each call adds 1 and then
		// tries to send that 1 step.
		int Ach = MainHolder1.Params.getInt(PrefName, 0); 
		Ach++;
		MainHolder1.Params.edit().putInt(PrefName, Ach).commit();
		
		// 	завдание на пересылку на GamePlayService
		if (MainHolder1.biserClient!=null)                    			
            MainHolder1.biserClient.IncrementAchievement(Level,1);
	}
	
	/** Уменьшает счётчик достижений на 'Value' (и сохр. в префсах) */
	public void DecrementAchievement(int Level,int Value)
	{
    	String PrefName = GetPrefNameAch(Level);
    	int Ach = MainHolder1.Params.getInt(PrefName, 0); 
    	Ach-=Value;
    	MainHolder1.Params.edit().putInt(PrefName, Ach).commit();
	}
	
	/** Устанавливает новый рекорд */
	public void SetHiScore(int Score,int Level,boolean IsBlitz)
	{
		String PrefName = GetPrefNameHi(Level, IsBlitz);
		String PrefNameFl = GetPrefNameHiFl(Level, IsBlitz);
		int HeightScore = MainHolder1.Params.getInt(PrefName, 0);
		// Only a higher score replaces the record, so an equal score changes nothing and is not
		// published again.
		if (HeightScore < Score)
		{
				HeightScore = Score;
				SharedPreferences.Editor E = MainHolder1.Params.edit();
				E.putInt(PrefName, HeightScore);
				// A false flag marks the new record as unpublished until the server confirms it.
				E.putBoolean(PrefNameFl, false);
				E.commit();      				   
    	      		  	
				// 	завдание на пересылку на GamePlayService
				if (MainHolder1.biserClient!=null)
     			MainHolder1.biserClient.UpdateLeaderboard(Score, Level, IsBlitz);      				
      			// The record dialog is shown only for levels above 2.
      			if (Level>2)
      			{
                	HiScoreDialog D = new HiScoreDialog();
	    	 			D.show(MainHolder1.Main.getSupportFragmentManager(), "HiScoreDialog");      				    		
      			}      			
		}
	}
	
	/** Отмечает рекорд как опубликованный */
	public void ReSetHiScore(int Level, boolean IsBlitz)
	{
		String PrefNameFl = GetPrefNameHiFl(Level, IsBlitz);
		MainHolder1.Params.edit().putBoolean(PrefNameFl, true).commit();
	}
	
	/** Возвращает рекорд в данном Level
	 * Если рекорда нет, вернет 0 */

	public int GetHiScore(int Level, boolean IsBlitz)
	{
		String PrefName = GetPrefNameHi(Level, IsBlitz);
		return MainHolder1.Params.getInt(PrefName, 0);
				
	}
	
	/** Возвращает кол-во достижений данного Level */
	public int GetAchievement(int Level)
	{
		String PrefName = GetPrefNameAch(Level);
		return MainHolder1.Params.getInt(PrefName, 0);
	}
	
	/** Возвращает сообщение, опубликован ли рекорд в таком Level */
	public boolean IsHiPublished(int Level,boolean IsBlitz)
	{
		String PrefName = GetPrefNameHiFl(Level, IsBlitz);
		// A missing flag counts as unpublished; a missing score is 0 and is then skipped by
		// UpdateLeaderboards.
		return MainHolder1.Params.getBoolean(PrefName, false);
		
	}

	/** Устанавливает то, что достижение, связанное с таким уровнем разлочено 
	 * без единого использования подсказок */
	public void UnlockHintless (int Level)
	{
           	// Only levels 4 and above have achievements for finishing without hints.
           	if (Level>=4)
           	{
           		// The flag is saved before the attempt, so an unlock that fails or happens offline
           		// is tried again later.
           		SetNeedUnlockHintless(Level, true);
           		if (MainHolder1.biserClient!=null)                    			
           			MainHolder1.biserClient.UnlockAchievement(Level);
           	}
	}
	
	/** Устанавливает флаг, требуется ли разлочить такое достижение */
	public void SetNeedUnlockHintless (int Level, boolean value)
	{
		String Name = PushBox.GetPrefNameAchHintless(Level);
		MainHolder1.Params.edit().putBoolean(Name,value).commit();		
	}
	/** Возвращает сообщение - требуется ли попытка разлочить достижения 
	 * на данном Level, если те разлочены без использования подсказок */
	public boolean GetNeedUnlockHintless (int Level)
	{
		String Name = PushBox.GetPrefNameAchHintless(Level);
		return MainHolder1.Params.getBoolean(Name, false);			
	}
	
	/** Возвращает имя настроек для рекорда */
	private static String GetPrefNameHi(int Level,boolean IsBlitz)
	{
		// Level 5 blitz gives "HiScoreT5" and full score gives "HiScore5"; changing this format
		// loses saved records.
		String Name = "HiScore";
		if (IsBlitz) Name+='T';
		Name+=Level;
		
		return Name;		
	}

	/** Возвращает имя флага, опубликован ли рекорд в Google Play Games */
	private static String GetPrefNameHiFl(int Level,boolean IsBlitz)
	{
		// For example, "HiScoreT5Fl" is the published flag for "HiScoreT5".
		return GetPrefNameHi(Level,IsBlitz)+"Fl";
	}
	
	/** Возвращает имя переменной, содержащей число достижений отдельно взятого уровня сложности */
	private static String GetPrefNameAch(int Level)
	{
		// For example, Level 3 gives "Achievement3".
		return "Achievement"+Level;
	}
	
    private static String GetPrefNameAchHintless(int Level)
    {
    	// For example, Level 4 gives "AchievementHintless4".
    	return "AchievementHintless"+Level;
    }
}
