/*
 * Shows the current game's score beside its high score, the best score found for this game and the
 * level maximum, each as a number and a bar. The holder is taken from the MainParent activity each
 * time the dialog is built. SetValues adjusts blitz scores for the time used and scales every bar
 * to one common maximum. GetGameMax builds a fresh block tree from the game's random tree and
 * scores the result of Solution's fast hint search.
 */
package com.pelviren.biser_lib;

import GalvoRix.Score;

import PririRen.Motor;
import PririRen.Solution;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelviren.biser_free.R;

public class ScoreDialog extends DialogFragment
  {
  MainHolder MainHolder1;
  LinearLayout ScoreLayout;
  int densityDpi;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
    {
    MainHolder1=((MainParent)getActivity()).MainHolder1;

    DisplayMetrics outMetrics=new DisplayMetrics();
    MainHolder1.Main.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
    densityDpi=outMetrics.densityDpi;

    AlertDialog.Builder builder= new AlertDialog.Builder(getActivity());
    LayoutInflater inflater= (LayoutInflater)MainHolder1.Main.getSystemService
      (Context.LAYOUT_INFLATER_SERVICE);
    ScoreLayout = (LinearLayout) inflater.inflate(R.layout.score_dialog, null);
    SetValues();
    builder.setView(ScoreLayout);
    // No listener is set; the button only closes the dialog.
    builder.setPositiveButton(R.string.OK,null);
    AlertDialog NewDialog=builder.create();
    // Outside touches do not close it, and clearing the dim flag leaves the game behind at full
    // brightness.
    NewDialog.setCanceledOnTouchOutside(false);
    NewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    return NewDialog;
    }

 private void SetValues()
   {
   int CurrScore=MainHolder1.Game1.Points;
   // In blitz mode the points are recomputed from the used time, truncated to int, and the tree
   // depth.
   if(MainHolder1.Game1.Blitz)
     {
     CurrScore=Score.GetInTimeScore((int)MainHolder1.Game1.UsedTime, CurrScore,MainHolder1.Game1.GameTree.Depth);
     }

   int Hi=MainHolder1.Game1.HiScore.GetValue();
   // Indexed by tree depth, so the depth must lie within Score.MaxScore.
   int MaxScore=Score.MaxScore[MainHolder1.Game1.GameTree.Depth];
   int GameMax=GetGameMax();

   // All bars share one scale: with a level maximum of 500, a high score of 620 and a score of
   // 480, Max is 620.
   int Max=MaxScore;
   Max=Math.max(Max,Hi);
   Max=Math.max(Max,CurrScore);
   ((TextView) ScoreLayout.findViewById(R.id.textViewScore)).setText(""+CurrScore);
   ((TextView) ScoreLayout.findViewById(R.id.textViewHiScore)).setText(""+Hi);
   ((TextView) ScoreLayout.findViewById(R.id.textViewMax)).setText(""+GameMax);
   ((TextView) ScoreLayout.findViewById(R.id.textViewLevelMax)).setText(""+MaxScore);

   ((ViewProgress) ScoreLayout.findViewById(R.id.viewProgressScore)).Max=Max;
   ((ViewProgress) ScoreLayout.findViewById(R.id.viewProgressHiScore)).Max=Max;
   ((ViewProgress) ScoreLayout.findViewById(R.id.viewProgressMax)).Max=Max;
   ((ViewProgress) ScoreLayout.findViewById(R.id.viewProgressLevelMax)).Max=Max;

   ((ViewProgress) ScoreLayout.findViewById(R.id.viewProgressScore)).Progress1=Max;
   ((ViewProgress) ScoreLayout.findViewById(R.id.viewProgressHiScore)).Progress1=Max;
   ((ViewProgress) ScoreLayout.findViewById(R.id.viewProgressMax)).Progress1=Max;
   ((ViewProgress) ScoreLayout.findViewById(R.id.viewProgressLevelMax)).Progress1=Max;

   ((ViewProgress) ScoreLayout.findViewById(R.id.viewProgressScore)).Progress2=CurrScore;
   ((ViewProgress) ScoreLayout.findViewById(R.id.viewProgressHiScore)).Progress2=Hi;
   ((ViewProgress) ScoreLayout.findViewById(R.id.viewProgressMax)).Progress2=GameMax;
   ((ViewProgress) ScoreLayout.findViewById(R.id.viewProgressLevelMax)).Progress2=MaxScore;
   }

  private int GetGameMax()
    {
   Motor.BlockTree GameTree=MainHolder1.Motor1.new BlockTree(MainHolder1.Game1.RandomTree1.Depth,
      MainHolder1.Game1.RandomTree1.FigureSet);

    // The new tree takes the holder's TetList by reference.
    GameTree.TetList=MainHolder1.Data1.TetList;

    Solution Solution1=new Solution(MainHolder1,MainHolder1.Game1.RandomTree1, GameTree);

    // GetHintFast fills BestTree, whose score is shown as the game maximum and is recomputed every
    // time the dialog is built.
    Solution1.GetHintFast();
    return Solution1.BestTree.CalcScore();
    }

  }
