/*
 * Shows a randomly filled block tree from the hosting activity and animates a zoom into the middle
 * of the view. The constructor builds and fills the tree. Each layout change with new bounds maps
 * the tree to cells sized from the view, computes every block's drawing coordinates and restarts a
 * Timer. Each tick grows the scale, thins the border and asks for a redraw, and onDraw scales the
 * canvas about the centre. onDraw and the tick share the view's lock, so a frame never sees a
 * scale and border from different ticks.
 */
package fractal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class FractalView extends View {
    private static final String TAG = "Fractal";
    // центр масштабирования и текущий масштаб
    private float px, py, scale;

    private PririRen.Motor.BlockTree tree;
    private QuabeRix.TreeMapping treeMapping;
    private PointF rootPos = new PointF(0, 0);//первый блок нулевого уровня

    private Bitmap bitmap;
    private Canvas bmpCanvas;
    private Timer timer;
    private Paint paint;
    private FractalActivity fractalActivity;
    private int w, h;
    private long startTime, t1, t2;

    public FractalView(Context context) {
        super(context);
        // The context must be a FractalActivity, since the tree and its tile data come from it;
        // any other context fails this cast.
        fractalActivity = (FractalActivity) context;

        tree = fractalActivity.Motor1.new BlockTree(4, 0);
        tree.TetList = fractalActivity.Data1.TetList;
        tree.FillRandom(3,null);
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        timer = new Timer();
    }

    @SuppressLint("DrawAllocation") @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if(changed) {
            w = right - left;
            h = bottom - top;
            px = 0.5f*w;
            py = 0.5f*h;
            // Integer halves and thirds of the view: for 1080x1920 this is min(540, 640) = 540, so
            // the tighter side sets the cell size.
            float cellSize = Math.min(w/2, h/3);
            treeMapping = new QuabeRix.TreeMapping(null, tree, rootPos, cellSize, true);
            treeMapping.BorderWidthEqual = true;
            treeMapping.SetBorderWidth(0.25f);
            treeMapping.Left = left;
            treeMapping.Top = top;
            treeMapping.Right = right;
            treeMapping.Bottom = bottom;

            // Block coordinates use each level's cell size from treeMapping, so this runs after
            // the mapping is built and before any drawing.
            Cr2D(tree.RootBlock);
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bmpCanvas = new Canvas(bitmap);
            drawOnBitmap();
            startTime = SystemClock.uptimeMillis();
            scale = 1;
            // First tick after 100 ms, then every 33 ms, which is about 30 ticks per second. The
            // zoom of an earlier size, running or ended, is replaced, as a cancelled Timer takes no
            // new task.
            timer.cancel();
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override public void run() { timerStep(); }
            }, 100, 33);
        }
        super.onLayout(changed, left, top, right, bottom);
    } //onLayout

    @Override protected synchronized void onDraw(Canvas canvas) {
        long tPrev = t1;
        t1 = SystemClock.uptimeMillis();
        canvas.save();
        canvas.scale(scale, scale, px, py);
        // Clear canvas
        canvas.drawColor(0xFFffffff);

        treeMapping.DrawBlock(tree.RootBlock, false, canvas);
        canvas.restore();
        t2 = SystemClock.uptimeMillis();
        Log.d(TAG, "Draw:"+(t2-t1)+" fpt:"+(t1-tPrev));
    }

    //расчёт координат блоков для рисования
    private void Cr2D(PririRen.Motor.BlockT block) {
        block.CrBlock2Draw(treeMapping.Levels[block.Level.LevelNumber].CellSize, rootPos, false);
        for (int i=0;i<4;i++) {
            if (block.ChildBlocks[i] != null) Cr2D(block.ChildBlocks[i]);
        }
    }


    private synchronized void timerStep() {
        // At 2% growth per tick, the scale passes 4 after about 70 ticks, roughly 2.3 s at 33 ms
        // each.
        scale *= 1.02f;
        // The border width is divided by the scale so that the border keeps a steady width on
        // screen while the canvas is magnified.
        treeMapping.SetBorderWidth(1/scale);
        // postInvalidate is used because this runs on the timer thread, not the UI thread.
        postInvalidate();
        if (scale > 4) timer.cancel();
    }

    private void drawOnBitmap() {
        bmpCanvas.drawColor(0xFFffffff);
        treeMapping.DrawBlock(tree.RootBlock, false, bmpCanvas);
    }

}//class FractalView
