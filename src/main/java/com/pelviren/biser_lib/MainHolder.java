/*
 * Creates and holds the app's shared state and forwards the activity's lifecycle, key, back and
 * result calls to it. The constructor registers itself on the activity first, then builds the
 * engine data, theme, level, services and sounds before the GameLayout and the first Game, and
 * only then shows the layout. CurrentContent tracks whether the game, the colour scale, the theme
 * editor or a GL animation is on screen, and ShowGameLayout, onBackPressed, onKeyDown and the
 * resume and pause calls all check it. Games and themes are saved under the external files folder,
 * and the theme choice lives in sharedPref.
 */
package com.pelviren.biser_lib;

import ColorPicker.ColorPicker2;

import GalvoRix.GameTheme;
import GalvoRix.Score;

import GooglePlayServices.BiserClient;
import GooglePlayServices.PushBox;

import Midi.MidiSounds;

import PririRen.Game;
import PririRen.Motor;

import Presentation.Player;
import Presentation.Recorder;

import Prize.FastGLRenderer;
import Prize.InviteGLSurfaceView;
import Prize.MidiPrize;

import Sensors.LinearAccelerationHandler;
import Sensors.RotationVectorHandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The app's hub: holds the game, its screen, the engine data, the theme, the preferences and the
 * sounds, and takes every lifecycle, key and result call of MainLibActivity.
 */
public class MainHolder implements ColorPicker2.PickerListener {

    /**
     * Request code for the settings screen; onActivityResult rebuilds sounds and views only for
     * this code, and result code 2 then opens the theme editor.
     */
    public static final int REQUEST_SETTINGS = 1;

    /**
     * ColorScale and ColorPicker both take the board out of the game field, and GL is an animation
     * view.
     */
    public enum ContentV {Game, ColorScale, ColorPicker, GL}

    /** Where the theme comes from; stored as its ordinal under "ThemeSource". */
    public enum ThemeSource {Name, File, Preference}

    public MainParent Main;
    public boolean GameFree;
    public SharedPreferences sharedPref;
    public SharedPreferences Params;

    public Motor Motor1;
    public Motor.Data Data1;
    public Game Game1;
    public GameLayout GameLayout1;
    public int Level;
    /**
     * Declared volatile so a read on another thread sees the latest written size.
     */
    public volatile int SurfaceWidth, SurfaceHeight;

    /**
     * BackTheme is a copy of the current theme taken when the theme editor opens.
     */
    public GameTheme CurrentTheme, BackTheme;
    public ThemeSource CurrentThemeSource;
    public ContentV CurrentContent = ContentV.Game;
    public boolean ThemeNeedSave;
    public boolean Settings;
    public LinearLayout ScaleLayout;
    public ColorPicker2 ColorPickerView;

    public Score Score1;
    public PushBox pushBox;
    public BiserClient biserClient;
    public GoogleServicieDiolog GoogleServicieDiolog;
    public HintDialog HintDialog1;
    public View FirstView;
    public Recorder Recorder1;
    public Player Player1;

    public String Tone = "Tone";
    /**
     * After MidiSounds loads, InitSounds reads slot 0 as Drums and the last slot as Cymbals.
     */
    public int[] Midi = new int[7];
    public SoundPool SoundPool1;
    public int Cymbals, Drums;
    public Vibrator vibrator;
    public long vibratorTime;
    MidiSounds MidiSounds1;

    public GLSurfaceView GLView;
    public String InviteTime = "";
    public LinearAccelerationHandler Accelerometer;
    public RotationVectorHandler RotationVector;
    GLSurfaceView.Renderer GLRenderer;
    MediaPlayer BackPlayer;

    /** The player's theme preferences, kept while the tutorial forces its own theme. */
    private String TutorialBackTheme;
    private boolean TutorialBackCustom;
    private int TutorialBackSource;

    public MainHolder(MainParent Main, boolean GameFree) {
        this.Main = Main;
        this.GameFree = GameFree;
        // GameLayout reads the holder from its activity in its constructor.
        Main.MainHolder1 = this;

        sharedPref = PreferenceManager.getDefaultSharedPreferences(Main);
        Params = Main.getSharedPreferences("Params", Activity.MODE_PRIVATE);

        Motor1 = new Motor();
        // Data is an inner class of Motor, so it is created through the Motor instance; its figure
        // list is filled before any game uses it.
        Data1 = Motor1.new Data();
        Data1.FillTetList();

        CurrentTheme = LoadTheme();
        // With no stored level, play starts at level 4.
        Level = sharedPref.getInt("Level", 4);

        Score1 = new Score(this);
        pushBox = new PushBox(this);
        biserClient = new BiserClient(this);
        vibrator = (Vibrator) Main.getSystemService(Context.VIBRATOR_SERVICE);
        InitSounds();

        // The first game is a random puzzle (null tree) at the stored level and figure set;
        // GameLayout is built first so the game can be shown in it.
        GameLayout1 = new GameLayout(Main);
        Game1 = new Game(this, Level, GetFigureSet(), Data1, -1, null);
        Main.setContentView(GameLayout1);
    }

    //Paths and files ***************************************************************************
    public String GetPath() {
        // getExternalFilesDir returns null when shared storage is unavailable, and then the path
        // is null.
        File Dir = Main.getExternalFilesDir(null);
        return Dir == null ? null : Dir.getAbsolutePath();
    }

    /** The first name prefix001, prefix002, ... that no game in the games folder has yet. */
    public String NewName(String Prefix) {
        File Games = new File(GetPath(), "Games");
        // The loop tries numbers upward from 1, so the first gap is reused: with Game001.beads and
        // Game003.beads present and Prefix "Game", it stops at 2 and returns "Game002", without
        // the extension.
        int n = 1;
        while (new File(Games, String.format("%s%03d.beads", Prefix, n)).exists()) n++;
        return String.format("%s%03d", Prefix, n);
    }

    public void SaveGameData(String Path, String Name) throws IOException {
        // Creates the folder if it is missing; an existing folder is left as it is.
        new File(Path).mkdirs();
        FileOutputStream out = new FileOutputStream(new File(Path, Name + ".beads"));
        // The stream is closed even when WriteGame throws, and the exception still reaches the
        // caller.
        try {
            Game1.WriteGame(out);
        } finally {
            out.close();
        }
    }

    /** Writes a picture of the board beside the game, as OpenDialog2 lists it. */
    public void SaveGameBmp(String Path, String Name) throws IOException, ClassNotFoundException {
        GameView View1 = GameLayout1.GameView1;
        // The picture is a quarter of the view's size plus one pixel: a 400 x 800 view gives 101 x
        // 201; Math.max keeps a view of zero size from giving a zero-sized bitmap.
        Bitmap Bmp = Bitmap.createBitmap(Math.max(View1.getWidth(), 1) / 4 + 1, Math.max(View1.getHeight(), 1) / 4 + 1, Bitmap.Config.ARGB_8888);
        Canvas C = new Canvas(Bmp);
        C.scale(0.25f, 0.25f);
        // Scale first and translate second, so the scroll offset is applied in view units and the
        // visible part lands at the top-left.
        C.translate(-View1.getScrollX(), -View1.getScrollY());
        View1.draw(C);
        FileOutputStream out = new FileOutputStream(new File(Path, Name + ".png"));
        try {
            Bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    public void OpenGame(String Path, String FileName) {
        try {
            InputStream in = new FileInputStream(new File(Path, FileName));
            try {
                // The new game is read in full before the old one is ended, so a read that fails
                // leaves the current game running.
                Game Opened = new Game(this, in, Data1, GetFigureSet());
                EndGame();
                Game1 = Opened;
                // The level follows the opened game's tree depth.
                Level = Game1.GameTree.Depth;
                ShowGame();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //Game **************************************************************************************
    /** 0 takes every figure, 1 only the hard ones, 2 only the easy ones (Motor.BlockT.FillCondition). */
    int GetFigureSet() {
        if (sharedPref.getBoolean("EasySet", false)) return 2;
        if (sharedPref.getBoolean("HardSet", false)) return 1;
        return 0;
    }

    /** Null gives a random puzzle at Level; a tree replays that tree. */
    public void StartNewGame(Motor.FillingTree FT) {
        // Stops the demo, the blinking and the timer of the old game before it is replaced.
        EndGame();
        Game1 = new Game(this, Level, GetFigureSet(), Data1, -1, FT);
        ShowGame();
        if (Game1.Blitz) GameLayout1.StartBlink();
    }

    private void EndGame() {
        GameLayout1.GameView1.StopDemo();
        GameLayout1.GameView1.StopBlink();
        // The timer is cancelled and nulled so that onResume knows to create a new one.
        if (Game1 != null && Game1.GameTimer1 != null) {
            Game1.GameTimer1.cancel();
            Game1.GameTimer1 = null;
        }
    }

    private void ShowGame() {
        // Tutorial listeners belong to one Game, so they are attached again to each new game.
        if (GameLayout1.TutorialOn) {
            Game1.SetOnTopLevelChangedListener(GameLayout1.GameListener1);
            Game1.SetonInvalidBlockAddedListener(GameLayout1.GameListener1);
        }
        if (GameLayout1.GameView1.WidthGameView > 0) GameLayout1.GameView1.CrTreeMappings();
        GameLayout1.invalidate();
        GameLayout1.GameView1.invalidate();
    }

    /** Called from LevelsDialog's worker thread; the new game is made on the UI thread. */
    public void SetLevel(final int Level, final boolean Blitz) {
        // The choice is stored at once on the worker thread, while the field and the new game,
        // which touch views, change on the UI thread.
        sharedPref.edit().putInt("Level", Level).putBoolean("BlitzOn", Blitz).commit();
        Main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainHolder.this.Level = Level;
                StartNewGame(null);
            }
        });
    }

    public void StartTutorial() {
        // The player's three theme preferences are kept so StopTutorial can write them back.
        TutorialBackTheme = sharedPref.getString("Theme", "Default");
        TutorialBackCustom = sharedPref.getBoolean("isThemeCustom", false);
        TutorialBackSource = sharedPref.getInt("ThemeSource", 0);
        StartNewGame(null);
        GameLayout1.SetTutorial(true);
    }

    public void StopTutorial() {
        GameLayout1.SetTutorial(false);
        // The saved values go back first, so SetTheme then rebuilds the theme from them.
        sharedPref.edit().putString("Theme", TutorialBackTheme).putBoolean("isThemeCustom", TutorialBackCustom)
                .putInt("ThemeSource", TutorialBackSource).commit();
        SetTheme();
        StartNewGame(null);
    }

    public void ShowHintDialog(int Level, Motor.BlockT Current) {
        // Shown only while ShowHintMessage is true, which it is by default.
        if (sharedPref.getBoolean("ShowHintMessage", true)) new HintErrorDialog(Main, Current).show();
    }

    //Themes ************************************************************************************
    /** The theme the preferences name: a named theme, a saved .theme file, or the colour scale. */
    GameTheme LoadTheme() {
        CurrentThemeSource = ThemeSource.values()[sharedPref.getInt("ThemeSource", 0)];
        GameTheme Theme = null;
        // A File source counts only when isThemeCustom is set; a missing or unreadable file gives
        // null here.
        if (CurrentThemeSource == ThemeSource.File && sharedPref.getBoolean("isThemeCustom", false))
            Theme = ReadTheme(new File(GetPath() + "/Themes", sharedPref.getString("CustomTheme", "") + ".theme"));
        if (CurrentThemeSource == ThemeSource.Preference) {
            Theme = new GameTheme();
            ColorScale.Apply(Theme, sharedPref);
        }
        // Any source that produced no theme falls back to the stored name, for example a File
        // source whose file could not be read.
        return Theme != null ? Theme : NamedTheme(sharedPref.getString("Theme", "Default"));
    }

    /** "White" is the tutorial's theme; any other name gives the default dark theme. */
    public static GameTheme NamedTheme(String Name) {
        GameTheme Theme = new GameTheme();
        if (Name.equals("White")) {
            Theme.BackGround = 0xFFFFFFFF;
            Theme.Blank = 0xFFE8E8E8;
            Theme.Fill = new int[]{0xFFFFE082, 0xFFA5D6A7, 0xFF90CAF9, 0xFFCE93D8, 0xFFEF9A9A, 0xFFFFCC80};
        }
        return Theme;
    }

    public static GameTheme ReadTheme(File ThemeFile) {
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(ThemeFile));
            try {
                // An I/O or class error yields null, which LoadTheme turns into a named theme.
                return (GameTheme) in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    public void SaveTheme(String Path, String Name) throws IOException {
        new File(Path).mkdirs();
        // The whole GameTheme is written with Java serialization, and ReadTheme reads it back.
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(Path, Name + ".theme")));
        try {
            out.writeObject(CurrentTheme);
        } finally {
            out.close();
        }
    }

    public void SetTheme() {
        CurrentTheme = LoadTheme();
        SetGameColors();
    }

    /** Applies CurrentTheme to the board and the top bar. */
    public void SetGameColors() {
        CurrentTheme.GameLayoutUpdated = false;
        // Tree mappings are recoloured only once they exist; before that, only the views are
        // invalidated.
        if (Game1 != null && Game1.GameTreeMapping != null) {
            Game1.RandomTreeMapping.SetColors();
            Game1.GameTreeMapping.SetColors();
            GameLayout1.GameView1.DrawOnBitmap(true);
        }
        GameLayout1.invalidate();
        GameLayout1.GameView1.invalidate();
    }

    /** The theme editor that the settings ask for (result 2): the board shows in the picker. */
    void StartThemeEditor() {
        // A copy is taken before any edit.
        BackTheme = new GameTheme(CurrentTheme);
        ThemeNeedSave = false;
        ColorPickerView = new ColorPicker2(Main);
        ColorPickerView.SetPickerListener(this);
        // The board moves into the picker's example area, so each colour change shows on it at
        // once.
        MoveGameView(ColorPickerView.LayoutExample);
        Main.setContentView(ColorPickerView);
        CurrentContent = ContentV.ColorPicker;
    }

    @Override
    public void onColorChanged(int Color) {
        // Each change goes to the theme item currently selected and marks the theme as unsaved.
        CurrentTheme.SetItem(CurrentTheme.CurrentItem, Color);
        ThemeNeedSave = true;
        SetGameColors();
    }

    @Override
    public void onColorChanging(int Color) {
        // Changes while dragging are applied the same way, so the board follows the drag.
        onColorChanged(Color);
    }

    @Override
    public void onPickerTapUp(MotionEvent event) {
    }

    /** Puts the board into Parent, or back into the game field for null. */
    void MoveGameView(LinearLayout Parent) {
        GameView View1 = GameLayout1.GameView1;
        ((android.view.ViewGroup) View1.getParent()).removeView(View1);
        if (Parent != null) Parent.addView(View1);
        else GameLayout1.GameField1.addView(View1, 0);
    }

    /** Back to the game screen from the colour scale, the theme editor or an animation. */
    public void ShowGameLayout() {
        // Only the colour scale and theme editor screens took the board, so only they give it
        // back.
        if (CurrentContent == ContentV.ColorScale || CurrentContent == ContentV.ColorPicker) MoveGameView(null);
        if (CurrentContent == ContentV.GL) {
            // Leaving an animation stops the invite renderer, releases the music player and pauses
            // the GL view before the game layout is shown.
            if (GLRenderer instanceof FastGLRenderer) ((FastGLRenderer) GLRenderer).StopInvite();
            GLRenderer = null;
            if (BackPlayer != null) BackPlayer.release();
            BackPlayer = null;
            GLView.onPause();
        }
        Main.setContentView(GameLayout1);
        CurrentContent = ContentV.Game;
        // Recolouring here makes colours edited in the picker show on the returned board.
        SetGameColors();
    }

    //Sounds ************************************************************************************
    private void InitSounds() {
        new File(GetPath(), Tone).mkdirs();
        // On a later call, such as after settings, the old pool is released so its loaded sounds
        // are freed.
        if (SoundPool1 != null) SoundPool1.release();
        // The pool can play as many streams at once as there are tones, seven.
        SoundPool1 = new SoundPool(Midi.length, AudioManager.STREAM_MUSIC, 0);
        MidiSounds1 = new MidiSounds(this);
        MidiSounds1.WriteTonality();
        MidiSounds1.LoadMidiSounds();
        Cymbals = Midi[Midi.length - 1];
        Drums = Midi[0];
    }

    /** One of the seven tones, chosen by the figure's group of kinds. */
    public void PlayTap(Motor.BlockT Block) {
        // The figure's kind picks one of the seven tones through KindTo7; the default volume 25
        // becomes 0.25.
        if (Block != null) PlaySound(Midi[Data1.KindTo7[Block.Kind]], sharedPref.getInt("SoundVolume", 25) / 100f, Block.Kind);
    }

    public void PlaySound(int SoundID, float Volume, int Figure) {
        // Priority 0, no looping and normal playback rate.
        if (sharedPref.getBoolean("SoundOn", true)) SoundPool1.play(SoundID, Volume, Volume, 0, 0, 1);
    }

    public void StartPlayer(int RawID) {
        if (!sharedPref.getBoolean("MusicOn", true)) return;
        if (BackPlayer != null) BackPlayer.release();
        BackPlayer = MediaPlayer.create(Main, RawID);
        // A stored volume of 50 becomes 0.5 for both channels.
        float Volume = sharedPref.getInt("MusicVolume", 50) / 100f;
        BackPlayer.setVolume(Volume, Volume);
        BackPlayer.start();
    }

    //Animations ********************************************************************************
    /** The tree growing to one of the built-in tunes, one tune a depth. */
    public void StartInvite(Motor.BlockTree Tree) {
        // The prize index is (depth + 1) modulo the number of prizes: with five prizes, a tree of
        // depth 3 gets prize 4 and depth 4 wraps to 0.
        MidiPrize Prize = new MidiPrize(MidiPrize.Prizes.values()[(Tree.Depth + 1) % MidiPrize.Prizes.values().length], Main);
        FastGLRenderer Renderer = new FastGLRenderer(Data1, Tree, Main, Prize);
        // The music's end returns to the game; ShowGameLayout stops the renderer and its player.
        if (Renderer.mediaPlayer != null) Renderer.mediaPlayer.setOnCompletionListener(Player -> ShowGameLayout());
        ShowGL(Renderer);
    }

    public void StartFly(Motor.BlockTree Tree, float CellSize, PointF Pos) {
        SpaceGLRenderer Renderer = new SpaceGLRenderer(this);
        Renderer.StartFly(Tree, CellSize, Pos);
        ShowGL(Renderer);
    }

    private void ShowGL(GLSurfaceView.Renderer Renderer) {
        GLRenderer = Renderer;
        // Each animation gets a new GL view, and its renderer is set before the view is shown.
        GLView = new InviteGLSurfaceView(Main);
        GLView.setRenderer(Renderer);
        Main.setContentView(GLView);
        CurrentContent = ContentV.GL;
    }

    //Activity calls ****************************************************************************
    public void onResume() {
        GameLayout1.onResume();
        // A timer is recreated only for an unfinished game that has none, matching the cancel in
        // onPause.
        if (Game1 != null && !Game1.GameFinished && Game1.GameTimer1 == null) Game1.GameTimer1 = new GameTimer(Game1);
        // The GL view is resumed or paused only while it is the content on screen.
        if (GLView != null && CurrentContent == ContentV.GL) GLView.onResume();
    }

    public void onPause() {
        GameLayout1.onPause();
        if (Game1 != null && Game1.GameTimer1 != null) {
            Game1.GameTimer1.cancel();
            Game1.GameTimer1 = null;
        }
        if (GLView != null && CurrentContent == ContentV.GL) GLView.onPause();
    }

    public void onStart() {
        biserClient.onStartActivity();
    }

    public void onStop() {
    }

    public void onDestroy() {
        // EndGame stops the demo, the blinking and the timer before the sound resources are
        // released.
        EndGame();
        SoundPool1.release();
        if (BackPlayer != null) BackPlayer.release();
    }

    public boolean onKeyDown(int KeyCode, KeyEvent Event) {
        // The menu key acts only on the game screen; returning false leaves any other key to the
        // default handling.
        if (KeyCode != KeyEvent.KEYCODE_MENU || CurrentContent != ContentV.Game) return false;
        new MenuDialog(Main).show();
        return true;
    }

    public void onBackPressed() {
        // Back first offers to save unsaved theme edits, then leaves any other screen for the
        // game, then ends the tutorial, and only then finishes the activity.
        if (CurrentContent == ContentV.ColorPicker && ThemeNeedSave) {
            // SaveDialogTheme lists the folder, so it must exist.
            new File(GetPath(), "Themes").mkdirs();
            new SaveDialogTheme(this, GetPath() + "/Themes").show(Main.getSupportFragmentManager(), "SaveDialogTheme");
        }
        else if (CurrentContent != ContentV.Game) ShowGameLayout();
        else if (GameLayout1.TutorialOn) StopTutorial();
        else Main.finish();
    }

    public void onActivityResult(int RequestCode, int ResultCode, Intent Data) {
        if (RequestCode == REQUEST_SETTINGS) {
            Settings = false;
            // Settings may have changed sound options, so the sounds are rebuilt and the magnifier
            // and cursor visibility re-read.
            InitSounds();
            GameLayout1.MagnifyingView1.Visibility();
            GameLayout1.CursorView1.Visibility();
            if (ResultCode == 2) StartThemeEditor();
        }
        // Every result, including the settings one, is also passed to biserClient.
        biserClient.onActivityResult(RequestCode, ResultCode, Data);
    }
}
