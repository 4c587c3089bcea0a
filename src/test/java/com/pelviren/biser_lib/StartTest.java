/*
 * Starts the app with App.start and checks the first screen: the game layout is the content view's
 * first child, the random tree has depth 4 with 64 leaves, and every leaf has a block to draw.
 */
package com.pelviren.biser_lib;

import static org.junit.Assert.*;

import PririRen.Motor;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void startsToTheGameScreenWithThePuzzlesLeavesOnTheBoard() {
        MainLibActivity Main = App.start();
        MainHolder H = Main.MainHolder1;
        assertSame(H.GameLayout1, ((ViewGroup) Main.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(4, H.Game1.RandomTree1.Depth);
        Motor.BlockT[] Leaves = App.leaves(H);
        assertEquals(64, Leaves.length);
        GameView G = H.GameLayout1.GameView1;
        assertTrue(G.WidthGameView > 0);
        for (Motor.BlockT Leaf : Leaves) {
            assertNotNull(Leaf.Block2Draw);
            // A right edge past WidthGameView would put a leaf off the board, so each leaf's first
            // square must end inside the view's width.
            assertTrue(Leaf.Block2Draw.GetSquare(0).right <= G.WidthGameView);
        }
    }
}
