/*
 * Drives the theme features through the app's own menus, dialogs and settings: picking a named
 * theme, moving the colour-scale bar, and editing a colour in the theme editor, then keeping or
 * dropping the edit with the Back dialog. Each test checks both the stored theme in CurrentTheme
 * and what is drawn, by reading the fill paint of the deepest level of the game tree mapping. Two
 * tests also start the app a second time to show the choice was stored, and the Yes test shows the
 * saved edit by loading it back from the list as Theme001.
 */
package com.pelviren.biser_lib;

import static org.junit.Assert.*;

import com.pelviren.biser_free.R;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceScreen;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemesTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets a freshly started
     * activity.
     */
    MainLibActivity Main = App.start();
    MainHolder H = Main.MainHolder1;

    int leafColor(MainHolder H) {
        // The deepest level's fill paint is what the tests compare with Fill[0], the theme's first
        // fill colour.
        return H.Game1.GameTreeMapping.Levels[H.Game1.GameTree.Depth - 1].FillPaint.getColor();
    }

    AlertDialog themes() {
        App.menu(Main, R.id.buttonView, R.id.itemTheme);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    void choose(String Theme) {
        ListView List = themes().getListView();
        // Clicks each list item equal to Theme; an unknown name clicks nothing.
        for (int i = 0; i < List.getAdapter().getCount(); i++)
            if (List.getAdapter().getItem(i).equals(Theme)) Shadows.shadowOf(List).performItemClick(i);
        App.idle();
    }

    @Test
    public void aThemeChosenInTheDialogRecoloursTheBoardAndSurvivesARestart() {
        choose("White");
        assertEquals(0xFFFFFFFF, H.CurrentTheme.BackGround);
        App.draw(Main);
        assertEquals(0xFFFFFFFF, ((ColorDrawable) Main.findViewById(R.id.TopLayout).getBackground()).getColor());
        assertEquals(H.CurrentTheme.Fill[0], leafColor(H));
        // A second App.start must still come up white, so the choice outlives the first activity.
        MainHolder Again = App.start().MainHolder1;
        assertEquals(0xFFFFFFFF, Again.CurrentTheme.BackGround);
        assertEquals(Again.CurrentTheme.Fill[0], leafColor(Again));
    }

    @Test
    public void theColourScaleChangesTheFillsAsItsBarsMoveAndSurvivesARestart() {
        App.menu(Main, R.id.buttonView, R.id.itemColorScale);
        // The colour scale moves the game view into ScaleLayout; Back later returns it to
        // GameField1.
        assertSame(H.ScaleLayout, H.GameLayout1.GameView1.getParent());
        // Fill[0] is kept so that moving the scale's second child, a bar, to 200 can be shown to
        // change it.
        int Before = H.CurrentTheme.Fill[0];
        ((SeekBar) H.ScaleLayout.getChildAt(1)).setProgress(200);
        App.idle();
        assertNotEquals(Before, H.CurrentTheme.Fill[0]);
        assertEquals(H.CurrentTheme.Fill[0], leafColor(H));
        // A copy is taken so the comparison after the restart uses the fills as they were at this
        // point.
        int[] Fills = H.CurrentTheme.Fill.clone();
        Main.onBackPressed();
        assertSame(H.GameLayout1.GameField1, H.GameLayout1.GameView1.getParent());
        assertArrayEquals(Fills, App.start().MainHolder1.CurrentTheme.Fill);
    }

    /** Settings, then Edit theme, which finishes the settings with result 2. */
    void openEditor() {
        SettingsActivityV10 S = App.settings(Main);
        App.clickPreference((PreferenceScreen) S.findPreference("RootScreen"), "EditTheme");
        assertTrue(S.isFinishing());
        // Robolectric does not hand a finished activity's result back by itself, so the test
        // passes the settings' intent and result code to Main.
        Shadows.shadowOf(Main).receiveResult(S.getIntent(), Shadows.shadowOf(S).getResultCode(), null);
        App.idle();
    }

    /** Picks the first level's swatch and raises its red by one with the bar's plus button. */
    int editColour() {
        H.ColorPickerView.findViewById(R.id.imageButton3).performClick();
        H.ColorPickerView.findViewById(R.id.SeekBarR).findViewById(R.id.buttonPlus).performClick();
        App.idle();
        return H.CurrentTheme.Fill[0];
    }

    @Test
    public void anEditedColourShowsOnTheBoardAndYesSavesAThemeThatLoadsBack() {
        openEditor();
        // While editing, the game view sits inside the editor's example layout.
        assertSame(H.ColorPickerView.LayoutExample, H.GameLayout1.GameView1.getParent());
        int Was = H.CurrentTheme.Fill[0];
        int Edited = editColour();
        assertNotEquals(Was, Edited);
        // ThemeNeedSave marks the unsaved edit that Back then asks about.
        assertTrue(H.ThemeNeedSave);
        assertEquals(Edited, leafColor(H));
        // Back raises a dialog; its positive button saves the edit as a new theme and returns the
        // game view to GameField1.
        Main.onBackPressed();
        App.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        assertSame(H.GameLayout1.GameField1, H.GameLayout1.GameView1.getParent());
        // Default gives back the colour from before the edit, while Theme001 gives the edited one,
        // so the save made a separate theme.
        choose("Default");
        assertEquals(Was, H.CurrentTheme.Fill[0]);
        choose("Theme001");
        assertEquals(Edited, H.CurrentTheme.Fill[0]);
        assertEquals(Edited, leafColor(H));
    }

    @Test
    public void noPutsTheColoursFromBeforeBack() {
        openEditor();
        int Was = H.CurrentTheme.Fill[0];
        editColour();
        Main.onBackPressed();
        App.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        App.idle();
        // Both the stored fill and the drawn paint must be the ones from before the edit.
        assertEquals(Was, H.CurrentTheme.Fill[0]);
        assertEquals(Was, leafColor(H));
    }
}
