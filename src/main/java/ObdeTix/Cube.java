package ObdeTix;

import com.pelviren.biser_lib.MainHolder;

/**
 * One cube of a flying block: 12 triangles, 36 vertices, counter-clockwise seen from outside.
 */
public class Cube {
    /**
     * 36 vertices of three floats each; FlashData holds one value a vertex.
     */
    private final float[] PositionData = new float[108];
    private final float[] NormalData = new float[108];
    private final float[] FlashData = new float[36];
    private float[] Color = {1f, 1f, 1f, 1f};

    public Cube(MainHolder Main, float Edge, float x, float y, float z) {
        float a = Edge / 2;
        // Half-edge vectors, so c +- u +- w spans a whole face Edge wide.
        float[][] Axes = {{a, 0, 0}, {0, a, 0}, {0, 0, a}};
        int v = 0;
        for (int i = 0; i < 3; i++)
            for (int s = -1; s <= 1; s += 2) {
                float[] n = Axes[i], u = Axes[(i + 1) % 3], w = Axes[(i + 2) % 3];
                // Seen from outside the face is counter-clockwise when u x w points outward.
                float[] c = {x + s * n[0], y + s * n[1], z + s * n[2]};
                // On the minus side u and w swap, so u x w points outward there too.
                v = Face(PositionData, NormalData, v, c, s > 0 ? u : w, s > 0 ? w : u);
            }
    }

    /**
     * Writes the square c +- u +- w as two triangles, counter-clockwise seen from the side u x w
     * points to, with that unit normal; returns the next vertex.
     */
    static int Face(float[] Pos, float[] Nor, int v, float[] c, float[] u, float[] w) {
        // This is u x w. If u and w were parallel, the length below would be 0 and the normal not
        // a number.
        float[] n = {u[1] * w[2] - u[2] * w[1], u[2] * w[0] - u[0] * w[2], u[0] * w[1] - u[1] * w[0]};
        float l = (float) Math.sqrt(n[0] * n[0] + n[1] * n[1] + n[2] * n[2]);
        // Two triangles in (u, w) corner terms, both counter-clockwise: (-1,-1),(1,-1),(1,1) and
        // (-1,-1),(1,1),(-1,1).
        int[][] Corners = {{-1, -1}, {1, -1}, {1, 1}, {-1, -1}, {1, 1}, {-1, 1}};
        for (int[] k : Corners) {
            for (int j = 0; j < 3; j++) {
                Pos[v * 3 + j] = c[j] + k[0] * u[j] + k[1] * w[j];
                Nor[v * 3 + j] = n[j] / l;
            }
            v++;
        }
        return v;
    }

    public void SetColor(float[] Color) {
        // Keeps the caller's array itself, so later changes to that array show here.
        this.Color = Color;
    }

    public float[] GetPositionData() {
        return PositionData;
    }

    public float[] GetNormalData() {
        return NormalData;
    }

    public float[] GetFlashData() {
        return FlashData;
    }
}
