/*
 * Builds an OpenGL ES 2.0 program from vertex and fragment source, then feeds it vertex
 * attributes, matrices and a light position and issues draw calls. The constructor compiles and
 * links at once, so it must run where a GL context is current. Callers bind it with UseProgram,
 * set data and uniforms, then draw. Draw calls without a range use DataPoints, the vertex count
 * from the last SetData.
 */
package ObdeTix;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.FloatBuffer;

public class GLProgram
{
	private final String VertexShader;
	private final String FragmentShader;

	private int DataPoints;
	private int Vertices;

	/**
	 * Changing these after construction affects only later lookups, because attribute locations
	 * were bound in the constructor using the initial names.
	 */
	public String NameOfu_MVPMatrix="u_MVPMatrix";
	public String NameOfu_MVMatrix="u_MVMatrix";
	public String NameOfu_LightPos="u_LightPos";
	public String NameOfa_Position="a_Position";
	public String NameOfa_Color="a_Color";
	public String NameOfa_Flash="a_Flash";
	public String NameOfa_Normal="a_Normal";
	public String NameOfv_Color="v_Color";

	private int VertexShaderHandle;
	private int FragmentShaderHandle;
	private int VertexProgramHandle;
	private float[] MVPMatrix =new float[16];

	public GLProgram(String vertexShader, String fragmentShader)
	{
		VertexShader= vertexShader;
		FragmentShader= fragmentShader;
		// Field initializers run before this body, so the names hold their defaults; their array
		// order fixes attribute locations 0 to 3 at link time.
		final String[] Attributes= {NameOfa_Position,NameOfa_Color,NameOfa_Flash,NameOfa_Normal};

		VertexShaderHandle = CompileShader(GLES20.GL_VERTEX_SHADER, VertexShader);
		FragmentShaderHandle = CompileShader(GLES20.GL_FRAGMENT_SHADER, FragmentShader);
		VertexProgramHandle = createAndLinkProgram(VertexShaderHandle, FragmentShaderHandle, Attributes);
	}

	/**
	 * Returns a non-zero shader handle or throws; on a compile failure the info log is written and
	 * the shader deleted before the throw.
	 */
	private int CompileShader(final int ShaderType, final String Shader)
	{
		int ShaderHandle = GLES20.glCreateShader(ShaderType);

		if (ShaderHandle != 0)
		{
			// Pass in the shader source.
			GLES20.glShaderSource(ShaderHandle, Shader);

			// Compile the shader.
			GLES20.glCompileShader(ShaderHandle);

			// Get the compilation status.
			final int[] compileStatus = new int[1];
			GLES20.glGetShaderiv(ShaderHandle, GLES20.GL_COMPILE_STATUS, compileStatus, 0);

			// If the compilation failed, delete the shader.
			if (compileStatus[0] == 0)
			{
				Log.e("GLProgram", "Error compiling shader: " + GLES20.glGetShaderInfoLog(ShaderHandle));
				GLES20.glDeleteShader(ShaderHandle);
				ShaderHandle = 0;
			}
		}

		if (ShaderHandle == 0)
		{
			throw new RuntimeException("Error creating shader.");
		}

		return ShaderHandle;
	}

	/**
	 * Locations are bound before glLinkProgram because binding only takes effect at link; a link
	 * failure logs, deletes the program and throws, so any returned handle is linked.
	 */
	private int createAndLinkProgram(final int vertexShader, final int fragmentShader, final String Attributes[])
	{
		int programHandle = GLES20.glCreateProgram();

		if (programHandle != 0)
		{
			// Bind the vertex shader to the program.
			GLES20.glAttachShader(programHandle, vertexShader);

			// Bind the fragment shader to the program.
			GLES20.glAttachShader(programHandle, fragmentShader);

			// Bind attributes
			if (Attributes != null)
			{
				final int size = Attributes.length;
				for (int i = 0; i < size; i++)
				{
					GLES20.glBindAttribLocation(programHandle, i, Attributes[i]);
				}
			}

			// Link the two shaders together into a program.
			GLES20.glLinkProgram(programHandle);

			// Get the link status.
			final int[] linkStatus = new int[1];
			GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, linkStatus, 0);

			// If the link failed, delete the program.
			if (linkStatus[0] == 0)
			{
				Log.e("GLProgram", "Error compiling program: " + GLES20.glGetProgramInfoLog(programHandle));
				GLES20.glDeleteProgram(programHandle);
				programHandle = 0;
			}
		}

		if (programHandle == 0)
		{
			throw new RuntimeException("Error creating program.");
		}

		return programHandle;
	}

	public void UseProgram()
	{GLES20.glUseProgram(VertexProgramHandle);
	}

	public void SetData(final FloatBuffer PositionBuffer)
	{
		// Positions take three floats per vertex, so an 18-float buffer gives 6 vertices; capacity
		// is used, so the whole buffer counts regardless of its limit.
		DataPoints=PositionBuffer.capacity()/3;
		Vertices= PositionBuffer.capacity();

		int VarHandle= GLES20.glGetAttribLocation(VertexProgramHandle, NameOfa_Position);
		// Rewinding makes GL start at the first float; the buffer must stay alive until drawing,
		// since client-side arrays are read at draw time.
		PositionBuffer.position(0);
		GLES20.glVertexAttribPointer(VarHandle, 3, GLES20.GL_FLOAT, false, 0, PositionBuffer);
		GLES20.glEnableVertexAttribArray(VarHandle);
	}

	/**
	 * Colours take four floats per vertex and normals three; each buffer is rewound and enabled
	 * like the position one, and DataPoints comes from positions only.
	 */
	public void SetData(final FloatBuffer PositionBuffer, final FloatBuffer ColorBuffer, final FloatBuffer NormalBuffer)
	{
		DataPoints=PositionBuffer.capacity()/3;

		int VarHandle= GLES20.glGetAttribLocation(VertexProgramHandle, NameOfa_Position);
		PositionBuffer.position(0);
		GLES20.glVertexAttribPointer(VarHandle, 3, GLES20.GL_FLOAT, false, 0, PositionBuffer);
		GLES20.glEnableVertexAttribArray(VarHandle);

		VarHandle= GLES20.glGetAttribLocation(VertexProgramHandle, NameOfa_Color);
		ColorBuffer.position(0);
		GLES20.glVertexAttribPointer(VarHandle, 4, GLES20.GL_FLOAT, false, 0, ColorBuffer);
		GLES20.glEnableVertexAttribArray(VarHandle);

		VarHandle= GLES20.glGetAttribLocation(VertexProgramHandle, NameOfa_Normal);
		NormalBuffer.position(0);
		GLES20.glVertexAttribPointer(VarHandle, 3, GLES20.GL_FLOAT, false, 0, NormalBuffer);
		GLES20.glEnableVertexAttribArray(VarHandle);
	}

	/**
	 * MVPMatrix first holds view times model, sent as the model-view uniform, then is replaced by
	 * projection times that for the full uniform, matching android.opengl.Matrix column-vector
	 * order.
	 */
	public void SetMatrix(final float[] ModelMatrix,final float[] ProjectionMatrix,final float[] ViewMatrix)
	{
		int MVMatrixHandle = GLES20.glGetUniformLocation(VertexProgramHandle, NameOfu_MVMatrix);
		int MVPMatrixHandle = GLES20.glGetUniformLocation(VertexProgramHandle, NameOfu_MVPMatrix);
		Matrix.setIdentityM(MVPMatrix, 0);
		Matrix.multiplyMM(MVPMatrix, 0, ViewMatrix, 0, ModelMatrix, 0);
		GLES20.glUniformMatrix4fv(MVMatrixHandle, 1, false, MVPMatrix, 0);
		Matrix.multiplyMM(MVPMatrix, 0, ProjectionMatrix, 0, MVPMatrix, 0);
		GLES20.glUniformMatrix4fv(MVPMatrixHandle, 1, false, MVPMatrix, 0);
	}

	public void SetLightPos(final Point LightPos)
	{int LightPosHandle = GLES20.glGetUniformLocation(VertexProgramHandle, NameOfu_LightPos);
		GLES20.glUniform3f(LightPosHandle,LightPos.x,LightPos.y,LightPos.z);
	}

	public void DrawTri()
	{
		// Draws DataPoints vertices as separate triangles, so a count not divisible by three
		// leaves the last one or two vertices unused.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, DataPoints);
	}

	public void DrawTri(int First, int Count)
	{
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, First, Count);
	}

	/**
	 * Each pair of vertices forms its own segment; the driver clamps the width to its supported
	 * range.
	 */
	public void DrawLines(final float Width)
	{
		DrawLines(Width,0,DataPoints);
	}

	public void DrawLines(final float Width, final int First, final int Count)
	{
		GLES20.glLineWidth(Width);
		GLES20.glDrawArrays(GLES20.GL_LINES, First, Count);
	}

	/**
	 * Joins all DataPoints vertices in order and closes the loop back to the first.
	 */
	public void DrawLineLoop(final float Width)
	{
		GLES20.glLineWidth(Width);
		GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, DataPoints);
	}
}
