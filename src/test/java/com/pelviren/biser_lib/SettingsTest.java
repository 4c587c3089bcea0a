/*
 * Checks the settings and their effects on the game: preference summaries, the board tool, tones
 * rewritten when the activity gets the settings result, tap sounds, the older figure-set dialog
 * and replaying the scale. Each test builds its own activity. Changes are made through a
 * preference or written straight to sharedPref, then applied by calling onActivityResult with
 * REQUEST_SETTINGS.
 */
package com.pelviren.biser_lib;

import static org.junit.Assert.*;

import com.pelviren.biser_free.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    MainLibActivity Main = App.start();
    MainHolder H = Main.MainHolder1;

    /**
     * Reads the first tone file, so a rewrite shows up when the bytes are compared before and
     * after.
     */
    byte[] tone() throws Exception {
        return Files.readAllBytes(new File(H.GetPath() + "/Tone/ton0.mid").toPath());
    }

    @Test
    public void settingsShowTheirSummariesAndTheInstrumentsFollowTheGroup() {
        SettingsActivityV10 S = App.settings(Main);
        assertEquals("25%", S.findPreference("SoundVolume").getSummary());
        assertEquals("1/4", S.findPreference("SoundDuration").getSummary());
        assertEquals("Acoustic grand piano", S.findPreference("SoundInstrument").getSummary());
        assertEquals("Natural minor", S.findPreference("Tonality").getSummary());
        assertTrue(S.findPreference("AppVersion").getSummary().toString().startsWith("com.pelviren.biser_free"));
        ((ListPreference) S.findPreference("SoundGroup")).setValue("5");
        assertEquals("Violin", ((ListPreference) S.findPreference("SoundInstrument")).getEntries()[0]);
        assertEquals("Strings", S.findPreference("SoundGroup").getSummary());
    }

    @Test
    public void theBoardToolChosenInTheSettingsShowsOnReturnAndTheCursorPlacesItsLeaf() {
        ListPreference Tools = (ListPreference) App.settings(Main).findPreference("MicroTools");
        assertEquals("None", Tools.getSummary());
        Tools.setValue("0");
        assertEquals("Cursor", Tools.getSummary());
        // The settings result, here with RESULT_CANCELED, is what applies the chosen tool.
        Main.onActivityResult(MainHolder.REQUEST_SETTINGS, Activity.RESULT_CANCELED, null);
        GameView G = H.GameLayout1.GameView1;
        GameView.CursorView Cursor = H.GameLayout1.CursorView1;
        // Drags are repeated, at most 30 times, until the cursor has a selected block.
        for (int i = 0; i < 30 && Cursor.SelectedBlock == null; i++) App.drag(G, 40, 40, 100, 100);
        PririRen.Motor.BlockT Leaf = Cursor.SelectedBlock;
        // A tap must then place the leaf the cursor selected.
        App.tap(G, 5, 5);
        assertNotNull(H.Game1.Map[(int) Leaf.Xr][(int) Leaf.Yr]);
        ((ListPreference) App.settings(Main).findPreference("MicroTools")).setValue("1");
        Main.onActivityResult(MainHolder.REQUEST_SETTINGS, Activity.RESULT_CANCELED, null);
        App.idle();
        // Tool "1" must show the magnifier and hide the cursor.
        assertTrue(H.GameLayout1.MagnifyingView1.isShown());
        assertEquals(View.GONE, Cursor.getVisibility());
    }

    @Test
    public void aChangedInstrumentAndDurationRewriteTheTonesOnReturn() throws Exception {
        byte[] Before = tone();
        App.settings(Main);
        H.sharedPref.edit().putString("SoundInstrument", "3").putInt("SoundDuration", 5).commit();
        Main.onActivityResult(MainHolder.REQUEST_SETTINGS, Activity.RESULT_CANCELED, null);
        // New instrument and duration values must change ton0.mid once the result is handled, and
        // the game must stay the shown content.
        assertFalse(java.util.Arrays.equals(Before, tone()));
        assertEquals(H.CurrentContent, MainHolder.ContentV.Game);
    }

    @Test
    public void aTapPlaysAToneWhenSoundIsOnAndNoneWhenOff() {
        PririRen.Motor.BlockT Leaf = App.leaves(H)[0];
        App.tapLeaf(H, Leaf);
        // The tone file played is chosen from the leaf's Kind through KindTo7.
        assertTrue(Shadows.shadowOf(H.SoundPool1).wasPathPlayed(H.GetPath() + "/Tone/ton" + H.Data1.KindTo7[Leaf.Kind] + ".mid"));
        Shadows.shadowOf(H.SoundPool1).clearPlayed();
        H.sharedPref.edit().putBoolean("SoundOn", false).commit();
        App.tapLeaf(H, App.leaves(H)[1]);
        // With sound off, none of the seven paths ton0 to ton6 may be played.
        for (int i = 0; i < 7; i++) assertFalse(Shadows.shadowOf(H.SoundPool1).wasPathPlayed(H.GetPath() + "/Tone/ton" + i + ".mid"));
    }

    @Test
    public void aTuneIsWrittenWhateverTonalityTheSettingsStored() {
        H.sharedPref.edit().putString("Tonality", "4").commit();
        assertTrue(new Midi.MidiSoundsFile(H).WriteMidiSound("tune.mid", 2).exists());
    }

    @Test
    public void theOlderSettingsStoreAFigureSetThatTheNextPuzzleFollows() {
        SettingsActivity S = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceScreen Root = S.SettingsFragment1.getPreferenceScreen();
        App.clickPreference(Root, "FigureSet");
        AlertDialog D = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) D.findViewById(R.id.radioButtonEasy)).setChecked(true);
        D.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        // Picking easy in the FigureSet dialog must store EasySet, and the next game must use
        // figure set 2.
        assertTrue(H.sharedPref.getBoolean("EasySet", false));
        App.click(Main.findViewById(R.id.TopLayout), R.id.imageButtonNew);
        assertEquals(2, H.Game1.GameTree.FigureSet);
    }

    @Test
    public void aStartKeepsTheStoredFullSearch() {
        H.sharedPref.edit().putBoolean("FullSearch", true).commit();
        // A second start must not reset the stored FullSearch.
        App.start();
        assertTrue(H.sharedPref.getBoolean("FullSearch", false));
    }

    @Test
    public void aScalePlayedAgainStopsTheOneStillPlaying() throws Exception {
        H.MidiSounds1.PlayScale();
        java.util.Timer First = (java.util.Timer) App.field(H.MidiSounds1, "ScaleTimer");
        H.MidiSounds1.PlayScale();
        // The second PlayScale must cancel the first timer, and a cancelled java.util.Timer throws
        // IllegalStateException on schedule.
        assertThrows(IllegalStateException.class, () -> First.schedule(new java.util.TimerTask() {
            public void run() {
            }
        }, 0));
    }
}
