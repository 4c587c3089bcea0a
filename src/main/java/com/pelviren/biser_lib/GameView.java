/*
 * Draws a game of nested block trees into an offscreen bitmap, lets the player pan and zoom over
 * it, and turns taps into block selections or removals. Size comes first: onLayout creates the
 * bitmap and calls CrTreeMappings and InitSize, which fix the cell size, the origin and the scroll
 * bounds. Touches go through TapDetector and ScaleDetector to BlockTap or ScaleTo. These change
 * the game or the view state, then DrawOnBitmap repaints the bitmap and onDraw copies it to the
 * screen with the inverse of the matrix used to paint it. A Timer-driven demo taps the random
 * tree's last-level blocks one by one, and a second timer blinks the hint. The inner magnifier,
 * cursor and navigator views read ScrollX, ScrollY and ScaleFactor directly, so they stay in step
 * with this view.
 */
package com.pelviren.biser_lib;

import QuabeRix.Block2D;
import QuabeRix.TreeMapping;

import GalvoRix.GameTheme;

import PririRen.Motor;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.pelviren.biser_free.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Coordinates come in three spaces: tree coordinates, where the mappings place blocks at scale 1;
 * view content coordinates, which are tree coordinates times ScaleFactor and are offset by
 * ScrollX/ScrollY through scrollTo; and bitmap pixels, reached through MatrixBmp.
 */
public class GameView extends View {

    /**
     * Milliseconds between demo taps, indexed by MainHolder1.Level, so the level must be 0..6; for
     * example, level 4 taps every 128 ms.
     */
    public static final long TimerPeriods[] = {512, 512, 512, 256, 128, 64, 32};

    public int WidthGameView;  //Set by onLayout
    public int HeightGameView; //Set by onLayout
    /**
     * Subtracted from the vertical scroll limits in SetScroll; onLayout leaves it at 0.
     */
    private float TopMargin;

    /**
     * Order matters: ScaleTo compares ordinals and drops any state from RandomTree onward back to
     * Rect.
     */
    public enum BkgState {Empty, Rect, RandomTree, GameTree}

    public MainHolder MainHolder1;
    private ScaleGestureDetector ScaleDetector;

    /**
     * Snapshot taken in onScaleBegin, so ScaleTo can place the scroll relative to the gesture's
     * start rather than adding up per-event errors.
     */
    private float ScaleBeginScrollX, ScaleBeginScrollY, ScaleBeginFocusX, ScaleBeginFocusY, ScaleBeginScaleFactor;
    /**
     * ScrollX/ScrollY are view content pixels (already multiplied by ScaleFactor) and are kept as
     * floats; only their integer parts reach scrollTo. Pinch keeps ScaleFactor within
     * MinScaleFactor..MaxScaleFactor, while ZoomIn can step it up to 16.
     */
    public float ScrollX, ScrollY, ScaleFactor;
    /**
     * The base that each onScale step multiplies by the detector's factor; ScaleTo and onScaleEnd
     * keep it equal to ScaleFactor.
     */
    private float PrimaryScaleFactor;
    private float Left, Top, Right, Bottom; //Bounds for Scroll and procces Zoom
    /**
     * Margin in view pixels around the figure, used both when fitting cells and when clamping the
     * scroll; onLayout sets it to width/20 with integer division, so 1080 px gives 54.
     */
    private float Border;
    /**
     * MinScaleFactor is 1 wherever the shown code sets it; MaxScaleFactor 8 caps pinch zoom only.
     */
    private float MinScaleFactor, MaxScaleFactor;
    /**
     * Set true by onDraw and DrawOnBitmap and cleared just before each demo tap.
     */
    private boolean Drawn;

    private GestureDetector TapDetector;
    /**
     * Raised by onScroll while zoomed. The bitmap is not repainted during a drag; lifting the
     * finger or a fling clears the flag and triggers one full repaint.
     */
    private boolean ScrollProcess;

    /**
     * Side length in tree coordinates of one cell of the root figure, as computed by CalcCellSize.
     */
    public float CellSize; //Main Cell Size

    public TreeMapping RandomTreeMapping;  //Mapping for Random Tree
    public TreeMapping GameTreeMapping;    //Mapping for Game Tree

    private Timer DemoTimer;
    /**
     * Counters shown by SetDrawTime; StartDemo resets both to 0.
     */
    private int nRandomTree;
    /**
     * Current demo period copied from TimerPeriods.
     */
    private long TimerPeriod;
    /**
     * Remainder of the demo's elapsed time modulo the period, computed by StopDemo.
     */
    private long Rest;

    /**
     * Uptime in ms at which the demo started; StopDemo measures elapsed time from it.
     */
    private long StartTime;

    private long DrawTime = SystemClock.uptimeMillis();
    /**
     * Displayed as the score by SetDrawTime.
     */
    private long DrawDt;

    private int nBMP;

    /**
     * Nanosecond timestamp of the most recent demo tap.
     */
    long PrevT;

    /**
     * Scheduled by StartDemo at a fixed rate on the Timer's own thread; it does no work there and
     * only forwards each tick.
     */
    private class UpdateTimeTask extends TimerTask {
        @Override
        public void run() {
            // The tap and the drawing are handed to the UI thread, which owns the game, the bitmap
            // and the views.
            post(new Runnable() {
                @Override
                public void run() {
                    if (MainHolder1.Game1 != null) {
                        // Index of the deepest level; the demo walks that level's blocks in array
                        // order.
                        int Last = MainHolder1.Game1.RandomTree1.Depth - 1;
                        Motor.BlockT[] Blocks = MainHolder1.Game1.RandomTree1.Levels[Last].Blocks;
                        // Each tick taps the next block of the random tree's last level. When
                        // all are done, or the demo was stopped before this tick ran, the timer
                        // cancels itself and the demo flag is cleared.
                        if (DemoCount < Blocks.length && MainHolder1.Game1.DemoProcess) {

                            // Times the tap plus the repaint, for the log line below.
                            long t1 = System.nanoTime();

                            Drawn = false;
                            // While DemoProcess is set and the game reports a ChangedBlock,
                            // DrawOnBitmap takes its incremental path and paints only that block
                            // over the existing bitmap instead of erasing it.
                            MainHolder1.Game1.BlockTapped(Blocks[DemoCount]);
                            DrawOnBitmap(true);
                            // Raised after DrawOnBitmap, which ends by lowering it, so the flag
                            // stays set after each tick.
                            GameTreeMapping.Changed = true;
                            MainHolder1.GameLayout1.GameView1.postInvalidate();
                            DemoCount++;

                            long t2 = System.nanoTime();
                            float t = (t2 - t1) / 1000000f;
                            Log.d("GameDraw", "TimerTask " + t + "ms");

                            PrevT = t2;

                        } else {
                            // Cancelling a Timer from a task it scheduled is allowed, and no
                            // further ticks run.
                            DemoTimer.cancel();
                            MainHolder1.Game1.DemoProcess = false;
                            GameTreeMapping.Changed = true;
                            MainHolder1.GameLayout1.GameView1.postInvalidate();
                        }
                    }
                }
            });
        }
    }

    /**
     * Index of the next last-level block to tap; StartDemo resets it to 0.
     */
    private int DemoCount;

    /**
     * Game block found by Unselect in Game1.Map; kept so UnselectRootBlock can climb from it once
     * the depth is known.
     */
    Motor.BlockT BlockToDel;

    /**
     * ARGB_4444 bitmap, BMPsize times the view in each direction. It is null between onPause and
     * onResume, and DrawOnBitmap does nothing while GameCanvas is null.
     */
    private Bitmap GameBMP;
    private Canvas GameCanvas;
    /**
     * Suffix for SaveBMP file names; it advances only after a successful write.
     */
    int BMPn = 0;

    private Timer BlinkTimer;
    /**
     * Toggled every 333 ms by BlinkTimer; onDraw draws the solution's blink overlay only while it
     * is true.
     */
    private boolean DrawBlink;

    private BkgState BackgroundState = BkgState.Empty;
    private Rect RectBackground;

    /**
     * MatrixBmp maps tree coordinates to bitmap pixels. MatrixBmpI, its inverse, lets onDraw place
     * the bitmap without recomputing it. Both are rebuilt together in DrawOnBitmap.
     */
    private Matrix MatrixBmp;
    /**
     * Half of the extra size of the bitmap on each axis, in pixels: with a 1080 px width and
     * BMPsize 3 it is 1080. This margin holds content outside the screen, so small scrolls show
     * already painted pixels until the next repaint.
     */
    public float BMPextraX, BMPextraY;
    private float BMPsize = 2.0f;
    /**
     * Scratch array for Matrix.getValues in SetScroll, so no array is allocated per scroll.
     */
    private float[] BMPv = new float[9];
    private Matrix MatrixBmpI;

    private int nFrame;
    private MediaPlayer BackPlayer;

    /**
     * Touches views, so it must run on the UI thread; it shows DrawDt as the score and the two
     * demo counters as text.
     */
    public class SetDrawTime implements Runnable {
        @Override
        public void run() {
            MainHolder1.GameLayout1.SetScore((int) DrawDt, 0);
            MainHolder1.GameLayout1.TimeView.setText(nBMP + " " + nRandomTree);
        }
    }

    private SetDrawTime SetDrawTime1 = new SetDrawTime();

    /**
     * Main.Main serves as the Context. MainHolder1.Level must already index TimerPeriods.
     */
    public GameView(MainHolder Main) {
        super(Main.Main);

        Context context = Main.Main;

        LinePaint = new Paint();
        LinePaint.setStyle(Paint.Style.STROKE);
        LinePaint.setStrokeWidth(1);
        LinePaint.setColor(0xFF000000);

        TextPaint = new Paint();
        TextPaint.setStyle(Paint.Style.FILL);

        RectBackground = new Rect();

        // Views skip onDraw by default when they have no background; this keeps onDraw running.
        setWillNotDraw(false);

        MainHolder1 = Main;

        ScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        MinScaleFactor = 1;
        MaxScaleFactor = 8;
        ScrollX = 0;
        ScrollY = 0;
        ScaleFactor = 1;
        Drawn = false;

        TapDetector = new GestureDetector(context, new TapListener());
        // With long press off, a press held in place and then released still arrives as
        // onSingleTapUp instead of being swallowed as a long press.
        TapDetector.setIsLongpressEnabled(false);

        DemoCount = 0;

        TimerPeriod = TimerPeriods[MainHolder1.Level];

        MatrixBmp = new Matrix();
        MatrixBmpI = new Matrix();
    }

    /**
     * Needs Game1 and a laid-out size, since the cell size comes from WidthGameView,
     * HeightGameView and Border. Both mappings are rebuilt and handed to the game, and the trees
     * rebuild their 2D shapes from them.
     */
    public void CrTreeMappings() {
        Log.d("SetLevel", "CrTreeMappings");

        Motor.BlockTree Tree = MainHolder1.Game1.RandomTree1;

        // The figure of the random tree's first level-0 block gives the grid extent maxX/maxY that
        // the whole layout is fitted to.
        Motor.ExactTetris T = MainHolder1.Data1.TetList[Tree.Levels[0].Blocks[0].Kind];
        float W = WidthGameView;
        float H = HeightGameView;
        PointF Pos = new PointF();
        CellSize = CalcCellSize(W, H, Border, T.maxX, T.maxY, Pos);

        // Both mappings get the same origin and cell size, so the game tree lies exactly over the
        // random tree.
        RandomTreeMapping = new TreeMapping(MainHolder1, MainHolder1.Game1.RandomTree1, Pos, CellSize, false);
        GameTreeMapping = new TreeMapping(MainHolder1, MainHolder1.Game1.GameTree, Pos, CellSize, false);
        MainHolder1.Game1.RandomTreeMapping = RandomTreeMapping;
        MainHolder1.Game1.GameTreeMapping = GameTreeMapping;

        // Both trees build their drawable shapes from GameTreeMapping, so hit tests on RandomTree1
        // blocks use the same geometry that is drawn.
        MainHolder1.Game1.RandomTree1.CrBlocks2D(GameTreeMapping);
        MainHolder1.Game1.GameTree.CrBlocks2D(GameTreeMapping);

        // Posted to the layout's queue so the navigator figure and magnifier scale update after
        // this call returns, on the UI thread.
        MainHolder1.GameLayout1.post(new Runnable() {
            @Override
            public void run() {
                MainHolder1.GameLayout1.NavigatorView1.UpdateFigure();
                MainHolder1.GameLayout1.MagnifyingView1.SetScale(MainHolder1.Game1.RandomTree1.Depth);
                MainHolder1.GameLayout1.MagnifyingView1.invalidate();
            }
        });

    }

    /**
     * Fits a (maxX+1) by (maxY+1) grid inside the area minus Border on every side, takes the
     * smaller cell side, and centres the grid. Example: w=1080, h=1500, Border=54, maxX=3, maxY=5
     * gives cW=243 and cH=232, so CS=232 with origin X=(1080-928)/2=76 and Y=(1500-1392)/2=54. The
     * origin goes out through RetPos.
     */
    public static float CalcCellSize(float w, float h, float Border, int maxX, int maxY, PointF RetPos) {
        float cW = (w - Border * 2) / (maxX + 1);
        float cH = (h - Border * 2) / (maxY + 1);
        float CS = Math.min(cW, cH) * 1f;

        float X = (w - (maxX + 1) * CS) / 2;
        float Y = (h - (maxY + 1) * CS) / 2;
        // Only the origin is rounded to whole pixels; the cell size stays fractional.
        X = Math.round(X);
        Y = Math.round(Y);

        RetPos.x = X;
        RetPos.y = Y;
        return CS;
    }

    /**
     * Sets the scroll limits to the root figure's bounding box in tree coordinates, or to the
     * whole view when no game exists. It then resets zoom to MinScaleFactor and clamps the scroll.
     * When Game1 exists, it needs RandomTreeMapping already built.
     */
    public void InitSize() {
        if (MainHolder1.Game1 != null) {
            int Kind = MainHolder1.Game1.RandomTree1.RootBlock.Kind;
            int MaxX = MainHolder1.Data1.TetList[Kind].maxX;
            int MaxY = MainHolder1.Data1.TetList[Kind].maxY;

            // Same grid extent as CalcCellSize, measured in the mapping's cell size.
            float W = (MaxX + 1) * MainHolder1.Game1.RandomTreeMapping.CellSize;
            float H = (MaxY + 1) * MainHolder1.Game1.RandomTreeMapping.CellSize;

            Left = MainHolder1.Game1.RandomTreeMapping.Position.x;
            Top = MainHolder1.Game1.RandomTreeMapping.Position.y;
            Right = Left + W;
            Bottom = Top + H;
            MinScaleFactor = 1;
        } else {
            Left = 0;
            Top = 0;
            Right = WidthGameView;
            Bottom = HeightGameView;
            MinScaleFactor = 1;
        }

        ScaleFactor = MinScaleFactor;
        PrimaryScaleFactor = MinScaleFactor;

        SetScroll();
    }

    /**
     * Timers stop first so neither the demo task nor the blink touches the game while it is
     * cleared; then the mappings are rebuilt for the emptied trees and the bitmap is fully
     * repainted.
     */
    public void ClearGame() {
        StopDemo();
        StopBlink();
        MainHolder1.Game1.Clear();
        MainHolder1.Game1.Solution1 = null;
        CrTreeMappings();
        DrawOnBitmap(false);
        invalidate();
    }

    int n = 0;   //DEBUG

    //IO ****************************************  IO ******************************************* IO
    private void InitMidi() {
        // Volume preference is a percentage, 0..100, default 25, and becomes a player volume from
        // 0 to 1: 25 gives 0.25.
        BackPlayer = MediaPlayer.create(getContext(), R.raw.tnfdm);
        float Volume = MainHolder1.sharedPref.getInt("MusicVolume", 25) / 100f;
        BackPlayer.setVolume(Volume, Volume); //(0 - 1) = (quiet - loud)
        BackPlayer.seekTo(129000);
        BackPlayer.start();
    }

    //onLayout ******************************************************************* onLayout **************
    int Left_, Top_, Right_, Bottom_;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // Runs only for a real, non-zero size change, so repeated layout passes at the same size
        // don't rebuild mappings or reset zoom and scroll.
        if (changed && (right != 0) && (bottom != 0) && ((WidthGameView != (right - left)) | (HeightGameView != (bottom - top)))) {
            Left_ = left;
            Top_ = top;
            Right_ = right;
            Bottom_ = bottom;

            WidthGameView = right - left;
            HeightGameView = bottom - top;

            Log.d("SetLevel", "GameView onLayout w=" + WidthGameView + "h=" + HeightGameView);

            Border = WidthGameView / 20;
            MainHolder1.SurfaceWidth = WidthGameView;
            MainHolder1.SurfaceHeight = HeightGameView;

            TopMargin = 3 * 4;
            TopMargin = 0;

            RectBackground.set(0, 0, WidthGameView, HeightGameView);

            // The bitmap is created only once per size here; onPause recycles it and onResume
            // recreates it with the BMPsize already chosen.
            if (GameBMP == null) {
                // Caps the bitmap at 16 MiB at 2 bytes per pixel. For 1080x1920 the ratio
                // 16777216/4147200 is about 4.05, so MaxK is about 2.01 and the bitmap is about
                // 2171x3859.
                float MaxK = (float) Math.sqrt(16777216.0 / (WidthGameView * HeightGameView * 2));  //No more 16 MB (2 bytes per pixel)
                BMPsize = 3;
                BMPsize = Math.min(BMPsize, MaxK);
                // Never below 1, so the bitmap is at least as large as the view and BMPextraX/Y
                // are never negative.
                BMPsize = Math.max(BMPsize, 1);

                GameBMP = Bitmap.createBitmap((int) (WidthGameView * BMPsize), (int) (HeightGameView * BMPsize), Bitmap.Config.ARGB_4444);
                BMPextraX = WidthGameView * (BMPsize - 1) / 2;
                BMPextraY = HeightGameView * (BMPsize - 1) / 2;
                GameCanvas = new Canvas(GameBMP);
            }

            // Mappings depend on the new size, so they are rebuilt here. PostHint then recomputes
            // the hint and repaints once the bitmap and mappings are ready.
            if (MainHolder1.Game1 != null) {
                CrTreeMappings();
                PostHint();
            }

            // Runs after CrTreeMappings because it reads the new RandomTreeMapping position and
            // cell size.
            InitSize();
        }
    }


    //Draw1 ********************************************************************* Draw1 ***********************
    Paint LinePaint;
    Paint TextPaint;


    /**
     * Scaling by ScaleFactor and then applying MatrixBmpI reduces to a shift of
     * (ScrollX-BMPextraX, ScrollY-BMPextraY) from the last repaint. The view's own scroll then
     * puts the bitmap at -BMPextraX on screen if nothing moved since. If the scroll or scale
     * changed since the repaint, the bitmap appears shifted or stretched by the difference.
     * Applying MatrixBmp afterwards leaves just the ScaleFactor scale, so the overlays below draw
     * in tree coordinates.
     */
    @Override
    public void onDraw(Canvas canvas) {

        long t1 = System.nanoTime();

        Drawn = true;

        canvas.save();
        canvas.scale(ScaleFactor, ScaleFactor);
        canvas.concat(MatrixBmpI);

        if (GameBMP != null && !GameBMP.isRecycled()) {
            canvas.drawBitmap(GameBMP, 0, 0, null);
        }

        canvas.concat(MatrixBmp);

        // The cursor's selection highlight is drawn on every frame and never baked into the
        // bitmap, so moving the cursor needs only an invalidate.
        if (MainHolder1.GameLayout1.CursorView1.getVisibility() == View.VISIBLE) {
            if (MainHolder1.GameLayout1.CursorView1.SelectedBlock != null) {
                MainHolder1.GameLayout1.CursorView1.SelectedBlock.Block2Draw.DrawFill(canvas, GameTreeMapping.Levels[MainHolder1.GameLayout1.CursorView1.SelectedBlock.Level.LevelNumber].SelectionPaint);
            }
        }

        if (DrawBlink) {
            if (MainHolder1.Game1 != null && MainHolder1.Game1.Solution1 != null)
                MainHolder1.Game1.Solution1.DrawBlink(canvas);
        }
        canvas.restore();

        long t2 = System.nanoTime();
        float t = (t2 - t1) / 1000000f;
        Log.d("GameDraw", "GameDraw " + t + "ms");
    }

    //Scroll and Zoom***********************************************    Scroll and Zoom *******************
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!TapDetector.onTouchEvent(e)) {
            if (e.getAction() == MotionEvent.ACTION_UP & ScrollProcess) {
                ScrollProcess = false;
                RandomTreeMapping.SetBounds(true);
                GameTreeMapping.SetBounds(true);
                DrawOnBitmap(true);
                invalidate();
            }
        }

        ScaleDetector.onTouchEvent(e);
        return true;
    }

    /**
     * Stops both timers and frees the bitmap's memory. With GameCanvas null, DrawOnBitmap returns
     * at once until onResume recreates it.
     */
    public void onPause() {
        StopDemo();
        StopBlink();

        if (GameBMP != null) {
            GameBMP.recycle();
            GameBMP = null;
            GameCanvas = null;
        }

        if (BackPlayer != null)
            BackPlayer.pause();
    }

    /**
     * Recreates the bitmap with the BMPsize chosen at layout, so BMPextraX/Y from onLayout still
     * match. It repaints fully and restarts the blink when a hint is ready.
     */
    public void onResume() {
        if ((WidthGameView > 0) & (HeightGameView > 0)) {
            if (GameBMP == null) {
                GameBMP = Bitmap.createBitmap((int) (WidthGameView * BMPsize), (int) (HeightGameView * BMPsize), Bitmap.Config.ARGB_4444);
                GameCanvas = new Canvas(GameBMP);
                DrawOnBitmap(true);
            }

            if (MainHolder1.Game1 != null && MainHolder1.Game1.Solution1 != null && MainHolder1.Game1.Solution1.HintReady) {
                StartBlink();
            }
        }

        if (BackPlayer != null)
            BackPlayer.start();
    }


    /**
     * Returns the system's available memory in bytes, as reported by ActivityManager.
     */
    public long GetMem() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) MainHolder1.Main.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        return mi.availMem;

    }

    /**
     * Clamps the scroll so the figure's box plus Border can't leave the view, then keeps it at 1
     * or more. Example: Left=76, Right=1004, Border=54, width 1080. At scale 2 the range is
     * 152-54=98 up to 2008-1080+54=982. At scale 1 the upper limit, 1004-1080+54=-22, falls below
     * the lower one, so min wins with -22 and the final max lifts it to 1.
     */
    private void SetScroll() {
        ScrollX = Math.max(ScrollX, Left * ScaleFactor - Border);
        ScrollY = Math.max(ScrollY, Top * ScaleFactor - Border - TopMargin);
        ScrollX = Math.min(ScrollX, Right * ScaleFactor - WidthGameView + Border);
        ScrollY = Math.min(ScrollY, Bottom * ScaleFactor - HeightGameView + Border - TopMargin);

        ScrollX = Math.max(ScrollX, 1);
        ScrollY = Math.max(ScrollY, 1);

        MatrixBmp.getValues(BMPv);
        float x1 = BMPv[2] + ScrollX;
        float y1 = BMPv[5] + ScrollY;

        int x = (int) ScrollX;
        int y = (int) ScrollY;

        // View.scrollTo shifts the drawing canvas, so onDraw needs no extra translation for the
        // scroll.
        scrollTo(x, y);

        if (MainHolder1.GameLayout1.NavigatorView1.getVisibility() == View.VISIBLE) {
            MainHolder1.GameLayout1.NavigatorView1.invalidate();
        }


    }

    /**
     * Keeps the tree point under the pinch focus fixed. Example: begin scale 2, begin scroll 100,
     * focus 300, new scale 4, so k=2 and ScrollX=(100+300)*2-300=500. The focus shows tree x
     * (100+300)/2=200 before and (500+300)/4=200 after.
     */
    public void ScaleTo(float S) {

        ScaleFactor = S;
        PrimaryScaleFactor = S;

        float k = ScaleFactor / ScaleBeginScaleFactor;
        ScrollX = (ScaleBeginScrollX + ScaleBeginFocusX) * k - ScaleBeginFocusX;
        ScrollY = (ScaleBeginScrollY + ScaleBeginFocusY) * k - ScaleBeginFocusY;

        // Scales the border so its width on screen equals InitialBorderWidth times √S rounded to
        // whole pixels. At S=4, kBorder is 0.5 and the on-screen width is doubled. At S=2, 2·0.707
        // rounds to 1, so kBorder becomes 0.5 and the width on screen stays 1×.
        float kBorder = 1f / (float) Math.sqrt(ScaleFactor);
        kBorder = Math.round(ScaleFactor * kBorder) / ScaleFactor;  //Round on Integer pixels

        RandomTreeMapping.SetBorderWidth(RandomTreeMapping.InitialBorderWidth * kBorder);
        GameTreeMapping.SetBorderWidth(GameTreeMapping.InitialBorderWidth * kBorder);
        // The solution overlay copies the game tree's border width so both line up.
        if (MainHolder1.Game1.Solution1 != null)
            MainHolder1.Game1.Solution1.MappingS.SetBorderWidth(GameTreeMapping.BorderWidth);

        RandomTreeMapping.Changed = true;
        SetScroll();

        if (BackgroundState.ordinal() >= BkgState.RandomTree.ordinal()) {
            BackgroundState = BkgState.Rect;
        }
        GameTreeMapping.Changed = true;
    }

    //Game *****************************************************************    Game  **********************

    private void GameTap(int x, int y) {
        if (MainHolder1.Game1 != null) {

            Motor.BlockT Block = FindBlockB(x, y, MainHolder1.Game1.RandomTree1.RootBlock);
            BlockTap(Block);
        }
    }

    /**
     * Game1.Map, indexed by the tapped leaf's Xr/Yr, holds the game block covering that cell, or
     * null when the cell is empty. An empty cell is passed to the game as a selection; a filled
     * one goes to Unselect. The recorder logs the tap before the game changes.
     */
    private void BlockTap(Motor.BlockT Block) {
        if (Block == null) return;

        boolean Changed = false;

        if (MainHolder1.Recorder1 != null)
            MainHolder1.Recorder1.AddBlockTapEvent(Block);


        Motor.BlockT RandomBlock = Block;
        if (MainHolder1.Game1.Map[(int) RandomBlock.Xr][(int) RandomBlock.Yr] == null) {   //Select
            Changed = MainHolder1.Game1.BlockTapped(RandomBlock);
        } else {    //Delete
            Unselect(RandomBlock);
            Changed = true;
        }

        GameTreeMapping.Changed = true;

        if (Changed && MainHolder1.GameLayout1.NavigatorView1.getVisibility() == View.VISIBLE)
            MainHolder1.GameLayout1.NavigatorView1.invalidate();
    }

    /**
     * Climbs from the covering game block through completed parents to find the largest completed
     * group. If a completed ancestor's level has a CurrentBlock in progress, the tap does nothing.
     * Groups spanning at most two levels are removed at once; deeper ones ask first. Example:
     * GameTree.Depth 5 with the group root at level 2 gives BlDepth 3, so the dialog is shown.
     */
    private void Unselect(Motor.BlockT RandomBlock) {
        BlockToDel = MainHolder1.Game1.Map[(int) RandomBlock.Xr][(int) RandomBlock.Yr];
        Motor.BlockT RootDelBlock = MainHolder1.Game1.Map[(int) RandomBlock.Xr][(int) RandomBlock.Yr];
        while (RootDelBlock.Parent != null && RootDelBlock.Parent.State == Motor.BlockState.Complete) {
            if (RootDelBlock.Parent.Level.CurrentBlock != null)
                return;
            RootDelBlock = RootDelBlock.Parent;
        }
        int BlDepth = MainHolder1.Game1.GameTree.Depth - RootDelBlock.Level.LevelNumber;

        if (BlDepth <= 2) {
            MainHolder1.Game1.BlockTapped(RandomBlock);
            MainHolder1.GameLayout1.NavigatorView1.invalidate();
        } else {
            // UnselectRootBlock takes the same BlDepth and climbs from the BlockToDel stored
            // above.
            UnSelectDialog D = new UnSelectDialog(MainHolder1, BlDepth);
            D.show(MainHolder1.Main.getSupportFragmentManager(), "UnSelectDialog");
        }
    }

    /**
     * Removes the confirmed group, then repaints fully and recomputes the hint.
     */
    public void UnselectRootBlock(int BlDepth) {

        Motor.BlockT RootDelBlock = BlockToDel;
        // The group spans BlDepth levels, so its root is BlDepth-1 parents above the stored leaf.
        for (int i = BlDepth; i > 1; i--) {
            RootDelBlock = RootDelBlock.Parent;
        }

        RecurDel(RootDelBlock);
        DrawOnBitmap(false);
        invalidate();
        PostHint();
    }

    /**
     * Descends to the game tree's last level and passes each leaf's Map entry to BlockTapped.
     * Every non-leaf block reached must have all its ChildBlocks filled.
     */
    private void RecurDel(Motor.BlockT Block) {
        if (Block.Level.LevelNumber != MainHolder1.Game1.GameTree.Depth - 1) {
            for (int i = 0; i < Block.ChildBlocks.length; i++) {
                RecurDel(Block.ChildBlocks[i]);
            }
        } else {
            MainHolder1.Game1.BlockTapped(MainHolder1.Game1.Map[(int) Block.Xr][(int) Block.Yr]);
        }

    }

    /**
     * Returns the deepest block whose shape contains the tree point, or null. A block is hit when
     * any of its four squares contains the point, and a null first child marks a leaf. When the
     * point is inside a block but in none of its children, the search ends with null instead of
     * returning that block.
     */
    private Motor.BlockT FindBlockB(int x, int y, Motor.BlockT Block) {

        Block2D B2 = Block.Block2Draw;

        boolean b = false;
        for (int i = 0; i < 4; i++) {
            b |= B2.GetSquare(i).contains(x, y);
        }

        if (b) {
            for (int i = 0; i < 4; i++) {
                Motor.BlockT CB = Block.ChildBlocks[i];
                if (CB == null) return Block;
                Motor.BlockT Ret = FindBlockB(x, y, CB);
                if (Ret != null) return Ret;
            }
            return null;
        }

        return null;
    }

    //DrawOnBitmap ************************************************ DrawOnBitmap *******************
    public void DrawOnBitmap(boolean FullBMP) {
        if (GameCanvas == null) return;

        RandomTreeMapping.SetBounds(FullBMP);
        GameTreeMapping.SetBounds(FullBMP);

        MatrixBmp.reset();
        MatrixBmp.setTranslate(BMPextraX - ScrollX, BMPextraY - ScrollY);
        MatrixBmp.preScale(ScaleFactor, ScaleFactor);
        MatrixBmp.invert(MatrixBmpI);

        GameCanvas.save();
        GameCanvas.concat(MatrixBmp);

        // The incremental path runs only during the demo when the game names a changed block;
        // otherwise the whole bitmap is erased to the theme background and repainted.
        boolean HintProcess = MainHolder1.Game1.DemoProcess;
        Motor.BlockT ChangedBlock = MainHolder1.Game1.ChangedBlock;
        if ((ChangedBlock != null) & HintProcess) {

            GameTreeMapping.DrawBlock(ChangedBlock, true, GameCanvas);
        } else {
            GameBMP.eraseColor(MainHolder1.CurrentTheme.BackGround);
            // Only the random tree's last level is painted as the base grid; the game tree is
            // painted over it.
            RandomTreeMapping.DrawLastLevel(GameCanvas);
            GameTreeMapping.DrawTree(GameCanvas);
            if (MainHolder1.GameLayout1.HintOn & (MainHolder1.Game1 != null) && (MainHolder1.Game1.Solution1 != null)) {
                MainHolder1.Game1.Solution1.DrawDbg(GameCanvas);
            }

            Log.d("Scroll", "ScrollX=" + ScrollX);
        }

        GameCanvas.restore();

        GameTreeMapping.Changed = false;
        Drawn = true;
    }

    boolean isFullBMP;

    public void DrawOnBitmapBackground(boolean FullBMP) {
        // Stored in a field so the anonymous Runnable can read it. Calling run() directly means
        // DrawOnBitmap finishes on the calling thread before this method returns.
        isFullBMP = FullBMP;
        Thread ThreadDraw = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        DrawOnBitmap(isFullBMP);
                    }
                }
        );

        int p = Thread.currentThread().getPriority();
        p = Math.max(p - 1, 1);
        ThreadDraw.setPriority(p);

        ThreadDraw.run();
    }

    public void DrawOnBitmapAsync(boolean FullBMP) {
        // As in DrawOnBitmapBackground, run() executes on the calling thread; postInvalidate then
        // queues a redraw.
        isFullBMP = FullBMP;
        Thread ThreadDraw = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        DrawOnBitmap(isFullBMP);
                        GameView.this.postInvalidate();
                    }
                }
        );

        int p = Thread.currentThread().getPriority();
        p = Math.max(p - 1, 1);

        ThreadDraw.setPriority(p);

        ThreadDraw.run();
    }

    /**
     * A delay of 0 runs the work on the UI thread after the current event has been handled. It
     * always computes the fast hint, reports a lost block only while HintOn, and ends with a full
     * repaint.
     */
    public void PostHintFast() {
        postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if (MainHolder1.Game1.HintUsed && (MainHolder1.Game1.Solution1 != null)) {
                            if (MainHolder1.GameLayout1.HintOn) {
                                MainHolder1.Game1.Solution1.GetHintFast();
                                if (MainHolder1.GameLayout1.GameListener1 != null && MainHolder1.GameLayout1.GameListener1.on && MainHolder1.Game1.Solution1.BestTree.LostBlocksN > 0) {
                                    Motor.BlockT Block = MainHolder1.Game1.Solution1.BestTree.FindLost();
                                    MainHolder1.GameLayout1.GameListener1.SetLostBlock(Block);
                                }
                            }
                            MainHolder1.Game1.Solution1.MappingS.SetBorderWidth(GameTreeMapping.BorderWidth);
                        }
                        DrawOnBitmap(true);
                        invalidate();
                    }
                }
                , 0);
    }

    /**
     * Same queued shape as PostHintFast. The FullSearch preference picks the full or fast search,
     * a new hint starts the blink, and the lost-block report runs whether or not HintOn is set.
     * Runs after every board tap and after layout.
     */
    public void PostHint() {
        postDelayed(
                new Runnable() {
                    @Override
                    public void run() {

                        if (MainHolder1.Game1.HintUsed && (MainHolder1.Game1.Solution1 != null)) {
                            if (MainHolder1.GameLayout1.HintOn) {

                                if (MainHolder1.sharedPref.getBoolean("FullSearch", false))
                                    MainHolder1.Game1.Solution1.GetHint();
                                else
                                    MainHolder1.Game1.Solution1.GetHintFast();

                                MainHolder1.Game1.Solution1.MappingS.SetBorderWidth(GameTreeMapping.BorderWidth);

                                StartBlink();
                            }
                            if (MainHolder1.GameLayout1.GameListener1 != null && MainHolder1.GameLayout1.GameListener1.on && MainHolder1.Game1.Solution1.BestTree.LostBlocksN > 0) {
                                Motor.BlockT Block = MainHolder1.Game1.Solution1.BestTree.FindLost();
                                MainHolder1.GameLayout1.GameListener1.SetLostBlock(Block);
                            }
                        }


                        DrawOnBitmap(true);
                        invalidate();
                    }
                }
                , 0);
    }

    //Object Image ***********************************  Object Images  ****************************

    private void SaveBMP() {

        String Path = MainHolder1.GetPath();
        String FileName = "GameImage" + BMPn + ".png";
        File ImgFile = new File(Path, FileName);

        float Scale = 0.5f;
        int w = (int) (WidthGameView * Scale);
        int h = (int) (HeightGameView * Scale);
        Bitmap ScaledBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas ScaledCanvas = new Canvas(ScaledBitmap);
        ScaledCanvas.scale(Scale, Scale);
        ScaledCanvas.drawBitmap(GameBMP, 0, 0, null);

        try {
            if (!ImgFile.exists()) {
                ImgFile.createNewFile();
            }
            FileOutputStream output = new FileOutputStream(ImgFile);
            ScaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            output.close();
            BMPn++;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * StopBlink runs first, so at most one blink timer exists. The timer toggles every 333 ms
     * after 10 ms, so one on-off cycle lasts 666 ms, and each toggle asks for a redraw.
     */
    public void StartBlink() {
        StopBlink();
        BlinkTimer = new Timer();
        BlinkTimer.scheduleAtFixedRate(
                new TimerTask() {
                    @Override
                    public void run() {
                        DrawBlink = !DrawBlink;
                        postInvalidate();
                    }
                }
                , 10, 333);

    }

    /**
     * DrawBlink is lowered so the overlay is gone on the next frame even if a toggle left it set.
     */
    public void StopBlink() {
        if (BlinkTimer != null) {
            BlinkTimer.cancel();
            BlinkTimer.purge();
            BlinkTimer = null;
        }
        DrawBlink = false;
    }

    /**
     * Resets to scale 1 (InitSize) and repaints fully before the first tick. That tick comes 100
     * ms after scheduling and checks DemoProcess, which is raised in the lines just after it.
     * SetBounds(false) is applied to both mappings for the whole demo.
     */
    public void StartDemo() {
        if (MainHolder1.Game1 != null) {
            InitSize();

            DrawOnBitmap(true);

            DemoCount = 0;

            TimerPeriod = TimerPeriods[MainHolder1.Level];

            DemoTimer = new Timer();
            long l = TimerPeriod - Rest;
            long delay = 100;
            RandomTreeMapping.SetBounds(false);
            GameTreeMapping.SetBounds(false);
            DemoTimer.scheduleAtFixedRate(new UpdateTimeTask(), delay, TimerPeriod);
            MainHolder1.Game1.DemoProcess = true;
            MainHolder1.Game1.DemoUsed = true;
            nRandomTree = 0;
            nBMP = 0;
            DrawTime = SystemClock.uptimeMillis();
            StartTime = SystemClock.uptimeMillis();
            invalidate();
        }
    }

    /**
     * Cancels the timer and keeps where in its period the demo stopped. Example: 1000 ms elapsed
     * at a 256 ms period gives Rest = 1000-3·256 = 232. Does nothing without a game.
     */
    public void StopDemo() {
        if (MainHolder1.Game1 != null) {
            if (DemoTimer != null) {
                DemoTimer.cancel();
                DemoTimer.purge();
            }
            long T = SystemClock.uptimeMillis() - StartTime;
            Rest = T - (T / TimerPeriod) * TimerPeriod;
            MainHolder1.Game1.DemoProcess = false;
        }
    }

    /**
     * Steps to the next power of two up to 16 and keeps the view's centre on the same tree point.
     * Example: scale 1, ScrollX 1, width 1080 gives Cx=541 and then ScrollX=541·2-540=542 before
     * clamping. Only invalidate runs, so until the next DrawOnBitmap, onDraw shows the old bitmap
     * stretched.
     */
    public void ZoomIn() {
        float ScaleWas = ScaleFactor;
        if (ScaleFactor < 2) ScaleFactor = 2;
        else if (ScaleFactor < 4) ScaleFactor = 4;
        else if (ScaleFactor < 8) ScaleFactor = 8;
        else if (ScaleFactor < 16) ScaleFactor = 16;

        float Cx = ScrollX + WidthGameView / 2;
        float Cy = ScrollY + HeightGameView / 2;

        ScrollX = (Cx / ScaleWas) * ScaleFactor - WidthGameView / 2;
        ScrollY = (Cy / ScaleWas) * ScaleFactor - HeightGameView / 2;

        SetScroll();

        invalidate();
    }

    /**
     * Mirror of ZoomIn, stepping down to 1; at scale 1 the scale stays and only the scroll is
     * clamped again.
     */
    public void ZoomOut() {
        float ScaleWas = ScaleFactor;
        if (ScaleFactor > 8) ScaleFactor = 8;
        else if (ScaleFactor > 4) ScaleFactor = 4;
        else if (ScaleFactor > 2) ScaleFactor = 2;
        else if (ScaleFactor > 1) ScaleFactor = 1;
        float Cx = ScrollX + WidthGameView / 2;
        float Cy = ScrollY + HeightGameView / 2;

        ScrollX = (Cx / ScaleWas) * ScaleFactor - WidthGameView / 2;
        ScrollY = (Cy / ScaleWas) * ScaleFactor - HeightGameView / 2;

        SetScroll();

        invalidate();
    }

    //Classes ********************************************  Classes *******************************

    private class TapListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        /**
         * Taps are ignored during the demo. When the cursor is shown, a tap acts on the cursor's
         * selected block, not on the touched point. Otherwise view coordinates become tree
         * coordinates: ScrollX 98, x 302, scale 2 gives Ix=200. PostHint then repaints.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            if (!MainHolder1.Game1.DemoProcess) {

                if (MainHolder1.GameLayout1.CursorView1.getVisibility() == View.VISIBLE) {
                    BlockTap(MainHolder1.GameLayout1.CursorView1.SelectedBlock);
                    DrawOnBitmap(false);
                    invalidate();
                } else {
                    float x = e.getX();
                    float y = e.getY();

                    float Ix = (ScrollX + x) / ScaleFactor;
                    float Iy = (ScrollY + y) / ScaleFactor;

                    GameTap((int) Ix, (int) Iy);
                    n++;
                    PostHint();
                }
            }

            return true;
        }

        /**
         * At scale 1, dragging steers the magnifier and cursor instead of panning. When zoomed,
         * the scroll moves and is clamped while the bitmap stays unpainted until the drag ends.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            if (ScaleFactor == 1) {
                MainHolder1.GameLayout1.MagnifyingView1.Move(-distanceX, -distanceY);

                MainHolder1.GameLayout1.CursorView1.Scroll(e1, e2, distanceX, distanceY);
            } else {
                ScrollX += distanceX;
                ScrollY += distanceY;
                ScrollProcess = true;
                SetScroll();
            }

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        /**
         * A consumed fling returns true, which skips the ACTION_UP branch in onTouchEvent, so the
         * drag's full repaint must happen here.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            if (ScrollProcess) {
                ScrollProcess = false;
                DrawOnBitmap(true);
                invalidate();
            }


            return true;
        }
    }

    /**
     * Pinch is disabled during the demo and the tutorial. Returning false from onScale lets
     * ScaleGestureDetector keep measuring from the previous accepted span, so the factor
     * accumulates instead of being lost. Example: PrimaryScaleFactor 6 with dS 1.5 gives 9,
     * clamped to MaxScaleFactor 8.
     */
    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            if ((MainHolder1.Game1.DemoProcess | MainHolder1.GameLayout1.TutorialOn)) return false;

            float dS = detector.getScaleFactor();
            float S = PrimaryScaleFactor * dS;

            S = Math.max(S, MinScaleFactor);
            S = Math.min(S, MaxScaleFactor);

            ScaleTo(S);

            return true;
        }

        private float RoundScale(float Primary) {
            float MinCellSize = RandomTreeMapping.Levels[RandomTreeMapping.Depth - 1].CellSize;
            return Math.round(Primary * MinCellSize) / MinCellSize;
        }

        /**
         * Records the state that ScaleTo measures from for this whole pinch.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            ScaleBeginFocusX = detector.getFocusX();
            ScaleBeginFocusY = detector.getFocusY();
            ScaleBeginScaleFactor = ScaleFactor;
            ScaleBeginScrollX = ScrollX;
            ScaleBeginScrollY = ScrollY;
            return true;
        }

        /**
         * Once the pinch ends, each helper view decides whether to show at the new scale, the
         * cursor re-selects under its position, and the stretched bitmap is repainted sharp.
         */
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            PrimaryScaleFactor = ScaleFactor;
            GameTreeMapping.Changed = true;

            MainHolder1.GameLayout1.NavigatorView1.Visibility();
            MainHolder1.GameLayout1.MagnifyingView1.Visibility();
            MainHolder1.GameLayout1.CursorView1.Visibility();
            MainHolder1.GameLayout1.CursorView1.Move(0, 0);
            MainHolder1.GameLayout1.CursorView1.invalidate();

            DrawOnBitmap(true);
            invalidate();
        }
    }

    /**
     * Shows the game view enlarged by ScaleCanvas in a box 0.75 times the game view's size.
     * Visibility limits it to scale 1, random trees deeper than 3 and the MicroTools preference
     * "1".
     */
    public class MagnifyingView extends View {
        private Paint PaintMag;
        private RectF MagBorder;

        public float X, Y;
        private float kSize;
        public int Width, Height;
        int DrawCount;
        private GestureDetector GestureDetector1;
        private MainHolder MainHolder1;
        private float ScaleCanvas = 2f;
        /**
         * Chosen so the magnifier's centre shows what lies beneath it. The scroll is
         * ScaleCanvas·(X+kC·W), and the centre then shows game x (scroll+W/2)/ScaleCanvas = X+W/2.
         * At ScaleCanvas 2, kC is 0.25.
         */
        private float kC = 0.5f * (1f - 1f / ScaleCanvas);

        public MagnifyingView(MainHolder Main) {
            super(Main.Main);
            MainHolder1 = Main;
            kSize = 0.75f;

            MagBorder = new RectF();

            PaintMag = new Paint();
            PaintMag.setARGB(255, 255, 0, 0);
            PaintMag.setStyle(Paint.Style.STROKE);
            PaintMag.setStrokeWidth(4);

            GestureDetector1 = new GestureDetector(Main.Main, new GestureListener());
            GestureDetector1.setIsLongpressEnabled(false);
        }

        /**
         * Size is taken from the game view's current size, which onMeasure reports, so the game
         * view must be laid out first.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            Width = (int) (kSize * GameView.this.WidthGameView);
            Height = (int) (kSize * GameView.this.HeightGameView);

            super.onLayout(changed, left, top, right, bottom);

            Visibility();
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(Width, Height);
        }

        @Override
        public void onDraw(Canvas canvas) {
            if (GameView.this.ScaleFactor == 1) {
                if (MainHolder1.Game1.RandomTree1.Depth > 3) {
                    if (MainHolder1.sharedPref.getString("MicroTools", "2").equals("1")) {
                        canvas.save();
                        canvas.scale(ScaleCanvas, ScaleCanvas);
                        MainHolder1.GameLayout1.GameView1.draw(canvas);
                        canvas.restore();

                        // MagBorder is set in scrolled coordinates by Move, so it lands 2 px
                        // inside the view's edges.
                        canvas.drawRect(MagBorder, PaintMag);
                    }
                }
            }
        }

        /**
         * Consumes touches only while visible, so a hidden magnifier lets them through.
         */
        @Override
        public boolean onTouchEvent(MotionEvent e) {
            if (getVisibility() == View.VISIBLE) {
                GestureDetector1.onTouchEvent(e);
                return true;
            }
            return false;
        }

        /**
         * With no game the visibility is left unchanged.
         */
        public void Visibility() {
            boolean On = MainHolder1.sharedPref.getString("MicroTools", "2").equals("1");
            int b = getVisibility();
            if (MainHolder1.Game1 != null) {
                if ((GameView.this.ScaleFactor != 1) | (MainHolder1.Game1.RandomTree1.Depth <= 3) | !On) {
                    setVisibility(View.GONE);
                } else {
                    setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Clamps so 3 to 4 px of the box stay on screen on every side; with SurfaceWidth 1080, X
         * stays at most 1076. Since API level 11 the position is set by setX/setY over a layout at
         * the origin; before that it is set by layout. The content scroll and border are then
         * recomputed as described for kC.
         */
        private void Move(float dX, float dY) {
            X += dX;
            Y += dY;
            if (X > MainHolder1.SurfaceWidth - 4) X = MainHolder1.SurfaceWidth - 4;
            if (X < -Width + 3) X = -Width + 3;
            if (Y > MainHolder1.SurfaceHeight - 4) Y = MainHolder1.SurfaceHeight - 4;
            if (Y < -Height + 3) Y = -Height + 3;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                int l = 0;
                int t = 0;
                int r = l + Width;
                int b = t + Height;
                layout(l, t, r, b);
                setX(X);
                setY(Y);
            } else {
                int l = (int) X;
                int t = (int) Y;
                int r = l + Width;
                int b = t + Height;
                layout(l, t, r, b);
            }

            float x = X + kC * Width;
            float y = Y + kC * Height;
            x = (float) Math.round(x);
            y = (float) Math.round(y);

            int ScrollX = (int) (ScaleCanvas * x);
            int ScrollY = (int) (ScaleCanvas * y);

            scrollTo(ScrollX, ScrollY);

            MagBorder.set(ScrollX + 2, ScrollY + 2, Width - 2 + ScrollX, Height - 2 + ScrollY);
        }

        /**
         * Depth 5 gives 3× and depth 6 gives 4×; any other depth keeps the current factor, which
         * starts at 2. kC and the scroll are then recomputed through Move.
         */
        private void SetScale(int Depth) {
            if (Depth == 5) ScaleCanvas = 3f;

            if (Depth == 6) ScaleCanvas = 4f;

            kC = 0.5f * (1f - 1f / ScaleCanvas);

            Move(0, 0);

        }

        private class GestureListener implements GestureDetector.OnGestureListener {

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            /**
             * Converts a tap inside the magnifier to tree coordinates by undoing its scroll and
             * magnification. Example: scroll 600, x 100, ScaleCanvas 2 gives 350. The tap then
             * goes to the game like a board tap.
             */
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                float x = e.getX();
                float y = e.getY();

                float Ix = (MagnifyingView.this.getScrollX() + x) / MagnifyingView.this.ScaleCanvas;
                float Iy = (MagnifyingView.this.getScrollY() + y) / MagnifyingView.this.ScaleCanvas;

                GameTap((int) Ix, (int) Iy);
                DrawOnBitmap(false);
                MagnifyingView.this.MainHolder1.GameLayout1.GameView1.invalidate();  //Draw in Native GameView
                MagnifyingView.this.invalidate();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                // Move receives the offset from the gesture's first touch, not the distance since
                // the previous event.
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                Move(dx, dy);


                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        }
    }

    /**
     * Image cursor that the player drags indirectly at scale 1; the block under it is highlighted
     * by onDraw and tapped by the game view's single tap. Shown only when the MicroTools
     * preference is "0".
     */
    public class CursorView extends ImageView {

        float x, y, dx, dy;
        /**
         * Weight the smoothed step keeps from its previous value.
         */
        final float alpha = 0.8f;
        MainParent Main;
        int Width, Height;
        public Motor.BlockT SelectedBlock;

        public CursorView(Context context) {
            super(context);
            // The Context must be a MainParent or this cast throws.
            Main = (MainParent) context;
            setVisibility(View.INVISIBLE);
            setImageResource(R.drawable.cursor);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            Width = right - left;
            Height = bottom - top;
            super.onLayout(changed, left, top, right, bottom);
            Visibility();
        }

        public void Scroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            float x1 = e1.getX();
            float y1 = e1.getY();
            float x2 = e2.getX();
            float y2 = e2.getY();
            // The distances equal the whole displacement from e1 on the first scroll event of a
            // drag, since the detector measures from the down point. That event resets the
            // smoothed step instead of moving the cursor, so a new drag starts from rest.
            if ((distanceY == (y1 - y2)) & (distanceX == (x1 - x2))) {
                dx = 0;
                dy = 0;

            } else {
                Move(distanceX, distanceY);
            }
        }

        /**
         * Exponential smoothing with alpha 0.8, then a move of half the smoothed step; the sign is
         * flipped because GestureDetector distances are previous minus current. Example: dx 0 with
         * distanceX 10 gives dx 2 and x decreases by 1. The position is clamped to the game view,
         * then the block under the cursor's corner is selected.
         */
        public void Move(float distanceX, float distanceY) {
            dx = alpha * dx + (1 - alpha) * distanceX;
            dy = alpha * dy + (1 - alpha) * distanceY;

            x -= dx / 2;
            y -= dy / 2;

            x = Math.max(x, 0);
            y = Math.max(y, 0);
            x = Math.min(x, GameView.this.WidthGameView - 2);
            y = Math.min(y, GameView.this.HeightGameView - 10);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Log.d("Move", "x=" + x + " y=" + y);
                setX(x);
                setY(y);
            } else {
                int l = (int) x;
                int t = (int) y;
                int r = l + Width;
                int b = t + Height;
                layout(l, t, r, b);
            }

            Select(FindBlockB((int) x, (int) y, MainHolder1.Game1.RandomTree1.RootBlock));
        }

        /**
         * Invalidates the game view only when the selection really changes, including the change
         * to none.
         */
        private void Select(Motor.BlockT FoundBlock) {
            if (FoundBlock != null) {
                if (!FoundBlock.equals(SelectedBlock)) {
                    SelectedBlock = FoundBlock;
                    GameView.this.GameTreeMapping.Changed = true;
                    MainHolder1.GameLayout1.GameView1.invalidate();
                }
            } else {
                if (SelectedBlock != null) {
                    SelectedBlock = FoundBlock;
                    GameView.this.GameTreeMapping.Changed = true;
                    MainHolder1.GameLayout1.GameView1.invalidate();
                }
            }
        }

        public void Visibility() {
            // The same preference picks between the tools: "0" is the cursor, "1" the magnifier,
            // and the default "2" shows neither.
            boolean On = MainHolder1.sharedPref.getString("MicroTools", "2").equals("0");

            if (MainHolder1.Game1 != null) {
                if ((GameView.this.ScaleFactor != 1) | (MainHolder1.Game1.RandomTree1.Depth <= 3) | !On) {
                    setVisibility(View.GONE);
                } else {
                    setVisibility(View.VISIBLE);
                }
            }
        }

        public void UpdateGame() {
            SelectedBlock = null;
        }
    }

    /**
     * Mini-map at 1/8 scale, shown only when ScaleFactor is 2 or more. It draws the root figure,
     * the game tree down to level 2, and a rectangle marking the visible area.
     */
    public class NavigatorView extends View {

        private RectF[] Squares;
        private MainHolder MainHolder1;
        private Paint PaintBorder;
        private Paint PaintBlank;
        private Paint PaintBackground;
        private Paint PaintScope;
        private float Scale = 0.125f;
        private float Width, Height;
        private RectF RectBorder;
        private RectF RectScope;
        private int MaxLevel;

        public NavigatorView(MainHolder Main) {
            super(Main.Main);
            MainHolder1 = Main;

            PaintBorder = new Paint();
            PaintBorder.setStyle(Paint.Style.STROKE);
            PaintBorder.setStrokeWidth(2);

            PaintBlank = new Paint();
            PaintBlank.setStyle(Paint.Style.FILL);

            PaintBackground = new Paint();
            PaintBackground.setStyle(Paint.Style.FILL);

            PaintScope = new Paint();
            PaintScope.setStyle(Paint.Style.STROKE);
            PaintScope.setStrokeWidth(1);

            RectBorder = new RectF();
            RectScope = new RectF();

            Squares = new RectF[4];
            setVisibility(View.GONE);
        }

        /**
         * Only records its size from the game view; super.onLayout is not called.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            Width = MainHolder1.GameLayout1.GameView1.WidthGameView * Scale;
            Height = MainHolder1.GameLayout1.GameView1.HeightGameView * Scale;
        }

        @Override
        public void onDraw(Canvas canvas) {
            if (GameView.this.ScaleFactor < 2) return;

            RectBorder.set(0, 0, Width, Height);
            canvas.drawRect(RectBorder, PaintBorder);
            canvas.drawRect(RectBorder, PaintBackground);

            canvas.save();

            canvas.scale(Scale, Scale);

            MainHolder1.Game1.RandomTree1.RootBlock.Block2Draw.DrawFill(canvas, PaintBlank);
            MainHolder1.Game1.RandomTree1.RootBlock.Block2Draw.DrawBorder(canvas, GameView.this.RandomTreeMapping.Levels[0].NavigatorPaint);

            DrawGameTree(canvas);

            canvas.restore();

            // The visible area is the view size over the zoom, and its origin is the scroll over
            // the zoom, both at the map's 1/8 scale. Example: Width 135 at scale 4 gives 33, and
            // ScrollX 982 at scale 2 gives (982/2)·0.125 = 61.
            int ScopeWidth = (int) (Width / GameView.this.ScaleFactor);
            int ScopeHeight = (int) (Height / GameView.this.ScaleFactor);
            int ScopeScrollX = (int) (((GameView.this.ScrollX / GameView.this.ScaleFactor)) * Scale);
            int ScopeScrollY = (int) ((GameView.this.ScrollY / GameView.this.ScaleFactor) * Scale);
            RectScope.set(ScopeScrollX, ScopeScrollY, ScopeScrollX + ScopeWidth, ScopeScrollY + ScopeHeight);
            canvas.drawRect(RectScope, PaintScope);
        }

        /**
         * Detail is capped at level 2. A root at level 0 is drawn filled; then each level's
         * current block is drawn, deepest first, without fill.
         */
        private void DrawGameTree(Canvas canvas) {
            MaxLevel = GameView.this.GameTreeMapping.Depth - 1;
            MaxLevel = Math.min(MaxLevel, 2);

            Motor.BlockT RootBlock = MainHolder1.Game1.GameTree.RootBlock;

            if (RootBlock != null)
                if (RootBlock.Level.LevelNumber == 0) DrawBlock(RootBlock, true, canvas);

            for (int i = MainHolder1.Game1.GameTree.Depth - 1; i >= 0; i--) {

                if (MainHolder1.Game1.GameTree.Levels[i].CurrentBlock != null) {
                    DrawBlock(MainHolder1.Game1.GameTree.Levels[i].CurrentBlock, false, canvas);
                }
            }

        }

        /**
         * Last-level blocks are drawn and stop here. A completed block is filled, its children are
         * drawn unfilled, and its border comes last so it sits on top. An incomplete block draws
         * only its children, which may still be filled.
         */
        private void DrawBlock(Motor.BlockT Block, boolean Fill, Canvas canvas) {
            boolean FillNext = true;

            int LevelN = Block.Level.LevelNumber;
            TreeMapping.MappingLevel Level = GameView.this.GameTreeMapping.Levels[LevelN];
            Block2D B2D = Block.Block2Draw;

            if (Block.Level.LevelNumber == MainHolder1.Game1.GameTree.Depth - 1) {
                if (B2D != null) {
                    if (Fill) B2D.DrawFill(canvas, Level.FillPaint);
                    B2D.DrawBorder(canvas, Level.NavigatorPaint);
                }
                return;
            }

            if (Block.State == Motor.BlockState.Complete) {
                FillNext = false;
                if (Fill) B2D.DrawFill(canvas, Level.FillPaint);
                DrawChildBlocks(Block, FillNext, canvas);
                B2D.DrawBorder(canvas, Level.NavigatorPaint);
            } else {
                DrawChildBlocks(Block, FillNext, canvas);
            }
        }

        /**
         * Incomplete children go first and completed ones second, so completed shapes paint over
         * their unfinished siblings. Children at MaxLevel or below are skipped.
         */
        private void DrawChildBlocks(Motor.BlockT Block, boolean Fill, Canvas canvas) {
            if (Block.Level.LevelNumber >= MaxLevel) return;

            for (int i = 0; i < 4; i++) {
                if (Block.ChildBlocks[i] == null) continue;
                if (Block.ChildBlocks[i].State == Motor.BlockState.Complete) continue;
                DrawBlock(Block.ChildBlocks[i], Fill, canvas);
            }
            for (int i = 0; i < 4; i++) {
                if (Block.ChildBlocks[i] == null) continue;
                if (Block.ChildBlocks[i].State != Motor.BlockState.Complete) continue;
                DrawBlock(Block.ChildBlocks[i], Fill, canvas);

            }

        }

        /**
         * Copies the root figure's four squares at 1/8 scale, inset by 2 px on each side. Example:
         * a square from 76 to 308 becomes 11.5 to 36.5.
         */
        public void UpdateFigure() {
            Block2D Bl = MainHolder1.Game1.RandomTree1.RootBlock.Block2Draw;
            for (int i = 0; i < 4; i++) {
                Squares[i] = new RectF(Bl.GetSquare(i));
                float Left = Squares[i].left * Scale + 2;
                float Top = Squares[i].top * Scale + 2;
                float Right = Squares[i].right * Scale - 2;
                float Bottom = Squares[i].bottom * Scale - 2;
                Squares[i].set(Left, Top, Right, Bottom);
            }
        }

        /**
         * Dark themes get white border and scope lines; other themes get grey.
         */
        public void UpdateTheme() {
            PaintBackground.setColor(MainHolder1.CurrentTheme.BackGround);
            PaintBlank.setColor(MainHolder1.CurrentTheme.Blank);
            if (MainHolder1.CurrentTheme.IsDark()) {
                PaintBorder.setColor(Color.WHITE);
                PaintScope.setColor(Color.WHITE);
            } else {
                PaintBorder.setColor(0xFF808080);
                PaintScope.setColor(0xFF808080);
            }
        }

        /**
         * Shown from scale 2 upward, the same threshold at which onDraw starts drawing.
         */
        public void Visibility() {
            if (GameView.this.ScaleFactor < 2) {
                setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
            }
        }
    }

    //Theme *********************************************************** Theme ***********************************

    public GameTheme GetTheme() {
        GameTheme Theme = new GameTheme();

        Theme.Blank = GameTreeMapping.BlankPaint.getColor();
        Theme.Border = GameTreeMapping.Levels[0].BorderPaint.getColor();
        for (int i = 0; i < 6; i++) {
            Theme.Fill[i] = GameTreeMapping.Colors[i];
        }
        return Theme;
    }

    /**
     * Finds which theme colour lies under a tree point. Outside every block it is Border when x is
     * below 20 px, else Background. An empty cell is Blank. A filled cell counts its ancestors,
     * minus one, up to six levels, plus one when the topmost is a completed level-0 block.
     * Example: a level-2 block under level 1 and a completed root gives 1+1 = 2, so Level3.
     */
    public GameTheme.Colors GetColorItem(int x, int y) {

        Motor.BlockT Block = FindBlockB(x, y, MainHolder1.Game1.RandomTree1.RootBlock);

        if (Block == null) {
            if (x < 20) return GameTheme.Colors.Border;
            else return GameTheme.Colors.Background;
        }
        Motor.BlockT BlockT = Block;
        if (MainHolder1.Game1.Map[(int) BlockT.Xr][(int) BlockT.Yr] == null) {
            return GameTheme.Colors.Blank;
        }

        Motor.BlockT CurrentBlock = MainHolder1.Game1.Map[(int) BlockT.Xr][(int) BlockT.Yr];
        int ColorInd = -1;
        for (int i = 0; i < 6; i++) {
            if (CurrentBlock.Parent == null) break;
            CurrentBlock = CurrentBlock.Parent;
            ColorInd++;
        }

        if ((CurrentBlock.Level.LevelNumber == 0) & (CurrentBlock.State == Motor.BlockState.Complete)) {
            ColorInd++;
        }

        switch (ColorInd) {
            case 0:
                return GameTheme.Colors.Level1;
            case 1:
                return GameTheme.Colors.Level2;
            case 2:
                return GameTheme.Colors.Level3;
            case 3:
                return GameTheme.Colors.Level4;
            case 4:
                return GameTheme.Colors.Level5;
            case 5:
                return GameTheme.Colors.Level6;
        }

        // Counts outside 0..5, such as -1 for a parentless block that isn't a completed root, fall
        // back to Level1.
        return GameTheme.Colors.Level1;
    }

    /**
     * False while the bitmap is released between onPause and onResume.
     */
    public boolean HasAlpha() {
        if (GameBMP != null) {
            return GameBMP.hasAlpha();
        } else return false;
    }

}
