/*
 * Renders an animated intro with OpenGL ES 2.0. It shows five source shapes across the top and a
 * target outline, then a randomly filled block tree whose children fly from their matching source
 * shape into place inside the target, timed to a music track. onSurfaceCreated compiles a white
 * line shader, sets the time base and starts playback, and onSurfaceChanged sizes the projection
 * and target and builds the blocks once. Each onDrawFrame then calls SetNode, which expands one
 * tree node at a time and moves its four children with SetK until the node's music-timed deadline,
 * and DrawTree outlines them. TreeBlocks, BlocksN, the node clock and Quarter are shared state
 * changed across these calls.
 */
package com.pelviren.biser_lib;

import ObdeTix.Block2DGLbuff;
import ObdeTix.GLProgram;

import PririRen.Motor;

import Midi.MidiTempo;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;

import com.pelviren.biser_free.R;

import java.nio.FloatBuffer;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class InviteGLRenderer implements GLSurfaceView.Renderer {

	/**
	 * Scratch matrices: the model matrix is replaced by each block's transform before drawing,
	 * while view and projection are set by the surface callbacks.
	 */
	private float[] mModelMatrix = new float[16];
	private float[] mViewMatrix = new float[16];
	private float[] mProjectionMatrix = new float[16];
	
	private GLProgram GLProgramBeads;
	/**
	 * One shape per group of kinds, built from kinds 0, 1, 3, 7 and 12; K19ToV5 maps each of the
	 * 19 kinds to its group's index here.
	 */
	private Block2DGLbuff[] SourceBlocks = new Block2DGLbuff[5];
	private Block2DGLbuff Block;	
	
	private Motor.BlockT CurrentBlock;
	private Block2DGLbuff TargetBlock;
	/**
	 * Target height in normalized units; onSurfaceChanged replaces this value before InitBlocks
	 * reads it.
	 */
	private float TargetSize = 0.5f;
	private float Targetdx = 0f;
	private float Targetdy = -0.25f;
	private Motor.BlockTree RandomTree;
	private Block2DGLbuff[] TreeBlocks;
	private int BlocksN;
	
	/**
	 * Extra rotation added to a source shape's current angle when a child of that kind starts its
	 * flight.
	 */
	private float[] AnglesToV5 = new float[19]; 
	/**
	 * Group index for each kind: one kind in group 0, two in group 1, four each in groups 2 and 3,
	 * and eight in group 4.
	 */
	private int[] K19ToV5 = new int[19]; 
	
	/**
	 * StartInvite is the base for every node deadline; StartNode and StopNode bound the current
	 * node's flight in uptime milliseconds.
	 */
	private long StartInvite; 
	private long StartNode;  
	private long StopNode;  
	
	private long StepTime = 8000;
	private int MaxLevel = 5;
	private int SourceIndex;
	
	private float BlSize = 1f / 16f;
	private float BlWidth = 2f;
	private float[] BlColor = new float[] {0f, 0f, 0f, 1f};
	
	private Block2DGLbuff[] Blocks19 = new Block2DGLbuff[19];
	
	private float Angle = 0f;
	
	private boolean InviteStopped = false;
	private boolean TreeStarted = false;
	private boolean TreeStopped = false;
	/**
	 * When true, every frame is cleared and redrawn in full with alpha blending; when false,
	 * frames accumulate and lines use an inverting blend, so drawing the same outline twice
	 * restores the pixels under it.
	 */
	private boolean ClearFrame = true;
	/**
	 * Musical position of the current node's deadline, in quarter notes.
	 */
	private float Quarter = 0f;

	private MidiTempo MidiTempo1 = new MidiTempo();

	private MainHolder MainHolder1;
	public FloatBuffer BufferSource;
	
	private boolean ToccataClear = false;
	
	private boolean FugaStarted = false;
	
	private int nFrame = 0;
	
	/**
	 * Multiplier on every deadline; values above 1 stretch the animation.
	 */
	private float kSlow = 1;
	
	private int[] NodeLevel = new int[85];
	private long[] NodeTime = new long[85];
	private String[] NodeS = new String[85];
	private int NodeN = 0;
	
	/**
	 * Sets up only CPU-side tables; GL objects are created in the surface callbacks, where a GL
	 * context is current.
	 */
	public InviteGLRenderer(MainHolder Main) {

		MainHolder1 = Main;
		Matrix.setIdentityM(mModelMatrix, 0);
		InitAngles();
		InitK19ToV5();
		
		float [] T = new float[30];
		for (int i = 0; i < 30; i++){
			T[i] = MidiTempo1.GetQuarterTime(4 * (i + 1));
		}
	}
	
	/**
	 * Makes onDrawFrame skip all clearing and drawing on later frames.
	 */
	public void StopInvite(){
		InviteStopped = true;
	}

	
	private void InitAngles()
	{
		AnglesToV5[0] = 0f;
		AnglesToV5[1] = 0f;
		
		AnglesToV5[2] = 90f;
		AnglesToV5[3] = 0f;
		AnglesToV5[4] = -90f;
		
		AnglesToV5[5] = 90f;
		AnglesToV5[6] = 90f;
		AnglesToV5[7] = 0f;
		AnglesToV5[8] = 90f;		
		
		AnglesToV5[9] = 0f;
		AnglesToV5[10] = 0f;
		AnglesToV5[11] = 90f;
		AnglesToV5[12] = 0f;
		AnglesToV5[13] = -90f;
		
		AnglesToV5[14] = 180f;
		AnglesToV5[15] = 0f;
		AnglesToV5[16] = 0f;
		AnglesToV5[17] = 0f;
		AnglesToV5[18] = 0f;
	
	}
	
	private void InitK19ToV5()
	{
		K19ToV5[0] = 0;
		
		K19ToV5[1] = 1;
		K19ToV5[2] = 1;
		
		K19ToV5[3] = 2;
		K19ToV5[4] = 2;
		K19ToV5[5] = 2;
		K19ToV5[6] = 2;
		
		K19ToV5[7] = 3;
		K19ToV5[8] = 3;
		K19ToV5[9] = 3;
		K19ToV5[10] = 3;
		
		K19ToV5[11] = 4;
		K19ToV5[12] = 4;
		K19ToV5[13] = 4;
		K19ToV5[14] = 4;
		K19ToV5[15] = 4;
		K19ToV5[16] = 4;
		K19ToV5[17] = 4;
		K19ToV5[18] = 4;
		
	}
	
	protected String getVertexShader()
    {
    	
        // Every vertex gets white, so under the inverting blend each drawn pixel becomes the
        // inverse of what lies below it.
        final String vertexShader =
            "uniform mat4 u_MVPMatrix;      \n" +        
            "attribute vec4 a_Position;     \n" +      
            "varying vec4 v_Color;          \n" +  

            "void main()                    \n" +     
            "{                              \n" +     
            "   v_Color = vec4(1.0, 1.0, 1.0, 1.0);                                                  \n" +                        

            "   gl_Position = u_MVPMatrix * a_Position;                            \n" +     
            "}                                                                     \n" +
            "                                                                      \n";
    	

    
        return vertexShader;
    }
	
    protected String getFragmentShader()
    {
    	
    	final String fragmentShader =
    			"precision mediump float;       \n" +

    			"varying vec4 v_Color;        \n" +         

    			"void main()                  \n" +         
    			"{                            \n" +
    			"     gl_FragColor = v_Color; \n" +
    			"}                            \n";
    	
        return fragmentShader;
    }
	
    
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

    	GLES20.glClearColor(0f, 0f, 0f, 0f);
		GLES20.glEnable(GLES20.GL_BLEND);
		
		if (ClearFrame){
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		}
		else{
			// The result is source × (1 − destination): a white line over a pixel of 0.2 gives
			// 0.8, and drawing it again gives 0.2 back.
			GLES20.glBlendFunc(GLES20.GL_ONE_MINUS_DST_COLOR, GLES20.GL_ZERO); 
		}
		    
		final float eyeX = 0.0f;
		final float eyeY = 0.0f;
		// Camera at z = 1, looking toward negative z with y up.
		final float eyeZ = 1f;
	 		
	    final float lookX = 0.0f;
	    final float lookY = 0.0f;
	    final float lookZ = -5.0f;
		
		final float upX = 0.0f;
	    final float upY = 1.0f;
	    final float upZ = 0.0f;
		
	    Matrix.setLookAtM(mViewMatrix, 0, eyeX, eyeY, eyeZ, lookX, lookY, lookZ, upX, upY, upZ);
	    
	    final String vertexShader = getVertexShader();        
	    final String fragmentShader = getFragmentShader();            
		
		GLProgramBeads = new GLProgram(vertexShader, fragmentShader);
		GLProgramBeads.UseProgram();
		
		// Both clocks start at surface creation, right before playback starts, so the first node's
		// flight begins now and every deadline counts from this moment.
		StartInvite = SystemClock.uptimeMillis();
		StopNode = SystemClock.uptimeMillis();  
		
		MainHolder1.StartPlayer(R.raw.tnfdm);
    }
    
    
    

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		
		MainHolder1.SurfaceWidth = width;
		MainHolder1.SurfaceHeight = height;
		 
		final float ratio = (float) width / height;  
	    final float left = -ratio;  
	    final float right = ratio;  
	    final float bottom = -1.0f;  
	    final float top = 1.0f;   
	    final float near = 1.0f; 
	    final float far = 11.0f; 
	 	
	    // Picture size is floored to a multiple of 32 pixels, then converted to the 2-unit
	    // vertical span: a height of 1000 gives 250, then 224, then 0.448.
	    int PicSize = height / 4;
	    TargetSize = (float) (PicSize / 32 * 32) / (float) height * 2f;
	    
	    // The frustum spans -ratio..ratio across and -1..1 vertically at the near plane, which
	    // lies 1 unit from the camera, at z = 0.
	    Matrix.frustumM(mProjectionMatrix, 0, left, right, bottom, top, near, far);
	    
	    // Blocks are built only for the first surface size; later size changes keep the existing
	    // tree and target. InitBlocks must run after the TargetSize update above.
	    if (Blocks19[0] == null){
		    Init19();
	    }
	    if (SourceBlocks[0] == null){
	    	InitBlocks();
	    }
	    
	    GLES20.glViewport(0, 0, width, height);
	    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		
	    DrawSource();

	}
        

	@Override
	public void onDrawFrame(GL10 gl) {
		
		// After StopInvite, nothing is cleared or drawn.
		if (!InviteStopped ){
			
	    	
			long Now = SystemClock.uptimeMillis();
			
			long l = Now - StartInvite;
			if (ClearFrame){
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
			}
			
			if (ClearFrame ){
				
				DrawSource();
				
			}
			// In accumulating mode, the moving children are drawn once more at their old
			// positions, which inverts them back out; SetNode then moves them and they are drawn
			// at their new positions.
			if (!ClearFrame){
				DrawTree();
			}
			
			SetNode();
			DrawTree();
			
		}
	}

	private void Draw1Block(){
		
		float dx = 0f;
		float dy = -0.5f;
		// Each call adds 0.1 to the rotation, and the block is drawn as filled triangles rather
		// than an outline.
		Angle = Angle + 0.1f;
		float a = Angle;
		float Scale = 1.1f;
			
		mModelMatrix = Block.Transform(dx, dy, a, Scale);
		
		GLProgramBeads.SetData(Block.BufferPositions);
		GLProgramBeads.SetMatrix(mModelMatrix, mProjectionMatrix, mViewMatrix);
				
		GLProgramBeads.DrawTri();

	}
	
	private void InitBlocks()
	{

		SourceBlocks[0] = new Block2DGLbuff(MainHolder1, 0, BlSize, BlColor, BlWidth);
		SourceBlocks[1] = new Block2DGLbuff(MainHolder1, 1, BlSize, BlColor, BlWidth);
		SourceBlocks[2] = new Block2DGLbuff(MainHolder1, 3, BlSize, BlColor, BlWidth);
		SourceBlocks[3] = new Block2DGLbuff(MainHolder1, 7, BlSize, BlColor, BlWidth);
		SourceBlocks[4] = new Block2DGLbuff(MainHolder1, 12, BlSize, BlColor, BlWidth);
		
		// Picks one of the five source shapes at random; its kind seeds the random tree and
		// becomes the target outline.
		SourceIndex = new Random().nextInt(5);
		int Kind = SourceBlocks[SourceIndex].Kind;
		
		// BlockTree is an inner class of Motor, so it is created through the Motor1 instance.
		RandomTree = MainHolder1.Motor1.new BlockTree(MaxLevel, 1);
		RandomTree.TetList = MainHolder1.Data1.TetList;  
		RandomTree.FillRandomV5(Kind, null);
		
		// Slots for a full quad tree of MaxLevel levels: for MaxLevel 5, (4^5 − 1) / 3 = 341 = 1 +
		// 4 + 16 + 64 + 256.
		int Tot = ((int) Math.pow(4, MaxLevel) - 1) / 3;
		TreeBlocks = new Block2DGLbuff[Tot];
		
		// The target's line width equals the tree depth, and the target for kind 1 is shrunk to
		// two thirds.
		float TW = RandomTree.Depth;
		float TS = TargetSize;
		if (SourceIndex == 1){
			TS = TS * 2 / 3;
		}
		TargetBlock = new Block2DGLbuff(MainHolder1, Kind, TS, BlColor, TW);
		
	}
		
	private void Init19()
	{

		// Builds one outline for each of kinds 0 through 18, at 1/16 size and width 3, for Draw19.
		float S = 1f / 16f;
		float W = 3f;
		
		for (int i = 0; i < Blocks19.length; i++){
			Blocks19[i] = new Block2DGLbuff(MainHolder1, i, S, BlColor, W);
		}

	}
	
	private void DrawSource()
	{
		float x = -0.5f;
		float y = 0.8f;
		// Shapes are spaced four block sizes apart: with BlSize 1/16 the step is 0.25, so x runs
		// -0.5, -0.25, 0, 0.25, 0.5.
		float d  = 4 * BlSize;
		
		for (int i = 0; i < SourceBlocks.length; i++){
			DrawBlock(SourceBlocks[i], x + i * d, y, 0f, 1f);
		}

		DrawBlock(TargetBlock, Targetdx, Targetdy, 0f, 1f);
		
		
	}
	
	/**
	 * Resets the tree state for a new run: InitBlocks builds a new random source and tree, and the
	 * block list is emptied. CurrentBlock becomes null so the next SetNode starts at the root, and
	 * Quarter returns to 0.
	 */
	private void StartFuga()
	{

		Matrix.setIdentityM(mModelMatrix, 0);
		
		StepTime = 10666;
		MaxLevel = 6;
		
		StepTime = 20000;
		MaxLevel = 5;		
		
		BlocksN = 0;
		TreeStarted = false;
		
		NodeN = 0;
		
		InitBlocks();
		DrawSource();
		

		
		CurrentBlock = null;  // новый старт
		TreeStopped = false;
		
		// The next node's flight begins at the reset time.
		StopNode = SystemClock.uptimeMillis();
		Quarter = 0;
	
		
	}
	
	private void SetNode()
	{

		// Once the last node has finished, the blocks stay at their end positions.
		if (TreeStopped){
			return;
		}
		
		// On the first call after a start, begins at the root and creates its four children, which
		// also sets the first deadline.
		if (CurrentBlock == null){
			CurrentBlock = RandomTree.RootBlock;
			BlocksN = 0;   
			TreeStarted = true;
			SetChildren();
		}
		
		
		long Now = SystemClock.uptimeMillis();
		
		
		// Fraction of the current node's window that has elapsed: StartNode 1000, StopNode 3000
		// and Now 2500 give 0.75. It grows past 1 after the deadline.
		float k = (float) (((double)(Now - StartNode)) / (double) (StopNode - StartNode));

		SetK(k);
		
		// At the deadline the children are drawn at their end positions and the next node is
		// expanded; when no node is left, the tree stops.
		if (k >= 1f){
			
			if (!ClearFrame){
				// A plain replacing blend writes the final outlines as white instead of inverting
				// them, so they remain on screen; the inverting blend is restored afterwards.
				GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ZERO);    
			}
			DrawTree();
			
			if (!ClearFrame){
				GLES20.glBlendFunc(GLES20.GL_ONE_MINUS_DST_COLOR, GLES20.GL_ZERO);    
			}
			
			CurrentBlock = NextBlock();
			if (CurrentBlock == null){
				TreeStopped = true;
			}
			else{
				SetChildren();
			}
		}
		
		
		
	}

	/**
	 * Walks the NextBlock chain from the current node, skipping nodes on level Depth − 1, and
	 * returns null at the end of the chain.
	 */
	private Motor.BlockT NextBlock()
	{

		int Depth = RandomTree.Depth;
		
		Motor.BlockT ret = CurrentBlock.NextBlock;
		
		while (ret.Level.LevelNumber == Depth - 1){
			ret = ret.NextBlock;
			if (ret == null){
				break;
			}
		}
		
		return ret;

	}

	private void SetChildren()
	{

		// Line width shrinks with depth: with Depth 5, a level-0 parent's children get width 4 and
		// a level-3 parent's children get width 1.
		float BW = RandomTree.Depth - CurrentBlock.Level.LevelNumber - 1;
		
		for (int i = 0; i < 4; i++){

			// Appends the node's four children to TreeBlocks, each starting at its source shape
			// and stopping inside the target; SetK and DrawTree act on these last four.
			Motor.BlockT RandomBlock = CurrentBlock.ChildBlocks[i];
			
			int Kind = RandomBlock.Kind;
			
			Block2DGLbuff NewBlock = new Block2DGLbuff(MainHolder1, Kind, BlSize, BlColor, BW);
			SetStartStop(NewBlock, RandomBlock);
			
			
			TreeBlocks[BlocksN] = NewBlock;
			
			BlocksN++;
		}
		
		long l = (long) Math.pow(2, CurrentBlock.Level.LevelNumber);
		
		long kLevel = 1;
		// Each node adds half a quarter: with kLevel 1, Q is 0.5, so successive deadlines fall at
		// quarters 0.5, 1, 1.5 and so on.
		float Q = 0.5f / kLevel;
		String s = "" + Quarter;
		Quarter += Q; 
		// The deadline, in ms after StartInvite, is the tempo map's time for that quarter
		// multiplied by 1000, then stretched by kSlow.
		long StopQ = (long) (MidiTempo1.GetQuarterTime(Quarter) * 1000f); 
		
		StopQ = (long) (StopQ * kSlow); 
		
		// Each new window starts where the previous one ended, so flights follow each other
		// without gaps even when a frame arrives late.
		StartNode = StopNode; 
		StopNode = StartInvite + StopQ;
		
		long Now = SystemClock.uptimeMillis();
		long T = Now - StartInvite;
		float tf = (float)T / 1000f;
		s += "  " + tf;
		
		// Publishes, through the holder, the quarter position before this step and the elapsed
		// seconds.
		MainHolder1.InviteTime = s;
	}
	
	private void SetStartStop(Block2DGLbuff NewBlock, Motor.BlockT RandomBlock)
	{

		int Kind = NewBlock.Kind;
		
		// The start pose is copied from the source shape of the child's group, rotated by the
		// kind's extra angle.
		Block2DGLbuff SourceBlock = SourceBlocks[K19ToV5[Kind]];
		
		
		NewBlock.Startdx = SourceBlock.Currentdx;
		NewBlock.Startdy = SourceBlock.Currentdy;
		NewBlock.StartAngle = SourceBlock.CurrentAngle + AnglesToV5[Kind]; 
		NewBlock.StartScale =  SourceBlock.CurrentScale; 
		
		int Level = RandomBlock.Level.LevelNumber;
		// The end scale halves per level below the root and is converted to this block's size:
		// target Size 0.448, CurrentScale 1, level 2 and block size 1/16 give 0.25 × 0.448 /
		// 0.0625 = 1.792.
		float Scale = TargetBlock.CurrentScale / (float) Math.pow(2f, Level);
		Scale = TargetBlock.Size * Scale / NewBlock.Size;
		
		// The child's tree offset and centre are scaled to world units with the same factor.
		float Xr = RandomBlock.Xr * Scale * NewBlock.Size;
		float Yr = RandomBlock.Yr * Scale * NewBlock.Size;
		
		float Cx = NewBlock.Cx * Scale * NewBlock.Size;
		float Cy = NewBlock.Cy * Scale * NewBlock.Size;
		
		float CxNew = Cx;
		  
		
		float CyNew = Cy;
		
		float Angle = AnglesToV5[Kind];
		
		
		float CxRoot = TargetBlock.Cx * TargetBlock.CurrentScale * TargetBlock.Size;
		float CyRoot = TargetBlock.Cy * TargetBlock.CurrentScale * TargetBlock.Size;
		
		// The end position is the target's position plus the child's tree offset, shifted by the
		// difference between the child's centre and the target's centre.
		NewBlock.Stopdx = TargetBlock.Currentdx + Xr - CxRoot + CxNew;
		NewBlock.Stopdy = TargetBlock.Currentdy + Yr - CyRoot + CyNew;
		
		// Children end unrotated.
		NewBlock.StopAngle = 0f;
		NewBlock.StopScale = Scale;		
		
	}
	
	private void SetK(float k)
	{

		// Clamped so blocks hold their end pose after the deadline.
		if (k > 1){
			k = 1;
		}
		float k2 = 1 - k;
		float dx, dy, a, s;   
		
		// Interpolates only the four newest children, linearly: at k 0.25 each value is 0.75 of
		// the start plus 0.25 of the stop.
		for (int i = BlocksN - 4; i < BlocksN; i++){
			
			Block2DGLbuff Bl = TreeBlocks[i];
			
			dx = Bl.Startdx * k2 + Bl.Stopdx * k;
			dy = Bl.Startdy * k2 + Bl.Stopdy * k;
			a = Bl.StartAngle * k2 + Bl.StopAngle * k;
			s = Bl.StartScale * k2 + Bl.StopScale * k;
			Bl.Transform(dx, dy, a, s);
		}
	}

	/**
	 * Ease-in-out curve: 2k² below 0.5 and 1 − 2(k − 1)² up to 1, with both parts meeting at 0.5.
	 * For example, k 0.25 gives 0.125 and k 0.75 gives 0.875; values of 1 or more pass through
	 * unchanged.
	 */
	private float k2(float k)
	{

		float k2 = k;
		if (k < 0.5f){
			k2 = k * k * 2;
		}
		else if (k < 1){
			k2 = 1 - (k - 1) * (k - 1) * 2;
		}
		
		return k2;
		
	}
	
	private void DrawTree()
	{

		// Cleared frames must redraw every block placed so far, while accumulating frames redraw
		// only the moving children, at most four.
		int Count = Math.min(4, BlocksN);
		if (ClearFrame){
			Count = BlocksN;
		}
		
		for (int i = BlocksN - Count; i < BlocksN; i++){
		
			
			Block2DGLbuff Bl = TreeBlocks[i];
				
			mModelMatrix = Bl.Model;
			
			GLProgramBeads.SetData(Bl.BufferPositions);
			GLProgramBeads.SetMatrix(mModelMatrix, mProjectionMatrix, mViewMatrix);
					
			GLProgramBeads.DrawLineLoop(Bl.Width);
			
		}
		
	}
	
	
	private void DrawBlock(Block2DGLbuff Block, float dx, float dy, float Angle, float Scale)
	{
			
		mModelMatrix = Block.Transform(dx, dy, Angle, Scale);
		
		GLProgramBeads.SetData(Block.BufferPositions);
		GLProgramBeads.SetMatrix(mModelMatrix, mProjectionMatrix, mViewMatrix);
		// The outline width is always 3, whatever the block's own width.
		GLProgramBeads.DrawLineLoop(3f);

	}
	
	/**
	 * Lays out the 19 kinds in rows of five, 0.24 apart across and 0.4 apart down, starting at
	 * (-0.5, 0.8); the last row holds four.
	 */
	private void Draw19()
	{

		float x = -0.5f;
		float y = 0.8f;
		float dx = 0.24f;
		float dy = 0.4f;
		int Ind;
		
		for (int i = 0; i < 4; i++){
			for (int j = 0; j < 5; j++){
				Ind = i * 5 + j;
				if (Ind < 19)	DrawBlock(Blocks19[Ind], x + j * dx, y - i * dy, 0f, 1f);
			}
		}
		
		
	}

	
}
