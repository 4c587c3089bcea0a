package com.pelviren.biser_lib;

import PririRen.Motor;

import com.pelviren.biser_free.R;

import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

/** Starts the app as Android does and touches its views as a player would. */
class App {
    /**
     * setup runs the activity through create, start and resume and makes it visible; the idle then
     * runs what that posted.
     */
    static MainLibActivity start() {
        MainLibActivity Main = Robolectric.buildActivity(MainLibActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return Main;
    }

    /** Runs what is posted, and a frame, so that views draw. */
    static void idle() {
        // Advances the main looper's clock 20 ms, running every task due by then.
        ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    static void click(View Root, int Id) {
        Root.findViewById(Id).performClick();
        idle();
    }

    /** Draws the screen, as a frame on a device does. */
    static android.graphics.Bitmap draw(android.app.Activity Main) {
        View Root = Main.getWindow().getDecorView();
        // The window must be laid out: a zero width or height makes createBitmap throw.
        android.graphics.Bitmap Bmp = android.graphics.Bitmap.createBitmap(Root.getWidth(), Root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        Root.draw(new android.graphics.Canvas(Bmp));
        return Bmp;
    }

    /** A tap at view coordinates x, y. */
    static void tap(View V, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Both events share down time t, so they form one gesture; the up comes 50 ms later.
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
        // Board units to view pixels: scale, then subtract the scroll; centre 10, scale 2 and
        // scroll 5 give 15.
        tap(G, R.centerX() * G.ScaleFactor - G.ScrollX, R.centerY() * G.ScaleFactor - G.ScrollY);
    }

    /** Overflow, then a button of the menu dialog, then the item of the menu it pops up. */
    static void menu(MainLibActivity Main, int Button, int Item) {
        click(Main.findViewById(R.id.TopLayout), R.id.imageButtonOverflow);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button);
        PopupMenu Popup = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(Popup).getOnMenuItemClickListener().onMenuItemClick(Popup.getMenu().findItem(Item));
        idle();
    }

    /** Overflow, then Settings: the settings screen that the menu starts for a result. */
    static SettingsActivityV10 settings(MainLibActivity Main) {
        click(Main.findViewById(R.id.TopLayout), R.id.imageButtonOverflow);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.buttonSettings);
        // The settings screen is started for a result, so it is taken from that queue.
        android.content.Intent Settings = Shadows.shadowOf(Main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SettingsActivityV10.class, Settings).setup().get();
    }

    /** A tap on the row of the screen's preference with that key. */
    static void clickPreference(android.preference.PreferenceScreen Root, String Key) {
        // Matches by identity; a key with no row clicks nothing.
        for (int i = 0; i < Root.getRootAdapter().getCount(); i++)
            if (Root.getRootAdapter().getItem(i) == Root.findPreference(Key)) Root.onItemClick(null, null, i, 0);
    }

    /** Idles the main looper until the condition holds, for up to ten seconds. */
    static void await(java.util.function.BooleanSupplier Condition) {
        // 500 sleeps of 20 ms, each idle also advancing the clock 20 ms. It returns without
        // failing, so callers assert the condition.
        for (int i = 0; i < 500 && !Condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
            idle();
        }
    }

    /** A field that the class keeps to itself, for the renderers and views that show no state. */
    static Object field(Object Of, String Name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses.
        java.lang.reflect.Field F = Of.getClass().getDeclaredField(Name);
        F.setAccessible(true);
        return F.get(Of);
    }

    static Motor.BlockT[] leaves(MainHolder H) {
        Motor.BlockTree T = H.Game1.RandomTree1;
        // The leaves are the deepest level, Depth - 1.
        return T.Levels[T.Depth - 1].Blocks;
    }

    static MotionEvent event(long t0, long t, int Action, float[]... P) {
        MotionEvent.PointerProperties[] Props = new MotionEvent.PointerProperties[P.length];
        MotionEvent.PointerCoords[] Coords = new MotionEvent.PointerCoords[P.length];
        for (int i = 0; i < P.length; i++) {
            Props[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their index, so index 1 is always the second finger.
            Props[i].id = i;
            Props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            Coords[i] = new MotionEvent.PointerCoords();
            Coords[i].x = P[i][0];
            Coords[i].y = P[i][1];
            Coords[i].pressure = 1;
            Coords[i].size = 1;
        }
        return MotionEvent.obtain(t0, t, Action, P.length, Props, Coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Two fingers on a diagonal about (x, y), from Span0 apart to Span1 apart. */
    static void pinch(View V, float x, float y, float Span0, float Span1) {
        long t = SystemClock.uptimeMillis();
        // 2.83 ≈ 2√2: fingers offset by d on both axes are 2√2·d apart, so a 283 px span gives d =
        // 100.
        float d = Span0 / 2.83f;
        V.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, new float[]{x - d, y - d}));
        for (int i = 0; i <= 10; i++) {
            d = (Span0 + (Span1 - Span0) * i / 10) / 2.83f;
            // The first step puts the second finger down at index 1; later steps move both, the
            // span changing evenly over 11 events.
            int Action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            V.dispatchTouchEvent(event(t, t + 10 + 20 * i, Action, new float[]{x - d, y - d}, new float[]{x + d, y + d}));
        }
        // The second finger lifts first, at the final span, then the first.
        V.dispatchTouchEvent(event(t, t + 240, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[]{x - d, y - d}, new float[]{x + d, y + d}));
        V.dispatchTouchEvent(event(t, t + 250, MotionEvent.ACTION_UP, new float[]{x - d, y - d}));
        idle();
    }

    /** One finger dragged by (dx, dy). */
    static void drag(View V, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        V.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, new float[]{x, y}));
        // Ten moves 20 ms apart, each a tenth of the way.
        for (int i = 1; i <= 10; i++)
            V.dispatchTouchEvent(event(t, t + 20 * i, MotionEvent.ACTION_MOVE, new float[]{x + dx * i / 10, y + dy * i / 10}));
        V.dispatchTouchEvent(event(t, t + 250, MotionEvent.ACTION_UP, new float[]{x + dx, y + dy}));
        idle();
    }
}
