/*
 * Builds a 3D tetromino from four Cube objects, one per occupied grid cell, and keeps their
 * combined vertex, colour, flash and normal data in direct GL buffers alongside state for moving
 * the piece. The constructor runs CrCubes first, because it creates the cubes and the centre
 * points that BlockLocation copies, and the buffer builders read those cubes. BlockLocation turns
 * a position and rotation vector, or explicit translate and rotate calls, into a model matrix and
 * the world-space centres of the four cubes. The force, velocity and rotation points all start at
 * zero here.
 */
package ObdeTix;

import PririRen.Motor;

import android.opengl.Matrix;

import com.pelviren.biser_lib.MainHolder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FlyingBlock {
    private MainHolder MainHolder1;
    private Motor.ExactTetris Tet;

    private float Size;
    private float[] Color;

    public Cube[] Cubes=new Cube[4];
    public final int ThisN;           // Number of this block in flying blocks array

    public float Xc, Yc;    // Центр фигуры
    public Point[] Fc=new Point[4];        // Сила притяжения
    public Point F=new Point(0,0,0);       // Результирующая сила притяжения
    public Point M=new Point(0,0,0);       // Момент для поворота
    public Point[] Vc=new Point[4];        // Скорость углов куба
    public Point V=new Point(0,0,0);       // Скорость центра куба
    public Point R=new Point(0,0,0);       // Вектор поворота куба из предыдущего состояния (locations) в текущее
    public Point A=new Point(0,0,0);       // Сдвиг центра куба за счет деформации

    public final BlockLocation Location;
    public final FloatBuffer BufferPositions;
    public final FloatBuffer BufferColors;
    public final FloatBuffer BufferFlashs;
    public final FloatBuffer BufferNormals;

    /**
     * Cube centres are kept as homogeneous points (x,y,z,1), so the translation in Model applies
     * to them.
     */
    public class BlockLocation {
        private float RVectorLen;
        public float[][] Centers=new float[4][4];
        public float[] Center = new float[4];
        public final float[] OriginalCenter = new float[]{0f, 0f, 0f, 1};
        public Point Pos = new Point();
        public Point RVector = new Point(0,0,0);
        public Point Axis = new Point(0,1,0);
        public float Angle = 0;
        public float[] Model = new float[16];
        public final float[][] OriginalCenters = new float[4][4];


        /**
         * Copies four values from each of four rows, so later edits to the caller's array do not
         * reach OriginalCenters.
         */
        public BlockLocation(float[][] OriginalCenters){

            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 4; j++) {
                    this.OriginalCenters[i][j]=OriginalCenters[i][j];
                }
            }
        }
        public void Transform(){//  Расчет положения куба в глобальной системе координат
            RVectorLen = (float) Math.sqrt(RVector.x*RVector.x + RVector.y*RVector.y + RVector.z*RVector.z);// Используем вектор поворота RVector, чтобы установить ось поворота и угол поворота
            // A zero vector has no direction, so the axis falls back to y and the angle to 0
            // instead of dividing by zero.
            if (RVectorLen == 0f) {
                Axis.x = 0;
                Axis.y = 1f;
                Axis.z = 0;
                Angle = 0;
            } else {
                Axis.x = RVector.x / RVectorLen;
                Axis.y = RVector.y / RVectorLen;
                Axis.z = RVector.z / RVectorLen;
                // The length is read as radians, turned into degrees for rotateM, and multiplied
                // by 5: a length of 0.1 gives about 5.73 degrees, times 5 about 28.6.
                Angle = (float) (RVectorLen / 2 / Math.PI * 360) * 5f;
            }
            Matrix.setIdentityM(Model, 0);                                                                                              // Преобразуем куб из исходного положения в текущее
            Matrix.translateM(Model, 0, Pos.x, Pos.y, Pos.z);
            Matrix.rotateM(Model, 0, Angle, Axis.x, Axis.y, Axis.z);
            // Center is where the origin ends up, which equals Pos; each Centers[i] is a cube
            // centre moved by the same matrix.
            Matrix.multiplyMV(Center, 0, Model, 0, OriginalCenter, 0);
            for (int i = 0; i < 4; i++) {
                Matrix.multiplyMV(Centers[i], 0, Model, 0, OriginalCenters[i], 0);
            }
        }
        /**
         * Resets Model to a pure translation, so it has to come before Rotate; calling it
         * afterwards drops the rotation.
         */
        public void Translate(Point Translate) {
            Matrix.setIdentityM(Model, 0);
            Matrix.translateM(Model, 0, Translate.x, Translate.y, Translate.z);
        }
        /**
         * Post-multiplies the rotation onto the current Model and records the angle and a copy of
         * the axis components; the centres only change when MoveCenters runs.
         */
        public void Rotate(float Angle, Point Axis) {
            this.Angle = Angle;
            this.Axis.x=Axis.x;
            this.Axis.y=Axis.y;
            this.Axis.z=Axis.z;
            Matrix.rotateM(Model, 0, Angle, Axis.x, Axis.y, Axis.z);
        }
        /**
         * Applies whatever Model Translate and Rotate built to the original centres, producing the
         * same outputs as the end of Transform.
         */
        public void MoveCenters() {
            Matrix.multiplyMV(Center, 0, Model, 0, OriginalCenter, 0);
            for (int i = 0; i < 4; i++) {
                Matrix.multiplyMV(Centers[i], 0, Model, 0, OriginalCenters[i], 0);
            }
        }
    }

    public FlyingBlock(MainHolder Main, Motor.ExactTetris Tet, float Size, float[] Color, int ThisN){
        this.MainHolder1=Main;
        this.Tet=Tet;
        this.Size=Size;
        this.Color=Color;
        this.ThisN=ThisN;

        // Cubes and the centres both come from CrCubes, so it must run before Location and before
        // the buffer builders below.
        float[][] OriginalCenters=CrCubes();
        Location= new BlockLocation(OriginalCenters);

        for (int i = 0; i < 4; i++) {
            Fc[i]=new Point(0,0,0);
        }
        for (int i = 0; i < 4; i++) {
            Vc[i]=new Point(0,0,0);
        }

        // Each buffer is direct, in native byte order with 4 bytes per float, and rewound to
        // position 0 after filling.
        float[] PositionData=GetPositionData();
        BufferPositions= ByteBuffer.allocateDirect(4*PositionData.length).order(ByteOrder.nativeOrder()).asFloatBuffer();
        BufferPositions.put(PositionData).position(0);

        float[] ColorData=GetColorData();
        BufferColors= ByteBuffer.allocateDirect(4*ColorData.length).order(ByteOrder.nativeOrder()).asFloatBuffer();
        BufferColors.put(ColorData).position(0);

        float[] FlashData=GetFlashData();
        BufferFlashs= ByteBuffer.allocateDirect(4*FlashData.length).order(ByteOrder.nativeOrder()).asFloatBuffer();
        BufferFlashs.put(FlashData).position(0);

        float[] NormalData=GetNormalData();
        BufferNormals= ByteBuffer.allocateDirect(4*NormalData.length).order(ByteOrder.nativeOrder()).asFloatBuffer();
        BufferNormals.put(NormalData).position(0);
    }


    private float[][] CrCubes(){// Создание кубов и установка координат их центров
        float[][] OriginalCenters= new float[4][4];//matrix 4*4 (4 cubes, (x,y,z,w))
        float s=Size*7/8;   // Размер блока. Получатся зазоры между блоками.
        float dxy=Size/2;   // Сдвиг для установки центра блока. Т.к. блоки меньше игровых клеток
        Xc=0f;
        Yc=0f;
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                if (Tet.Area[i][j]==1){
                     Xc+=i;
                     Yc+=j;
                }
            }
        }
        // The centre is the mean cell index plus half a cell, in world units: four cells in row
        // j=0 at i=0..3 give Xc=(6/4+0.5)*Size=2*Size and Yc=0.5*Size.
        Xc=(Xc/4f+0.5f)*Size;
        Yc=(Yc/4f+0.5f)*Size;
        int n=0;
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                // Expects exactly four occupied cells: a fifth would index past Cubes and
                // OriginalCenters, and fewer would leave null cubes for the data builders.
                if (Tet.Area[i][j]==1){
                    // Gives each cube's centre relative to the piece centre; in the row example,
                    // the cubes sit at x=-1.5, -0.5, 0.5 and 1.5 times Size, with y=0.
                    float x=Size*i+dxy-Xc;
                    float y=Size*j+dxy-Yc;
                    y=-y;// В системе координат матрицы I=0 J=0 - это левый верхний угол
                    Cubes[n]=new Cube(MainHolder1,s,x,y,0f);
                    Cubes[n].SetColor(Color);
                    OriginalCenters[n]=new float[]{x,y,0,1f};
                    n++;
                }
            }
        }
        return OriginalCenters;
    }
    public float[] GetColor(){
        return Color;
    }

    /**
     * Concatenates each cube's first 108 floats (36 xyz vertices) in cube order, so cube i fills
     * floats 108*i through 108*i+107.
     */
    public float[] GetPositionData(){
        int CubeDataLenth=108;
        float[] PositionData=new float[CubeDataLenth*4];
        for (int i = 0; i < 4; i++) {
            float[] CubePositionData = Cubes[i].GetPositionData();
            for (int j = 0; j < CubeDataLenth; j++) {
                PositionData[i*CubeDataLenth+j]=CubePositionData[j];
            }
        }
        return PositionData;
    }

    /**
     * Repeats the block's RGBA colour for all 144 vertices (36 per cube), so Color needs at least
     * four entries; colours set on individual cubes are not read here.
     */
    public float[] GetColorData(){
        float[] ColorData=new float[36*4*4];
        for (int i = 0; i < 36*4; i++) {
            int v=i*4;
            ColorData[v+0]=Color[0];
            ColorData[v+1]=Color[1];
            ColorData[v+2]=Color[2];
            ColorData[v+3]=Color[3];
        }
        return ColorData;
    }

    /**
     * Collects 36 flash values per cube, one per vertex, in the same cube order as the positions.
     */
    public float[] GetFlashData(){
        int CubeDataLenth=36;
        float[] FlashData=new float[CubeDataLenth*4];
        for (int i = 0; i < 4; i++) {
            float[] CubeFlashData = Cubes[i].GetFlashData();
            for (int j = 0; j < CubeDataLenth; j++) {
                FlashData[i*CubeDataLenth+j]=CubeFlashData[j];
            }
        }
        return FlashData;
    }

    /**
     * Normals follow the position layout, 108 floats per cube in cube order.
     */
    public float[] GetNormalData(){
        int CubeNormalLenth=108;
        float[] NormalData=new float[CubeNormalLenth*4];
        for (int i = 0; i < 4; i++) {
            float[] CubeNormalData = Cubes[i].GetNormalData();
            for (int j = 0; j < CubeNormalLenth; j++) {
                NormalData[i*CubeNormalLenth+j]=CubeNormalData[j];
            }
        }
        return NormalData;
    }

    /**
     * Rebuilds the flash values from the cubes and writes them over the buffer. Put advances the
     * position, so it is rewound to 0 for the next read. The write starts at index 0 only because
     * the constructor and earlier calls leave the position there.
     */
    public void PutFlashData(){
        float[] FlashData=GetFlashData();
        BufferFlashs.put(FlashData).position(0);
    }


}
