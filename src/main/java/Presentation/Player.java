/*
 * Replays a recorded event list. Start shows a finger image and runs the first event at once; each
 * later event is scheduled on a Timer after its own Delta, so the gaps between events repeat those
 * of the recording. Timer callbacks run off the UI thread, so view changes go through post or
 * postInvalidate. Pointer events move the finger, block taps drive the game, and new-game events
 * restart it with the recorded tree.
 */
package Presentation;

import PririRen.Motor;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelviren.biser_free.R;
import com.pelviren.biser_lib.MainHolder;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Player {

    public ImageView Finger;
    MainHolder MainHolder1;
    public ArrayList<RecordEvent> EventList;
    int EventIndex;

    Timer EventTimer;

    public Player(MainHolder Mh, ArrayList<RecordEvent> EL) {
        MainHolder1=Mh;
        EventList=EL;
        Finger=new ImageView(MainHolder1.Main);
        int bkg=MainHolder1.CurrentTheme.BackGround;
        int r= Color.red(bkg);
        int g= Color.green(bkg);
        int b= Color.blue(bkg);
        // The channel sum runs from 0 to 765 and 382 is about its middle, so a dark background
        // gets the white finger; a gray of 100,100,100 sums to 300 and picks finger_white.
        if (r+g+b<382){
            Finger.setImageResource(R.drawable.finger_white);
        }else Finger.setImageResource(R.drawable.finger);
        EventTimer=new Timer();
    }


    public void Start() {
        MainHolder1.GameLayout1.addView(Finger);
        // With an empty list, StartEvent calls Finish straight away, which removes the finger just
        // added.
        EventIndex=0;
        StartEvent();
    }


    void Finish(){
        // The last event is done, so the Timer's thread is ended.
        EventTimer.cancel();
        MainHolder1.GameLayout1.post(new Runnable() {
            @Override
            public void run() {
                MainHolder1.GameLayout1.removeView(Finger);
            }
        });
    }


    class StartNext extends TimerTask{

        @Override
        public void run() {
            StartEvent();
        }
    }

    /**
     * Runs the current event, then uses the next event's Delta as the wait. For events at 100 and
     * 350 ms, the second has Delta 250, so it fires 250 ms after the first. After the last event,
     * Finish runs instead of a new schedule.
     */
    void StartEvent(){
        if (EventIndex>=EventList.size()) {
            Finish();
        }else{
            ExecuteEvent(EventList.get(EventIndex));
            EventIndex++;
            if (EventIndex>=EventList.size()) {
                Finish();
            }else{
                long Delta=EventList.get(EventIndex).Delta;
                EventTimer.schedule(new StartNext(), Delta);
            }
        }
    }


    RelativeLayout.LayoutParams Params;

    void ExecuteEvent(RecordEvent E){
        // Classes are matched exactly, so each event runs at most one of the three branches.
        if (E.getClass().equals(PointerEvent.class)){
            PointerEvent Pointer=(PointerEvent)E;
            // Params is kept in a field so the posted Runnable can read it. The finger's top-left
            // corner is placed 33 px left of and 13 px above the recorded point.
            Params=(RelativeLayout.LayoutParams)Finger.getLayoutParams();
            Params.leftMargin=(int)Pointer.x-33;
            Params.topMargin=(int)Pointer.y-13;
            Finger.post(new Runnable() {
                @Override
                public void run() {
                    Finger.setLayoutParams(Params);
                    Finger.invalidate();
                }
            });
        }
        if (E.getClass().equals(BlockTapEvent.class)){
            BlockTapEvent Tap=(BlockTapEvent)E;
            int[] Chain=Tap.IndexChain;
            Motor.BlockT Block=MainHolder1.Game1.RandomTree1.RootBlock;
            // The walk starts at index 1, so Chain[0] stands for the root itself and each later
            // entry picks a child slot.
            for (int i=1;i<Chain.length;i++){
                Block=Block.ChildBlocks[Chain[i]];
            }
            // The tap is applied directly on the Timer thread; only the redraw is requested
            // through postInvalidate.
            MainHolder1.Game1.BlockTapped(Block);
            MainHolder1.GameLayout1.GameView1.GameTreeMapping.Changed=true;
            MainHolder1.GameLayout1.GameView1.postInvalidate();
        }
        if (E.getClass().equals(NewGameEvent.class)){
            NewGameEvent NG=(NewGameEvent)E;
            // The tree goes through a field so the Runnable posted to the UI thread can start the
            // new game with it.
            Tree=NG.Tree;
            MainHolder1.GameLayout1.post(new Runnable() {
                @Override
                public void run() {
                    MainHolder1.StartNewGame(Tree);
                }
            });
        }
    }

        Motor.FillingTree Tree;


}
