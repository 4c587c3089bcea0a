/*
 * Wraps a GoogleApiClient built with the Plus and Games APIs and keeps local progress in step with
 * Google Play Games. Progress is recorded first through PushBox in shared preferences; when the
 * client connects, onConnected pushes every unpublished record, pending achievement count and
 * pending hintless unlock, then opens any achievements or leaderboard screen that was requested
 * while offline. Each upload clears its local mark only in its own result callback, so anything
 * not confirmed is sent again on a later connection. Sign-in failures are passed to BaseGameUtils
 * for resolution; the outcome arrives only through the public onActivityResult, which the hosting
 * code has to call. The request flags and NeedLeaderboardID carry a pending screen from the
 * request to onConnected.
 */
package GooglePlayServices;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.plus.Plus;
import com.pelviren.biser_free.R;
import com.pelviren.biser_lib.MainHolder;
import com.pelviren.biser_lib.StoreActivity;

public class BiserClient
implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<Leaderboards.SubmitScoreResult>
{
	/**
	 * Built once in the constructor; every Games call below goes through it, and outside code can
	 * also connect it directly.
	 */
	public GoogleApiClient Client;
	private MainHolder MainHolder1;
	
	final public static String TAG = "BiserClient";
	
	/**
	 * Request code given to the sign-in resolution; onActivityResult compares against it to
	 * recognise the sign-in result.
	 */
	private static int RC_SIGN_IN = 9001;
	
	@SuppressWarnings("unused")
	private boolean mResolvingConnectionFailure = false;    
	@SuppressWarnings("unused")
	private boolean mAutoStartSignInFlow = true;
	/**
	 * Together with mAutoStartSignInFlow this decides whether onConnectionFailed attempts a
	 * resolution, and both are cleared as soon as one is attempted.
	 */
	public boolean mSignInClicked  = false;	// сигнализация о необходимости запустить всплыв. окно
	private boolean NeedAchievements = false; // сигнализирует, что надо открыть пр. достижений при успешном логине
	private boolean NeedLeaderboards = false; // то же для окна рекордов
	private static int REQUEST_ACHIEVEMENTS = 9002;
	private static int REQUEST_LEADERBOARD = 9003;    
	
	final private String ID4,ID5,ID6;       // id таблиц рекордов для полного счета
	final private String ID4Blitz,ID5Blitz,ID6Blitz;  // id таблиц для блица
	/**
	 * Set by ShowLeaderboard before it calls connect, so onConnected knows which board to open.
	 */
	private String NeedLeaderboardID;
    
    public BiserClient(MainHolder MainHolder)
    {
    	// Has to be assigned before the ID lookups below, because GetLeaderboardID reads the
    	// resources through it.
    	this.MainHolder1 = MainHolder;
    	
    	// The six IDs are kept so onResult can map a submitted score's leaderboard ID back to its
    	// level and mode.
    	ID4 = GetLeaderboardID(4,false);
    	ID5 = GetLeaderboardID(5,false);
    	ID6 = GetLeaderboardID(6,false);

    	ID4Blitz = GetLeaderboardID(4,true);
    	ID5Blitz = GetLeaderboardID(5,true);
    	ID6Blitz = GetLeaderboardID(6,true);
    	
   		// GoogleServices
    	GoogleApiClient.Builder B = new GoogleApiClient.Builder(MainHolder.Main);
  		B.addConnectionCallbacks(this);
    	B.addOnConnectionFailedListener(this);
    	B.addApi(Plus.API);
    	B.addScope(Plus.SCOPE_PLUS_LOGIN);
    	B.addApi(Games.API);
    	B.addScope(Games.SCOPE_GAMES);
    	// The client is only built here; connecting happens later in onStartActivity,
    	// ShowAchievements, ShowLeaderboard or after a sign-in result.
    	Client = B.build();                       
    }
    
	@Override
	public void onConnected(Bundle connectionHint) {
		// Pending data goes out before any screen opens; a connection lost midway leaves whatever
		// is unconfirmed for the next onConnected.
		UpdateLeaderboards();	// обновление рейтингов
		UpdateAchievements();	// обновление достижений
		UpdateHintless();		// обновление достижений без использования подсказок
		if (MainHolder1.GoogleServicieDiolog != null)
			MainHolder1.GoogleServicieDiolog.onConnected(Client);        	        	
		// The flag is cleared before the screen starts, so a later reconnect does not open it a
		// second time.
		if (NeedAchievements)
		{	 // если надо открываем окно достижений
		   NeedAchievements=false;
		   MainHolder1.Main.startActivityForResult(Games.Achievements.getAchievementsIntent(Client), REQUEST_ACHIEVEMENTS);        		   
		}
		if (NeedLeaderboards)
		{	// если надо открываем окно рекордов
			NeedLeaderboards=false;
			MainHolder1.Main.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(Client,NeedLeaderboardID), REQUEST_LEADERBOARD);        		   		
		}
       }

	@Override
	public void onConnectionSuspended(int cause) {
		// If the cause matches neither constant, the alert shows only this prefix.
		String tx = "ConnectionSuspended ";
		// Ошибка - надо сообщить пользователю.
		if(cause == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) 
			tx = tx  + "CAUSE_NETWORK_LOST";
		if(cause == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED)
			tx = tx  + "CAUSE_SERVICE_DISCONNECTED";

 		BaseGameUtils.showAlert(this.MainHolder1.Main,tx);
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Set while a resolution is running and cleared by onActivityResult for RC_SIGN_IN, so
		// failures reported during that time are ignored.
		if (mResolvingConnectionFailure) 
		// Если уже выполняется разрешение проблемы, тогда ничего не делаем.
		{
		    return;
		}

		// Разрешение проблемы пробуем только после нажатия входа или при первом автоматическом входе.
		if (mSignInClicked || mAutoStartSignInFlow) 
		{
		    // Both triggers are used up here, so after this only a new sign-in tap lets a later
		    // failure be resolved.
		    mAutoStartSignInFlow = false;
		    mSignInClicked = false;
		    mResolvingConnectionFailure = true;
		    // Пытаемся решить проблему.
			if (!BaseGameUtils.resolveConnectionFailure(this.MainHolder1.Main,
					Client, connectionResult,
					RC_SIGN_IN, "signin_other_error")) 
			{
		        // No resolution could be started, so AutoSignIn is stored as false and
		        // onStartActivity stops connecting on its own.
		        mResolvingConnectionFailure = false;
		        this.MainHolder1.sharedPref.edit().putBoolean("AutoSignIn", false).commit();        	        	
		    }
		}
	}
	
	public void onActivityResult (int requestCode, int resultCode, Intent result)
	{
		// On RESULT_OK the client connects again with the resolved account; any other result code
		// shows an error dialog instead.
		if (requestCode == RC_SIGN_IN) 
		{
			mSignInClicked = false;
			mResolvingConnectionFailure = false;
			if (resultCode == Activity.RESULT_OK) 
			{
				Client.connect();
			} else 
			{
				BaseGameUtils.showActivityResultError(this.MainHolder1.Main,requestCode,resultCode, R.string.sign_in_failed);
			}
		}
		if (requestCode == REQUEST_ACHIEVEMENTS)
		{

		}
	}
	
	/**
	 * AutoSignIn defaults to true, so a fresh install connects at start.
	 */
	public void onStartActivity()
    {
    	// проверка на автоматическое соединение с GoogleGameServices
    	if (this.MainHolder1.sharedPref.getBoolean("AutoSignIn", true))
    		 Client.connect();    	    	
    }
	
	/** Загрузка неопубликованных рекордов в Google Play Games при подключении */
	private void UpdateLeaderboards ()
	{
		Log.d("UpdateScore", "onConected start UpdateLeaderboards");

		// полный счет	
		final String[] IDs = this.MainHolder1.Main.getResources().getStringArray(R.array.LeaderboardID);

		boolean Blitz = false;
		for (int i=0;i<IDs.length;i++)  			
		{
			int Level = i+4;
			if (! MainHolder1.pushBox.IsHiPublished(Level, Blitz)) 
			{
				// Only records not yet marked published and above 0 are sent; UpdateLeaderboard
				// checks the published flag once more.
				int Score = MainHolder1.pushBox.GetHiScore(Level, Blitz);
				// если есть счет тогда выкладываем в магазин.
				if (Score > 0)
					UpdateLeaderboard(Score,Level,Blitz);
			}
   		}
			

		// блиц
		final String[] IDs2 = this.MainHolder1.Main.getResources().getStringArray(R.array.LeaderboardBlitzID);

		Blitz = true;
		for (int i=0;i<IDs2.length;i++)  			
		{
			int Level = i+4;
			if (! MainHolder1.pushBox.IsHiPublished(Level, Blitz)) 
			{
				int Score = MainHolder1.pushBox.GetHiScore(Level, Blitz);
				// если есть счет тогда выкладываем в магазин.
				if (Score > 0)
					UpdateLeaderboard(Score,Level,Blitz);
			}
   		}
		Log.d("UpdateScore", "onConected end  UpdateLeaderboards");
	}
	
	/** Загрузка достижений в магазин Гугла */
	private void UpdateAchievements()
	{
    	// Levels 2 to 6 each hold a count of achievement steps earned offline; a positive count is
    	// sent, and the local count is lowered only after the load in IncWith5Hints succeeds.
    	for (int i = 2;i<=6;++i)
		{
			int Ach = MainHolder1.pushBox.GetAchievement(i);
			if (Ach > 0)
				IncrementAchievement(i, Ach);
		}	  		
		 
	}

	/** Обновление достижений, выполненных без подсказок */
	private void UpdateHintless()
	{
    		if (MainHolder1.pushBox.GetNeedUnlockHintless(4))
    			UnlockAchievement(4);
    		// Each of levels 4 to 6 whose hintless flag is still set is unlocked; the flag is
    		// cleared only by UnlockAchievementResult on success.
    		for (int i = 4;i<=6;++i)
    		if (MainHolder1.pushBox.GetNeedUnlockHintless(i))
    			UnlockAchievement(i);    	
	}
	
	/**	Получение ID таблицы рейтинга по уровню (из массива ресурсов) */
	private String GetLeaderboardID (int Level, boolean IsBlitz)
	{
		String ID;

		// Levels below 4 have no leaderboard and give null. Otherwise the level indexes the array
		// from 4: level 5 in blitz mode reads entry 1 of LeaderboardBlitzID. A level past the
		// array's end throws ArrayIndexOutOfBoundsException.
		if (Level<4)
			ID = null;
		else 
		{
			String[] IDs;
			if (IsBlitz)
				IDs = this.MainHolder1.Main.getResources().getStringArray(R.array.LeaderboardBlitzID);
			else 
				IDs = this.MainHolder1.Main.getResources().getStringArray(R.array.LeaderboardID);
			ID = IDs[Level-4];			
		}
		return ID;
	}
	
	/** Показать достижения */
	public void ShowAchievements()
	{
		// When offline, the request is remembered and the screen opens from onConnected; if that
		// connection fails, the flag stays set for a later successful connect.
		if (Client.isConnected()) 
			MainHolder1.Main.startActivityForResult(Games.Achievements.getAchievementsIntent(Client), REQUEST_ACHIEVEMENTS);
		else 
		{
			// ждем подключения, окно откроется в onConnected.
			NeedAchievements = true;
    		Client.connect();	    		
		}	
	}

	/** Подготовка результатов к выкладке во GooglePlayServices */
	public void IncrementAchievement(int Level,int Value)
	{		
		String ID;

		// получение ID достижения по уровню
		switch (Level)
		{  			
			case 2:
				ID = MainHolder1.Main.getString(R.string.achievement_Novitius);
				break;
			case 3:
				ID = MainHolder1.Main.getString(R.string.achievement_Discipulus);
				break;
			case 4:						
				ID = MainHolder1.Main.getString(R.string.achievement_Lusor);
				break;
  			case 5:
  				ID = MainHolder1.Main.getString(R.string.achievement_Ludi_doctorem);
  				break;
  			case 6:
  				ID = MainHolder1.Main.getString(R.string.achievement_Ludi_magister);
  				break;
			default:
				return;
		}
		// When not connected nothing is sent, and the count kept in PushBox waits for
		// UpdateAchievements on the next connection.
		if (Client.isConnected()) 	    			
    	    IncrementAndHints(Level, Value, ID);
	}	
	
	private void IncrementAndHints(int Level,int Value,String ID)
	{		
		// The achievements are loaded first, with a forced reload, so the callback sees current
		// step counts before incrementing.
		PendingResult<Achievements.LoadAchievementsResult> PendingRes = Games.Achievements.load(Client,true);
		PendingRes.setResultCallback(new IncWith5Hints(Level,Value,ID));
	}
	
    /** Увеличивает достижение и дает 5 подсказок за первый шаг или за завершение достижения */
	private class IncWith5Hints implements ResultCallback<Achievements.LoadAchievementsResult>
	{
		int Level;
		int Value;			
		String ID;
		
		public IncWith5Hints(int Level,int Value,String ID)
		{
			this.Level = Level;
			this.Value = Value;
    		this.ID = ID;
		}
		
		@Override
		public void onResult(Achievements.LoadAchievementsResult Res) 
		{
			int n;
			// A failed or short load leaves the local counter as it is, to be sent on the next
			// connection.
			if ((Res.getStatus().getStatusCode() != 0) || (Res.getAchievements().getCount() < Level - 1))
			{
				Res.release();
				return;
			}
				
			AchievementBuffer Buff = Res.getAchievements();
			boolean FirstStep=true;
			// FirstStep stays true only if no incremental achievement in the list has any step
			// yet, meaning this increment is the player's first step on any of them.
			n = Buff.getCount();
			for (int i=0;i<n;i++)			
				if (Buff.get(i).getType() == Achievement.TYPE_INCREMENTAL) 
					if (Buff.get(i).getCurrentSteps()>0)
						FirstStep = false;							

			// The entry at index Level-2 is taken as this level's achievement; the count check
			// above makes sure it exists, e.g. level 6 needs at least 5 entries and reads index 4.
			Achievement A = Buff.get(Level-2);
			int CurrentSteps = A.getCurrentSteps();
   			int TotalSteps = A.getTotalSteps();
		    int LeftSteps = TotalSteps-CurrentSteps;
				
   			// True when this increment finishes the achievement: with 10 total and 8 current steps
   			// LeftSteps is 2, so a Value of 2 or more completes it while 1 does not; an already
   			// finished one has 0 left and gives false.
   			boolean WilBeCompleted = ((LeftSteps > 0) & (LeftSteps<=Value));			
				
			if (FirstStep | WilBeCompleted)
			{
					// Five hints are added to the count StoreActivity keeps in the "Params"
					// preferences.
					SharedPreferences Params = MainHolder1.Main.getSharedPreferences("Params", Activity.MODE_PRIVATE);
				    int HintsN = StoreActivity.GetHintsN(Params);
				    HintsN+=5;
				    StoreActivity.SetHintsN(Params, HintsN);   	      
			}
            Buff.release();
			Res.release();

			// The local counter is lowered by exactly the amount sent, so it keeps only steps not
			// yet passed to Games.
			Games.Achievements.increment(Client,ID,Value);
			MainHolder1.pushBox.DecrementAchievement(Level,Value);	    	        
	 	}
			
	}
	
	/** Разлочить достижение без подсказок */
	public void UnlockAchievement(int Level)
	{
		String ID;
		switch (Level) // получение ID достижения по уровню					
		{  			
  			case 4:
  				ID = MainHolder1.Main.getString(R.string.achievement_Harmony);
  				break;
  			case 5:
  				ID = MainHolder1.Main.getString(R.string.achievement_Servus);
  				break;
  			case 6:
  				ID = MainHolder1.Main.getString(R.string.achievement_Spiritus);
  				break;
			default:
				return;
		}
			
		// Offline this does nothing, and the hintless flag set by PushBox stays for
		// UpdateHintless.
		if (Client.isConnected()) 
		{
			PendingResult<Achievements.UpdateAchievementResult> Result = Games.Achievements.unlockImmediate(Client,ID);	    			
		    Result.setResultCallback(new UnlockAchievementResult());	    		    		    		
		}	    		
	}
	
	/** Вспомогательный класс для разлока достижения без использования подсказок */
	private class UnlockAchievementResult implements ResultCallback<Achievements.UpdateAchievementResult>
	{
		@Override
		public void onResult(Achievements.UpdateAchievementResult Result) 
		{
			// On success the returned ID is compared with the three hintless IDs to find its
			// level; an unmatched ID logs level -1 and clears no flag.
			if (Result.getStatus().getStatusCode()==0)
			{
				int level = -1;
				String id = Result.getAchievementId();
				
					
				if (id.equals(MainHolder1.Main.getString(R.string.achievement_Harmony))) level=4;
				if (id.equals(MainHolder1.Main.getString(R.string.achievement_Servus)))	level=5;
				if (id.equals(MainHolder1.Main.getString(R.string.achievement_Spiritus)))level=6;
				if (level>-1)
					MainHolder1.pushBox.SetNeedUnlockHintless(level, false);	
				Log.d(TAG,"Unlocked hintless Level="+level);
			}
		}
	}


	/** Показать таблицу лидеров */
	public void ShowLeaderboard (int Level,boolean IsBlitz)
	{			
		// Levels below 4 do nothing. The ID goes into the field first so the offline branch can
		// open the right board once connected.
		if  (Level >= 4) 
		{
			NeedLeaderboardID = GetLeaderboardID(Level,IsBlitz);
			if (Client.isConnected()) 
			{
				// Loads and logs the top scores in the background; the leaderboard screen starts
				// without waiting for it.
				HistoricLeaderboard h = new HistoricLeaderboard(Client,NeedLeaderboardID);
				h.FindLast();
	    		Intent intent = Games.Leaderboards.getLeaderboardIntent(Client,NeedLeaderboardID);
	    		MainHolder1.Main.startActivityForResult(intent, REQUEST_LEADERBOARD);
			} 
			else 
			{
				// запланировали показать пользователю окно рекордов
				NeedLeaderboards = true;
	    		Client.connect();
			}
		} 
	}
	
	/** Записать счет, на основе level и IsBlitz определяем в какую таблицу GoogleGameServices Записать */
	public void UpdateLeaderboard (long Score, int Level, boolean IsBlitz)
	{
		String ID;

		// A score is sent only with a connection, a level of 4 or more and an unpublished record;
		// otherwise it stays for UpdateLeaderboards at the next connection.
		if (Client.isConnected()) 
		if (Level >= 4) 
		{
			Log.d("UpdateScore", "Conected");
			if (! MainHolder1.pushBox.IsHiPublished(Level, IsBlitz)) 
			{
				ID = GetLeaderboardID(Level,IsBlitz);
				// The result comes back to this class's onResult, which marks the record
				// published.
				Games.Leaderboards.submitScoreImmediate(Client, ID, Score)
				.setResultCallback(this);
				 Log.d("UpdateScore", "submitScore "+Score);
			}
		}
	}

	@Override
	public void onResult(Leaderboards.SubmitScoreResult Res) 
	{
		// A failed submission carries no score data; the record stays unpublished and is sent
		// again on the next connection.
		if (Res.getStatus().getStatusCode() != 0)
			return;
		// Level 4 without blitz is the fallback when the ID matches none of the six stored IDs.
		int Level = 4;
		boolean Blitz = false;
		String ID = Res.getScoreData().getLeaderboardId();

		// For example, an ID equal to ID5Blitz ends with Level 5 and Blitz true, and ReSetHiScore
		// then sets the published flag for that pair.
		if (ID.equals(ID4))	{ Level = 4; Blitz = false; }
		if (ID.equals(ID5))	{ Level = 5; Blitz = false; }
		if (ID.equals(ID6))	{ Level = 6; Blitz = false; }

		if (ID.equals(ID4Blitz)) { Level = 4; Blitz = true; }
		if (ID.equals(ID5Blitz))	{ Level = 5; Blitz = true; }
		if (ID.equals(ID6Blitz)) { Level = 6; Blitz = true; }

		int s = Res.getStatus().getStatusCode();
		// Only status 0 marks the record as published.
		if (s==0)
			MainHolder1.pushBox.ReSetHiScore(Level, Blitz);
				
		String Mes = "onResult: ";
		Mes+="L="+Level;
		Mes+=" D="+Res.getScoreData().toString();
		Mes+=" Mes:"+Res.getStatus().getStatusMessage();
		Mes+=" statusCode:"+Res.getStatus().getStatusCode();
		Log.d("UpdateScore",Mes);
	}
}
