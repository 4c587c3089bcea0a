/*
 * Loads one leaderboard's all-time public top scores, widening the load three at a time until
 * another load brings no new entries, then writes the leaderboard name and each score, rank and
 * holder name to the log. FindLast starts the chain; onResult handles the first load and every
 * following one, sharing currentBufferSize and LastScores between calls.
 */
package GooglePlayServices;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;

public class HistoricLeaderboard 
	implements ResultCallback<Leaderboards.LoadScoresResult>
{
    private GoogleApiClient Client;
    private String ID;
	private int currentBufferSize = 0;
	private LeaderboardScoreBuffer LastScores;
	private final static String TAG  = "Historic";
	
	public HistoricLeaderboard(GoogleApiClient Client,String ID)
	{
		this.Client = Client;
		this.ID = ID;
	}

	public void FindLast()
	{
		// Resetting to 0 marks the next result as the first, so the header is logged; a first load
		// with no scores equals 0 and ends the chain at once.
		currentBufferSize = 0;
		  Games.Leaderboards.loadTopScores(Client, ID, 
	    	LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC, 3)			
			.setResultCallback(this);		
	}	

	@Override
	public void onResult(Leaderboards.LoadScoresResult scoresResult) {
		// Each page replaces the one it was loaded from, which is released here.
		if (LastScores != null) LastScores.release();
		LastScores = null;
		// A failed load, offline or signed out, has no leaderboard or scores to list.
		if (scoresResult.getStatus().getStatusCode() != 0)
			return;
		if (currentBufferSize == 0)			
		  ListHeader(scoresResult);				  
		
		LeaderboardScoreBuffer scores = scoresResult.getScores();
		
		// The chain stops when a load returns as many scores as the previous one: counts of 3,
		// then 5, then 5 again list those 5 and release them.
		if (scores.getCount()==currentBufferSize)
		{
			ListScores(scores);
			scores.release();
		}
		else
		{
			// Kept until the next result, because loadMoreScores extends this buffer.
			LastScores = scores;
			Log.d(TAG,"s1="+currentBufferSize+" s2="+scores.getCount());
			currentBufferSize = scores.getCount();
			Games.Leaderboards.loadMoreScores(Client, scores, 3, 0)			
				.setResultCallback(this);			
		}
	}
	
    private void ListHeader(Leaderboards.LoadScoresResult scoresResult)
    {
		String name = scoresResult.getLeaderboard().getDisplayName();	
		Log.d(TAG,"Name = "+name);	    	
    }
    
    private void ListScores(LeaderboardScoreBuffer scores)
    {
		for (int i=0;i<scores.getCount();i++)
		{
			String score = scores.get(i).getDisplayScore();
			String rank = scores.get(i).getDisplayRank();
			String name = scores.get(i).getScoreHolder().getDisplayName();
			Log.d(TAG,"score:"+score+" rank:"+rank+" name:"+name);
		}
    }
	
}
