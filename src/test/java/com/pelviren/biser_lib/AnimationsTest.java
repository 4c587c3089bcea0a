/*
 * Robolectric tests that start each animation from the Help menu's Animations popup and drive it
 * by hand: the fractal activity, the Infinity and Chaos renderers, whose frames are called
 * directly under a fake clock, and the gyroscope and gravity handlers. Each test gets a freshly
 * started activity and holder from the field initialisers, and native graphics lets drawn bitmaps
 * be compared.
 */
package com.pelviren.biser_lib;

import static org.junit.Assert.*;

import com.pelviren.biser_free.R;

import ObdeTix.FlyingBlock;

import PririRen.Space;

import Prize.FastGLRenderer;
import Prize.InviteGLSurfaceView;

import Sensors.GravityHendler;
import Sensors.GyroscopeHandler;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimationsTest {
    MainLibActivity Main = App.start();
    MainHolder H = Main.MainHolder1;

    /** Help, Animations, then the entry. */
    void animation(int Item) {
        // Gives every media source a 60000 ms duration and no preparation delay, so the
        // animations' music can be prepared without a real file.
        ShadowMediaPlayer.setMediaInfoProvider(Source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        App.menu(Main, R.id.buttonHelp, R.id.itemAnimations);
        // The Animations item pops up a second menu, whose item is clicked through the shadow's
        // listener.
        PopupMenu Popup = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(Popup).getOnMenuItemClickListener().onMenuItemClick(Popup.getMenu().findItem(Item));
        App.idle();
    }

    /**
     * The first child of the content frame, which tells whether the game layout or a GL view is on
     * screen.
     */
    Object content() {
        return ((ViewGroup) Main.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void theFractalZoomsPastItsStartAndAgainAfterAResize() throws Exception {
        animation(R.id.itemFractal);
        Intent Started = Shadows.shadowOf(Main).getNextStartedActivity();
        fractal.FractalActivity F = Robolectric.buildActivity(fractal.FractalActivity.class, Started).setup().get();
        // Two frames a second apart must differ, so the zoom is moving.
        Bitmap First = App.draw(F);
        Thread.sleep(1000);
        App.idle();
        assertFalse(First.sameAs(App.draw(F)));
        android.view.View Fractal = ((ViewGroup) F.findViewById(android.R.id.content)).getChildAt(0);
        // Waits up to 100 × 50 ms for the private scale to pass 4; halving the width must then
        // bring it back under 4, and half a second later it must have grown past 1 again.
        for (int i = 0; i < 100 && (float) App.field(Fractal, "scale") <= 4; i++) Thread.sleep(50);
        Fractal.layout(0, 0, Fractal.getWidth() / 2, Fractal.getHeight());
        assertTrue((float) App.field(Fractal, "scale") < 4);
        Thread.sleep(500);
        assertTrue((float) App.field(Fractal, "scale") > 1);
    }

    @Test
    public void infinityGrowsTheTreeToItsLastStepAndTheMusicsEndReturnsToTheGame() throws Exception {
        animation(R.id.itemInfinity1);
        assertTrue(content() instanceof InviteGLSurfaceView);
        assertSame(H.GLView, content());
        FastGLRenderer Renderer = (FastGLRenderer) H.GLRenderer;
        Shadows.shadowOf(Renderer.mediaPlayer).invokePreparedListener();
        assertTrue(Renderer.mediaPlayer.isPlaying());
        // There is no GL context, so the surface callbacks are called by hand with a 320 × 470
        // size.
        Renderer.onSurfaceCreated(null, null);
        Renderer.onSurfaceChanged(null, 320, 470);
        // Four blocks a step after the root.
        int Last = (((PririRen.Motor.BlockTree) App.field(Renderer, "GameTree")).BlockList.length - 1) / 4;
        // One step per four blocks after the root: a list of 21 blocks gives Last 5. Each frame
        // advances the fake clock 50 ms, for at most 2000 frames.
        for (int i = 0; i < 2000 && (int) App.field(Renderer, "Step") < Last; i++) {
            ShadowSystemClock.advanceBy(50, TimeUnit.MILLISECONDS);
            Renderer.onDrawFrame(null);
        }
        assertEquals(Last, (int) App.field(Renderer, "Step"));
        // The music's end must put the game layout back and release the player.
        Shadows.shadowOf(Renderer.mediaPlayer).invokeCompletionListener();
        assertSame(H.GameLayout1, content());
        assertNull(Renderer.mediaPlayer);
    }

    @Test
    public void chaosMovesTheBlocksFromTheBoardAndBouncesThemInTheBoxUntilBack() throws Exception {
        animation(R.id.itemChaos2);
        assertSame(H.GLView, content());
        SpaceGLRenderer Renderer = (SpaceGLRenderer) H.GLRenderer;
        Renderer.onSurfaceCreated(null, null);
        Renderer.onSurfaceChanged(null, 320, 470);
        Space S = (Space) App.field(Renderer, "Space1");
        FlyingBlock B = S.Figures[0];
        float X = B.Location.Pos.x, Y = B.Location.Pos.y, Z = B.Location.Pos.z;
        // Up to 600 frames of 20 ms, 12 s of fake time, until the first collision.
        for (int i = 0; i < 600 && S.ColideCount == 0; i++) {
            ShadowSystemClock.advanceBy(20, TimeUnit.MILLISECONDS);
            Renderer.onDrawFrame(null);
        }
        assertTrue(S.ColideCount > 0);
        assertTrue(B.Location.Pos.x != X || B.Location.Pos.y != Y || B.Location.Pos.z != Z);
        // A gravity vector along z alone must still leave a numeric view matrix.
        Renderer.InitGravity(new float[]{0, 0, 9.8f});
        Renderer.onGravity(new float[]{0, 0, 9.8f});
        assertFalse(Float.isNaN(((float[]) App.field(Renderer, "mViewMatrix"))[12]));
        // A second renderer started with StartFly4 only has to get through its surface creation.
        SpaceGLRenderer Four = new SpaceGLRenderer(H);
        Four.StartFly4();
        Four.onSurfaceCreated(null, null);
        Main.onBackPressed();
        assertSame(H.GameLayout1, content());
    }

    @Test
    public void theGyroscopeAddsUpATurnDaysAfterBootAndTheGravityHandlerLetsGoOnStop() {
        ShadowSensorManager Sensors = Shadows.shadowOf((SensorManager) Main.getSystemService(Context.SENSOR_SERVICE));
        Sensor Gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        Sensors.addSensor(Gyro);
        Sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        GyroscopeHandler Turns = new GyroscopeHandler(Main);
        // Three days of uptime in nanoseconds, 259,200,000,000,000; as floats such values lie 2^24
        // ns, about 16.8 ms, apart, so the 10 ms step between the two events survives only if the
        // handler subtracts before converting.
        long Uptime = 3L * 24 * 3600 * 1000000000L;
        Sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(Gyro).setValues(new float[]{1, 0, 0}).setTimestamp(Uptime).build());
        Sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(Gyro).setValues(new float[]{1, 0, 0}).setTimestamp(Uptime + 10000000L).build());
        // 1 rad/s about x for 0.01 s is expected as element 3 times 180.
        assertEquals(0.01f, Turns.GetRotationVector()[3] * 180, 1e-4f);

        GravityHendler Gravity = new GravityHendler(Main, Sensor.TYPE_ACCELEROMETER);
        // Start must add a listener and Stop must bring the count back to what it was.
        int Before = Sensors.getListeners().size();
        Gravity.Start();
        assertTrue(Sensors.getListeners().size() > Before);
        Gravity.Stop();
        assertEquals(Before, Sensors.getListeners().size());
    }
}
