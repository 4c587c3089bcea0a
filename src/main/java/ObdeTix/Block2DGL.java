/*
 * Turns a tetromino outline from the Data1 piece table into flat vertex arrays for a 2D GL view,
 * and keeps a model matrix for moving it. SetC finds the cell centroid, and the constructor needs
 * that centroid before it can derive the anchor X,Y. The LINES and Tri builders place the border
 * at Left/Top with y negated, while the LINE_LOOP builder places it around X,Y. Transform records
 * each shift, angle and scale it applies in the Current fields.
 */
package ObdeTix;

import PririRen.Motor;

import android.opengl.Matrix;

public class Block2DGL {

    public Motor.ExactTetris Tet;
    public int Kind;
    public float Size;
    public float Left;
    public float Top;
    public float Cx;
    public float Cy;
    public float X;
    public float Y;

    public float[] Color;
    public float Width;
    public float[] Model=new float[16];
    public float Currentdx;
    public float Currentdy;
    public float CurrentAngle;
    public float CurrentScale;

    public float Stopdx;
    public float Stopdy;
    public float StopAngle;
    public float StopScale;

    public float Startdx;
    public float Startdy;
    public float StartAngle;
    public float StartScale;

    int SurfaceWidth;
    int SurfaceHeight;
    public int BuffPos;
    public int BuffLength;

    public Block2DGL(Motor.Data Data1, int SurfaceWidth, int SurfaceHeight, int Kind, float Size, float[] Color, float Width, float Left,  float Top) {
        this.SurfaceWidth=SurfaceWidth;
        this.SurfaceHeight=SurfaceHeight;
        Tet = Data1.TetList[Kind];
        this.Kind = Kind;
        this.Size = Size;
        this.Color = Color;
        this.Width = Width;
        this.Left=Left;
        this.Top=Top;
        SetC();
        // X,Y is the centroid in surface units, Cx cells right of Left and Cy cells below Top:
        // Cx=2, Size=0.1 and Left=-0.5 give X=-0.3.
        X=Cx*Size+Left;
        Y=Top-Cy*Size;
        Currentdx = 0f;
        Currentdy = 0f;
        CurrentAngle = 0f;
        CurrentScale = 1f;
    }

    private void SetC() {// Установка координат центра квадрата
        Cx = 0;//центр в ячейках
        Cy = 0;//центр в ячейках
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                if (Tet.Area[i][j] == 1) {
                    Cx+=i;
                    Cy+=j;
                }
            }
        }
        // Averages the indices of the occupied cells over four cells and adds half a cell to reach
        // cell centres: cells (0,0),(1,0),(2,0),(3,0) give Cx=6/4+0.5=2 and Cy=0.5.
        Cx = Cx/4+0.5f;//центр в ячейках
        Cy = Cy/4+0.5f;//центр в ячейках
        // Measures Cy from the other edge using maxY: with maxY=1, a Cy of 0.5 becomes
        // 1+1-0.5=1.5.
        Cy = Tet.maxY+1-Cy;
    }

    /**
     * Emits one segment of two xyz vertices (6 floats) per border vertex, joining vertex i to the
     * next and wrapping the last back to the first; an empty Border gives an empty array.
     */
    public float[] GetPositionDataLINES(){
        float[] ret=new float[Tet.Border.length*3*2];
        for (int i = 0; i < Tet.Border.length; i++) {
            float x=Tet.Border[i][0];
            float y=-Tet.Border[i][1];
            int j=i*6;
            ret[j+0]=Size*x+Left;
            ret[j+1]=Size*y+Top;
            ret[j+2]=0f;
            int k=i;
            if (i==Tet.Border.length-1){
                k=-1;
            }
            x=Tet.Border[k+1][0];
            y=-Tet.Border[k+1][1];
            j=i*6+3;
            ret[j+0]=Size*x+Left;
            ret[j+1]=Size*y+Top;
            ret[j+2]=0f;
        }

        // PixelSize is one pixel when the surface height spans 2 units. Each segment end moves
        // outward by Width/8 pixels on every axis the segment runs along, so height 1000 and Width
        // 8 give AddLenth 0.002.
        float PixelSize=2f/SurfaceHeight;
        float AddLenth=Width*PixelSize/2f/4f;
        for (int i = 0; i < Tet.Border.length; i++) {
            int j=i*6;
            float x1=ret[j+0];
            float y1=ret[j+1];
            float x2=ret[j+3];
            float y2=ret[j+4];
            float dx=x2-x1;
            float dy=y2-y1;
            dx=Math.signum(dx);
            dy=Math.signum(dy);
            ret[j+0]-=dx*AddLenth;
            ret[j+1]-=dy*AddLenth;
            ret[j+3]+=dx*AddLenth;
            ret[j+4]+=dy*AddLenth;
        }
        return ret;
    }

    /**
     * Two triangles (18 floats) per edge make a strip Width pixels across: Vn is Vp turned 90
     * degrees counter-clockwise, each is half the width long, and both ends are pushed forward by
     * Vp. Height 1000, Width 4 and an edge going right give Vp=(0.004,0) and Vn=(0,0.004).
     */
    public float[] GetPositionDataTri(){
        float[] ret=new float[Tet.Border.length*3*3*2];
        float PixelSize=2f/SurfaceHeight;
        float AddLenth=Width*PixelSize/2f;
        for (int i = 0; i < Tet.Border.length; i++) {
            float x1=Tet.Border[i][0]*Size+Left;
            float y1=-Tet.Border[i][1]*Size+Top;
            int n=i;
            if (i==Tet.Border.length-1){
                n=-1;
            }
            float x2=Tet.Border[n+1][0]*Size+Left;
            float y2=-Tet.Border[n+1][1]*Size+Top;
            float dx=x2-x1;
            float dy=y2-y1;
            dx=Math.signum(dx)*AddLenth;
            dy=Math.signum(dy)*AddLenth;
            Point Vp=new Point(dx,dy,0);
            Point Vn=new Point(-dy,dx,0);
            Point P1=new Point(x1, y1,0);
            P1.Add(Vp);P1.Add(Vn);
            Point P2=new Point(x1, y1,0);
            P2.Add(Vp);P2.Sub(Vn);
            Point P3=new Point(x2, y2,0);
            P3.Add(Vp);P3.Sub(Vn);
            Point P4=new Point(x2, y2,0);
            P4.Add(Vp);P4.Add(Vn);
            // Triangles P1,P2,P4 and P2,P3,P4 share the P2-P4 diagonal and together cover the
            // quad.
            int j=i*18;
            ret[j+0]=P1.x;  ret[j+1]=P1.y;  ret[j+2]=P1.z;
            ret[j+3]=P2.x;  ret[j+4]=P2.y;  ret[j+5]=P2.z;
            ret[j+6]=P4.x;  ret[j+7]=P4.y;  ret[j+8]=P4.z;
            ret[j+9]=P2.x;  ret[j+10]=P2.y; ret[j+11]=P2.z;
            ret[j+12]=P3.x; ret[j+13]=P3.y; ret[j+14]=P3.z;
            ret[j+15]=P4.x; ret[j+16]=P4.y; ret[j+17]=P4.z;
        }
        return ret;
    }

    /**
     * Emits one vertex per border point, offset from the centroid and placed around X,Y; the first
     * vertex is not repeated at the end.
     */
    public float[] GetPositionDataLINE_LOOP() {
        float[] ret=new float[Tet.Border.length*3];
        for (int i = 0; i < Tet.Border.length; i++) {
            float x=Tet.Border[i][0];
            float y=Tet.Border[i][1];
            int j=i*3;
            ret[j+0]=(x-Cx)*Size+X;
            ret[j+1]=(y-Cy)*Size+Y;
            ret[j+2]=0f;
        }
        return ret;
    }

    /**
     * Each Matrix call post-multiplies, so a vertex is rotated about z by Angle degrees, scaled in
     * x and y, then shifted by dx,dy; the returned Model array is overwritten on the next call.
     */
    public float[] Transform(float dx, float dy, float Angle, float Scale) {
        Matrix.setIdentityM(Model, 0);
        Matrix.translateM(Model, 0, dx, dy, 0);
        Matrix.scaleM(Model, 0, Scale, Scale, 1f);
        Matrix.rotateM(Model, 0, Angle, 0f, 0f, 1f);
        Currentdx = dx;
        Currentdy = dy;
        CurrentAngle = Angle;
        CurrentScale = Scale;
        return Model;
    }
}
