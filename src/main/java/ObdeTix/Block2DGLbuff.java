/*
 * Holds one tetromino from the MainHolder's piece table as a 2D outline centred on its cell
 * centroid, with its vertices already loaded into a direct float buffer for GL. The constructor
 * picks the piece by Kind, finds the centroid with SetC, and then fills BufferPositions from
 * GetPositionDataLINE_LOOP. The other position builders use the same centred layout and read the
 * surface height from the holder each time they are called. Transform builds the model matrix that
 * moves, scales and rotates the outline.
 */
package ObdeTix;

import PririRen.Motor;

import android.opengl.Matrix;

import com.pelviren.biser_lib.MainHolder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Block2DGLbuff {

    private MainHolder MainHolder1;
    private Motor.ExactTetris Tet;
    public int Kind;
    public float Size;
    public float Cx;
    public float Cy;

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


    public final FloatBuffer BufferPositions;

    public Block2DGLbuff(MainHolder Main,int Kind, float Size, float[] Color, float Width) {
        this.MainHolder1=Main;
        Tet = Main.Data1.TetList[Kind];
        this.Kind = Kind;
        this.Size = Size;
        this.Color = Color;
        this.Width = Width;
        Currentdx = 0f;
        Currentdy = 0f;
        CurrentAngle = 0f;
        CurrentScale = 1f;
        // Must come before the vertex data, since every vertex subtracts Cx and Cy.
        SetC();
        float[] PositionData = GetPositionDataLINE_LOOP();
        // The buffer is direct and in native byte order, 4 bytes per float, and its position is
        // reset to 0 after put so reads start at the first vertex.
        BufferPositions= ByteBuffer.allocateDirect(4*PositionData.length).order(ByteOrder.nativeOrder()).asFloatBuffer();
        BufferPositions.put(PositionData).position(0);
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
        // The grid index sums are averaged over four cells, plus half a cell, with no y flip: an L
        // of cells (0,0),(0,1),(0,2),(1,2) gives Cx=1/4+0.5=0.75 and Cy=5/4+0.5=1.75.
        Cx = Cx/4+0.5f;//центр в ячейках
        Cy = Cy/4+0.5f;//центр в ячейках
    }
    /**
     * Gives each border edge as a segment from vertex i to the next, wrapping the last to the
     * first, with coordinates relative to the centroid and y not negated. Both ends are then
     * lengthened by Width/8 pixels, using the holder's current surface height.
     */
    private float[] GetPositionData(){
        float[] ret=new float[Tet.Border.length*3*2];
        for (int i = 0; i < Tet.Border.length; i++) {
            float x=Tet.Border[i][0];
            float y=Tet.Border[i][1];
            int j=i*6;
            ret[j+0]=(x-Cx)*Size;
            ret[j+1]=(y-Cy)*Size;
            ret[j+2]=0f;
            int k=i;
            if (i==Tet.Border.length-1){
                k=-1;
            }
            x=Tet.Border[k+1][0];
            y=Tet.Border[k+1][1];
            j=i*6+3;
            ret[j+0]=(x-Cx)*Size;
            ret[j+1]=(y-Cy)*Size;
            ret[j+2]=0f;
        }

        // A surface height of 2 units is assumed, so 1000 pixels make PixelSize 0.002 and Width 8
        // gives AddLenth 0.002.
        float PixelSize=2f/MainHolder1.SurfaceHeight;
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
     * Builds two triangles per edge, forming a strip Width pixels across and centred on the piece.
     * Vn is the edge direction turned 90 degrees and scaled to half the width, and both ends are
     * pushed forward by Vp.
     */
    private float[] GetPositionDataTri(){
        float[] ret=new float[Tet.Border.length*3*3*2];
        float PixelSize=2f/MainHolder1.SurfaceHeight;
        float AddLenth=Width*PixelSize/2f;
        for (int i = 0; i < Tet.Border.length; i++) {
            float x1=(Tet.Border[i][0]-Cx)*Size;
            float y1=(Tet.Border[i][1]-Cy)*Size;
            int n=i;
            if (i==Tet.Border.length-1){
                n=-1;
            }
            float x2=(Tet.Border[n+1][0]-Cx)*Size;
            float y2=(Tet.Border[n+1][1]-Cy)*Size;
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
            // Each edge takes 18 floats, triangles P1,P2,P4 and P2,P3,P4.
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
     * Emits one vertex per border point, centred on the centroid and scaled by Size, with z at 0;
     * this is the data the constructor loads.
     */
    private float[] GetPositionDataLINE_LOOP() {
        float[] ret=new float[Tet.Border.length*3];
        for (int i = 0; i < Tet.Border.length; i++) {
            float x=Tet.Border[i][0];
            float y=Tet.Border[i][1];
            int j=i*3;
            ret[j+0]=(x-Cx)*Size;
            ret[j+1]=(y-Cy)*Size;
            ret[j+2]=0f;
        }
        return ret;
    }
    /**
     * Composes translate, scale and rotate in that order, so vertices are rotated about z by Angle
     * degrees, scaled, then shifted. The shared Model array is overwritten on each call.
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
