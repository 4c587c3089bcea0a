/*
 * Robolectric tests of the Help menu: the help page, the tutorial with its white theme, bubbles,
 * sound and close buttons, the demo and its stop item, and the drawing and easing of a tetromino
 * bubble. popUps counts the PopUpMessage views in the game layout, which is how bubbles are
 * checked.
 */
package com.pelviren.biser_lib;

import static org.junit.Assert.*;

import com.pelviren.biser_free.R;

import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpMenuTest {
    MainLibActivity Main = App.start();
    MainHolder H = Main.MainHolder1;

    int popUps() {
        int n = 0;
        for (int i = 0; i < H.GameLayout1.getChildCount(); i++) if (H.GameLayout1.getChildAt(i) instanceof PopUpMessage) n++;
        return n;
    }

    @Test
    public void howToPlayShowsTheHelpPage() throws Exception {
        App.menu(Main, R.id.buttonHelp, R.id.itemHowToPlay);
        // How to play starts HelpActivity, whose web view must load help.html from the assets, and
        // that asset must open.
        Intent Started = Shadows.shadowOf(Main).getNextStartedActivity();
        HelpActivity Help = Robolectric.buildActivity(HelpActivity.class, Started).setup().get();
        WebView Page = Help.findViewById(R.id.webView1);
        assertEquals("file:///android_asset/help.html", Shadows.shadowOf(Page).getLastLoadedUrl());
        assertNotNull(Help.getAssets().open("help.html"));
    }

    @Test
    public void theTutorialRunsOnTheWhiteThemeWithABubbleAndClosingRestoresTheTheme() throws Exception {
        // The theme is set to Default first, so closing the tutorial can be shown to restore it
        // after the white theme.
        H.sharedPref.edit().putString("Theme", "Default").commit();
        App.menu(Main, R.id.buttonHelp, R.id.itemTutorial);
        assertTrue(H.GameLayout1.TutorialOn);
        assertEquals(0xFFFFFFFF, H.CurrentTheme.BackGround);
        assertEquals(View.VISIBLE, Main.findViewById(R.id.Tutorial).getVisibility());
        Dialog Message = ShadowDialog.getLatestDialog();
        // Waits up to ten seconds for the solver's hint before the message is dismissed, which
        // must leave one bubble and a block for the listener.
        App.await(() -> H.Game1.Solution1 != null && H.Game1.Solution1.HintReady);
        assertTrue(H.Game1.Solution1.HintReady);
        Message.findViewById(R.id.textViewOK).performClick();
        App.idle();
        assertEquals(1, popUps());
        assertNotNull(H.GameLayout1.GameListener1.Block);

        // The sound button must persist TutorialSoundOn.
        App.click(Main.findViewById(R.id.Tutorial), R.id.imageButtonSound);
        assertTrue(H.sharedPref.getBoolean("TutorialSoundOn", false));

        // Closing must restore the Default theme's black background and show the top bar again.
        App.click(Main.findViewById(R.id.Tutorial), R.id.imageButtonClose);
        assertFalse(H.GameLayout1.TutorialOn);
        assertEquals("Default", H.sharedPref.getString("Theme", ""));
        assertEquals(0xFF000000, H.CurrentTheme.BackGround);
        assertEquals(View.VISIBLE, Main.findViewById(R.id.TopLayout).getVisibility());
    }

    @Test
    public void aTapOnABubbleClearsEveryBubble() {
        H.StartTutorial();
        H.GameLayout1.addView(new PopUpMessage(Main, "one", 10, 10, 5));
        H.GameLayout1.addView(new PopUpMessage(Main, "two", 20, 20, 5));
        App.idle();
        // Clean must remove every bubble, not just the last one.
        H.GameLayout1.GameListener1.Clean();
        assertEquals(0, popUps());
    }

    @Test
    public void theDemoSolvesADepth3PuzzleAndStopDemoHaltsOne() throws Exception {
        // A depth-3 puzzle, so the demo finishes within App.await's ten seconds.
        H.SetLevel(3, false);
        App.idle();
        App.menu(Main, R.id.buttonHelp, R.id.itemPlayDemo);
        assertTrue(H.Game1.DemoProcess);
        App.await(() -> H.Game1.GameFinished);
        assertTrue(H.Game1.GameFinished);

        App.click(Main.findViewById(R.id.TopLayout), R.id.imageButtonNew);
        App.menu(Main, R.id.buttonHelp, R.id.itemPlayDemo);
        // A second demo is stopped once it has scored: while it runs, the Help menu must hide Play
        // demo and show Stop demo.
        App.await(() -> H.Game1.Points > 0);
        App.click(Main.findViewById(R.id.TopLayout), R.id.imageButtonOverflow);
        App.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.buttonHelp);
        PopupMenu Popup = ShadowPopupMenu.getLatestPopupMenu();
        assertFalse(Popup.getMenu().findItem(R.id.itemPlayDemo).isVisible());
        MenuItem Stop = Popup.getMenu().findItem(R.id.itemStopDemo);
        assertTrue(Stop.isVisible());
        Shadows.shadowOf(Popup).getOnMenuItemClickListener().onMenuItemClick(Stop);
        assertFalse(H.Game1.DemoProcess);
        int Score = H.Game1.Points;
        // After 1.5 s the stopped demo must neither finish nor score.
        Thread.sleep(1500);
        App.idle();
        assertFalse(H.Game1.GameFinished);
        assertEquals(Score, H.Game1.Points);
    }

    @Test
    public void aTetrominoBubbleDrawsItsBoxAroundItsTextAndEasesOutFast() throws Exception {
        PopUpMessageTetr Bubble = new PopUpMessageTetr(Main, "one", 100, 20, 300);
        H.GameLayout1.addView(Bubble);
        App.idle();
        android.graphics.Bitmap Bmp = android.graphics.Bitmap.createBitmap(Bubble.getWidth(), Bubble.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        Bubble.draw(new android.graphics.Canvas(Bmp));
        float X = (float) App.field(Bubble, "TextViewX"), Y = (float) App.field(Bubble, "TextViewY");
        View Text = (View) App.field(Bubble, "TextView1");
        // The pixel 4 px right of the text's end, halfway down, must be the box colour 0xFFFFFFC0,
        // so the box reaches past the text.
        assertEquals(0xFFFFFFC0, Bmp.getPixel((int) X + Text.getWidth() + 4, (int) Y + Text.getHeight() / 2));

        Animation.BezierInterpolator Ease = new Animation.BezierInterpolator();
        Ease.SetStyle(Animation.BezierInterpolator.Styles.Deceleration);
        // Deceleration must cover more than half the way in the first quarter of the time.
        assertTrue(Ease.getInterpolation(0.25f) > 0.5f);
    }
}
