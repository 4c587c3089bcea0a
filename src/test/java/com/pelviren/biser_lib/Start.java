package com.pelviren.biser_lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as Android does (create, start, resume) and writes what the
 * screen shows to target/screen.png. Run by the README's start command; not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // setup() drives create, start and resume in one call, so the activity is already showing
        // when it returns.
        MainLibActivity Main = Robolectric.buildActivity(MainLibActivity.class).setup().get();
        // Runs the work posted to the main looper so the decor view has been laid out; with a
        // width or height of zero, createBitmap would throw.
        ShadowLooper.idleMainLooper();
        View Root = Main.getWindow().getDecorView();
        Bitmap Bmp = Bitmap.createBitmap(Root.getWidth(), Root.getHeight(), Bitmap.Config.ARGB_8888);
        Root.draw(new Canvas(Bmp));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            Bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The game screen is in target/screen.png");
    }
}
