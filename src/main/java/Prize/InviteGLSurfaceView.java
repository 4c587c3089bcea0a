/*
 * Sets up a GLSurfaceView for an OpenGL ES 2.0 context with a multisampling config chooser. It
 * also holds a blue Paint, a canvas and bitmap and a time TextView; its renderer is set elsewhere.
 */
package Prize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.widget.TextView;

import com.pelviren.biser_lib.MSaaChooser;

public class InviteGLSurfaceView extends GLSurfaceView {

    public  Canvas InvateCanvas;
    public  Bitmap InviteBmp;
    int Line=10; //line counter
    private Paint paint;
    private int SurfaceHeight;
    private int SurfaceWidth;
    public TextView TextViewTime;

    public InviteGLSurfaceView(Context context) {
        super(context);
        //create an OpenGL ES 2.0 context
        setEGLContextClientVersion(2);
        setEGLConfigChooser(new MSaaChooser()); // multisample antialiasing
        // Turns on the drawing cache so the view's image can be captured.
        setWillNotCacheDrawing(false);
        setDrawingCacheEnabled(true);
        paint = new Paint();
        paint.setColor(Color.BLUE);
        // Created with the placeholder text "Time".
        TextViewTime = new TextView(context);
        TextViewTime.setText("Time");

    }

}
