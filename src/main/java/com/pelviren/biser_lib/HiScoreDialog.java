/*
 * Shows the congratulation dialog for an improved high score. onCreateDialog builds the text,
 * ending in the stored high score from MainHolder1.pushBox for the current depth and blitz mode.
 * SetValues then fills three bars, all on one common scale, for the player's high score, the best
 * score the solver reaches on the current puzzle, and the level's MaxScore. A controller image
 * opens the leaderboard for the same depth and mode.
 */
package com.pelviren.biser_lib;

import GalvoRix.Score;

import PririRen.Motor;
import PririRen.Solution;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.pelviren.biser_free.R;

public class HiScoreDialog extends DialogFragment{
	
	View HiScoreLayout,SignIn;
	MainHolder MainHolder1;
	ImageView GameController;
	
	@Override
	@SuppressLint("NewApi")
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The host activity must be a MainParent, or this cast throws.
		MainParent A = (MainParent) getActivity();
		MainHolder1=A.MainHolder1;
		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			builder = new AlertDialog.Builder(MainHolder1.Main,
					AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			LayoutInflater inflater = (LayoutInflater) builder.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			HiScoreLayout = inflater.inflate(R.layout.hiscore_dialog,
					null);
		} else {
			builder = new AlertDialog.Builder(MainHolder1.Main);
			LayoutInflater inflater=MainHolder1.Main.getLayoutInflater();
			HiScoreLayout =inflater.inflate(R.layout.hiscore_dialog, null);
			// Before API 14 there is no device-default light theme, so the background and text
			// colours are set by hand.
			HiScoreLayout.setBackgroundColor(Color.WHITE);
			((TextView)HiScoreLayout.findViewById(R.id.textViewScore)).setTextColor(Color.BLACK);
		}
		
		builder.setPositiveButton(R.string.OK, null);
		TextView TextViewScore=(TextView)HiScoreLayout.findViewById(R.id.textViewScore);
		 String S="";
		 S=S+MainHolder1.Main.getString(R.string.HiScore_Congratulations)+"\n";
		 S=S+MainHolder1.Main.getString(R.string.HiScore_YouImprovedYourScore)+"\r\n";
		 S=S+MainHolder1.Main.getString(R.string.HiScore_YourHeightScoreNow)+" ";
		 S=S+MainHolder1.pushBox.GetHiScore(MainHolder1.Game1.GameTree.Depth,
				 MainHolder1.Game1.Blitz);
		 TextViewScore.setText(S);		 
		
        SetValues();
        GameController=(ImageView)HiScoreLayout.findViewById(R.id.imageViewController);
        GameController.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				MainHolder1.biserClient.ShowLeaderboard(MainHolder1.Game1.GameTree.Depth, MainHolder1.Game1.Blitz);				
			}
		});
        
        SignIn=HiScoreLayout.findViewById(R.id.imageButtonSignIn);
        SignIn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				MainHolder1.biserClient.mSignInClicked = true;
				MainHolder1.biserClient.Client.connect();				
			}
		});
        // Must follow the lookups of GameController and SignIn, which SetVisible dereferences.
        SetVisible(MainHolder1.biserClient.Client);
		builder.setView(HiScoreLayout);
		// Create the AlertDialog object and return it

		return builder.create();

	}
	
	public void SetVisible(GoogleApiClient Client){
		GameController.setVisibility(View.VISIBLE);
		SignIn.setVisibility(View.GONE);
	}
	
	private void SetValues() {

		int CurrScore=MainHolder1.Game1.Points;

		// In blitz mode the current score is converted from Points using the used time, as the
		// game timer does during play.
		if(MainHolder1.Game1.Blitz)CurrScore=
				 Score.GetInTimeScore((int)MainHolder1.Game1.UsedTime,CurrScore,MainHolder1.Game1.GameTree.Depth);

		int Hi=MainHolder1.Game1.HiScore.GetValue();

		// Score.MaxScore is indexed by depth, so the depth must be within its bounds.
		int MaxScore = Score.MaxScore[MainHolder1.Game1.GameTree.Depth];

		int GameMax = GetGameMax();

		int Max=MaxScore;
		// The common scale is the largest of level max, high score and current score, e.g. 500,
		// 520 and 480 give 520; GameMax is not part of it.
		Max= Math.max(Math.max(Max, Hi),CurrScore);

		((TextView) HiScoreLayout.findViewById(R.id.textViewHiScore)).setText(""+Hi);
		((TextView) HiScoreLayout.findViewById(R.id.textViewMax)).setText(""+GameMax);
		((TextView) HiScoreLayout.findViewById(R.id.textViewLevelMax)).setText(""+MaxScore);

		((ViewProgress) HiScoreLayout.findViewById(R.id.viewProgressHiScore)).Max=Max;
		((ViewProgress) HiScoreLayout.findViewById(R.id.viewProgressMax)).Max=Max;
		((ViewProgress) HiScoreLayout.findViewById(R.id.viewProgressLevelMax)).Max=Max;

		((ViewProgress) HiScoreLayout.findViewById(R.id.viewProgressHiScore)).Progress1=Max;
		((ViewProgress) HiScoreLayout.findViewById(R.id.viewProgressMax)).Progress1=Max;
		((ViewProgress) HiScoreLayout.findViewById(R.id.viewProgressLevelMax)).Progress1=Max;

		((ViewProgress) HiScoreLayout.findViewById(R.id.viewProgressHiScore)).Progress2=Hi;
		((ViewProgress) HiScoreLayout.findViewById(R.id.viewProgressMax)).Progress2=GameMax;
		((ViewProgress) HiScoreLayout.findViewById(R.id.viewProgressLevelMax)).Progress2=MaxScore;


	}

	// best score reachable for the current puzzle, found by the solver
	private int GetGameMax() {

		// The solver's tree is built from RandomTree1's depth and FigureSet and shares the TetList
		// from Data1.
		Motor.BlockTree GameTree = MainHolder1.Motor1.new BlockTree(
				MainHolder1.Game1.RandomTree1.Depth, MainHolder1.Game1.RandomTree1.FigureSet);
		GameTree.TetList = MainHolder1.Data1.TetList;

		Solution Solution1 = new Solution(MainHolder1,
				MainHolder1.Game1.RandomTree1, GameTree);

		// Runs inside onCreateDialog, so the dialog appears only after it finishes.
		Solution1.GetHintFast();

		// The value shown as GameMax is the score of the best tree found.
		return Solution1.BestTree.CalcScore();
	}
}
