/*
 * Exercises the game's secondary parts under Robolectric: the camera view, the MIDI file and web
 * browsers, MIDI prizes, the services and small dialogs, the invite renderer, the replay player,
 * dialogs across activity recreation, the older score list and failed leaderboard results. JUnit 4
 * builds a new instance for each test, so each test gets its own activity from App.start and that
 * activity's holder H. The shadowed media player treats every source as a one-minute clip. Tests
 * mostly act through a view or listener, idle, then use dialog() to reach the dialog just opened.
 */
package com.pelviren.biser_lib;

import static org.junit.Assert.*;

import com.pelviren.biser_free.R;

import Browsers.FileBrawserMidi;
import Browsers.HistoryDialog;
import Browsers.WebBrowserMidi;

import GalvoRix.BrowseFilter;

import GooglePlayServices.HistoricLeaderboard;

import Midi.MidiSoundsFile;

import PririRen.Motor;

import Presentation.BlockTapEvent;
import Presentation.NewGameEvent;
import Presentation.Player;
import Presentation.RecordEvent;

import Prize.MidiPrize;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.SurfaceHolder;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtherPartsTest {
    /**
     * Field initializers run once per test method because JUnit 4 creates a fresh test instance
     * each time, and H comes from the activity started here.
     */
    MainLibActivity Main = App.start();
    MainHolder H = Main.MainHolder1;

    {
        // Initializers run in textual order, so this runs after Main is built. It gives every data
        // source a 60000 ms duration and no preparation delay, so players can prepare without real
        // media.
        ShadowMediaPlayer.setMediaInfoProvider(Source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /**
     * Idles, then returns the most recent dialog. The cast throws ClassCastException if that
     * dialog is not an AlertDialog, so each caller relies on the dialog it opened being one.
     */
    AlertDialog dialog() {
        App.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theCameraViewPreviewsBetweenResumeAndPauseAndReleasesTheCamera() throws Exception {
        CameraSurfaceView View1 = new CameraSurfaceView(Main);
        H.GameLayout1.CameraView = View1;
        // The fake surface holder creates no surface by itself, so each registered callback is
        // told by hand that the surface exists. This is where the view must start previewing the
        // camera.
        for (SurfaceHolder.Callback C : Shadows.shadowOf(View1).getFakeSurfaceHolder().getCallbacks()) C.surfaceCreated(View1.getHolder());
        Camera Cam = (Camera) App.field(View1, "Camera1");
        assertTrue(Shadows.shadowOf(Cam).isPreviewing());
        H.onPause();
        assertTrue(Shadows.shadowOf(Cam).isReleased());
        H.onResume();
        // The field is read again instead of reusing Cam, so the check holds whether resume opens
        // a new Camera object or keeps the old one.
        assertTrue(Shadows.shadowOf((Camera) App.field(View1, "Camera1")).isPreviewing());
    }

    @Test
    public void theMidiBrowserListsFoldersAndMidiFilesAndAcceptHandsOnTheChoice() throws Exception {
        // The folder gets a subfolder, two written tunes, a text file, and a .mid file whose bytes
        // are not a tune.
        File Dir = new File(H.GetPath(), "Music");
        new File(Dir, "Sub").mkdirs();
        // The ../ prefix gives a path with parent segments, which is why the chosen folder is
        // compared later by canonical path.
        File Tune = new MidiSoundsFile(H).WriteMidiSound("../Music/a.mid", 2);
        new MidiSoundsFile(H).WriteMidiSound("../Music/Sub/b.mid", 2);
        new File(Dir, "notes.txt").createNewFile();
        Files.write(new File(Dir, "bad.mid").toPath(), "not a tune".getBytes());
        // Preparing bad.mid is made to fail with an IOException, which should leave its preview's
        // play button disabled.
        ShadowMediaPlayer.addException(DataSource.toDataSource(Dir.getPath() + "/bad.mid"), new java.io.IOException("bad"));
        FileBrawserMidi Browser = new FileBrawserMidi(Main, Dir.getPath(), new BrowseFilter("mid"), 320, 470);
        // One-slot arrays hold the listener's results because a lambda can capture only
        // effectively final locals.
        String[] Chosen = new String[2];
        Browser.SetOnFileDownloadedListener((Path, Name) -> { Chosen[0] = Path; Chosen[1] = Name; });
        Browser.show(Main.getSupportFragmentManager(), "Browser");
        ListView List = (ListView) dialog().findViewById(R.id.listViewFiles);
        // Four rows are expected under the mid filter. Row 1 is a.mid, as its preview shows, and
        // row 2 is the entry whose player cannot prepare.
        assertEquals(4, List.getAdapter().getCount());
        Shadows.shadowOf(List).performItemClick(1);
        AlertDialog Preview = dialog();
        assertEquals("a.mid", ((TextView) Preview.findViewById(R.id.textViewFileName)).getText().toString());
        Preview.findViewById(R.id.imageButtonPlayStop).performClick();
        // Play is started first, so accepting happens while a preview is running. Accepting passes
        // the tune's folder and file name to the listener.
        Preview.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        assertEquals(Tune.getParentFile().getCanonicalPath(), new File(Chosen[0]).getCanonicalPath());
        assertEquals("a.mid", Chosen[1]);
        Shadows.shadowOf(List).performItemClick(2);
        // Row 2's preview belongs to the failing file, so its play button must stay disabled.
        assertFalse(dialog().findViewById(R.id.imageButtonPlayStop).isEnabled());
    }

    @Test
    public void theWebBrowserDownloadsAMidiLinkShowsItAndReportsTheButton() throws Exception {
        File Tune = new MidiSoundsFile(H).WriteMidiSound("served.mid", 2);
        // Port 0 lets the operating system pick a free port, which is read back when Base is
        // built.
        HttpServer Server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        Server.createContext("/", Exchange -> {
            // A path ending in .mid gets the written tune's bytes; any other path gets a one-link
            // page pointing at /served.mid.
            byte[] Body = Exchange.getRequestURI().getPath().endsWith(".mid") ? Files.readAllBytes(Tune.toPath())
                    : "<a href='/served.mid'>tune</a>".getBytes();
            // The exact body length goes out as the content length before the body is written and
            // the exchange closed.
            Exchange.sendResponseHeaders(200, Body.length);
            Exchange.getResponseBody().write(Body);
            Exchange.close();
        });
        Server.start();
        try {
            String Base = "http://127.0.0.1:" + Server.getAddress().getPort();
            WebBrowserMidi Browser = new WebBrowserMidi(Main, Base + "/page.html");
            int[] Button = {0};
            // Which is the dialog button that was pressed. Button starts at 0, so a match later
            // shows the listener ran.
            Browser.WebViewMidi1.SetOnFileDownloadedListener((Path, Name, Which) -> Button[0] = Which);
            // The client's override hook is called directly with the .mid URL, as a click on the
            // page's link would call it, and this starts the download.
            Shadows.shadowOf(Browser.WebViewMidi1).getWebViewClient().shouldOverrideUrlLoading(Browser.WebViewMidi1, Base + "/served.mid");
            AlertDialog Preview = dialog();
            // The download completes asynchronously, so the test waits for the play button to be
            // enabled before checking the saved file.
            App.await(() -> Preview.findViewById(R.id.imageButtonPlayStop).isEnabled());
            assertTrue(Preview.findViewById(R.id.imageButtonPlayStop).isEnabled());
            // The tune must land under its own name in the public Downloads folder, byte for byte
            // equal to what the server sent.
            File Saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "served.mid");
            assertArrayEquals(Files.readAllBytes(Tune.toPath()), Files.readAllBytes(Saved.toPath()));
            Preview.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            App.idle();
            assertEquals(AlertDialog.BUTTON_NEUTRAL, Button[0]);
            Main.setContentView(Browser.WebLayout);
            // Back history is made available, so a plain back press could go back. The zero goBack
            // count at the end then shows the long press did something else.
            Shadows.shadowOf(Browser.WebViewMidi1).setCanGoBack(true);
            App.idle();
            View Back = Browser.WebLayout.findViewById(R.id.imageButtonBack);
            long t = SystemClock.uptimeMillis();
            // Simulates press and hold: ACTION_DOWN at t, then the main looper runs 100 ms past
            // the long-press timeout, then ACTION_UP.
            Back.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
            ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
            Back.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
            App.idle();
            // The long press on back opens the history dialog instead of navigating back.
            assertNotNull(Main.getSupportFragmentManager().findFragmentByTag("HistoryDialog"));
            assertEquals(0, Shadows.shadowOf(Browser.WebViewMidi1).getGoBackInvocations());
        } finally {
            // Stopping in finally frees the server's port and thread even when an assertion fails.
            Server.stop(0);
        }
    }

    @Test
    public void aWrittenTuneIsReadBackWithOneFigurePerNote() throws Exception {
        File Tune = new MidiSoundsFile(H).WriteMidiSound("tune.mid", 3);
        MidiPrize Prize = new MidiPrize(Tune, 3);
        assertEquals(16, Prize.FiguresN);
        // With 16 figures the expected count is ceil(16 * 500 / 480.0) = ceil(16.67) = 17.
        assertEquals((int) Math.ceil(16 * 500 / 480.0), Prize.QuartersN);
        assertEquals(Tune.getParent(), Prize.FilePath);
    }

    @Test
    public void theServicesDialogSignInFailsAndSignOutClearsTheName() {
        GoogleServicieDiolog D = new GoogleServicieDiolog();
        // The holder gets the dialog, so the test can later check that dismissing it clears this
        // reference.
        H.GoogleServicieDiolog = D;
        D.show(Main.getSupportFragmentManager(), "Services");
        Dialog Services = dialog();
        Services.findViewById(R.id.imageButtonSignIn).performClick();
        App.idle();
        // Sign-in must fail here and be reported in an alert carrying the signin_other_error text.
        assertEquals(Main.getString(R.string.signin_other_error), Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // AutoSignIn is set to true first, so reading false afterwards proves sign-out cleared it.
        H.sharedPref.edit().putBoolean("AutoSignIn", true).commit();
        Services.findViewById(R.id.buttonSignOut).performClick();
        App.idle();
        assertEquals("", ((TextView) Services.findViewById(R.id.textViewUser)).getText().toString());
        assertFalse(H.sharedPref.getBoolean("AutoSignIn", true));
        // While signed out, tapping achievements must start no activity.
        Services.findViewById(R.id.linearLayoutAchievements).performClick();
        App.idle();
        assertNull(Shadows.shadowOf(Main).getNextStartedActivityForResult());
        Services.dismiss();
        App.idle();
        assertNull(H.GoogleServicieDiolog);
    }

    @Test
    public void theSmallDialogsAndTheInfinityPageDoWhatTheirButtonsSay() {
        // The New dialog's positive button must replace Game1 with a different game object.
        new NewDialog(H).show(Main.getSupportFragmentManager(), "New");
        PririRen.Game Old = H.Game1;
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        assertNotSame(Old, H.Game1);

        new FreeDialog().show(Main.getSupportFragmentManager(), "Free");
        dialog().findViewById(R.id.imageViewGoogle).performClick();
        Intent Store = Shadows.shadowOf(Main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, Store.getAction());
        assertTrue(Store.getData().toString().startsWith("market://details?id="));

        new PlayDemoDialog().show(Main.getSupportFragmentManager(), "Demo");
        AlertDialog Demo = dialog();
        Demo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        assertFalse(Demo.isShowing());

        new HiScoreDialog().show(Main.getSupportFragmentManager(), "Hi");
        assertTrue(((TextView) dialog().findViewById(R.id.textViewScore)).getText().toString().startsWith(Main.getString(R.string.HiScore_Congratulations)));

        // The error dialog is built for the first leaf. Its how-to-play link must start
        // HelpActivity, and OK must dismiss it.
        Motor.BlockT Leaf = App.leaves(H)[0];
        HintErrorDialog Error = new HintErrorDialog(Main, Leaf);
        Error.show();
        Error.findViewById(R.id.textViewErrHowToPlay).performClick();
        assertEquals(HelpActivity.class.getName(), Shadows.shadowOf(Main).getNextStartedActivity().getComponent().getClassName());
        Error.findViewById(R.id.textViewErrOK).performClick();
        assertFalse(Error.isShowing());

        InfinityActivity Page = Robolectric.buildActivity(InfinityActivity.class).setup().get();
        assertEquals("file:///android_asset/help.html", Shadows.shadowOf((android.webkit.WebView) Page.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void theInviteRendererBuildsItsTreeStartsItsTuneAndMovesNodeByNode() throws Exception {
        InviteGLRenderer Renderer = new InviteGLRenderer(H);
        // The GL interface and config are null, so the test checks only the renderer's own fields
        // and the holder's background player.
        Renderer.onSurfaceCreated(null, null);
        assertTrue(H.BackPlayer.isPlaying());
        Renderer.onSurfaceChanged(null, 320, 470);
        int Blocks = (int) App.field(Renderer, "BlocksN");
        // Two hundred frames, each after 100 ms of simulated clock, cover 20 seconds. In that time
        // the tree must gain blocks beyond the count read after sizing, and InviteTime must fill.
        for (int i = 0; i < 200; i++) {
            ShadowSystemClock.advanceBy(100, TimeUnit.MILLISECONDS);
            Renderer.onDrawFrame(null);
        }
        assertTrue((int) App.field(Renderer, "BlocksN") > Blocks);
        assertFalse(H.InviteTime.isEmpty());
    }

    @Test
    public void thePlayerReplaysANewGameAndATap() {
        // The recording starts from a FillingTree of the current root. The first child's Kind is
        // kept to show the replay rebuilds the same puzzle.
        Motor.FillingTree Tree = H.Motor1.new FillingTree(H.Game1.RandomTree1.RootBlock);
        int Kind = H.Game1.RandomTree1.RootBlock.ChildBlocks[0].Kind;
        ArrayList<RecordEvent> Events = new ArrayList<RecordEvent>();
        Events.add(new NewGameEvent(0, 0, Tree));
        // Adds a tap 100 ms into the recording, addressed by the path {0, 0, 0, 0}.
        Events.add(new BlockTapEvent(100, 100, new int[]{0, 0, 0, 0}));
        Player P = new Player(H, Events);
        P.Start();
        // Replay counts as finished once the on-screen finger view has been removed from its
        // parent.
        App.await(() -> P.Finger.getParent() == null);
        assertEquals(Kind, H.Game1.RandomTree1.RootBlock.ChildBlocks[0].Kind);
        Motor.BlockT Leaf = H.Game1.RandomTree1.RootBlock.ChildBlocks[0].ChildBlocks[0].ChildBlocks[0];
        // The leaf reached through first children, three levels below the root, must be on the
        // board after the replayed tap.
        assertNotNull(H.Game1.Map[(int) Leaf.Xr][(int) Leaf.Yr]);
    }

    @Test
    public void dialogsShownWhenTheActivityIsRecreatedComeBackWorkingOrClose() {
        ActivityController<MainLibActivity> C = Robolectric.buildActivity(MainLibActivity.class).setup();
        MainHolder M = C.get().MainHolder1;
        File Games = new File(M.GetPath(), "Games");
        Games.mkdirs();
        FragmentManager F = C.get().getSupportFragmentManager();
        // Seven dialogs are open when the activity is recreated. Afterwards only New and Save must
        // remain, and both must still work.
        new NewDialog(M).show(F, "New");
        new SaveDialog(M, Games.getPath()).show(F, "Save");
        new OpenDialog2(M, Games.getPath()).show(F, "Open");
        new ScoreDialogOld(M, M.GetPath() + "/Score/").show(F, "Score");
        new SaveDialogTheme(M, Games.getPath()).show(F, "Theme");
        new FileBrawserMidi(C.get(), Games.getPath(), new BrowseFilter("mid"), 320, 470).show(F, "Browser");
        new HistoryDialog(C.get(), new WebBrowserMidi(C.get(), null).WebViewMidi1, true).show(F, "History");
        App.idle();
        C.recreate();
        App.idle();
        // Recreation gives a new activity instance, so its fragment manager is fetched again.
        F = C.get().getSupportFragmentManager();
        for (String Tag : new String[]{"Open", "Score", "Theme", "Browser", "History"}) assertNull(Tag, F.findFragmentByTag(Tag));
        ((AlertDialog) ((DialogFragment) F.findFragmentByTag("Save")).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        // Saving through the surviving dialog must write Game001.beads into Games.
        assertTrue(new File(Games, "Game001.beads").exists());
        PririRen.Game Old = C.get().MainHolder1.Game1;
        ((AlertDialog) ((DialogFragment) F.findFragmentByTag("New")).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        assertNotSame(Old, C.get().MainHolder1.Game1);
    }

    @Test
    public void theOlderScoreListShowsARowAScoreAndOpensItsGame() throws Exception {
        File Scores = new File(H.GetPath(), "Score");
        // One score file is saved, named by GetItemName from 4, 200 and 24, so the list must show
        // exactly one row, and tapping it must load a new game.
        H.SaveGameData(Scores.getPath(), H.Score1.GetItemName(4, 200, 24));
        new ScoreDialogOld(H, Scores.getPath() + "/").show(Main.getSupportFragmentManager(), "Scores");
        ListView List = (ListView) dialog().findViewById(R.id.listViewScore);
        assertEquals(1, List.getAdapter().getCount());
        PririRen.Game Old = H.Game1;
        Shadows.shadowOf(List).performItemClick(0);
        App.idle();
        assertNotSame(Old, H.Game1);
    }

    @Test
    public void aFailedScoreSubmissionAndAFailedScoresLoadAreLeftForTheNextConnection() {
        // Feeds a submit result with a non-success status and no score data.
        H.biserClient.onResult(new Leaderboards.SubmitScoreResult() {
            public Leaderboards.ScoreSubmissionData getScoreData() {
                return null;
            }

            public Status getStatus() {
                return new Status(7, "network");
            }
        });
        // After the failed submission, IsHiPublished(4, false) must stay false, so the score is
        // still marked for sending later.
        assertFalse(H.pushBox.IsHiPublished(4, false));
        // Feeds a load result with a non-success status and null leaderboard and scores. This part
        // passes as long as onResult returns without throwing.
        new HistoricLeaderboard(H.biserClient.Client, "scores").onResult(new Leaderboards.LoadScoresResult() {
            public Leaderboards.Leaderboard getLeaderboard() {
                return null;
            }

            public LeaderboardScoreBuffer getScores() {
                return null;
            }

            public Status getStatus() {
                return new Status(4, "signed out");
            }
        });
    }
}
