package com.pelviren.biser_lib;

import static org.junit.Assert.*;

import PririRen.Motor;

import com.pelviren.biser_free.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest {
    MainLibActivity Main = App.start();
    MainHolder H = Main.MainHolder1;

    boolean placed(Motor.BlockT Leaf) {
        return H.Game1.Map[(int) Leaf.Xr][(int) Leaf.Yr] != null;
    }

    void tapAll(int From, int To) {
        Motor.BlockT[] Leaves = App.leaves(H);
        for (int i = From; i < To; i++) App.tapLeaf(H, Leaves[i]);
    }

    @Test
    public void aTapPlacesALeafAndFourOfAFillingCompleteAPieceThatScores() {
        Motor.BlockT[] Leaves = App.leaves(H);
        App.tapLeaf(H, Leaves[0]);
        assertTrue(placed(Leaves[0]));
        tapAll(1, 16);
        Motor.BlockT Root = H.Game1.GameTree.Levels[0].CurrentBlock;
        assertEquals(1, Root.ChildBlocksNumber);
        assertEquals(Motor.BlockState.Complete, Root.ChildBlocks[0].State);
        assertTrue(H.Game1.Score_2 > 0);
        assertEquals("" + H.Game1.Score_2, ((TextView) Main.findViewById(R.id.textViewScore)).getText().toString());
    }

    @Test
    public void aTapOnAPlacedLeafOfAnOpenGroupRemovesIt() {
        Motor.BlockT[] Leaves = App.leaves(H);
        tapAll(0, 2);
        App.tapLeaf(H, Leaves[1]);
        assertFalse(placed(Leaves[1]));
        assertTrue(placed(Leaves[0]));
    }

    @Test
    public void completingTheRootWinsStopsTheClockAndKeepsTheRecord() {
        tapAll(0, 64);
        assertTrue(H.Game1.GameFinished);
        assertNull(H.Game1.GameTimer1);
        assertTrue(H.Game1.Score_2 > 0);
        assertEquals(H.Game1.Score_2, H.pushBox.GetHiScore(4, false));
        assertEquals(1, H.pushBox.GetAchievement(4));
        App.idle();
        assertNotNull(Main.getSupportFragmentManager().findFragmentByTag("HiScoreDialog"));
    }

    Dialog dialog() {
        App.idle();
        return ShadowDialog.getLatestDialog();
    }

    void press(int Button) {
        ((AlertDialog) dialog()).getButton(Button).performClick();
        App.idle();
    }

    @Test
    public void theClockStopsOnPauseAndGoesOnFromTheTimeUsedOnResume() {
        H.Game1.UsedTime = 5000;
        H.onPause();
        assertNull(H.Game1.GameTimer1);
        H.onResume();
        assertNotNull(H.Game1.GameTimer1);
        assertEquals(5000, H.Game1.GameTimer1.StartUsedTime);
    }

    @Test
    public void newGameMakesAnotherPuzzleOnTheBoard() {
        tapAll(0, 3);
        PririRen.Game Old = H.Game1;
        App.click(Main.getWindow().getDecorView(), R.id.imageButtonNew);
        assertNotSame(Old, H.Game1);
        assertNotNull(H.Game1.GameTreeMapping);
        assertNotNull(App.leaves(H)[0].Block2Draw);
        assertFalse(placed(App.leaves(H)[0]));
        assertEquals(View.INVISIBLE, Main.findViewById(R.id.BlinkLayout).getVisibility());
    }

    @Test
    public void aBlitzGameStartsTheFlash() {
        H.sharedPref.edit().putBoolean("BlitzOn", true).commit();
        App.click(Main.getWindow().getDecorView(), R.id.imageButtonNew);
        assertTrue(H.Game1.Blitz);
        assertEquals(View.VISIBLE, Main.findViewById(R.id.BlinkLayout).getVisibility());
    }

    @Test
    public void theLevelsDialogStartsAGameAtTheLevelChosen() throws Exception {
        App.click(Main.findViewById(R.id.TopLayout), R.id.imageButtonLevel);
        Dialog D = dialog();
        D.findViewById(R.id.buttonLevel3Blitz).performClick();
        for (int i = 0; i < 100 && H.Game1.GameTree.Depth != 3; i++) {
            Thread.sleep(20);
            App.idle();
        }
        assertEquals(3, H.Game1.GameTree.Depth);
        assertTrue(H.Game1.Blitz);
        assertEquals(3, H.sharedPref.getInt("Level", 0));
        assertNotNull(App.leaves(H)[15].Block2Draw);
    }

    @Test
    public void clearEmptiesTheBoardOnConfirmAndCancelLeavesIt() {
        tapAll(0, 6);
        App.click(Main.findViewById(R.id.TopLayout), R.id.imageButtonCancel);
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(placed(App.leaves(H)[5]));
        App.click(Main.findViewById(R.id.TopLayout), R.id.imageButtonCancel);
        press(AlertDialog.BUTTON_POSITIVE);
        for (Motor.BlockT Leaf : App.leaves(H)) assertFalse(placed(Leaf));
        assertEquals(0, H.Game1.Score_2);
    }

    @Test
    public void removingACompletedGroupAsksAndRemovesOnlyThatGroup() {
        tapAll(0, 32);
        App.tapLeaf(H, App.leaves(H)[20]);
        press(AlertDialog.BUTTON_POSITIVE);
        Motor.BlockT[] Leaves = App.leaves(H);
        for (int i = 0; i < 32; i++) assertEquals("leaf " + i, i < 16, placed(Leaves[i]));
    }

    @Test
    public void theScoreDialogShowsTheGamesScoreAndRecord() {
        tapAll(0, 16);
        App.click(Main.findViewById(R.id.TopLayout), R.id.LayoutScore);
        Dialog D = dialog();
        assertEquals("" + H.Game1.Score_2, ((TextView) D.findViewById(R.id.textViewScore)).getText().toString());
        assertEquals("" + H.pushBox.GetHiScore(4, false), ((TextView) D.findViewById(R.id.textViewHiScore)).getText().toString());
    }
}
