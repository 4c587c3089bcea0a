/*
 * Drives the elapsed-time readout of the running game. The constructor records the uptime and the
 * game's UsedTime so far, then, unless the game is finished, schedules a repeating task on the
 * timer thread; each tick posts IncTime to the time view so the update runs on the UI thread.
 * IncTime recomputes UsedTime from those saved start values and formats it, and in blitz mode it
 * also refreshes the score and shifts the clock's hue from green toward red.
 */
package com.pelviren.biser_lib;

import GalvoRix.Score;

import PririRen.Game;

import android.graphics.Color;
import android.os.SystemClock;

import java.util.Timer;
import java.util.TimerTask;

public class GameTimer extends Timer {

	MainHolder		MainHolder1;
	Game			Game1;	
	long			StartUsedTime;
	long			StartTime;	
	long			Increment=100l;	
	IncTime			Inc;	
	
	public GameTimer(Game Game1) {
		super();
		this.Game1 = Game1;
		this.MainHolder1 = Game1.MainHolder1;
		Inc=new IncTime();
		StartTime = SystemClock.uptimeMillis();
		StartUsedTime=Game1.UsedTime;
		// A GameTree depth above 3 ticks once a second instead of every 100 ms.
		if(Game1.GameTree.Depth>3)Increment=1000l;		
		if(!Game1.GameFinished)schedule(new UpdateTimeTask(), Increment,Increment); 
	}

	private class UpdateTimeTask extends TimerTask { 
		public void run() {
			MainHolder1.GameLayout1.TimeView.post(Inc);
		}
	}
	
	private class IncTime implements Runnable {

		@Override
		public void run() {
			if(MainHolder1.Game1!=null)
			if(MainHolder1.Game1.GameProcess){
				long Now = SystemClock.uptimeMillis();
				// E.g. StartUsedTime 5000 and 2300 ms since StartTime gives 7300, so Sec is 7 and
				// Dec is 3.
				MainHolder1.Game1.UsedTime=StartUsedTime+ Now - StartTime;
				
				long Sec=MainHolder1.Game1.UsedTime/1000;
				long Dec=(MainHolder1.Game1.UsedTime-1000*Sec)/100;
				
				long Min=Sec/60;
				long Hou=Min/60;
				long s=Sec%60;
				long m=Min%60;				
				long h=Hou%60;				
				String Tx;
				if (MainHolder1.Game1.RandomTree1.Depth<4)
				Tx=String.format("%02d:%02d.%d",m,s, Dec);
				else Tx=String.format("%d:%02d:%02d",h,m,s);
				MainHolder1.GameLayout1.TimeView.setText(Tx);
				if(MainHolder1.Game1.Blitz){
					int	InTimeScore = Score.GetInTimeScore(
								(int) MainHolder1.Game1.UsedTime,
								MainHolder1.Game1.Points,
								MainHolder1.Game1.GameTree.Depth);
					MainHolder1.GameLayout1.SetScore(InTimeScore,MainHolder1.Game1.HiScore.GetColor());
					// k is the fraction of the time norm used, capped at 1.
					float k=(float)MainHolder1.Game1.UsedTime/Score.TimeNorm[MainHolder1.Game1.GameTree.Depth];
					if(k>1)k=1;
					// Hue runs from 120 (green) at k 0 to 0 (red) at k 1; half the norm gives 60,
					// which is yellow.
					float H=120-120*k;
					float S=1;
					float V=1;					
					int bkg =MainHolder1.CurrentTheme.BackGround;
					int t=Color.red(bkg)+Color.green(bkg)+Color.blue(bkg);
					// light background: darken toward the end, dark background: desaturate
					if(t>384)
					{
						V=1-0.5f*k;		
						
					}else{
						S=1-0.5f*k;
					}
					int TimeColor = Color.HSVToColor(new float[]{H,S,V});
						MainHolder1.GameLayout1.TimeView.setTextColor(TimeColor);
				}
			}
		}
		
	}

}
