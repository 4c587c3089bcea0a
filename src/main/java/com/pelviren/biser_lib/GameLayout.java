/*
 * Builds the game screen: a toolbar with score, time, progress bars and buttons; a GameField that
 * stacks GameView1 with its NavigatorView, MagnifyingView and CursorView and the hint-eye layout;
 * and a tutorial mode that shows pop-ups and speaks task messages. Most state lives in MainHolder1
 * and its current Game1, which the buttons, the hint thread and the tutorial listener all read and
 * change. The hint path runs from the idea button or GetHint to GetHintAsync, which builds the
 * game's Solution on a worker thread and then calls GameView1.PostHint. Game and theme changes are
 * applied lazily in onDraw behind flags on the game and the theme. A Timer flashes a banner
 * through a fixed series of delays, and DrawRandomLevels writes the random tree's levels to PNG
 * files.
 */
package com.pelviren.biser_lib;

import QuabeRix.TreeMapping;

import GalvoRix.Score;

import PririRen.Game;
import PririRen.Motor;
import PririRen.Solution;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelviren.biser_free.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class GameLayout extends RelativeLayout {

    public LinearLayout EyeLayout;
    public ProgressBar ProgressHint;
    public TextView TxtEye;

    public ViewProgress ViewProgressPuzzle;
    public ViewProgress ViewProgressHeight;

    private TextView ScoreView;
    private LinearLayout LayoutScore;
    public TextView TimeView;

    public GameField GameField1;
    public GameView GameView1;
    public GameView.NavigatorView NavigatorView1;
    public GameView.MagnifyingView MagnifyingView1;
    public GameView.CursorView CursorView1;
    public CameraSurfaceView CameraView;
    public PopUpMessage PopUpMessage1;

    public View BackgroundColorView;

    /**
     * The user's FullSearch preference, held while the tutorial forces FullSearch on, and written
     * back when the tutorial is switched off.
     */
    boolean FullSearchBack;

    /**
     * Whether the idea button is selected and a hint is wanted. UpdateGame resets it to TutorialOn
     * for each new game.
     */
    boolean HintOn = false;
    public boolean TutorialOn = false;

    Timer BlinkTimer;
    /**
     * Timer delays in milliseconds, one for each blink step. The first three steps are slow and
     * the rest are fast. Across all ten entries the flashing lasts 963 ms.
     */
    long[] Delta = new long[]{200, 200, 200, 66, 66, 33, 66, 33, 66, 33};
    /**
     * The index into Delta of the step now scheduled. The blink ends when this index reaches the
     * last entry.
     */
    int BlinkInd;
    /**
     * True when the banner is dark, so the next step turns it white. False when it is white, so
     * the next step turns it dark.
     */
    boolean Light;

    MainParent Main;
    MainHolder MainHolder1;
    public GameListener GameListener1;

    /**
     * A view repositioned in onLayout when it is not null. SetTutorial(false) removes it and
     * clears it to null.
     */
    View Mes1;
    Dialog Mes1tDialog;

    LinearLayout BlinkLayout;
    TextView TextViewBlitz;
    ImageView ImageViewBlitz;
    ImageView ImageViewCheck;

    /**
     * The context must be a MainParent, because the cast on the first lines needs it and
     * MainHolder1 comes from it. The constructor inflates game_layout into this view. It inflates
     * the hint-eye layout on its own with no parent, so its layout params are set by hand before
     * InitGameField adds it to the field. It wires every toolbar and tutorial button, then ends
     * with SetTutorial(false) so the screen starts in normal mode.
     */
    @SuppressLint("InflateParams")
    public GameLayout (Context context) {
        super(context);

        Main = (MainParent) context;
        MainHolder1 = Main.MainHolder1;

        // A ViewGroup skips onDraw by default. The lazy game and theme updates in onDraw only run
        // with this flag cleared.
        setWillNotDraw(false);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.game_layout, this, true);

        EyeLayout = (LinearLayout) inflater.inflate(R.layout.hint_eye, null);
        EyeLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        TxtEye = (TextView) EyeLayout.findViewById(R.id.textViewAchv);
        ProgressHint = (ProgressBar) EyeLayout.findViewById(R.id.progressBarHint);
        ProgressHint.setVisibility(ProgressBar.INVISIBLE);

        LayoutScore = (LinearLayout) findViewById(R.id.LayoutScore);
        LayoutScore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ScoreDialog scoreDialog = new ScoreDialog();
                scoreDialog.show(Main.getSupportFragmentManager(), "ScoreDialog");
            }
        });
        ScoreView = (TextView) findViewById(R.id.textViewScore);
        TimeView = (TextView) findViewById(R.id.textViewTime);

        ViewProgressHeight = (ViewProgress) findViewById(R.id.viewProgressHeight);
        ViewProgressPuzzle = (ViewProgress) findViewById(R.id.viewProgressPuzzle);


        findViewById(R.id.imageButtonOverflow).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuDialog menuDialog = new MenuDialog(Main);
                menuDialog.show();
            }
        });

        findViewById(R.id.imageButtonBack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MainHolder1.onBackPressed();
            }
        });

        findViewById(R.id.imageButtonIdea).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageButton Idea = (ImageButton) v;
                // Once a hint has been paid for in this game, the button toggles. With no Solution
                // yet it always asks for one. With a Solution it either hides the blinking hint or
                // asks again. Before payment it opens HintDialog instead.
                if (MainHolder1.Game1.HintUsed) {
                    if(MainHolder1.Game1.Solution1==null){
                        GetHintAsync();
                        HintOn = true;
                    }else {
                        if (HintOn) {
                            HintOn = false;
                            GameView1.StopBlink();
                            GameView1.DrawOnBitmap(false);
                            GameView1.invalidate();
                        } else {
                            GetHintAsync();
                            HintOn = true;
                        }
                    }
                    Idea.setSelected(HintOn);
                }
                else {
                    MainHolder1.HintDialog1 = new HintDialog();
                    MainHolder1.HintDialog1.show(Main.getSupportFragmentManager(), "HintDialog");
                }
            }
        });

        findViewById(R.id.imageButtonCancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearDialog clearDialog = new ClearDialog();
                clearDialog.show(Main.getSupportFragmentManager(), "ClearDialog");
            }
        });

        findViewById(R.id.imageButtonNew).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MainHolder1.StartNewGame(null);
            }
        });

        findViewById(R.id.imageButtonLevel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final LevelsDialog levelsDialog = new LevelsDialog();
                levelsDialog.show(Main.getSupportFragmentManager(), "LevelsDialog");
            }
        });

        findViewById(R.id.imageButtonClose).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MainHolder1.StopTutorial();
            }
        });

        findViewById(R.id.imageButtonlabyrinth).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawRandomLevels();
            }
        });

        findViewById(R.id.buttonHowToPlay).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainHolder1.Main, HelpActivity.class);
                MainHolder1.Main.startActivity(intent);
            }
        });

        findViewById(R.id.imageButtonSound).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the TutorialSoundOn preference and the speaker icon together. Turning
                // sound off also stops any speech in progress. Speak checks the same preference,
                // so later messages stay silent.
                if(MainHolder1.sharedPref.getBoolean("TutorialSoundOn", false)){
                    ((ImageView) findViewById(R.id.imageButtonSound)).setImageResource(R.drawable.ic_action_volume_muted);
                    MainHolder1.sharedPref.edit().putBoolean("TutorialSoundOn", false).commit();
                    if (GameListener1 != null)
                        if (GameListener1.tts != null)
                            GameListener1.tts.stop();
                }else{
                    ((ImageView) findViewById(R.id.imageButtonSound)).setImageResource(R.drawable.ic_action_volume_on);
                    MainHolder1.sharedPref.edit().putBoolean("TutorialSoundOn", true).commit();
                }
            }
        });

        // Sets the speaker icon to match the stored preference, so the icon is right before the
        // first tap.
        if(MainHolder1.sharedPref.getBoolean("TutorialSoundOn", false)){
            ((ImageView) findViewById(R.id.imageButtonSound)).setImageResource(R.drawable.ic_action_volume_on);
        }else{
            ((ImageView) findViewById(R.id.imageButtonSound)).setImageResource(R.drawable.ic_action_volume_muted);
        }

        InitGameField();

        BlinkLayout =  (LinearLayout) findViewById(R.id.BlinkLayout);
        TextViewBlitz = (TextView) findViewById(R.id.textViewBlinkBliz);
        ImageViewBlitz = (ImageView) findViewById(R.id.imageViewBlinkBliz);

        ImageViewCheck = (ImageView) findViewById(R.id.imageViewCheck);

        // Turning the tutorial off puts FullSearchBack back, so it starts as the saved value.
        FullSearchBack = MainHolder1.sharedPref.getBoolean("FullSearch", false);
        SetTutorial(false);

    }

    /**
     * The order of addView sets the drawing order inside GameField1. GameView1 is at the bottom,
     * then the navigator, magnifier and cursor views, and EyeLayout is on top. The inner views are
     * built from GameView1 because they are its inner classes.
     */
    private void InitGameField(){
        BackgroundColorView = new View(Main);
        BackgroundColorView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        GameView1 = new GameView(MainHolder1);
        NavigatorView1 = GameView1.new NavigatorView(MainHolder1);
        MagnifyingView1 = GameView1.new MagnifyingView(MainHolder1);
        CursorView1 = GameView1.new CursorView(Main);
        GameField1 = new GameField(Main);
        GameField1.addView(GameView1);
        GameField1.addView(NavigatorView1);
        GameField1.addView(MagnifyingView1);
        GameField1.addView(CursorView1);
        GameField1.addView(EyeLayout);

        LinearLayout gameLayout = (LinearLayout) findViewById(R.id.GameLayout);
        gameLayout.addView(GameField1);
    }


    /**
     * Spends one stored hint and turns hints on for the current game. With zero hints left it
     * returns before changing anything. The check mark is shown and the idea button is selected
     * before the background solve starts.
     */
    public void GetHint(){
        final int HintsN = StoreActivity.GetHintsN(MainHolder1.Params);
        if (HintsN<1) return;
        StoreActivity.SetHintsN(MainHolder1.Params, HintsN-1);
        ImageViewCheck.setVisibility(ImageView.VISIBLE);
        MainHolder1.Game1.HintUsed = true;
        HintOn = true;
        ImageButton Idea = (ImageButton) findViewById(R.id.imageButtonIdea);
        Idea.setSelected(HintOn);
        GetHintAsync();
    }

    /**
     * The solve can be slow, so it runs on a new thread. PostHint is called after the synchronized
     * block, so a second caller also reaches PostHint once the shared Solution exists.
     */
    public void GetHintAsync(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One Solution a game: a second request waits for the first one's.
                synchronized (MainHolder1.Game1) {
                    if(MainHolder1.Game1.Solution1==null)
                        MainHolder1.Game1.Solution1 = new Solution(MainHolder1, MainHolder1.Game1.RandomTree1, MainHolder1.Game1.GameTree);
                }
                GameView1.PostHint();
            }
        }).start();
    }

    /**
     * With on true, it hides the toolbar, shows the tutorial bar and forces the White theme
     * through the preferences. It opens a dialog that cannot be cancelled. It turns hints and
     * FullSearch on and starts a solve. It replaces GameListener1, shutting down the old
     * listener's TextToSpeech first, and registers the new one on Game1. With on false, it
     * restores FullSearch, silences and disables the listener, removes the tutorial views, clears
     * a ready hint, and detaches the listeners from Game1.
     */
    @SuppressLint("InflateParams")
    public void SetTutorial(boolean on) {
        TutorialOn = on;
        if (on) {
            this.findViewById(R.id.TopLayout).setVisibility(GONE);
            this.findViewById(R.id.Tutorial).setVisibility(VISIBLE);
            SharedPreferences.Editor editor = MainHolder1.sharedPref.edit();
            editor.putBoolean("isThemeCustom", false);
            editor.putString("Theme", "White");
            editor.putInt("ThemeSource", MainHolder.ThemeSource.Name.ordinal()); //маяк, откуда стиль должен браться
            editor.commit();
            MainHolder1.SetTheme();

            LayoutInflater inflater = (LayoutInflater) Main.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mes1 = inflater.inflate(R.layout.tutorial1, null, false);
            Mes1tDialog = new Dialog(Main);
            Mes1tDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Mes1tDialog.setContentView(mes1);
            Mes1tDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            Mes1tDialog.setCancelable(false);
            Mes1tDialog.findViewById(R.id.textViewOK).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Mes1tDialog.dismiss();
                    // ShowFirstMess reads Game1.Solution1. If the solve started below has not
                    // finished when OK is tapped, Block stays null and no first message appears.
                    GameListener1.ShowFirstMess();
                }
            });
            Mes1tDialog.findViewById(R.id.textViewErrHowToPlay).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainHolder1.Main, HelpActivity.class);
                    MainHolder1.Main.startActivity(intent);
                }
            });
            Mes1tDialog.show();

            MainHolder1.Game1.HintUsed = true;
            HintOn = true;
            // The user's FullSearch value is saved here so the off branch can put it back.
            FullSearchBack = MainHolder1.sharedPref.getBoolean("FullSearch", false);
            MainHolder1.sharedPref.edit().putBoolean("FullSearch", true).commit();
            GetHintAsync();

            if(GameListener1 != null) {
                GameListener1.tts.shutdown();
            }
            GameListener1 = new GameListener();
            GameListener1.on = true;
            MainHolder1.Game1.SetOnTopLevelChangedListener(GameListener1);
            MainHolder1.Game1.SetonInvalidBlockAddedListener(GameListener1);

        } else {
            HintOn = false;
            // This also runs from the constructor, which is why FullSearchBack is loaded there
            // before this call.
            MainHolder1.sharedPref.edit().putBoolean("FullSearch", FullSearchBack).commit();
            if(GameListener1!=null) {
                GameListener1.tts.shutdown();
                GameListener1.on = false;
            }
            removeView(Mes1);
            Mes1 = null;
            removeView(PopUpMessage1);
            PopUpMessage1 = null;
            this.findViewById(R.id.TopLayout).setVisibility(VISIBLE);
            this.findViewById(R.id.Tutorial).setVisibility(GONE);
            // HintReady is cleared and the blink stopped only when a hint was actually shown. The
            // bitmap is then redrawn without it.
            if(MainHolder1.Game1 != null && MainHolder1.Game1.Solution1 != null && MainHolder1.Game1.Solution1.HintReady) {
                MainHolder1.Game1.Solution1.HintReady = false;
                GameView1.StopBlink();
                GameView1.DrawOnBitmap(false);
                invalidate();
            }
            if(MainHolder1.Game1 != null){
                MainHolder1.Game1.SetOnTopLevelChangedListener(null);
                MainHolder1.Game1.SetonInvalidBlockAddedListener(null);
            }
        }
    }


    /**
     * Tracks whether ScoreView is at its default size of 20, so the text size is changed only when
     * the digit count crosses the limit.
     */
    boolean isTextSizeDefault = true;
    /**
     * Scores with more than four characters drop to size 14. For example, 12345 has five
     * characters and gets 14, while 9999 and -123 have four and stay at 20. The height bar's
     * second progress follows the score, in the score's color forced fully opaque.
     */
    public void SetScore(int Score, int color){
        if ((""+Score).length()>4) {
            if (isTextSizeDefault) {
                ScoreView.setTextSize(14);
            }
            isTextSizeDefault = false;
        }
        else {
            if (!isTextSizeDefault) ScoreView.setTextSize(20);
            isTextSizeDefault = true;
        }
        ScoreView.setText("" + Score);
        ScoreView.setTextColor(color);
        ViewProgressHeight.Progress2 = Score;
        ViewProgressHeight.SetColor2(Color.argb(255, Color.red(color), Color.green(color), Color.blue(color)));
    }

    /**
     * Before Honeycomb, the cursor and magnifying views are placed by hand from their own x, y,
     * width and height fields. Mes1 is shifted by the offset between viewBaseMes and viewBase1,
     * both measured relative to this layout. For example, anchors at (10, 40) and (30, 100) move
     * Mes1 by (20, 60).
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r,
            int b) {
        Log.d("GameDraw", "GameLayout onLayout");
        super.onLayout(changed, l, t, r,
                b);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            int x1 = (int) CursorView1.x;
            int y1 = (int) CursorView1.y;
            int x2 = (int) (CursorView1.x + CursorView1.Width);
            int y2 = (int) (+CursorView1.y + CursorView1.Height);
            CursorView1.layout(x1, y1, x2, y2);

            x1 = (int) MagnifyingView1.X;
            y1 = (int) MagnifyingView1.Y;
            x2 = (int) (MagnifyingView1.X + MagnifyingView1.Width);
            y2 = (int) (MagnifyingView1.Y + MagnifyingView1.Height);
            MagnifyingView1.layout(x1, y1, x2, y2);
        }


        if (Mes1 != null){
            Point p1 = IndirectXY(this, findViewById(R.id.viewBaseMes));
            Point p2 = IndirectXY(this, findViewById(R.id.viewBase1));
            int dx = p2.x-p1.x;
            int dy = p2.y-p1.y;
            int x1 = Mes1.getLeft()+dx;
            int y1 = Mes1.getTop()+dy;
            int x2 = Mes1.getWidth()+x1;
            int y2 = Mes1.getHeight()+y1;
            Mes1.layout(x1, y1, x2, y2);
        }

    }

    /**
     * Game and theme refreshes are deferred to the next draw. Each one sets its flag afterwards,
     * so it runs once until that flag is cleared elsewhere. UpdateGame waits until
     * RandomTreeMapping exists, because it needs the new game's trees.
     */
    @Override
    public void onDraw(Canvas canvas){
        Log.d("GameDraw", "GameLayout OnDraw");
        if(!MainHolder1.Game1.GameLayoutUpdated && MainHolder1.Game1.RandomTreeMapping!=null){
            UpdateGame();
            MainHolder1.Game1.GameLayoutUpdated=true;
        }
        if(!MainHolder1.CurrentTheme.GameLayoutUpdated){
            UpdateTheme();
            MainHolder1.CurrentTheme.GameLayoutUpdated=true;
        }
    }

    public void onResume(){
        if(GameView1!=null) GameView1.onResume();
        if(CameraView!=null) CameraView.onResume();
    }
        public void onPause(){
            if(GameView1!=null) GameView1.onPause();
            if(CameraView!=null) CameraView.onPause();
    }


    /**
     * Picks dark-theme or light-theme icons and button selectors, sets the toolbar background to
     * the theme's color, and then refreshes the level icon and the navigator. The overflow and
     * back buttons lose their background resource entirely.
     */
    private void UpdateTheme(){
        GameView1.DrawOnBitmap(true);
        findViewById(R.id.TopLayout).setBackgroundColor(MainHolder1.CurrentTheme.BackGround);

        ImageButton Overflow = (ImageButton) findViewById(R.id.imageButtonOverflow);
        ImageButton Back = (ImageButton) findViewById(R.id.imageButtonBack);

        Overflow.setBackgroundResource(0);
        Back.setBackgroundResource(0);

        ImageButton Idea = (ImageButton) findViewById(R.id.imageButtonIdea);

        ImageButton Cancel = (ImageButton) findViewById(R.id.imageButtonCancel);
        ImageButton New = (ImageButton) findViewById(R.id.imageButtonNew);
        ImageButton LevelBtn = (ImageButton) findViewById(R.id.imageButtonLevel);
        if(!MainHolder1.CurrentTheme.IsDark()) {
            TimeView.setTextColor(Color.BLACK);

            Overflow.setImageResource(R.drawable.ic_action_overflow);
            Back.setImageResource(R.drawable.ic_action_back_light);

            Idea.setImageResource(R.drawable.idea_magenta_small);
            New.setImageResource(R.drawable.new_text_light_small);

            Idea.setBackgroundResource(R.drawable.btn_selector_light);
            Cancel.setBackgroundResource(R.drawable.btn_selector_light);
            New.setBackgroundResource(R.drawable.btn_selector_light);
            LevelBtn.setBackgroundResource(R.drawable.btn_selector_light);

            if(!MainHolder1.sharedPref.getBoolean("BlitzOn",false)) TimeView.setTextColor(Color.BLACK);
        }else{
            TimeView.setTextColor(Color.WHITE);

            Overflow.setImageResource(R.drawable.ic_action_overflow_dark);
            Back.setImageResource(R.drawable.ic_action_back);

            Idea.setImageResource(R.drawable.idea_yelow_small);
            New.setImageResource(R.drawable.new_text_dark_small);

            Idea.setBackgroundResource(R.drawable.btn_selector);
            Cancel.setBackgroundResource(R.drawable.btn_selector);
            New.setBackgroundResource(R.drawable.btn_selector);
            LevelBtn.setBackgroundResource(R.drawable.btn_selector);

            if(!MainHolder1.sharedPref.getBoolean("BlitzOn",false)) TimeView.setTextColor(Color.WHITE);
        }
        UpdateLevelBtn();

        NavigatorView1.UpdateTheme();
        NavigatorView1.invalidate();
    }

    /**
     * Resizes and redraws the board for a new game. Both progress bars are scaled to
     * Score.MaxScore at the random tree's depth. The puzzle bar restarts at zero, and the height
     * bar shows the high score and the current points. The score is set through a runnable posted
     * to this view, so it runs on the UI thread after this draw pass.
     */
    private void UpdateGame() {
        GameView1.InitSize();
        GameView1.DrawOnBitmap(true);
        GameView1.invalidate();
        ViewProgressPuzzle.Max = Score.MaxScore[MainHolder1.Game1.RandomTree1.Depth];
        ViewProgressPuzzle.SetProgress1(0);
        ViewProgressPuzzle.Progress2=0;
        ViewProgressHeight.Max = Score.MaxScore[MainHolder1.Game1.RandomTree1.Depth];
        ViewProgressHeight.SetProgress1(MainHolder1.Game1.HiScore.GetValue());
        ViewProgressHeight.Progress2=MainHolder1.Game1.Points;
        if(MainHolder1.Game1.Blitz){
            findViewById(R.id.imageViewBlitz).setVisibility(ImageView.VISIBLE);
        }else{
            findViewById(R.id.imageViewBlitz).setVisibility(ImageView.INVISIBLE);
            // Outside Blitz mode the time text takes the theme's plain color. In Blitz mode its
            // color is left as it is.
            if(MainHolder1.CurrentTheme.IsDark()) TimeView.setTextColor(Color.WHITE);
            else TimeView.setTextColor(Color.BLACK);
        }

        if(MainHolder1.Game1.HintUsed) ImageViewCheck.setVisibility(ImageView.VISIBLE);
        else ImageViewCheck.setVisibility(ImageView.GONE);

        post(MainHolder1.Game1.new SetScore());

        UpdateLevelBtn();
        CursorView1.UpdateGame();

        HintOn=TutorialOn;
        ImageButton Idea = (ImageButton) findViewById(R.id.imageButtonIdea);
        Idea.setSelected(HintOn);
    }


    /**
     * Only depths 2 to 6 have icons. Any other depth leaves the button's current image unchanged.
     */
    private void UpdateLevelBtn(){
        int Level = MainHolder1.Game1.GameTree.Depth;
        ImageButton LevelBtn = (ImageButton) findViewById(R.id.imageButtonLevel);
        if(!MainHolder1.CurrentTheme.IsDark()) {
            if (Level==2) LevelBtn.setImageResource(R.drawable.ic_level2_light);
            if (Level==3) LevelBtn.setImageResource(R.drawable.ic_level3_light);
            if (Level==4) LevelBtn.setImageResource(R.drawable.ic_level4_light);
            if (Level==5) LevelBtn.setImageResource(R.drawable.ic_level5_light);
            if (Level==6) LevelBtn.setImageResource(R.drawable.ic_level6_light);
        }
        else{
            if (Level==2) LevelBtn.setImageResource(R.drawable.ic_level2);
            if (Level==3) LevelBtn.setImageResource(R.drawable.ic_level3);
            if (Level==4) LevelBtn.setImageResource(R.drawable.ic_level4);
            if (Level==5) LevelBtn.setImageResource(R.drawable.ic_level5);
            if (Level==6) LevelBtn.setImageResource(R.drawable.ic_level6);
        }
    }
    /**
     * Starts the banner dark with white text and schedules the first step after Delta[0]. A new
     * Timer is made on each call, and the last step cancels it.
     */
    public void StartBlink(){
        BlinkInd = 0;
        BlinkTimer = new Timer();
        BlinkTimer.schedule(new BlinkTask(), Delta[0]);
        BlinkLayout.setVisibility(VISIBLE);
        BlinkLayout.setBackgroundColor(0xff000000);
        TextViewBlitz.setTextColor(0xffffffff);
        ImageViewBlitz.setImageResource(R.drawable.ic_blitz_white);
        Light = true;
    }

    /**
     * TimerTask runs on the Timer's own thread, so each color change is posted to BlinkLayout to
     * run on the UI thread. Steps with BlinkInd from 0 to 8 toggle the colors and schedule the
     * next step using the new index. That gives nine toggles, ending on white. The tenth step
     * cancels the timer and hides the banner.
     */
    private class BlinkTask extends TimerTask{
        @Override
        public void run() {
            if(BlinkInd < Delta.length-1) {
                if (Light) {
                    BlinkLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            BlinkLayout.setBackgroundColor(0xffffffff);
                            TextViewBlitz.setTextColor(0xff000000);
                            ImageViewBlitz.setImageResource(R.drawable.ic_blitz_balck);
                        }
                    });
                } else {
                    BlinkLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            BlinkLayout.setBackgroundColor(0xff000000);
                            TextViewBlitz.setTextColor(0xffffffff);
                            ImageViewBlitz.setImageResource(R.drawable.ic_blitz_white);
                        }
                    });
                }
                Light = !Light;
                BlinkInd ++;
                BlinkTimer.schedule(new BlinkTask(), Delta[BlinkInd]);
            }else{
                BlinkTimer.cancel();
                BlinkLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        BlinkLayout.setVisibility(INVISIBLE);
                    }
                });
            }
        }
    }

    /**
     * The tutorial's event listener and speech engine together. currentMess and Block record which
     * message is showing and which block it points at. The on field is set by SetTutorial.
     */
    class GameListener implements Game.TopLevelChangedListener, Game.InvalidBlockAddedListener,
            TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener{
        public TextToSpeech tts;
        public MessType currentMess = MessType.NoMessage;
        public Motor.BlockT Block;

        int ttsStatus = -1;
        public boolean on;

        public GameListener(){
            new TextView(Main);
            on = false;
            // Speech is not ready at once. onInit fires later with the status and speaks the
            // welcome message. Completed utterances come back through onUtteranceCompleted.
            tts = new TextToSpeech(Main,this);
            tts.setOnUtteranceCompletedListener(this);
        }

        /**
         * Reacts only when the top level does not rise. A new level of 1 or 0 selects task text 1
         * or 2, and a drop from 0 to -1 selects text 3. Any other pair leaves the text empty, so
         * nothing is shown or spoken, but currentMess and Block are still updated.
         */
        @Override
        public void onTopLevelChanged(int oldLevel, int newLevel, Motor.BlockT Block) {
            if(newLevel <= oldLevel){
                currentMess = MessType.ToptLevelChanged;
                this.Block = Block;
                String Tx = "";
                if(newLevel == 1) {
                    Tx = getResources().getString(R.string.TutorialTask1);
                }
                if(newLevel == 0) Tx = getResources().getString(R.string.TutorialTask2);
                if((oldLevel == 0)&(newLevel == -1)) Tx = getResources().getString(R.string.TutorialTask3);
                if(!Tx.equals(""))SetTextTask(Tx);
            }
        }

        /**
         * A pending top-level message is cleared before the invalid block is recorded, so its
         * pop-ups and speech do not stay on screen with the new state.
         */
        @Override
        public void onInvalidBlockAdded(Motor.BlockT InvalidBlock) {
            if (currentMess == MessType.ToptLevelChanged){
                Clean();
            }
            currentMess = MessType.InvalidBlock;
            Block = InvalidBlock;
        }

        /**
         * The pitch is raised only on versions below ICE_CREAM_SANDWICH_MR1. The welcome text goes
         * through Speak, so it is silent unless the tutorial sound preference is on.
         */
        @Override
        public void onInit(int status) {
            ttsStatus = status;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
                tts.setPitch(1.5f);
            }
            String tx = getResources().getString(R.string.TutorialMess1);
            Speak(tx, null);
        }

        /**
         * Points the first message at the best tree's hint block. The entry taken is at index
         * Depth - 1 of HintChain, so a tree of depth 4 uses HintChain[3]. A BlockT is rebuilt at
         * that block's level and kind with its Xr and Yr. On newer versions tx2 is passed as the
         * utterance id, so onUtteranceCompleted speaks it after tx1. Older versions queue both
         * texts directly.
         */
        public void ShowFirstMess(){
            Block = null;
            if (MainHolder1.Game1.Solution1 != null)
                if (MainHolder1.Game1.Solution1.BestTree != null)
                    if (MainHolder1.Game1.Solution1.BestTree.HintChain != null)
                        if (MainHolder1.Game1.Solution1.BestTree.HintChain.length > 0) {
                            int n = MainHolder1.Game1.Solution1.BestTree.Depth - 1;
                            Solution.BlockS hintBlock = MainHolder1.Game1.Solution1.BestTree.HintChain[n];
                            Block = MainHolder1.Motor1.new BlockT(MainHolder1.Game1.RandomTree1, hintBlock.Level, hintBlock.Kind);
                            Block.Xr = hintBlock.Xr;
                            Block.Yr = hintBlock.Yr;
                        }
            if (Block!=null) {
                String tx1 = (String) getResources().getText(R.string.TutorialFirstTask);
                String tx2 = (String) getResources().getText(R.string.TutorialFirstEvent);
                ShowPopUp(tx1 + " " + tx2);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    Speak(tx1, tx2);
                }else {
                    Speak(tx1, null);
                    Speak(tx2, null);
                }
            }
        }
        /**
         * Marks the state as a lost block and shows and speaks the removal hint beside the given
         * block.
         */
        public void SetLostBlock(Motor.BlockT Block){
            currentMess = MessType.LostBlock;
            String tx = getResources().getString(R.string.TutorialRemove);
            this.Block = Block;
            ShowPopUp(tx);
            Speak(tx, null);
        }

        public void SetTextTask(String tx){
            ShowPopUp(tx);
            Speak(tx, null);

        }

        /**
         * The map key "utteranceId" is TextToSpeech's utterance-id parameter. Only speech queued
         * with an id triggers onUtteranceCompleted. QUEUE_ADD appends to anything already being
         * spoken instead of cutting it off.
         */
        private void Speak(String tx, String utteranceId){
            if(MainHolder1.sharedPref.getBoolean("TutorialSoundOn", false)) {
                HashMap<String, String> m = null;
                if (utteranceId != null) {
                    m = new HashMap<String, String>(1);
                    m.put("utteranceId", utteranceId);
                }
                tts.speak(tx, TextToSpeech.QUEUE_ADD, m);
            }
        }

        /**
         * The completed utterance's id is itself spoken as text. This is how ShowFirstMess chains
         * its second sentence after a one-second pause.
         */
        @Override
        public void onUtteranceCompleted(String utteranceId) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            tts.speak(utteranceId, TextToSpeech.QUEUE_ADD, null);
        }

        /**
         * Resets the message state, kills every PopUpMessage child of the outer layout, and stops
         * any speech.
         */
        public void Clean(){
            currentMess = MessType.NoMessage;
            // Counts down, so a removed pop-up does not shift the next one past the loop.
            for (int i = getChildCount() - 1; i >= 0; i--){
                View v = getChildAt(i);
                if (v instanceof PopUpMessage) ((PopUpMessage)v).Kill();
            }
            if(tts!=null)tts.stop();
        }

        /**
         * Anchors a pop-up at one vertex of the block's Border. It takes the vertex closest to the
         * point (2^level - Xr, -2^level). For example, at level 2 with Xr = 1 that point is (3,
         * -4): vertex (3, 0) is at distance 4 and (0, 0) at 5, so (3, 0) wins. The vertex is
         * scaled by the level's CellSize and offset by GameField1's position and the mapping's
         * Position. The pop-up's Bottom is set 100 pixels above the start point.
         */
        private void ShowPopUp(String Text){
            int [][] Border = MainHolder1.Data1.TetList[Block.Kind].Border;

            int x0 = (1<<Block.Level.LevelNumber);
            x0 -= Block.Xr;
            int y0 = (1<<Block.Level.LevelNumber);
            y0 = -y0;
            // The starting value is larger than any expected distance, so the first vertex always
            // replaces it. On equal distances the earlier vertex is kept.
            double rMin = 99999;
            int n = 0;
            for (int i = 0; i<Border.length; i++){
                int x = Border[i][0] - x0;
                int y = Border[i][1] - y0;
                double r = Math.sqrt(x*x + y*y);
                if ( r< rMin) {
                    rMin = r;
                    n = i;
                }
            }

            float CellSize = MainHolder1.Game1.GameTreeMapping.Levels[Block.Level.LevelNumber].CellSize;
            float StartX = (Block.Xr + Border[n][0])*CellSize ;
            float StartY = (Block.Yr + Border[n][1]) * CellSize;
            StartX += GameField1.getLeft();
            StartY += GameField1.getTop();
            StartX += MainHolder1.Game1.GameTreeMapping.Position.x;
            StartY += MainHolder1.Game1.GameTreeMapping.Position.y;
            float Bottom = StartY-100;

            PopUpMessage P = new PopUpMessage(Main, Text, StartX, StartY, Bottom);
            MainHolder1.GameLayout1.addView(P);
        }

        private void ShowPopUpTetr(String Text){
            ArrayList<PointF> VertList = new ArrayList<PointF>(4);
            for (int i =0; i<4; i++){
                if(Block.ChildBlocks[i] != null){
                    VertList.add(FindNear(Block.ChildBlocks[i]));
                }
            }
        }

        /**
         * Uses the same nearest-vertex rule and the same screen transform as ShowPopUp, but for
         * the given block, and returns the point instead of adding a pop-up.
         */
        private PointF FindNear(Motor.BlockT bl){
            int[][] Border = MainHolder1.Data1.TetList[bl.Kind].Border;
            int x0 = (1 << bl.Level.LevelNumber);
            x0 -= bl.Xr;
            int y0 = (1 << bl.Level.LevelNumber);
            y0 = -y0;
            double rMin = 99999;
            int n = 0;
            for (int i = 0; i < Border.length; i++) {
                int x = Border[i][0] - x0;
                int y = Border[i][1] - y0;
                double r = Math.sqrt(x * x + y * y);
                if (r < rMin) {
                    rMin = r;
                    n = i;
                }
            }

            float CellSize = MainHolder1.Game1.GameTreeMapping.Levels[bl.Level.LevelNumber].CellSize;
            PointF ret = new PointF();
            ret.x = (bl.Xr + Border[n][0]) * CellSize;
            ret.y = (bl.Yr + Border[n][1]) * CellSize;
            ret.x += GameField1.getLeft();
            ret.y += GameField1.getTop();
            ret.x+= MainHolder1.Game1.GameTreeMapping.Position.x;
            ret.y += MainHolder1.Game1.GameTreeMapping.Position.y;
            return ret;
        }
    }

    /**
     * A plain RelativeLayout holding the board views. The one-argument constructor makes it fill
     * its parent. The attribute constructor leaves the layout params to the XML.
     */
    public class GameField extends RelativeLayout{

        public GameField(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public GameField(Context context) {
            super(context);
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Adds up getLeft and getTop while climbing from Child through its parents. It returns as soon
     * as Parent is reached, so the result is Child's offset inside Parent. It returns null if the
     * parent chain ends at null first.
     */
    public static Point IndirectXY(View Parent, View Child){
        int x = 0;
        int y = 0;
        View V = Child;
        while(V.getParent()!=null){
            x +=V.getLeft();
            y +=V.getTop();
            V = (View) V.getParent();
            if (V.equals(Parent)) return new Point(x, y);
        }
        return null;

    }
    /**
     * Which tutorial message is current. onInvalidBlockAdded uses ToptLevelChanged to decide
     * whether to clear older pop-ups.
     */
    enum MessType{
        NoMessage, ToptLevelChanged, InvalidBlock, LostBlock
    }
    //------------------------------------------------------------------------
    //bitmap processing.
    private Bitmap RandomBMP;
    /**
     * The bitmap is created once, at a third of the game view's size at the time of the first
     * call, and is reused after that.
     */
    private Canvas RandomCanvas;
    /**
     * The canvas is filled with white only once, before the loop. Each level is drawn over the
     * earlier ones, so file i holds levels 0 through i together. For example, RandomLevel2.png
     * shows levels 0, 1 and 2.
     */
    private void DrawRandomLevels(){
        Motor.BlockTree RandomTree1 = MainHolder1.Game1.RandomTree1;
        TreeMapping RandomTreeMapping = MainHolder1.Game1.RandomTreeMapping;

        if(RandomBMP == null) {
            RandomBMP = Bitmap.createBitmap(GameView1.WidthGameView/3, GameView1.HeightGameView/3, Bitmap.Config.ARGB_8888);
            RandomCanvas = new Canvas(RandomBMP);
        }
        String Path = "/mnt/shared/Common/RandomLevels";
        String FileName;
        RandomCanvas.drawColor(Color.WHITE);


        for(int i = 0; i<RandomTree1.Depth; i++) {
            RandomTreeMapping.DrawLevel(RandomCanvas, i);
            FileName = "RandomLevel"+i+".png";
            SaveBMP(Path, FileName, RandomBMP);
        }
    }

    /**
     * Creates the file if it is missing and writes the bitmap as PNG. For lossless PNG the quality
     * value of 100 has no effect. I/O errors are printed and not passed on, so the caller keeps
     * going with the next level.
     */
    private void SaveBMP(String Path, String FileName, Bitmap BMP) {
        File DataFile = new File(Path, FileName);
        try {
            if (!DataFile.exists())
                DataFile.createNewFile();
            FileOutputStream output = new FileOutputStream(DataFile);
            BMP.compress(Bitmap.CompressFormat.PNG, 100, output);
            output.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }

}
