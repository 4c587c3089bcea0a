/*
 * Builds a start/stop button and a play button. While recording is on, it appends pointer,
 * block-tap and new-game events to one list, each stamped with milliseconds since recording
 * started and the gap to the event before it. Pointer events come from a hover listener on the
 * window's decor view; block taps and new games come from callers of the Add methods. Play hands
 * the same list to a new Player, so it replays whatever the last recording left.
 */
package Presentation;

import PririRen.Motor;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.internal.widget.ActionBarContainer;
import android.support.v7.internal.widget.ActionBarContextView;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelviren.biser_free.R;
import com.pelviren.biser_lib.MainHolder;

import java.util.ArrayList;

public class Recorder {

    Context context;
    public LinearLayout BtnLayout;
    public ImageButton StartStop;
    public ImageButton Play;
    public boolean Record=false;
    public long StartTime;
    public ArrayList<RecordEvent> EventList;
    Motor Motor1;
    MainHolder MainHolder1;

    public Recorder(Context cont, Motor Mot, MainHolder MainHolder1) {
        context=cont;
        Motor1=Mot;
        this.MainHolder1=MainHolder1;


        StartStop=new ImageButton(cont);
        StartStop.setBackgroundColor(Color.RED);
        StartStop.setImageResource(R.drawable.ic_action_play);
        StartStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting a recording resets the clock and clears the list, so times begin near
                // 0; stopping keeps the list for Play.
                Record=!Record;
                if (Record){
                    StartTime = SystemClock.uptimeMillis();
                    EventList.clear();
                    StartStop.setImageResource(R.drawable.ic_action_stop);
                }else{
                    StartStop.setImageResource(R.drawable.ic_action_play);

                }
            }
        });

        Play=new ImageButton(cont);
        Play.setImageResource(R.drawable.ic_action_play);
        Play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Player gets the list itself, and each press replaces MainHolder1.Player1
                // with a fresh Player that starts from the first event.
                Recorder.this.MainHolder1.Player1=new Player(Recorder.this.MainHolder1,EventList);
                Recorder.this.MainHolder1.Player1.Start();
            }
        });

        BtnLayout=new LinearLayout(cont);
        BtnLayout.addView(StartStop);
        BtnLayout.addView(Play);
        EventList =new ArrayList<RecordEvent>();

        MainHolder1.Main.getWindow().getDecorView().setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                float x=event.getX();
                float y=event.getY();
                AddPointerEvent(x,y);
                Log.d("hover","Decor x="+x+" y="+y);
                // Returning false leaves the hover for other handlers; the event is only observed.
                return false;
            }
        });

        View action_level= MainHolder1.Main.getWindow().findViewById(R.id.action_level);
        // Walks up from the action_level view through its menu and toolbar to the action bar
        // container, whose second child is taken as the context view. Each cast throws
        // ClassCastException if the view hierarchy has a different shape.
        ActionMenuView AMV=(ActionMenuView) action_level.getParent();
        Toolbar TB=(Toolbar)AMV.getParent();
        ActionBarContextView ContextView=(ActionBarContextView)((ActionBarContainer)TB.getParent()).getChildAt(1);

        ContextView.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                float x=event.getX();
                float y=event.getY();
                Log.d("hover","ContextView x="+x+" y="+y);
                return false;
            }
        });
    }


    public void AddBlockTapEvent(Motor.BlockT Block){
        if (Record){
            // Time is relative to StartTime. The first event gets Delta 0 and each later one the
            // gap to the last: a previous event at 1200 ms and now 1500 gives Delta 300, which
            // Player waits before replaying it.
            long Time=SystemClock.uptimeMillis()-StartTime;
            long Delta=0;
            if (EventList.size()>0) Delta=Time-EventList.get(EventList.size()-1).EventTime;
            BlockTapEvent E=new BlockTapEvent(Time,Delta,Block.Chain);
            EventList.add(E);
        }
    }

    public void AddPointerEvent(float x, float y){
        if (Record){
            long Time=SystemClock.uptimeMillis()-StartTime;
            long Delta=0;
            if (EventList.size()>0) Delta=Time-EventList.get(EventList.size()-1).EventTime;
            PointerEvent E=new PointerEvent(Time,Delta,x,y);
            EventList.add(E);
        }
    }


    public void AddNewGameEvent(Motor.BlockT RootBlock){
        if (Record){
            long Time=SystemClock.uptimeMillis()-StartTime;
            long Delta=0;
            if (EventList.size()>0) Delta=Time-EventList.get(EventList.size()-1).EventTime;
            // The recorded tree is a FillingTree made from the given root block, and Player later
            // passes it to StartNewGame.
            Motor.FillingTree Tree=Motor1.new FillingTree(RootBlock);
            NewGameEvent E=new NewGameEvent(Time,Delta,Tree);
            EventList.add(E);
        }
    }


    /**
     * Depth-first search for the first view whose text equals Text exactly. The view itself is
     * checked first, then its children in index order, and null means no match in the whole
     * subtree.
     */
    public static View FindViewByText(String Text, View V){
        V.getClass().toString();
        if (V instanceof TextView){
            TextView TV=(TextView)V;
            String Tx=TV.getText().toString();
            if (Tx.equals(Text)) return V;
        }
        if (V instanceof ViewGroup){
            ViewGroup VG=(ViewGroup)V;
            int n=VG.getChildCount();
            for (int i=0;i<n;i++){
                View Found=FindViewByText(Text, VG.getChildAt(i));
                if (Found!=null) return Found;
            }
        }
        return null;
    }



}
