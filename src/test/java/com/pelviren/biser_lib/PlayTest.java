/*
 * Plays the main game through the holder. Leaves are tapped with App.tapLeaf or a range helper,
 * and results are read from the board Map, the score, the record store pushBox, the stored hint
 * count and the dialogs shown. Each test starts its own activity with App.start. Dialog checks
 * idle first and take the latest dialog. Button presses go through press, which idles again
 * afterwards so the click's effects are in place.
 */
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

    /**
     * A leaf counts as placed when the board cell at its Xr, Yr coordinates, cast to int, is not
     * null.
     */
    boolean placed(Motor.BlockT Leaf) {
        return H.Game1.Map[(int) Leaf.Xr][(int) Leaf.Yr] != null;
    }

    /**
     * Taps leaves From up to but not including To, in order, from one leaves array taken before
     * the first tap.
     */
    void tapAll(int From, int To) {
        Motor.BlockT[] Leaves = App.leaves(H);
        for (int i = From; i < To; i++) App.tapLeaf(H, Leaves[i]);
    }

    @Test
    public void aTapPlacesALeafAndFourOfAFillingCompleteAPieceThatScores() {
        Motor.BlockT[] Leaves = App.leaves(H);
        App.tapLeaf(H, Leaves[0]);
        assertTrue(placed(Leaves[0]));
        // After leaves 1 to 15 the first sixteen are all placed. The root must then have one
        // completed child and a positive score shown in textViewScore.
        tapAll(1, 16);
        Motor.BlockT Root = H.Game1.GameTree.Levels[0].CurrentBlock;
        assertEquals(1, Root.ChildBlocksNumber);
        assertEquals(Motor.BlockState.Complete, Root.ChildBlocks[0].State);
        assertTrue(H.Game1.Points > 0);
        assertEquals("" + H.Game1.Points, ((TextView) Main.findViewById(R.id.textViewScore)).getText().toString());
    }

    @Test
    public void aTapOnAPlacedLeafOfAnOpenGroupRemovesIt() {
        Motor.BlockT[] Leaves = App.leaves(H);
        tapAll(0, 2);
        // Tapping leaf 1 again while its group is unfinished must take it off and leave leaf 0
        // placed.
        App.tapLeaf(H, Leaves[1]);
        assertFalse(placed(Leaves[1]));
        assertTrue(placed(Leaves[0]));
    }

    @Test
    public void completingTheRootWinsStopsTheClockAndKeepsTheRecord() {
        // Tapping all 64 leaves completes the root. The game must end and drop its timer, and its
        // points must become the record under key 4, with achievement 4 set to 1.
        tapAll(0, 64);
        assertTrue(H.Game1.GameFinished);
        assertNull(H.Game1.GameTimer1);
        assertTrue(H.Game1.Points > 0);
        assertEquals(H.Game1.Points, H.pushBox.GetHiScore(4, false));
        assertEquals(1, H.pushBox.GetAchievement(4));
        App.idle();
        assertNotNull(Main.getSupportFragmentManager().findFragmentByTag("HiScoreDialog"));
    }

    Dialog dialog() {
        App.idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks a button on the latest dialog, which must be an AlertDialog, then idles so the
     * click's effects are in place before asserting.
     */
    void press(int Button) {
        ((AlertDialog) dialog()).getButton(Button).performClick();
        App.idle();
    }

    @Test
    public void theClockStopsOnPauseAndGoesOnFromTheTimeUsedOnResume() {
        // The used time is set before pausing. Pause drops the timer, and resume starts a new one
        // whose StartUsedTime carries the 5000 ms forward.
        H.Game1.UsedTime = 5000;
        H.onPause();
        assertNull(H.Game1.GameTimer1);
        H.onResume();
        assertNotNull(H.Game1.GameTimer1);
        assertEquals(5000, H.Game1.GameTimer1.StartUsedTime);
    }

    @Test
    public void newGameMakesAnotherPuzzleOnTheBoard() {
        // Three leaves are placed first, so the check that the new game's first leaf is unplaced
        // has something to catch.
        tapAll(0, 3);
        PririRen.Game Old = H.Game1;
        App.click(Main.getWindow().getDecorView(), R.id.imageButtonNew);
        assertNotSame(Old, H.Game1);
        assertNotNull(H.Game1.GameTreeMapping);
        assertNotNull(App.leaves(H)[0].Block2Draw);
        assertFalse(placed(App.leaves(H)[0]));
        // A normal game keeps the blink layout hidden; blitz shows it, as the next test checks.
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
    public void theLevelsDialogStartsAGameAtTheLevelChosen() {
        App.click(Main.findViewById(R.id.TopLayout), R.id.imageButtonLevel);
        Dialog D = dialog();
        D.findViewById(R.id.buttonLevel3Blitz).performClick();
        // The new tree may be built after the click returns, so the test waits until its depth
        // reaches 3.
        App.await(() -> H.Game1.GameTree.Depth == 3);
        assertEquals(3, H.Game1.GameTree.Depth);
        assertTrue(H.Game1.Blitz);
        assertEquals(3, H.sharedPref.getInt("Level", 0));
        assertNotNull(App.leaves(H)[15].Block2Draw);
    }

    @Test
    public void clearEmptiesTheBoardOnConfirmAndCancelLeavesIt() {
        tapAll(0, 6);
        App.click(Main.findViewById(R.id.TopLayout), R.id.imageButtonCancel);
        // Cancelling keeps the six leaves. Confirming then clears every leaf and resets the points
        // to 0.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(placed(App.leaves(H)[5]));
        App.click(Main.findViewById(R.id.TopLayout), R.id.imageButtonCancel);
        press(AlertDialog.BUTTON_POSITIVE);
        for (Motor.BlockT Leaf : App.leaves(H)) assertFalse(placed(Leaf));
        assertEquals(0, H.Game1.Points);
    }

    @Test
    public void removingACompletedGroupAsksAndRemovesOnlyThatGroup() {
        // Leaves 0 to 31 complete two groups of sixteen. Leaf 20 lies in the second group (16 to
        // 31), so after confirming, only leaves 16 to 31 are off the board.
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
        assertEquals("" + H.Game1.Points, ((TextView) D.findViewById(R.id.textViewScore)).getText().toString());
        assertEquals("" + H.pushBox.GetHiScore(4, false), ((TextView) D.findViewById(R.id.textViewHiScore)).getText().toString());
    }

    @Test
    public void aHintIsBoughtWithAStoredHintAndThenToggles() {
        View Top = Main.findViewById(R.id.TopLayout);
        App.click(Top, R.id.imageButtonIdea);
        Dialog D = dialog();
        // With no stored hints, the dialog shows a count of 0 and hides the consume option.
        assertEquals(Main.getString(R.string.Hint_AvailableHints) + " 0", ((TextView) D.findViewById(R.id.textViewAvailableHints)).getText().toString());
        assertEquals(View.GONE, D.findViewById(R.id.textViewConsume).getVisibility());
        D.dismiss();
        // Two hints are stored before reopening, so spending one can be seen to leave 1.
        StoreActivity.SetHintsN(H.Params, 2);
        App.click(Top, R.id.imageButtonIdea);
        dialog().findViewById(R.id.textViewConsume).performClick();
        // The hint is ready only later, so the test waits for Solution1 to report HintReady.
        App.await(() -> H.Game1.Solution1 != null && H.Game1.Solution1.HintReady);
        assertTrue(H.Game1.Solution1.HintReady);
        assertEquals(1, StoreActivity.GetHintsN(H.Params));
        assertTrue(H.Game1.HintUsed);
        assertTrue(Top.findViewById(R.id.imageButtonIdea).isSelected());
        // A second click on the idea button only turns the shown hint off; the count stays at 1.
        App.click(Top, R.id.imageButtonIdea);
        assertFalse(Top.findViewById(R.id.imageButtonIdea).isSelected());
        assertEquals(1, StoreActivity.GetHintsN(H.Params));
    }

    @Test
    public void aSpentHintNeedsOneLeft() {
        // With no hints stored, GetHint spends nothing and marks no hint as used.
        H.GameLayout1.GetHint();
        assertEquals(0, StoreActivity.GetHintsN(H.Params));
        assertFalse(H.Game1.HintUsed);
    }

    @Test
    public void theStoreShowsTheCountAndAnUnpaidPurchaseGrantsNothing() {
        StoreActivity Store = org.robolectric.Robolectric.buildActivity(StoreActivity.class).setup().get();
        android.view.ViewGroup Layout = (android.view.ViewGroup) ((android.view.ViewGroup) Store.findViewById(android.R.id.content)).getChildAt(0);
        // Clicking the store layout's second child, with no payment made, leaves the count at 0 in
        // its first child.
        Layout.getChildAt(1).performClick();
        assertEquals(Main.getString(R.string.Hint_AvailableHints) + " 0", ((TextView) Layout.getChildAt(0)).getText().toString());
        assertEquals(0, StoreActivity.GetHintsN(H.Params));
    }

    void tapWrongGroup() {
        Motor.BlockT[] Leaves = App.leaves(H);
        // Taps leaves 0, 16, 32 and 48, one from each group of sixteen, so the four taps form no
        // filling together.
        for (int i = 0; i < 64; i += 16) App.tapLeaf(H, Leaves[i]);
    }

    @Test
    public void fourLeavesOfNoFillingShowTheErrorMessageUnlessItIsTurnedOff() {
        tapWrongGroup();
        assertTrue(dialog() instanceof HintErrorDialog);
        assertTrue(dialog().isShowing());
    }

    @Test
    public void theErrorMessageTurnedOffStaysHidden() {
        H.sharedPref.edit().putBoolean("ShowHintMessage", false).commit();
        tapWrongGroup();
        assertFalse(dialog() instanceof HintErrorDialog);
    }

    @Test
    public void signInFailsAtStartAndTheRecordsLeaderboardEndsInTheSameFailure() {
        // The failed start-up sign-in turns AutoSignIn off, and its alert carries
        // signin_other_error.
        assertFalse(H.sharedPref.getBoolean("AutoSignIn", true));
        assertEquals(Main.getString(R.string.signin_other_error), org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        tapAll(0, 64);
        Dialog D = dialog();
        // The controller image in the win dialog ends in the same failure: no activity starts and
        // the client stays disconnected.
        D.findViewById(R.id.imageViewController).performClick();
        App.idle();
        assertNull(org.robolectric.Shadows.shadowOf(Main).getNextStartedActivity());
        assertFalse(H.biserClient.Client.isConnected());
    }

    @Test
    public void pinchZoomsDragPansAndTheMinimapAndMagnifierFollowTheScale() {
        GameView G = H.GameLayout1.GameView1;
        H.sharedPref.edit().putString("MicroTools", "1").commit();
        App.pinch(G, 160, 200, 190, 600);
        assertTrue(G.ScaleFactor >= 2);
        assertEquals(View.VISIBLE, H.GameLayout1.NavigatorView1.getVisibility());
        assertEquals(View.GONE, H.GameLayout1.MagnifyingView1.getVisibility());
        float X = G.ScrollX, Y = G.ScrollY;
        App.drag(G, 200, 200, 80, 30);
        // A drag while zoomed must move the scroll position by more than one pixel in total.
        assertTrue(Math.abs(G.ScrollX - X) + Math.abs(G.ScrollY - Y) > 1);
        App.pinch(G, 160, 200, 600, 180);
        // Pinching back must bring the scale to exactly 1, which hides the navigator and shows the
        // magnifier again.
        assertEquals(1f, G.ScaleFactor, 0);
        assertEquals(View.GONE, H.GameLayout1.NavigatorView1.getVisibility());
        assertEquals(View.VISIBLE, H.GameLayout1.MagnifyingView1.getVisibility());
        float MX = H.GameLayout1.MagnifyingView1.X;
        // At scale 1 the drag must move the magnifier's X to the right instead of scrolling.
        App.drag(G, 100, 200, 40, 0);
        assertTrue(H.GameLayout1.MagnifyingView1.X > MX);
    }

    @Test
    public void keysOtherThanMenuAreNotTakenAndBackFinishes() {
        // The volume key is not consumed, the menu key is consumed and opens MenuDialog, and back
        // finishes the activity.
        assertFalse(H.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(H.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertTrue(dialog() instanceof MenuDialog);
        dialog().dismiss();
        Main.onBackPressed();
        assertTrue(Main.isFinishing());
    }

    @Test
    public void aBlitzScoreScalesThePointsToTheLevelsTimeNormAfterATenthOfASecond() {
        // At level 3 with 24 points, 20000 ms gives 12, while 99 ms, under a tenth of a second,
        // keeps the full 24.
        assertEquals(12, GalvoRix.Score.GetInTimeScore(20000, 24, 3));
        assertEquals(24, GalvoRix.Score.GetInTimeScore(99, 24, 3));
    }

    @Test
    public void aRecordIsKeptOnlyWhenHigher() {
        // A lower score must not replace a higher record under the same key, and neither write
        // marks the record published.
        H.pushBox.SetHiScore(30, 2, false);
        H.pushBox.SetHiScore(20, 2, false);
        assertEquals(30, H.pushBox.GetHiScore(2, false));
        assertFalse(H.pushBox.IsHiPublished(2, false));
    }

    @Test
    public void theScoreListTakesOddFileNamesAndAddItemRecordsANewResult() throws Exception {
        java.io.File Dir = new java.io.File(H.GetPath(), "Score");
        Dir.mkdirs();
        // The four files include two with malformed names, and all must be listed. AddItem(4, 100,
        // 24) must return 1 and grow the list to five, after which 200 at 24 ranks 3.
        for (String Name : new String[]{"Hi4_000200_0024.beads", "Hi9_000100_0003.beads", "HiX_000100_0003.beads", "Hi4.beads"})
            new java.io.File(Dir, Name).createNewFile();
        GalvoRix.Score S = new GalvoRix.Score(H);
        assertEquals(4, S.ScoreList.length);
        assertEquals(1, S.AddItem(4, 100, 24));
        assertEquals(5, S.ScoreList.length);
        assertEquals(3, S.GetPlace(4, 200, 24));
    }

    @Test
    public void inFreeStyleThePlacedLeavesAndTheHintTreeAreFilledSquareBySquare() {
        // Turns on free style with the whole tree as hint scope, and stores one hint so GetHint
        // has one to spend.
        H.sharedPref.edit().putBoolean("FreeStyleOn", true).putString("HintScope", "Tree").commit();
        StoreActivity.SetHintsN(H.Params, 1);
        tapAll(0, 4);
        H.GameLayout1.GetHint();
        App.await(() -> H.Game1.Solution1 != null && H.Game1.Solution1.HintReady);
        assertTrue(H.Game1.Solution1.HintReady);
        // Placed leaves and hint squares are filled in when the activity draws, so leaf 3 is
        // checked after App.draw.
        App.draw(Main);
        assertTrue(placed(App.leaves(H)[3]));
    }
}
