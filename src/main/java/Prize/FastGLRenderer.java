/*
 * Animates a tree of blocks step by step in time with music. Seven source pieces sit in a row at
 * the top, then the root block and the tree blocks follow. All their triangles are packed into one
 * float buffer, and BlockLength holds cumulative vertex counts, so each frame draws the prefix of
 * blocks already placed. It then draws the block or blocks of the current step with a model matrix
 * that moves, scales and rotates them from their source piece to their place. The constructor
 * sizes the buffer, onSurfaceCreated builds the shader program, and onSurfaceChanged fills and
 * uploads the buffer. Frames draw only between Start and StopInvite.
 */
package Prize;

import ObdeTix.Block2DGL;
import ObdeTix.GLProgram;

import PririRen.Motor;

import android.content.Context;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FastGLRenderer implements GLSurfaceView.Renderer {

	InviteGLSurfaceView SurfaceView;
	private GLProgram GLProgramBeads;
	Context context;

	private int Flips;

	public FloatBuffer BufferPositions;
	/**
	 * These are indexes into Data1.TetList; position i here is the slot Blocks[i] that holds that
	 * source piece.
	 */
	private int Kinds[] = {0,3,1,7,12,9,16}; // 0 базовый квадтер прямой, 3 лесенка, 1 L-фигура, 7 горка, 12 Т-фигура, 9 брикетик, 16 двухочковый
	private Block2DGL[] Blocks;
	/**
	 * Start rotation in degrees for a tree block of each kind (0..18) when it leaves its source
	 * piece; it animates to 0.
	 */
	private float AnglesToK7[] = new float[19];
	/**
	 * Maps a tree block kind (0..18) to the slot 0..6 of its source piece in Blocks.
	 */
	private int K19ToK7[] = new int[19];
	/**
	 * Cumulative vertex count through Blocks[i], so Blocks[i] spans vertices BlockLength[i-1] up
	 * to BlockLength[i].
	 */
	private int BlockLength[];
	private int   MaxLevel=5;     //  глубина дерева в шагах
	private float Step0Quarters=8;
	private float BlWidth = 2;   // пикселей на ребро блока
	private float BlSize;

	private float[] mModelMatrix = new float[16];
	private float[] mViewMatrix = new float[16];
	private float[] mProjectionMatrix = new float[16];

	Motor.Data Data1;
	private boolean InviteStopped = false;
	private boolean PlayerStarted = false;
	Motor.BlockTree GameTree;
	private int Step = -1;
	private MidiPrize Prize;
	private long StartTime, StopTime, StartInvite;  // милисекунды
	private float CurrentQuarter = 0;  // Четверти от начала
	private int SourceBlocks[] = new int[4];  // id блоков анимации
	private float SourceAngles[] = new float[4];  // углы блоков анимации
	private long Now,DurFrame,StartFrame;
	public FastGLRenderer(Motor.Data _Data1, Motor.BlockTree GameTree, Context _context, MidiPrize Prize)
	{
		Data1 = _Data1;
		this.Prize=Prize;
		this.GameTree=GameTree;
		context=_context;
		MaxLevel = this.GameTree.Depth;
		Matrix.setIdentityM(mModelMatrix, 0);
		InitBuffer();
		InitAngles();
		InitK19ToK7();
		boolean Start = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("MusicOn",true);
		if( Start )
			StartPlayer(Prize);
		else
			Start();
	}
	public void StopInvite()
	{
		InviteStopped=true;
		StopPlayer();
	}
	private void InitAngles()
	{
		AnglesToK7[0  ]=0;   // 0   0=0
		AnglesToK7[1  ]=0;   // 0   1=0
		AnglesToK7[2  ]=90;// -90   6=1
		AnglesToK7[3  ]=0;   //180*  2=2
		AnglesToK7[4  ]=90;// -90*  3=3
		AnglesToK7[5  ]=180;//  90*  4=5
		AnglesToK7[6  ]=-90;// 270   5=6
		AnglesToK7[7 ]=0;   // 0   6=7
		AnglesToK7[8 ]=90;// -90*  7=8
		AnglesToK7[9  ]=0;    //9=9
		AnglesToK7[10  ]=90; //10-12=10
		AnglesToK7[11  ]=-90; //13-18=11
		AnglesToK7[12  ]=0;
		AnglesToK7[13  ]=90;
		AnglesToK7[14  ]=180;
		AnglesToK7[15 ] = -90;
		AnglesToK7[16 ]=0;   // 0   6=7
		AnglesToK7[17 ]=90;// -90*  7=8
		AnglesToK7[18 ]=180;//     12 134исключены
	}
	private void InitK19ToK7()
	{
		K19ToK7[0] = 0;   // 0   0=0
		K19ToK7[1] = 1;   // 0   1=0
		K19ToK7[2] = 1;// -90   6=1
		K19ToK7[3] = 2;   //180*  2=2
		K19ToK7[4] = 2;// -90*  3=3
		K19ToK7[5] = 2;//  90*  4=5
		K19ToK7[6] = 2;// 270   5=6
		K19ToK7[7 ] = 3;   // 0   6=7
		K19ToK7[8 ] = 3;// -90*  7=8
		K19ToK7[9 ] = 4;    //9=9
		K19ToK7[10] = 4; //10-12=10
		K19ToK7[11] = 5; //13-18=11
		K19ToK7[12] = 5;
		K19ToK7[13] = 5;
		K19ToK7[14] = 5;
		K19ToK7[15] = 6;
		K19ToK7[16] = 6;   // 0   6=7
		K19ToK7[17] = 6;// -90*  7=8
		K19ToK7[18] = 6;//     12 134исключены
		// These assignments overwrite the ones above, so kinds 1-2 map to slot 2 (kind 1), 3-6 to
		// slot 1 (kind 3), 9-10 to slot 5 and 11-14 to slot 4, matching Kinds.
		K19ToK7[1  ] = 2;   // 0   1=0
		K19ToK7[2  ] = 2;// -90   6=1
		K19ToK7[3  ] = 1;   //180*  2=2
		K19ToK7[4  ] = 1;// -90*  3=3
		K19ToK7[5  ] = 1;//  90*  4=5
		K19ToK7[6  ] = 1;// 270   5=6
		K19ToK7[9  ] = 5;    //9=9
		K19ToK7[10 ] = 5; //10-12=10
		K19ToK7[11 ] = 4; //13-18=11
		K19ToK7[12 ] = 4;
		K19ToK7[13 ] = 4;
		K19ToK7[14 ] = 4;
	}
	private void InitBuffer()
	{
		// Node count of a full 4-ary tree, e.g. MaxLevel 5 gives (1024-1)/3 = 341.
		int BCount = (int)(Math.pow(4.0,MaxLevel)-1)/3;
		Blocks = new Block2DGL[BCount+7]; // +7 - начальные блоки
		BlockLength = new int[Blocks.length];
		GameTree.FillBlockList4();
		// Заполняем стартовую позицию
		int DataLength=0;
		int i;
		for(i = 0; i< Kinds.length; i++) {
			// Each border entry adds 6 vertices of 3 floats, e.g. 4 entries add 72 floats, 24
			// vertices.
			DataLength+=Data1.TetList[Kinds[i]].Border.length*3*6;
			BlockLength[i]=DataLength/3;
		}
		int Kind = GameTree.RootBlock.Kind;
		DataLength+=Data1.TetList[Kind].Border.length*3*6;
		BlockLength[7]=DataLength/3;

		for(i = 0; i< GameTree.BlockList.length; i++)
		{
			Kind = GameTree.BlockList[i].Kind;
			DataLength+=Data1.TetList[Kind].Border.length*3*6;
			BlockLength[i+8]=DataLength/3;
		}

		// Four bytes per float.
		BufferPositions = ByteBuffer.allocateDirect( DataLength*4).
				order( ByteOrder.nativeOrder() ).
				asFloatBuffer();
		BufferPositions.position(0);
	}

	private void InitSourceBlocks(int width, int height)
	{
		//параметры вставки начальных блоков
		int iSize = width / 21;
		// Half of the width left over after 21 cells, e.g. width 1080 gives iSize 51 and LeftBord
		// 4.
		int LeftBord = (width - iSize * 21) / 2;
		// Converts pixels to GL units: with the projection set in onSurfaceChanged the screen
		// height spans 2 units.
		float PicSize = 2f / height;
		BlSize = iSize * PicSize;
		float X = BlSize * 1.5f + (LeftBord - width) * PicSize /2;
		// Keeps the row BlWidth pixels below the top edge.
		float Y = 1 - BlWidth * PicSize;

		int i;
		for(i = 0; i< Kinds.length; i++) {
			Blocks[i] = new Block2DGL(Data1, width,height, Kinds[i], BlSize,null,BlWidth,X,Y);
			// The L piece takes two cells, the others three.
			if(Kinds[i]==1)X+=BlSize*2; else X+=BlSize*3;
		}
		for(i = 0; i< Kinds.length; i++) {

			float[] PositionData = Blocks[i].GetPositionDataTri();
			BufferPositions.put(PositionData);
		}

	}
	private void InitTreeBlocks(int width, int height){
		// размер куба
		int iSize = height / 4;
		// Rounds down to a multiple of 32, e.g. height 1000 gives 250 and then 224.
		iSize = (iSize/32)*32;
		//параметры вставки 1 - го блока
		int iBord = ((width - iSize*2)/2)-width/2;  // половина неиспользуемой области  отрицательное
		iBord = (iBord/32)*32;
		float PicSize = 2f / height;
		BlSize = iSize * PicSize;
		float LBord = iBord * PicSize;   // отрицательное
		float TBord = BlSize;

		// Стартовый большой блок
		Motor.BlockT Bl = GameTree.RootBlock;
		float k = 1f;
		float Size = BlSize/k;
		float W = GameTree.Depth-Bl.Level.LevelNumber;
		float X = Bl.Xr*Size + LBord;   // x,y - координаты левого нижнего
		float Y = -Bl.Yr*Size+ TBord;   // в форме Opengl(-1+b,-1+b), 0.5=(Xd/2+b,Yd/2+b)
		Blocks[7] = new Block2DGL(Data1, width,height, Bl.Kind, Size,null,W,X,Y);
		// Массив меньших блоков
		for(int i = 0; i< GameTree.BlockList.length; i++) {
			Bl = GameTree.BlockList[i];
			// Each level down halves the block size; Xr and Yr count in units of that size, and Y
			// grows downward from TBord.
			k = (float) Math.pow(2.0,Bl.Level.LevelNumber);
			Size = BlSize/k;
			W = (GameTree.Depth-Bl.Level.LevelNumber)*1;
			if(GameTree.Depth<6)W+=1;
			X = Bl.Xr*Size + LBord;   // x,y - координаты левого нижнего
			Y = -Bl.Yr*Size+ TBord;   // в форме Opengl(-1+b,-1+b), 0.5=(Xd/2+b,Yd/2+b)
			Blocks[i + 8] = new Block2DGL(Data1, width,height, Bl.Kind, Size,null,W,X,Y);
		}

		for(int i = 7; i< Blocks.length; i++) {

			float[] PositionData = Blocks[i].GetPositionDataTri();
			BufferPositions.put(PositionData);
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glClearColor(0, 0, 0, 0);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		// The eye sits at z=1 looking down -z, so the z=0 plane lies exactly on the near plane set
		// in onSurfaceChanged.
		Matrix.setLookAtM(mViewMatrix, 0, 0f, 0f, 1f, 0f, 0f, -5f, 0f, 1f, 0.0f);
		String vertexShader = getVertexShader();
		String fragmentShader =  getFragmentShader();
		GLProgramBeads = new GLProgram(vertexShader,fragmentShader);
		GLProgramBeads.UseProgram();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		InitSourceBlocks(width, height);
		InitTreeBlocks(width, height);
		GLProgramBeads.SetData(BufferPositions);
		GLES20.glViewport(0, 0, width, height);
		final float ratio = (float) width / height;
		final float left = -ratio;
		final float right = ratio;
		final float bottom = -1.0f;
		final float top = 1.0f;
		final float near = 1.0f;
		final float far = 11.0f;
		// With near 1 the visible plane spans -ratio..ratio by -1..1, which fits PicSize =
		// 2/height on both axes.
		Matrix.frustumM(mProjectionMatrix, 0, left, right, bottom, top, near, far);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
	}

	public class Event
	{
		int Step;
		long Start;
		long Stop;
		long Now;
		float k;
	}

	@Override
	public void onDrawFrame(GL10 gl) {   // STEP FRAME
		StartFrame = System.currentTimeMillis();
		if( (!InviteStopped) && PlayerStarted) {
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
			// The identity model matrix is used for the static prefix; DrawLast1 and DrawLast4
			// then set their own.
			GLProgramBeads.SetMatrix(mModelMatrix, mProjectionMatrix, mViewMatrix);
			CheckTime();
			if(Prize.FiguresPerStep== Prize.FiguresPerStep.One) {
				DrawBlocks1();
			}else DrawBlocks4();
			Flips++;
		}
	}

	public void Start(){

		// StopTime equal to the start makes the first CheckTime enter step 0 at once.
		StartInvite=SystemClock.uptimeMillis();
		StartTime=StartInvite;
		StopTime=StartInvite;
		PlayerStarted = true;
		Flips=0;
	}
	private void CheckTime(){
		Now=SystemClock.uptimeMillis();
		if(Now >= StopTime)
		{
			if(Prize.FiguresPerStep== Prize.FiguresPerStep.One) {
				SetStep1(Step+1);
			}else SetStep4(Step+1);
			int bl = Step;
			if(bl>=GameTree.BlockList.length)bl= GameTree.BlockList.length-1;
			float Q  = Prize.QuartersPerStep;
			// The first step may last a different number of quarters.
			if(Step==0 & Prize.FirstStep)Q=Prize.QuartersFirstStep;
			CurrentQuarter+=Q;
			// The factor 1000 turns the quarter time into milliseconds.
			float QT = Prize.MidiTempo1.GetQuarterTime(CurrentQuarter)*1000;
			StartTime=StopTime;
			// StopTime is measured from StartInvite with the running quarter total, so step
			// lengths don't add up rounding, e.g. a quarter time of 1.5 gives StartInvite+1500.
			StopTime=StartInvite+(long)QT;

			Flips=0;

		}
	}
	private void SetStep1(int StepN)
	{
		Step = StepN;

		// Step n animates tree block n, which sits in Blocks[n+8]; past the end the previous
		// source stays set.
		int k = StepN+8;
		if(k<Blocks.length){
			int Kind = Blocks[k].Kind;
			SourceBlocks[0] = K19ToK7[Kind];
			SourceAngles[0] = AnglesToK7[Kind];

		}
	}

	private void SetStep4(int StepN)
	{
		Step = StepN;
		for(int i=0;i<4;i++) {

			// Four tree blocks per step: step n uses Blocks[4n+8] to Blocks[4n+11].
			int k = StepN*4+i+8;
			if(k>=Blocks.length)break;
			int Kind = Blocks[k].Kind;
			SourceBlocks[i] = K19ToK7[Kind];
			SourceAngles[i] = AnglesToK7[Kind];
		}
	}

	protected String getVertexShader()
	{
		final String vertexShader =
				"uniform mat4 u_MVPMatrix;      \n"		// A constant representing the combined model/view/projection matrix.

						+ "attribute vec4 a_Position;     \n"		// Per-vertex position information we will pass in.
						+ "attribute vec4 a_Color;        \n"		// Per-vertex color information we will pass in.

						+ "varying vec4 v_Color;          \n"		// This will be passed into the fragment shader.

						+ "void main()                    \n" 		// The entry point for our vertex shader.
						+ "{                              \n"
						+ "   v_Color = vec4(1.0, 1.0, 1.0, 1.0);                                                  \n"	// Always white.

						// gl_Position is a special variable used to store the final position.
						// Multiply the vertex by the matrix to get the final point in normalized screen coordinates.
						+ "   gl_Position = u_MVPMatrix * a_Position;                            \n"

						+ "}                                                                     \n"
						+ "                                                                      \n";
		return vertexShader;

	}
	protected String getFragmentShader()
	{
		final String fragmentShader =

				"precision mediump float;       \n"		// Set the default precision to medium. We don't need as high of a
				// precision in the fragment shader.
						+ "varying vec4 v_Color;        \n"		// This is the color from the vertex shader interpolated across the
						// triangle per fragment.
						+ "void main()                  \n"		// The entry point for our fragment shader.
						+ "{                            \n"
						+ "     gl_FragColor = v_Color; \n"		// Pass the color directly through the pipeline.

						+ "}                            \n";


		return fragmentShader;
	}

	private void DrawBlocks1() {
		int i = 7+Step;
		// Once the steps pass the tree, the whole buffer is drawn as static.
		if(i>=BlockLength.length)i=BlockLength.length-1;

		// This prefix holds the sources, the root and tree blocks 0..Step-1, since
		// BlockLength[7+Step] ends at Blocks[7+Step].
		int count = BlockLength[i];
		GLProgramBeads.DrawTri(0, count);

		// The moving block is drawn only while at least four blocks follow i.
		if(i<BlockLength.length-4)DrawLast1(i+1);
	}

	private void DrawBlocks4() {
		// Through Blocks[7+4*Step], i.e. tree blocks 0..4*Step-1.
		int i = 7+4*Step;
		if(i>=BlockLength.length)i=BlockLength.length-1;

		int count = BlockLength[i];
		GLProgramBeads.DrawTri(0, count);

		// The check makes sure all four indexes First..First+3 exist.
		if(i<BlockLength.length-4)DrawLast4(i+1);
	}

	private void DrawLast1(int First){

		// Share of the step elapsed, using Now from CheckTime, clamped to 1 and then eased.
		float k =(float)((double)(Now-StartTime)/(double)(StopTime-StartTime));
		if(k>1)k=1;
		k = Prize.Bezier.getInterpolation(k);

		int i;

		for(i = 0; i<1; i++){

			Block2DGL BlS = Blocks[SourceBlocks[i]];
			Block2DGL BlT = Blocks[i+First];
			float xS = BlS.X,
					yS = BlS.Y,
					aS = SourceAngles[i],
					sS = BlS.Size,

					xT = BlT.X,
					yT = BlT.Y,
					aT=0,
					sT = BlT.Size;

			// A linear blend from source to target, e.g. source size 0.1 and target 0.025 start
			// Scale at 4 and end at 1.
			float   x = (1-k)*xS + k*xT,
					y = (1-k)*yS + k*yT,
					a= (1-k)*aS + k*aT,
					s = (1-k)*sS + k*sT;

			float dx = x - xT,
					dy = y - yT,
					Scale=s/sT,
					Angle = a;
			// The vertices already sit at the target, so the block is moved to pivot at (xT,yT),
			// rotated, scaled and set at (x,y); at k=1 this is the identity and the block lands
			// where its static copy appears next step.
			Matrix.setIdentityM(BlT.Model, 0);
			Matrix.translateM(BlT.Model, 0, x, y, 0);
			Matrix.scaleM(BlT.Model, 0, Scale, Scale, 1);
			Matrix.rotateM( BlT.Model, 0, Angle, 0.0f, 0.0f, 1.0f );
			Matrix.translateM(BlT.Model, 0, -xT, -yT, 0);// Перемещаем сцену


			GLProgramBeads.SetMatrix(BlT.Model, mProjectionMatrix, mViewMatrix);

			// The block's vertex range runs from the end of the one before it to its own end.
			int First1= BlockLength[i+First-1];
			GLProgramBeads.DrawTri(First1, BlockLength[i+First]-First1 );
		}
	}

	private void DrawLast4(int First){

		// This reads the clock again instead of using the Now from CheckTime.
		Now = SystemClock.uptimeMillis();
		float k =(float)((double)(Now-StartTime)/(double)(StopTime-StartTime));
		if(k>1)k=1;
		k = Prize.Bezier.getInterpolation(k);

		int i;

		for(i = 0; i<4; i++){

			Block2DGL BlS = Blocks[SourceBlocks[i]];
			Block2DGL BlT = Blocks[i+First];
			float xS = BlS.X,
					yS = BlS.Y,
					aS = SourceAngles[i],
					sS = BlS.Size,

					xT = BlT.X,
					yT = BlT.Y,
					aT=0,
					sT = BlT.Size;

			float x = (1-k)*xS + k*xT,
					y = (1-k)*yS + k*yT,
					a= (1-k)*aS + k*aT,
					s = (1-k)*sS + k*sT;

			float dx = x - xT,
					dy = y - yT,
					Scale=s/sT,
					Angle = a;
			Matrix.setIdentityM(BlT.Model, 0);
			Matrix.translateM(BlT.Model, 0, x, y, 0);
			Matrix.scaleM(BlT.Model, 0, Scale, Scale, 1);
			Matrix.rotateM( BlT.Model, 0, Angle, 0.0f, 0.0f, 1.0f );
			Matrix.translateM(BlT.Model, 0, -xT, -yT, 0);// Перемещаем сцену


			GLProgramBeads.SetMatrix(BlT.Model, mProjectionMatrix, mViewMatrix);

			int First1= BlockLength[i+First-1];
			GLProgramBeads.DrawTri(First1, BlockLength[i+First]-First1 );
		}
	}

	private void DrawDebug()
	{
		long Now = SystemClock.uptimeMillis();
		// Advances one four-block step every 500 ms and stops at the last full step.
		if(Now-StartTime>500){Step++;StartTime=Now;};  // every half second up
		if(Step>(BlockLength.length-8)/4)Step=(BlockLength.length-8)/4;
		int i = 7+4*Step;
		int count = BlockLength[i];
		GLProgramBeads.DrawTri(0, count );
	}
	public MediaPlayer mediaPlayer;
	private void StartPlayer(MidiPrize Prize) {

		// The 0..100 preference becomes a 0..1 volume.
		float Volume = PreferenceManager.getDefaultSharedPreferences(context).getInt("MusicVolume",100)/100f;

		if(Prize.MidiID>=0)mediaPlayer = MediaPlayer.create(context, Prize.MidiID);
		else{
			mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer.setDataSource(Prize.MidiFIS.getFD());
				// prepare is synchronous here.
				mediaPlayer.prepare();
			} catch (IOException e) {
				e.printStackTrace();
				// No music will report it is prepared, so the animation starts without it.
				Start();
			}
		}
		mediaPlayer.setVolume(Volume,Volume);
		mediaPlayer.setOnPreparedListener(new PlayerListener());
		mediaPlayer.setOnCompletionListener(new CompletionListener());
	}

	private void StopPlayer() {
		if(mediaPlayer!=null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			// Clearing it makes later calls do nothing.
			mediaPlayer = null;
		}
	}
	private class PlayerListener implements MediaPlayer.OnPreparedListener {
		@Override
		public void onPrepared(MediaPlayer mp) {
			// Start runs before the music starts, so the animation clock and the sound begin
			// together.
			Start();
			mediaPlayer.start();
		}
	}
	private class CompletionListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// When the music ends, drawing stops and the player is released.
			StopInvite();
		}
	}
}
