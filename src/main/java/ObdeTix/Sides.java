/*
 * Builds the vertex positions, normals and per-vertex colours of an open box of five square walls,
 * using Cube.Face to write each wall as two triangles into the same arrays. The constructor fills
 * the geometry once, gives all 30 vertices one colour and copies the colours into a direct
 * native-order float buffer for drawing. SetColor changes only the array, so SetColorBuffer must
 * follow it before the buffer shows the new colour.
 */
package ObdeTix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The open box the blocks fly in: a back wall and four side walls around Centre, Size wide, open
 * towards the eye; 10 triangles, 30 vertices, facing inwards.
 */
public class Sides {
    public float Size;
    private final float[] PositionData = new float[90];
    private final float[] NormalData = new float[90];
    private final float[] ColorData = new float[120];
    public FloatBuffer BufferColors;

    public Sides(float Size, Point Centre, float r, float g, float b, float a) {
        this.Size = Size;
        float h = Size / 2;
        float[] X = {h, 0, 0}, Y = {0, h, 0}, Z = {0, 0, h}, mX = {-h, 0, 0}, mY = {0, -h, 0};
        float cx = Centre.x, cy = Centre.y, cz = Centre.z;
        // Face's normal is u x w, so each pair is chosen to point inward: X x Y gives +z on the
        // back wall at cz - h, Y x Z gives +x on the left wall, mY x Z gives -x on the right, Z x
        // X gives +y on the bottom and Z x mX gives -y on the top.
        int v = Cube.Face(PositionData, NormalData, 0, new float[]{cx, cy, cz - h}, X, Y);
        v = Cube.Face(PositionData, NormalData, v, new float[]{cx - h, cy, cz}, Y, Z);
        v = Cube.Face(PositionData, NormalData, v, new float[]{cx + h, cy, cz}, mY, Z);
        v = Cube.Face(PositionData, NormalData, v, new float[]{cx, cy - h, cz}, Z, X);
        // The fifth wall ends at vertex 30, the end of the arrays (5 walls x 6 vertices x 3 floats
        // = 90), so the returned index is not needed.
        Cube.Face(PositionData, NormalData, v, new float[]{cx, cy + h, cz}, Z, mX);
        SetColor(r, g, b, a);
        SetColorBuffer();
    }

    public void SetColor(float r, float g, float b, float a) {
        // Thirty vertices with four floats each (r, g, b, a) fill the 120 colour floats.
        for (int i = 0; i < 30; i++) {
            ColorData[i * 4] = r;
            ColorData[i * 4 + 1] = g;
            ColorData[i * 4 + 2] = b;
            ColorData[i * 4 + 3] = a;
        }
    }

    /** Puts the colours into BufferColors for drawing. */
    public void SetColorBuffer() {
        // The buffer is allocated once (120 floats x 4 bytes = 480 bytes) and reused; rewinding to
        // 0 after put lets the next draw and the next put both start at the beginning.
        if (BufferColors == null) BufferColors = ByteBuffer.allocateDirect(ColorData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        BufferColors.put(ColorData).position(0);
    }

    public float[] GetPositionData() {
        return PositionData;
    }

    public float[] GetNormalData() {
        return NormalData;
    }

    public float[] GetColorData() {
        return ColorData;
    }
}
