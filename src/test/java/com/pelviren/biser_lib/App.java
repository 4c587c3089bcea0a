package com.pelviren.biser_lib;

import PririRen.Motor;

import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app as Android does and touches its views as a player would. */
class App {
    static MainLibActivity start() {
        MainLibActivity Main = Robolectric.buildActivity(MainLibActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return Main;
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    static void click(View Root, int Id) {
        Root.findViewById(Id).performClick();
        idle();
    }

    /** A tap at view coordinates x, y. */
    static void tap(View V, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent Down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent Up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        V.dispatchTouchEvent(Down);
        V.dispatchTouchEvent(Up);
        idle();
    }

    /** A tap on the board at the centre of the leaf's first square. */
    static void tapLeaf(MainHolder H, Motor.BlockT Leaf) {
        GameView G = H.GameLayout1.GameView1;
        RectF R = Leaf.Block2Draw.GetSquare(0);
        tap(G, R.centerX() * G.ScaleFactor - G.ScrollX, R.centerY() * G.ScaleFactor - G.ScrollY);
    }

    static Motor.BlockT[] leaves(MainHolder H) {
        Motor.BlockTree T = H.Game1.RandomTree1;
        return T.Levels[T.Depth - 1].Blocks;
    }
}
