/*
 * Renders a lit box of walls and a set of flying blocks with OpenGL ES 2.0, driven by a physics
 * Space that advances once per frame. The constructor builds the walls and starts the clock.
 * StartFly or StartFly4 then builds the blocks and the Space, and packs wall data followed by
 * block data into three direct float buffers. onSurfaceCreated compiles the program and binds
 * those buffers, onSurfaceChanged sets the projection, and onDrawFrame steps and draws. Sensor
 * callbacks (gravity, rotation vector, linear acceleration) tilt the camera or shift the blocks by
 * rewriting the shared view matrix, Eye, Look and block positions.
 */
package com.pelviren.biser_lib;

import ObdeTix.Box;
import ObdeTix.FlyingBlock;
import ObdeTix.GLProgram;
import ObdeTix.Grid;
import ObdeTix.Point;
import ObdeTix.Sides;

import PririRen.Motor;
import PririRen.Space;

import android.graphics.PointF;
import android.hardware.SensorManager;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SpaceGLRenderer implements GLSurfaceView.Renderer
{
    private static final String TAG = "SpaceGLRenderer";

    private GLProgram GLProgramBeads;

    /**
     * Each buffer holds the walls' data first, then each figure's data in Space1.Figures order;
     * DrawSides and DrawBlocks pick their ranges by that order.
     */
    public  FloatBuffer BufferPositions;
    public  FloatBuffer BufferColors;
    public  FloatBuffer BufferNormals;

    /**
     * Set only in the constructor, so the fade in onDrawFrame counts from construction; a flight
     * started more than Delay ms later skips the fade entirely.
     */
    private long  StartTime;
    private  int  Flips;
    private long  FlipsTime;

    private MainHolder  MainHolder1;

    /**
     * The projection is set in onSurfaceChanged and the view by InitViewMatrix, onGravity or
     * RotateView; every draw call reads the current values.
     */
    private float[]         mModelMatrix        =   new float[16];
    private float[]         mViewMatrix         =   new float[16];
    private float[]         mProjectionMatrix   =   new float[16];

    /**
     * Four floats each so Matrix.multiplyMV in onGravity can write rotated points straight into
     * them; only x, y and z reach setLookAtM.
     */
    private float[]         Eye                 =   new float[4];
    private float[]         Look                =   new float[4];
    private float[]         Up                  =   new float[4];

    /**
     * Baseline camera captured by InitViewMatrix; onGravity and RotateView always rotate from
     * these, so repeated sensor updates replace the tilt instead of piling it up.
     */
    private float[]         OriginalEye         =   new float[4];
    private float[]         OriginalLook        =   new float[4];
    private float[]         OriginalUp          =   new float[4];
    private float[]         OriginalViewMatrix  =   new float[16];

    public float[]          InvertToInit        =   new float[16];

    private float[]         RotationVector      =   new float[4];

    /**
     * Scratch space for onGravity: the rotation axis and the rotation matrix built from it.
     */
    private float[]         Cross               =   new float[3];
    private float[]         Rot                 =   new float[16];

    /**
     * Stays false until StartFly or StartFly4 has built the Space and the buffers, so onDrawFrame
     * only clears the screen until then.
     */
    private boolean         fly                 = false;

    private Sides           sides;
    private Space           Space1;
    private FlyingBlock[]   FlyingBlocks;
    private Grid            Grid1;

    /**
     * Device velocity and position carried between TranslateDevice calls; the velocity is damped
     * each call and the position is never reset.
     */
    private Point           Vdevice             =   new Point();
    private Point           Pdevice             =   new Point();
    /**
     * Gravity holds the unit reference direction set by InitGravity; onGravity measures the
     * current tilt against it.
     */
    private float gravityLen;
    public  float [] Gravity;
    /**
     * Tilt angle in degrees, as Matrix.setRotateM expects.
     */
    private float alpha;



    /**
     * Length in milliseconds of the wall fade-in before the Space starts stepping.
     */
    private long            Delay               =   1500;

    private long            StepTime            =   0;
    private int             Frames              =   0;

    private long            StepTimeDraw        =   0;
    private int             FramesDraw          =   0;

    public float            RotationX           =   0F;
    public float            RotationY           =   0F;

    private ShowCount       ShowCount1          =   new ShowCount();



    /**
     * Only the walls and the start time are set here; blocks, Space and buffers wait for a
     * StartFly variant.
     */
    public  SpaceGLRenderer(MainHolder Main)
    {
        this.MainHolder1 = Main;
        this.sides = new Sides(2.0F, new Point(0F, 0F, -1.0F), 1F, 1F, 1F, 0.5F);
        this.StartTime = SystemClock.uptimeMillis();
    }

    private void InitBufferPositions()
    {
        float[] PositionDataSides;

        PositionDataSides = this.sides.GetPositionData();
        float[] PositionDataBlocks =  this.Space1.Figures[0].GetPositionData();

        int DataLength = PositionDataSides.length;
        // The size is the walls' float count plus Figures[0]'s count times the number of figures,
        // times 4 bytes per float, so every figure must yield as many floats as Figures[0]. For
        // example, 90 wall floats and 3 figures of 432 give (90 + 1296) * 4 = 5544 bytes.
        this.BufferPositions = ByteBuffer.allocateDirect((DataLength + PositionDataBlocks.length * this.Space1.Figures.length) * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.BufferPositions.position(0);
        this.BufferPositions.put(PositionDataSides);
        // Figures are appended in array order, which lines up with the FlyingBlocks order
        // DrawBlocks walks, since Space1 is built from that array.
        for (int i = 0; i < this.Space1.Figures.length; i++)
        {
            this.BufferPositions.put(this.Space1.Figures[i].GetPositionData());
        }
    }

    /**
     * Same layout and size rule as InitBufferPositions, with normals, so vertex n of every buffer
     * describes the same vertex.
     */
    private void InitBufferNormals()
    {
        float[] NormalData;

        NormalData = this.sides.GetNormalData();
        float[] NormalDataBlocks = this.Space1.Figures[0].GetNormalData();

        int DataLength =  NormalData.length;
        this.BufferNormals = ByteBuffer.allocateDirect((DataLength + NormalDataBlocks.length * this.Space1.Figures.length) * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.BufferNormals.position(0);
        this.BufferNormals.put(NormalData);
        for (int i = 0; i < this.Space1.Figures.length; i++)
        {
            this.BufferNormals.put(this.Space1.Figures[i].GetNormalData());
        }
    }

    /**
     * Same layout as the other two buffers; StartFly4 gives each block a fixed colour and StartFly
     * a random one.
     */
    private void InitBufferColors()
    {
        float[] ColorData;

        ColorData = this.sides.GetColorData();
        float[] ColorDataBlocks =  this.Space1.Figures[0].GetColorData();

        int DataLength =  ColorData.length;
        this.BufferColors = ByteBuffer.allocateDirect((DataLength + ColorDataBlocks.length * this.Space1.Figures.length) * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.BufferColors.position(0);
        this.BufferColors.put(ColorData);
        for (int i = 0; i < this.Space1.Figures.length; i++)
        {
            this.BufferColors.put(this.Space1.Figures[i].GetColorData());
        }
    }

   protected String getVertexShader()
   {
        // Per-vertex diffuse lighting: the light term is floored at 0.1, so faces turned away stay
        // faintly lit, then attenuated by 1 / (1 + 0.000025 d²). At distance 100, d2 is 0.25 and
        // the light is divided by 1.25. Alpha is forced to 1 whatever the vertex colour carries.
        return
                "uniform mat4 u_MVPMatrix;      \n"   	// A constant representing the combined model/view/projection matrix.
           +    "uniform mat4 u_MVMatrix;       \n"   // A constant representing the model/view matrix. Will be used to transform the vertex.
           +    "uniform vec3 u_LightPos;       \n"   // The position of the light

           +    "attribute vec4 a_Position;     \n"		// Per-vertex position information we will pass in.
           +    "attribute vec4 a_Color;        \n"		// Per-vertex color information we will pass in.
           +    "attribute vec3 a_Normal;       \n"		// Per-vertex normal information we will pass in.

           +    "varying vec4 v_Color;          \n"		// This will be passed into the fragment shader.

           +    "void main()                    \n"
            // The entry point for our vertex shader.
           +    "{                              \n"
           +    "   vec3 modelViewVertex = vec3(u_MVMatrix * a_Position);              \n"
           +    "   vec3 modelViewNormal = vec3(u_MVMatrix * vec4(a_Normal, 0.0));     \n"

           +    "   float distance = length(u_LightPos - modelViewVertex);             \n"
           +    "   vec3 lightVector = normalize(u_LightPos - modelViewVertex);        \n"

           +    "   float diffuse = max(dot(modelViewNormal, lightVector), 0.1);       \n"
           +    "   float d2 = 0.000025 * distance * distance;                         \n"
           +    "   diffuse = diffuse / (1.0 + d2);                                   \n"
           +    "   v_Color = a_Color * diffuse;                                       \n"
           +    "   v_Color[3] = 1.0;                                                  \n"
           +    "   gl_Position = u_MVPMatrix * a_Position;                            \n"
           +    "}                                                                     \n"
           +    "                                                                      \n";


    }


     /**
      * Passes the interpolated vertex colour straight through; the flash and smooth fragment
      * shaders below have the same body.
      */
     protected String getFragmentShader()
     {

         return
                 "precision mediump float;       \n"		// Set the default precision to medium. We don't need as high of a
                         						        // precision in the fragment shader.
                     +   "varying vec4 v_Color;        \n"		// This is the color from the vertex shader interpolated across the
                         						        // triangle per fragment.
                     +   "void main()                  \n"		// The entry point for our fragment shader.
                     +   "{                            \n"
                     +   "     gl_FragColor = v_Color; \n"		// Pass the color directly through the pipeline.
                     +   "}                            \n";


     }

    protected String getVertexShaderFlash()
    {
        // Same lighting as getVertexShader, then each RGB channel is raised to at least a_Flash.
        // With a_Flash 1 the vertex turns white, and with 0 it is unchanged because lit colours
        // are never negative.
        return
                "uniform mat4 u_MVPMatrix;      \n"   	// A constant representing the combined model/view/projection matrix.
           +    "uniform mat4 u_MVMatrix;       \n"   // A constant representing the model/view matrix. Will be used to transform the vertex.
           +    "uniform vec3 u_LightPos;       \n"   // The position of the light

           +    "attribute vec4 a_Position;     \n"		// Per-vertex position information we will pass in.
           +    "attribute vec4 a_Color;        \n"		// Per-vertex color information we will pass in.
           +    "attribute float a_Flash;       \n"		// Per-vertex flash information we will pass in.
           +    "attribute vec3 a_Normal;       \n"		// Per-vertex normal information we will pass in.

           +    "varying vec4 v_Color;          \n"		// This will be passed into the fragment shader.

           +    "void main()                    \n"
            // The entry point for our vertex shader.
           +    "{                              \n"
           +    "   vec3 modelViewVertex = vec3(u_MVMatrix * a_Position);              \n"
           +    "   vec3 modelViewNormal = vec3(u_MVMatrix * vec4(a_Normal, 0.0));     \n"

           +    "   float distance = length(u_LightPos - modelViewVertex);             \n"
           +    "   vec3 lightVector = normalize(u_LightPos - modelViewVertex);        \n"

           +    "   float diffuse = max(dot(modelViewNormal, lightVector), 0.1);       \n"
           +    "   float d2 = 0.000025 * distance * distance;                         \n"
           +    "   diffuse = diffuse / (1.0 + d2);                                   \n"
           +    "   v_Color = a_Color * diffuse;                                       \n"

           +    "   v_Color[0] = max(v_Color[0], a_Flash);                             \n"
           +    "   v_Color[1] = max(v_Color[1], a_Flash);                             \n"
           +    "   v_Color[2] = max(v_Color[2], a_Flash);                             \n"

           +    "   v_Color[3] = 1.0;                                                  \n"
           +    "   gl_Position = u_MVPMatrix * a_Position;                            \n"
           +    "}                                                                     \n"
           +    "                                                                      \n";



    }


     protected String getFragmentShaderFlash()
     {
           return
               "precision mediump float;       \n"		// Set the default precision to medium. We don't need as high of a
                                                // precision in the fragment shader.
           +   "varying vec4 v_Color;        \n"		// This is the color from the vertex shader interpolated across the
                                                // triangle per fragment.
           +   "void main()                  \n"		// The entry point for our fragment shader.
           +   "{                            \n"
           +   "     gl_FragColor = v_Color; \n"		// Pass the color directly through the pipeline.
           +   "}                            \n";

     }

    protected String getVertexShaderSmooth()
        {
          // main lights the vertex exactly as getVertexShader does. Smooth takes the x and y of V1
          // as a and of V1 - V2 as b, subtracts from b its projection onto a, and returns the sum
          // of the absolute components of what remains. If a is almost zero it returns 1e9 rather
          // than dividing by a2. For example, V1 = (1,0) and V2 = (0,1) give b = (1,-1) and h =
          // (0,1), so the result is 1.
          return
                "uniform mat4 u_MVPMatrix;      \n"   	// A constant representing the combined model/view/projection matrix.
           +    "uniform mat4 u_MVMatrix;       \n"      // A constant representing the model/view matrix. Will be used to transform the vertex.
           +    "uniform mat4 u_PMatrix;        \n"      // Projection
           +    "uniform mat4 u_VMatrix;        \n"      // View Matrix
           +    "uniform mat4 u_MMatrix;        \n"      // Model Matrix

           +    "uniform vec3 u_LightPos;       \n"   // The position of the light

           +    "attribute vec4 a_Position;     \n"		// Per-vertex position information we will pass in.
           +    "attribute vec4 a_Color;        \n"		// Per-vertex color information we will pass in.
           +    "attribute vec3 a_Normal;       \n"		// Per-vertex normal information we will pass in.
           +    "attribute vec3 a_Normal1;      \n"		// Per-vertex normal information we will pass in.
           +    "attribute vec3 a_Normal2;      \n"		// Per-vertex normal information we will pass in.
           +    "attribute vec3 a_Smooth;       \n"        // Per-vertex smoothing information we will pass in.


           +    "varying vec4 v_Color;          \n"		// This will be passed into the fragment shader.
           +    "varying vec4 v_Color1;         \n"		// This will be passed into the fragment shader.
           +    "varying vec4 v_Color2;         \n"		// This will be passed into the fragment shader.
           +    "varying vec3 v_Smooth;         \n"      // This will be passed into the fragment shader.

           +    "float Smooth(vec3 V0, vec3 Vx);\n"      // Declare

           +    "void main()                    \n"
            // The entry point for our vertex shader.
           +    "{                              \n"
           +    "   vec3 modelViewVertex = vec3(u_MVMatrix * a_Position);              \n"
           +    "   vec3 modelViewPVertex = vec3(u_MVPMatrix * a_Position);            \n"
           +    "   vec3 modelViewNormal = vec3(u_MVMatrix * vec4(a_Normal, 0.0));     \n"

           +    "   float distance = length(u_LightPos - modelViewVertex);             \n"
           +    "   vec3 lightVector = normalize(u_LightPos - modelViewVertex);        \n"

           +    "   float diffuse = max(dot(modelViewNormal, lightVector), 0.1);       \n"
           +    "   float d2 = 0.000025 * distance * distance;                         \n"
           +    "   diffuse = diffuse / (1.0 + d2);                                   \n"
           +    "   v_Color = a_Color * diffuse;                                       \n"
           +    "   v_Color[3] = 1.0;                                                  \n"

           +    "                                                                      \n"
           +    "                                                                      \n"
           +    "                                                                      \n"

           +    "   gl_Position = u_MVPMatrix * a_Position;                            \n"
           +    "}                                                                     \n"
           +    "                                                                      \n"
           +    "float Smooth(in vec3 V1,in vec3 V2)                                        \n"
           +    "{                                                                     \n"
           +    "  vec2 a = vec2(V1);                                                  \n"
           +    "  vec2 b = vec2(V1 - V2);                                             \n"
           +    "  float a2 = a[0]*a[0] + a[1]*a[1];                                   \n"
           +    "  if (a2<0.000000001)                                                        \n"
           +    "  {                                                                   \n"
           +    "    return 1000000000.0;                                                   \n"
           +    "  }                                                                   \n"
           +    "  vec2 h = dot(a,b) / a2 * a - b;                                     \n"
           +    "  return abs(h[0]) + abs(h[1]);                                       \n"
           +    "}                                                                     \n"
           +    "                                                                      \n"
           +    "                                                                      \n";

        }


    protected String getFragmentShaderSmooth()
      {

          return
              "precision mediump float;       \n"		// Set the default precision to medium. We don't need as high of a
                                                // precision in the fragment shader.
          + "varying vec4 v_Color;          \n"		// This is the color from the vertex shader interpolated across the
                                                // triangle per fragment.
          + "void main()                     \n"		// The entry point for our fragment shader.
          + "{                                   \n"
          + "     gl_FragColor = v_Color;        \n"		// Pass the color directly through the pipeline.
          + "}                                   \n";


      }


    /**
     * Runs on the GL thread whenever the context is created; the buffers bound here are the ones a
     * StartFly variant built beforehand.
     */
    @Override
    public void onSurfaceCreated(GL10 glUnused, EGLConfig config)
    {
        // Set the background clear color to black.
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0F);

        // Use culling to remove back faces.
        GLES20.glEnable(GLES20.GL_CULL_FACE);

        // Enable depth testing
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);

        // Enable Alpha blend
        GLES20.glEnable(GLES20.GL_BLEND);
        // Standard alpha blending; the shaders write alpha 1, so blending changes nothing unless a
        // colour path outputs lower alpha.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);


        // Must run before onSurfaceChanged, which takes the near plane from Eye[2].
        InitViewMatrix();

        String vertexShader = getVertexShader();
        String fragmentShader = getFragmentShader();


        GLProgramBeads = new GLProgram(vertexShader, fragmentShader);
        GLProgramBeads.UseProgram();

        // The program keeps these buffer references; a later StartFly replaces the fields with new
        // buffers, and those are used only once onSurfaceCreated runs again.
        GLProgramBeads.SetData(this.BufferPositions, this.BufferColors, this.BufferNormals);

        GLProgramBeads.SetLightPos(new Point(0.5F,1.0F,0.0F));

        this.Flips = 0;
        this.FlipsTime = SystemClock.uptimeMillis();

       this.MainHolder1.GLView.onResume();
    }


    /**
     * A height of 0 would make the float ratio infinite, or NaN when the width is also 0.
     */
    @Override
    public void onSurfaceChanged(GL10 glUnused, int width, int height)
    {
        // Set the OpenGL viewport to the same size as the surface.
        MainHolder1.SurfaceWidth = width;
        MainHolder1.SurfaceHeight = height;
        GLES20.glViewport(0, 0, width, height);

        // Create a new perspective projection matrix. The height will stay the same
        // while the width will vary as per aspect ratio.
        float ratio  = (float) width / height;
        // The frustum spans -1..1 vertically and ±ratio horizontally at the near plane, so a
        // 1080×1920 surface gives left -0.5625 and right 0.5625.
        float left   = -ratio;
        float right  = ratio;
        float bottom = -1.0f;
        float top    = 1.0f;
        // With the eye at z = 5, the near plane lies on z = 0, where one pixel measures 2 / height
        // world units; StartFly relies on that scale. If sides.Size were 2, far would be 8.1.
        float near   = this.Eye[2];
        float far    = this.Eye[2] + sides.Size * 1.5F + 0.1F;
        // 좌표 계산시 사용하는 식이다.
        Matrix.frustumM(mProjectionMatrix, 0, left, right, bottom, top, near, far);

        // The fourth argument works out to (right - left) * 10 + 1, truncated; for ratio 0.5625
        // that is 12.25, giving 12.
        this.Grid1 = new Grid(0.1F, left, 1F, (int)((right - left) * 10F + 1F), 20,  new float[] { 0.0F,  0.0F,  0.0F, 255.0F});
    }



   @Override
   public void onDrawFrame(GL10 glUnused)
   {
       // Draw the background
       GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Drawing waits for a StartFly variant, because it needs FlyingBlocks, Space1 and the
        // bound buffers.
        if  (this.fly)
        {
            long Now = SystemClock.uptimeMillis();
            long t = (Now - this.StartTime);
            // Physics runs only after the fade. Frames counts stepped frames only.
            if (t > this.Delay)
            {
                this.Space1.step(null);
                this.Frames++;
            } else
            {
                // Fade the sides in during the start delay
                float C = (float)(t + 0.1 * this.Delay) / (float) this.Delay /  1.1F;
                // C grows linearly with t: at t = 0 it is 150 / 1500 / 1.1 ≈ 0.09, and at t = 1500
                // it is 1650 / 1500 / 1.1 = 1.0. The colour buffer is rebuilt each fade frame.
                this.sides.SetColor(C, C, C, 1.0F);
                this.sides.SetColorBuffer();
            }

            Now = SystemClock.uptimeMillis();

            // Walls are drawn first, with an identity model; each block then uses its own model
            // matrix over its own slice of the shared buffers.
            DrawSides();
            DrawBlocks(this.FlyingBlocks);
        }


    }



    // InitViewMatrix
    private void   InitViewMatrix()
    {
        int i;
        // The camera sits at z = 5 looking down the z axis at (0, 0, -Size). Only x, y and z are
        // copied into the Original arrays below, so their fourth slot stays 0.
        this.Eye[0] =  0F;    this.Eye[1] = 0F;  this.Eye[2] = 5.0F;  this.Eye[3] = 1.0F;
        this.Look[0] = 0F;    this.Look[1] = 0F;  this.Look[2] = -1F * this.sides.Size; this.Look[3] = 1F;
        this.Up[0] =   0.0f; this.Up[1] =  1.0F; this.Up[2] =   0.0f;  this.Up[3] = 1F;
        Matrix.setLookAtM(this.mViewMatrix, 0, this.Eye[0], this.Eye[1], this.Eye[2], this.Look[0], this.Look[1], this.Look[2], this.Up[0], this.Up[1], this.Up[2]);

        for (i = 0; i < 3; i++)
        {
            this.OriginalEye[i] = this.Eye[i];
            this.OriginalLook[i] = this.Look[i];
            this.OriginalUp[i] = this.Up[i];
        }


        for (i = 0; i < 16; i++)
        {
            this.OriginalViewMatrix[i] = mViewMatrix[i];
        }
    }

    /**
     * Moves the eye and up vector but keeps the current Look point.
     */
    private void    SetViewMatrix (float [] eye, float [] up)
    {
        this.Eye[0] = eye[0]; this.Eye[1] = eye[1]; this.Eye[2] = eye[2];
        this.Up[0] =   up[0]; this.Up[1] =   up[1]; this.Up[2] = up[2];
        Matrix.setLookAtM(this.mViewMatrix, 0, this.Eye[0], this.Eye[1], this.Eye[2], this.Look[0], this.Look[1], this.Look[2], this.Up[0], this.Up[1], this.Up[2]);
    }

    private void    DrawSides()
    {
       // The walls are packed in world coordinates, so they need no model transform.
       Matrix.setIdentityM(mModelMatrix, 0);
       GLProgramBeads.SetMatrix(mModelMatrix, mProjectionMatrix, mViewMatrix);
       // The wall data fills the range before offset 30, where DrawBlocks begins.
       GLProgramBeads.DrawTri(0, 30);
    }

    private void    DrawGrid(Grid Grid1)
    {
       // Rebinds only positions from the grid, leaving whatever colour and normal buffers the
       // program already holds.
       GLProgramBeads.SetData(Grid1.BufferPositions);

       GLProgramBeads.SetMatrix(mModelMatrix, mProjectionMatrix, mViewMatrix);
       GLProgramBeads.DrawLines(1F);
    }

    private void    DrawBlocks(FlyingBlock [] FlyingBlocks)
    {
       int j;

       // Block j starts at 30 + 144 × j, so block 2 begins at 318. The fixed stride holds only if
       // every figure's data has the same length.
       int Pos = 30;
       int Len = 12 * 12;

       for (j = 0; j < FlyingBlocks.length; j++)
       {
           FlyingBlock Block = FlyingBlocks[j];
           // The block's Location is transformed before its Model is handed to the program, so the
           // draw uses the position Space1.step left this frame.
           Block.Location.Transform();

           GLProgramBeads.SetMatrix(Block.Location.Model, mProjectionMatrix, mViewMatrix);
           GLProgramBeads.DrawTri(Pos, Len);
           Pos += Len;
       }

    }

    /**
     * Turns the device's linear acceleration into a shared offset for every block: acceleration
     * feeds the velocity, the velocity feeds the position, and the velocity then decays.
     */
    private void    TranslateDevice(FlyingBlock [] Blocks)
    {
        Point  A;
        float k = 0.92F;
        float Err = 0.02F;
        float Scale = - 0.0005F;

        float [] LA = this.MainHolder1.Accelerometer.getLinearAcceleration();
        A = new Point(LA[0],LA[1],LA[2]);
        // Dead zone: readings under 0.02 on an axis count as sensor noise and are dropped.
        if (Math.abs(A.x) < Err) { A.x = 0F; }
        if (Math.abs(A.y) < Err) { A.y = 0F; }
        if (Math.abs(A.z) < Err) { A.z = 0F; }
        // The negative scale moves blocks against the device motion; a reading of 1.0 becomes
        // -0.0005.
        A.x = Scale * (A.x);
        A.y = Scale * (A.y);
        A.z = Scale * (A.z);

        // Velocity is updated before position, so the position already includes this call's
        // acceleration.
        this.Vdevice.Add(A);
        this.Pdevice.Add(this.Vdevice);

        float [] Translate = new float[16];
        Matrix.setIdentityM(Translate, 0);
        // Translate holds the whole accumulated Pdevice, not this call's change, so each call
        // shifts every block by the full offset so far.
        Matrix.translateM(Translate, 0, this.Pdevice.x, this.Pdevice.y, this.Pdevice.z);

        int i;
        for (i = 0; i < Blocks.length; i++)
        {
            FlyingBlock Block = Blocks[i];
            float [] Pos = new float[4];
            float [] NewPos = new float[4];
            Pos[0] = Block.Location.Pos.x; Pos[1] =  Block.Location.Pos.y; Pos[2] = Block.Location.Pos.z; Pos[3] = 1F;
            // w is 1, so multiplyMV adds the translation to the position.
            Matrix.multiplyMV(NewPos, 0, Translate, 0, Pos, 0);
            Block.Location.Pos.x = NewPos[0]; Block.Location.Pos.y = NewPos[1]; Block.Location.Pos.z = NewPos[2];
        }
        // Damping by 0.92 per call: after 10 calls with no input, a velocity falls to about 0.43
        // of its value.
        this.Vdevice.x *= k;
        this.Vdevice.y *= k;
        this.Vdevice.z *= k;
    }


    /**
     * Same dead-zone-and-scale filtering as TranslateDevice, with a wider 0.028 threshold and a
     * larger -0.01 scale; the result is handed to the blocks instead of being integrated here.
     */
    private void    ForceAcceleration(FlyingBlock [] Blocks)
    {
        Point  A;
        float Err = 0.028F;
        float Scale = - 0.01F;

        float [] LA = this.MainHolder1.Accelerometer.getLinearAcceleration();
        A = new Point(LA[0],LA[1],LA[2]);
        if (Math.abs(A.x) < Err) { A.x = 0F; }
        if (Math.abs(A.y) < Err) { A.y = 0F; }
        if (Math.abs(A.z) < Err) { A.z = 0F; }
        A.x = Scale * (A.x);
        A.y = Scale * (A.y);
        A.z = Scale * (A.z);

        int i;
        for (i = 0; i < Blocks.length; i++)
        {
            FlyingBlock Block = Blocks[i];
            // All blocks receive the same Point instance, so a change to one block's A is seen by
            // all of them.
            Block.A = A;
        }
    }

   /**
    * Builds the view as OriginalViewMatrix × R × InvertToInit, so only the rotation relative to
    * InvertToInit moves the camera, and always from the baseline.
    */
   private void    RotateView()
   {
        float [] rotationVector = this.MainHolder1.RotationVector.GetValues();

        float [] R = new float[16];
        SensorManager.getRotationMatrixFromVector(R, rotationVector);
        float [] Rel = new float[16];
        // Matrix.multiplyMM applies the right-hand factor first, so InvertToInit acts before R.
        Matrix.multiplyMM(Rel, 0, R, 0, this.InvertToInit, 0);

        Matrix.multiplyMM(mViewMatrix, 0, OriginalViewMatrix, 0, Rel, 0);
    }

    private void    RotateEye()
    {
        float [] RVector = this.MainHolder1.RotationVector.GetValues();

        // Cloned so the stored vector cannot change when the holder later refills its array.
        this.RotationVector = RVector.clone();

        float [] R = new float[16];
        SensorManager.getRotationMatrixFromVector(R, this.RotationVector);
        float [] Rel = new float[16];
        Matrix.multiplyMM(Rel, 0, R, 0, this.InvertToInit, 0);


        float [] RelInverse = new float[16];
        Matrix.invertM(RelInverse, 0, Rel, 0);
    }


    /**
     * Must be called before onGravity, which reads this.Gravity; a zero-length vector would divide
     * by zero and fill it with NaN.
     */
    public void     InitGravity(float [] Gravity)
    {
        this.gravityLen = Matrix.length(Gravity[0], Gravity[1], Gravity[2]);

        this.Gravity = new float[3];
        this.Gravity[0] = Gravity[0] / this.gravityLen;
        this.Gravity[1] = Gravity[1] / this.gravityLen;
        this.Gravity[2] = Gravity[2] / this.gravityLen;
    }

    /**
     * Tilts the camera by the angle between the reference gravity and the current one, turning
     * about their cross product.
     */
    public void     onGravity(float [] Gravity)
    {
        this.gravityLen = Matrix.length(Gravity[0], Gravity[1], Gravity[2]);

        // Normalizes the caller's array in place, so the caller sees unit values afterwards.
        Gravity[0] /= gravityLen;
        Gravity[1] /= gravityLen;
        Gravity[2] /= gravityLen;

        // For two unit vectors, the length of this cross product is the sine of the angle between
        // them.
        this.Cross[0] = this.Gravity[1] * Gravity[2] - this.Gravity[2] * Gravity[1];
        this.Cross[1] = this.Gravity[2] * Gravity[0] - this.Gravity[0] * Gravity[2];
        this.Cross[2] = this.Gravity[0] * Gravity[1] - this.Gravity[1] * Gravity[0];

        // asin only covers 0 to 90 degrees, so tilts past a right angle are mirrored back; for
        // example 120 degrees gives 60. With no tilt the axis is zero and the angle 0, and the
        // rotation is none, as a zero axis has no direction to normalize.
        this.alpha = (float) Math.asin(Matrix.length( this.Cross[0],  this.Cross[1],  this.Cross[2]));
        // Radians to degrees: a 30-degree tilt gives |Cross| = 0.5, asin = 0.5236 rad, and alpha =
        // 30.
        this.alpha = this.alpha / (float) Math.PI * 180F;

        if (this.alpha == 0)
            Matrix.setIdentityM(this.Rot, 0);
        else
            Matrix.setRotateM(this.Rot, 0, this.alpha, this.Cross[0],  this.Cross[1],  this.Cross[2]);

        // Eye and Look are rotated from the baseline; Up is not rotated and keeps its current
        // value.
        Matrix.multiplyMV(this.Eye, 0, this.Rot, 0, this.OriginalEye, 0);
        Matrix.multiplyMV(this.Look, 0, this.Rot, 0, this.OriginalLook, 0);

        Matrix.setLookAtM(this.mViewMatrix, 0, this.Eye[0], this.Eye[1], this.Eye[2], this.Look[0], this.Look[1], this.Look[2], this.Up[0], this.Up[1], this.Up[2]);
    }

    /**
     * Builds a fixed four-block flight from filling 65 of TetList[0], starting at a fixed spot
     * inside a box spanning -Size/2..Size/2 in x and y and -0.01 back to -Size in z.
     */
    public void     StartFly4()
    {
        float A2 = this.sides.Size / 2F;
        float Left = -A2;
        float Right = A2;
        float Top = A2;
        float Bottom = - A2;
        float Front = -0.01F;
        float Near = A2;
        float Far = -2F * Near;
        Box Flat = new Box( Left, Right,  Top,  Bottom,  Front,  Far);

        float CellSize = 0.15F;



        int Kind = 0;
        int TetFilling = 65;

        int i;

        Motor.ExactTetris Tet = this.MainHolder1.Data1.TetList[Kind];
        Motor.BaseBlock Block = Tet.Fillings[TetFilling];

        FlyingBlock [] Blocks = new FlyingBlock[4];

        // Offsets by the tetromino's maxX and maxY cells, so the group starts left and below the
        // origin.
        float PosX = -CellSize*Tet.maxX;
        float PosY = -CellSize*Tet.maxY;

        for(i = 0; i < 4; i++)
        {
            // The colour ramps from (0.25, 0.75, 0) for block 0 to (1, 0, 0) for block 3.
            float [] Color = new float [] { (1F + i)/4F, (3F - i) / 4F, 0F, 1F };
            Motor.BaseBlock ChaildBlock = Block.CBs[i];
            Motor.ExactTetris ChaildTet =  this.MainHolder1.Data1.TetList[ChaildBlock.Kind];
            Blocks[i] = new FlyingBlock(MainHolder1, ChaildTet, CellSize, Color, i);
            // Each block is placed relative to block 0's Xc; at i = 0 the term cancels, and
            // Blocks[0] exists before later iterations read it.
            Blocks[i].Location.Pos.x = ChaildBlock.X * CellSize + Blocks[i].Xc - Blocks[0].Xc + PosX;
            Blocks[i].Location.Pos.y = ChaildBlock.Y * CellSize + Blocks[i].Yc - Blocks[0].Yc + PosY;
            // With CellSize 0.15 the blocks sit 0.1175 in front of the far wall.
            Blocks[i].Location.Pos.z = CellSize / 2F * 0.90F + Far + 0.05F;
            Blocks[i].Location.Transform();
        }

        // Block 0 is lifted 0.01 towards the viewer.
        Blocks[0].Location.Pos.z += 0.01;

        this.Space1 = new Space (Blocks, Flat, CellSize, MainHolder1);

        this.FlyingBlocks = Blocks;

        // The buffers need Space1, so they are built after it. fly is set last, so onDrawFrame
        // never sees it true before the buffers exist.
        this.InitBufferPositions();
        this.InitBufferNormals();
        this.InitBufferColors();

        this.fly = true;
    }

    /**
     * Converts a pixel-space game layout into world blocks: PixelSize = 2 / SurfaceHeight matches
     * the projection scale on the z = 0 plane, so 1920 px gives about 0.00104 units per pixel.
     * SurfaceWidth and SurfaceHeight come from onSurfaceChanged, which must have run first.
     */
    public void     StartFly(Motor.BlockTree GameTree, float CellSize, PointF Pos2D)
    {
        // CellSize is size of cell in pixels
        float  PixelSize = 2F / (float)MainHolder1.SurfaceHeight;

        float A2 = this.sides.Size / 2F;
        float Left = -A2;
        float Right = A2;
        float Top = A2;
        float Bottom = - A2;
        float Front = -0.101F;
        float Near = A2;
        float Far = -2F * Near;

        Box Flat = new Box( Left, Right,  Top,  Bottom,  Front,  Far);
        int Level;

        // Uses the tree's deepest level, capped at 3: depth 6 gives level 3 and depth 2 gives
        // level 1.
        Level = GameTree.Depth - 1;
        if (Level > 3) Level = 3;

        Motor.BlockT[] BlocksT = GameTree.GetLevelBlocks(Level);

        float PosX2D = Pos2D.x;
        float PosY2D = Pos2D.y;

        // Moves the origin to the screen centre and flips y, since screen y grows downward; on
        // 1080×1920, (540, 960) maps to (0, 0).
        Float  PosX = (PosX2D - MainHolder1.SurfaceWidth / 2) * PixelSize;
        Float  PosY = ((float) MainHolder1.SurfaceHeight / 2 - PosY2D) * PixelSize;

        // Blocks are drawn at half the on-screen cell size: 96 px on a 1920 px screen gives about
        // 0.05 units.
        float BlockSize = CellSize * PixelSize * 0.5F;
        float Bs2 = BlockSize / 2;

        FlyingBlock[] Blocks = new FlyingBlock[BlocksT.length];

        Random R = new Random();
        int i;
        for(i = 0; i < Blocks.length; i++)
        {
            float [] Color = new float [] { R.nextFloat(), R.nextFloat(), R.nextFloat(), 1F };
            Motor.ExactTetris T = MainHolder1.Data1.TetList[BlocksT[i].Kind];
            Blocks[i] = new FlyingBlock(MainHolder1, T, BlockSize, Color, i);
            Blocks[i].Location.Pos.x = BlocksT[i].Xr * BlockSize + Blocks[i].Xc + PosX;
            // Row offsets and Yc are subtracted because the world y axis points up.
            Blocks[i].Location.Pos.y = -BlocksT[i].Yr * BlockSize - Blocks[i].Yc + PosY;
            // Puts each block just behind the front wall: its centre sits 0.45 of a block plus
            // 0.001 deeper than Front.
            Blocks[i].Location.Pos.z = Front - Bs2 * 0.90F - 0.001F;
            Blocks[i].Location.Transform();
        }

        // Block 0 is pushed 0.001 further back, opposite to StartFly4, which lifts it forward.
        Blocks[0].Location.Pos.z -= 0.001;

        this.Space1 = new Space (Blocks, Flat, BlockSize, MainHolder1);

        this.FlyingBlocks = Blocks;

        this.InitBufferPositions();
        this.InitBufferNormals();
        this.InitBufferColors();

        this.fly = true;
    }

    /**
     * Inner class, so run reads Space1 when it executes; Space1 must be set by then.
     */
    public class ShowCount implements Runnable
    {
        String Text;
        @Override
        public void run()
        {
            // Reports the Space's collision count as the score, with 0 as the second argument.
            MainHolder1.GameLayout1.SetScore(Space1.ColideCount, 0);
        }
    }

}
