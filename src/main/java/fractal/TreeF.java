/*
 * Keeps a tree of BlockF blocks split into Depth levels and turns it into flat per-level vertex
 * arrays for GLES drawing. Each level holds a template of outline vertices for each block kind,
 * scaled to that level (TetListPos). It appends a copy of the template, shifted to each visible
 * block's position, into its PositionData. The constructor queries GL and allocates the levels and
 * buffers; pixelSize must be set, then initTetList run, before FillRandom builds the root and
 * fills the levels from random fillings. step re-roots the tree on the child that holds the origin
 * and refills the second-to-last level, while update recomputes visibility and rebuilds every
 * level's data.
 */
package fractal;

import PririRen.Motor;

import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.os.SystemClock;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

public class TreeF {
    private static final String TAG = "Fractal";
    public Motor.ExactTetris[] TetList;
    public int Depth;
    public BlockF RootBlock;
    public LevelF Levels[];

    public double initScale = 2.5;
    /**
     * Starts at 2.5/16 = 0.15625; LevelF.setPositionData compares borderWidth times this value
     * with 0.125 to decide whether a level is drawn at all.
     */
    public double scale = initScale/16;
    // число координат на вершину (x,y)
    public int coordsN = 2;

    /**
     * Chooses which template builder initTetList uses, and in the constructor it sets linePoints
     * and the unitWidth clamp; only GL_LINES and GL_TRIANGLES get templates.
     */
    public int glPrimitive = GLES20.GL_TRIANGLES;
    public int linePoints = 2;
    public boolean loop = true;

    /**
     * Base border width in level-0 units: for Depth 4 it is 1<<3 = 8, capped to 5, then doubled to
     * 10 because loop is true.
     */
    public float unitWidth;
    public float GL_ALIASED_LINE_WIDTH_RANGE;
    /**
     * Multiplies every cap offset in the templates; as a float field it is 0 until assigned, which
     * makes all caps 0, so it has to be set before initTetList.
     */
    public float pixelSize;

    public float left,right,top,bottom;

    public Random random;


    /**
     * Blocks at level N are drawn at 1/2^N of the level-0 size, so the templates are built per
     * level rather than scaled at draw time.
     */
    public class LevelF {
        public TreeF tree;
        public int LevelNumber;

        public BlockF Blocks[];
        public int BlockN;

        public float[] PositionData; //координаты вершин блоков уровня
        /**
         * Number of floats filled so far in PositionData; each rebuild resets it to 0.
         */
        public int PositionDataLen;
        /**
         * Largest PositionDataLen seen so far; only setMaxLen raises it, after a step.
         */
        public int PositionDataLenMax;

        /**
         * One entry per appended shape, in the same order as the shapes in PositionData: shapeLen
         * is its vertex count and shapeErr the block's err flag; shapesN counts the entries.
         */
        public int[] shapeLen;
        public boolean[] shapeErr;
        public int shapesN;

        public float levelScale;
        public float round;
        public float borderWidth;

        public float[][] TetListPos; //список позиций гомотет для данного уровня (по типам тетр)

        public LevelF(int Nmb, TreeF Tree) {
            LevelNumber = Nmb;
            tree = Tree;
            // A full quad tree has 4^N blocks at level N, e.g. 16 at level 2, and that is the
            // capacity here.
            Blocks = new BlockF[1<<(LevelNumber*2)];
            BlockN = 0;

            levelScale = 1.0f/(1<<Nmb);
            // round is 3*2^N, e.g. 24 at level 3.
            round = 3/levelScale;
            // With unitWidth 10, level 0 gets a width of 10 and level 3 gets 10/8 = 1.25.
            borderWidth = Tree.unitWidth*levelScale; //ширина границы фигуры

            //насколько полезно выводить малые по рисуемой площади блоки? <0..1>
            float screenS = 3, shapeS = 4/borderWidth/borderWidth;
            float kVis = screenS/shapeS;
            if (kVis > 1) kVis = 1;
            //число блоков выводимых заданного N определяется коэф-том kVis
            int n = (int) ((1<<(Nmb*2))*kVis);
            PositionDataLenMax = 0;
            shapeLen = new int[1<<(Nmb*2)];
            shapeErr = new boolean[1<<(Nmb*2)];
            shapesN = 0;
        }

        /**заранее инициализируем позиции гомотет для вывода\поиска где будет рассчитан каждый треугольник
         * TetListPos может быть массивом для каждого уровня тк тэты кратны целой степени масштабу 1/2^N*/
        private void initTetList() {
            // One template per kind; a primitive other than GL_LINES or GL_TRIANGLES leaves every
            // entry null.
            TetListPos = new float[TetList.length][];
            for (int Kind = 0; Kind < TetList.length; Kind++) {
                if (tree.glPrimitive == GLES20.GL_LINES) initKindLines(Kind); else  //рисуем через GL_LINES
                if (tree.glPrimitive == GLES20.GL_TRIANGLES) initKindTrianglesAA(Kind); //рисуем через GL_TRIANGLES
            }
        }

        /**рисуем через GL_LINES*/
        private void initKindLines(int Kind) {
            int[][] border = tree.TetList[Kind].Border;
            // Border lists the outline's corners in order and forms a closed loop: side i runs
            // from corner i to the next corner, and the last side runs back to corner 0. Each side
            // stores two points of two floats each.
            TetListPos[Kind] = new float[border.length * tree.coordsN *2]; //на каждую сторону 2 точки
            // Half the line width, converted to units by pixelSize, so that thick lines reach into
            // the corner where they meet.
            float cap = borderWidth * tree.pixelSize/2;// на половину ширины надо быть шире
            for (int i = 0; i < border.length; i++) {
                // Border y is negated, so y grows the other way in GL coordinates.
                float x1 = border[i][0]*levelScale, y1 = -border[i][1]*levelScale;
                // Setting k to -1 on the last side makes k+1 wrap to corner 0.
                int k = i; if (i == border.length-1) k = -1;

                float x2 = border[k+1][0]*levelScale, y2 = -border[k+1][1]*levelScale;
                TetListPos[Kind][tree.coordsN *i*2+0] = x1;
                TetListPos[Kind][tree.coordsN *i*2+1] = y1;
                TetListPos[Kind][tree.coordsN *i*2+tree.coordsN +0 ] = x2;
                TetListPos[Kind][tree.coordsN *i*2+tree.coordsN +1 ] = y2;
                // Only the second endpoint is pushed on, along the side's direction: a side going
                // right gets +cap on x and one going left gets -cap; a side whose border y falls
                // gets +cap on y and one whose y rises gets -cap. Example: (0,0) to (2,0) at level
                // 1 gives x2 = 1 + cap.
                if (border[i][0] < border[k+1][0]) {
                    //по верхнему
                    TetListPos[Kind][tree.coordsN *i*2+tree.coordsN +0 ] += cap; //1  0--1
                } else if (border[i][0] > border[k+1][0]) {
                    //по нижнему //1 2  4
                    TetListPos[Kind][tree.coordsN *i*2+tree.coordsN +0 ] -= cap; //  3--4
                             //3 5  5
                } else if (border[i][1] > border[k+1][1]) {
                    //по правому
                    TetListPos[Kind][tree.coordsN *i*2+tree.coordsN +1 ] += cap;
                } else if (border[i][1] < border[k+1][1]) {
                    //по левому
                    TetListPos[Kind][tree.coordsN *i*2+tree.coordsN +1 ] -= cap;
               }

                /*(1,1) на верх грани  //(i,j) -0 левый нижний, 1 правый нижний, 2 левый верхний, 3 правый верхний
                   0--1
                 0-   -2
                   2--3
                 (0,0) на лев/прав   - ориентация гомотеты
                        0  1     - l-(-1, y), p-(+1, y)
                       2 1 0 2  - u-(x, +1),  d-(x, -1)
                        2  3
                                                 */

            }
        }

        /**рисуем через GL_TRIANGLES*/
        private void initKindTriangles(int Kind) {
            int[][] border = tree.TetList[Kind].Border;
            // Each side becomes a rectangle made of two triangles: 6 vertices, 12 floats.
            TetListPos[Kind] = new float[border.length * tree.coordsN *6]; //2 треугольника на сторону
            // Half the border width plus one pixel, so each rectangle extends one pixel beyond the
            // border on each side.
            float cap = (borderWidth/2+1) * tree.pixelSize;//на половину ширины надо быть шире
            float[] pos = TetListPos[Kind];
            for (int i = 0; i < border.length; i++) {
                float x1 = border[i][0]*levelScale;
                float y1 = -border[i][1]*levelScale;
                int k = i+1; if (i == border.length-1) k = 0;
                float x2 = border[k][0]*levelScale;
                float y2 = -border[k][1]*levelScale;
                float l, r, t, b;
                // Equal x means a vertical side: the rectangle spans x1±cap across, and the side's
                // y range is widened by cap at both ends. Horizontal sides work the same way with
                // x and y swapped.
                if (border[i][0] == border[k][0]) { //вертикальная
                    if (y1 > y2) {t=y1; b=y2;} else {t=y2; b=y1;}
                    t+=cap; b-=cap;
                    l = x1-cap; r = x1+cap;
                } else { //горизонтальная
                    if (x1 < x2) {l=x1; r=x2;} else {l=x2;r=x1;}
                    l-=cap; r+=cap;
                    t=y1+cap; b=y1-cap;
                }
                // The triangles (l,t),(l,b),(r,t) and (r,b),(r,t),(l,b) together cover the
                // rectangle.
                int j = i*12;
                pos[j+0]  = l; pos[j+1]  = t;// вверху слева
                pos[j+2]  = l; pos[j+3]  = b;
                pos[j+4]  = r; pos[j+5] = t;
                pos[j+6]  = r; pos[j+7] = b;// внизу справа
                pos[j+8]  = r; pos[j+9]  = t;
                pos[j+10]  = l; pos[j+11] = b;
                /*(i*12) на верх грани  //(i,j) -0 левый нижний, 1 правый нижний, 2 левый верхний, 3 правый верхний
                   0--1
                 0-   -2
                   2--3
                        0  1
                       2 1 0 2
                        2  3
                                                 */
            }
        }

        /**рисуем через GL_TRIANGLES антиаллиасинг*/
        private void initKindTrianglesAA(int Kind) {
            int[][] border = tree.TetList[Kind].Border;
            TetListPos[Kind] = new float[border.length * tree.coordsN *6]; //2 треугольника на сторону
            // The two neighbours of each corner, wrapping at both ends, with y negated like the
            // outline.
            Point[] pointCurr = new Point[border.length];
            Point[] pointPrev = new Point[border.length];
            Point[] pointNext = new Point[border.length];
            for (int i = 0; i < border.length; i++) {
                pointCurr[i] = new Point(border[i][0], -border[i][1]);
                if (i>0) pointPrev[i] = new Point(border[i-1][0], -border[i-1][1]); else pointPrev[i] = new Point(border[border.length-1][0], -border[border.length-1][1]);
                if (i<border.length-1) pointNext[i] = new Point(border[i+1][0], -border[i+1][1]); else pointNext[i] = new Point(border[0][0], -border[0][1]);
            }
            // Offset unit for the inner and outer contours: twice the border width in pixels.
            float capExt = borderWidth * tree.pixelSize*2;
            PointF[] inCap = new PointF[border.length];
            PointF[] exCap = new PointF[border.length];
            for (int i=0;i<border.length;i++) {
                //на сколько сместились основные точки исходя из изгиба участков сторон
                int a1 = sgn(pointCurr[i].x,pointPrev[i].x), a2 = sgn(pointCurr[i].y,pointPrev[i].y);
                int a3 = sgn(pointCurr[i].x,pointNext[i].x), a4 = sgn(pointCurr[i].y,pointNext[i].y);
                // "внутренне - "острое" изогнутие"
                boolean inside = (a4 == -1 && a1 == -1) | (a3 == 1 && a2 == -1) |
                        (a4 == 1 && a1 == 1)  | (a2 == 1 && a3 == -1);
                if (inside) {
                    inCap[i] = new PointF(a1+a3,a2+a4);
                    exCap[i] = new PointF(-inCap[i].x,-inCap[i].y);
                } else {
                    exCap[i] = new PointF(a1+a3,a2+a4);
                    inCap[i] = new PointF(-exCap[i].x,-exCap[i].y);
                }
                //точки внутреннего(inCap) и наружнего(exCap) контуров
                inCap[i].x *= capExt;
                inCap[i].y *= capExt;
                exCap[i].x *= capExt;
                exCap[i].y *= capExt;
                inCap[i].x += pointCurr[i].x*levelScale;
                inCap[i].y += pointCurr[i].y*levelScale;
                exCap[i].x += pointCurr[i].x*levelScale;
                exCap[i].y += pointCurr[i].y*levelScale;
            }
            float[] pos = TetListPos[Kind];
            // Side i becomes a band between the two contours, split into the triangles (in_i,
            // in_k, ex_i) and (in_k, ex_k, ex_i), with k wrapping to 0 on the last side.
            for (int i = 0; i < border.length; i++) {
                int k = (i==border.length-1) ? 0 : i+1;
                int j = i*12;
                pos[j+0]  = inCap[i].x; pos[j+1]  = inCap[i].y;// вверху слева
                pos[j+2]  = inCap[k].x; pos[j+3]  = inCap[k].y;
                pos[j+4]  = exCap[i].x; pos[j+5] = exCap[i].y;
                pos[j+6]  = inCap[k].x; pos[j+7]  = inCap[k].y;
                pos[j+8]  = exCap[k].x; pos[j+9] = exCap[k].y;
                pos[j+10]  = exCap[i].x; pos[j+11] = exCap[i].y;
                /*(i*12) на верх грани  //(i,j) -0 левый нижний, 1 правый нижний, 2 левый верхний, 3 правый верхний
                   0--1
                 0-   -2
                   2--3
                        0  1
                       2 1 0 2
                        2  3
                                                 */
            }
        }
        /**
         * Sign of a-b: 1, -1 or 0.
         */
        private int sgn(int a, int b) {
            return (a>b) ? 1 : ((a<b) ? -1 : 0);
        }

        public void setPositionData() {
            PositionDataLen = 0;
            shapesN = 0;
            // Levels whose scaled border is under 0.125 stay empty. With unitWidth 10 and scale
            // 0.15625, level 3 gives 1.25*0.15625 ≈ 0.195 and is filled, while level 4 gives about
            // 0.098 and is skipped. The loop stops at the first block that does not fit, so the
            // blocks after it are left out.
            if (borderWidth*tree.scale >= 0.125)
            for (int i = 0; i < BlockN; i++)
                if (Blocks[i] != null && !setPositionData(Blocks[i])) break;
        }

        /**
         * Appends one block's template, shifted by the block's (Xr, Yr), and records the shape.
         * Off-screen blocks add nothing but still return true; false means the array lacks room
         * for the whole template, and then nothing is written.
         */
        public boolean setPositionData(BlockF bl) {
            boolean r = true;
            if (!bl.outScreen) {
                if (PositionData.length < PositionDataLen + TetListPos[bl.Kind].length) return false;

                float[] KaindData = TetListPos[bl.Kind];

                // Vertex count: e.g. a four-sided outline built from triangles has 48 floats, so
                // 24 vertices.
                shapeLen[shapesN] = KaindData.length/tree.coordsN;
                shapeErr[shapesN] = bl.err;
                shapesN++;
                for (int i=0; i<KaindData.length/tree.coordsN; i++) {
                    int j = i*tree.coordsN;
                    PositionData[PositionDataLen] = bl.Xr+KaindData[j]; PositionDataLen++;
                    PositionData[PositionDataLen] = bl.Yr+KaindData[j+1]; PositionDataLen++;
                }
            }
            return r;
        }
    }//class LevelF

    public TreeF(int depth, Motor.ExactTetris[] tetList) {
        Depth = depth;
        TetList = tetList;

        // With the default GL_TRIANGLES, linePoints is 6: two triangles per side.
        if (glPrimitive == GLES20.GL_LINES) linePoints = 2;
        if (glPrimitive == GLES20.GL_TRIANGLES) linePoints = 2*3;

        // определение диапазона толщины линии
        FloatBuffer b = ByteBuffer.allocateDirect(2 * 4).order( ByteOrder.nativeOrder()).asFloatBuffer();
        GLES20.glGetFloatv(GLES20.GL_ALIASED_LINE_WIDTH_RANGE, b);
        GL_ALIASED_LINE_WIDTH_RANGE = b.get(1);
        Log.d(TAG, "GL_ALIASED_LINE_WIDTH_RANGE="+GL_ALIASED_LINE_WIDTH_RANGE);

        unitWidth = 1<<(Depth-1);
        unitWidth = Math.min(unitWidth, 5);
        if (loop) unitWidth *=2;
        if (glPrimitive == GLES20.GL_LINES) unitWidth = Math.min(unitWidth, GL_ALIASED_LINE_WIDTH_RANGE);
        Levels = new LevelF[depth];




        // The levels are built only after unitWidth is final, since each LevelF derives its
        // borderWidth from it.
        for (int i=0; i<Depth; i++) {
            Levels[i] = new LevelF(i, this);
        }
        random = new Random();
        initPositionData();
    } //TreeF

    /**
     * Level 2 gets 384<<4 = 6144 floats and level 4 gets 98304. setPositionData checks these
     * lengths, so blocks beyond a level's room are left out instead of overflowing the array.
     */
    private void initPositionData() {
        // Sizes grow by four per level up to level 4; level 0 gets 384 floats. Level 5 and every
        // deeper level get 29832.
        for (int i=0; i<Depth; i++)
            Levels[i].PositionData = new float[i < 5 ? (2*2*4*6*2) << (2*i) : 29832];
    }
    //Формируем списки позиций гомотет для каждого уровня (коэф-т масштабирования гомотеты = масштабу уровня)
    public void initTetList() {
        // Needs pixelSize set first, and must run before FillRandom or update, which read the
        // templates.
        for (int i=0; i<Levels.length; i++)
            Levels[i].initTetList();
    }

    public void FillRandom() {
        int[] kinds = {0, 3, 5, 7, 9, 12, 14, 16, 18};
        int k = random.nextInt(kinds.length);
        int randomKind = kinds[k];
        int Kind = 0;

        float third=0.33333334f;
        float x=0,y=0;
        // Kind is 0 here, so the switch gives the root offset x = -1+1/3 ≈ -0.667, y = 1+1/3 ≈
        // 1.333; the other cases hold offsets for the kinds listed above.
        switch (Kind) {
            case 0: x=-1+third; y=1+third; break;
            case 3: x=-1-third; y=1+third; break;
            case 5: x=-1+third; y=1+third; break;
            case 7: x=-1-third; y=1+third; break;
            case 9: x=-1-third; y=1+third; break;
            case 12: x=-1-third; y=1+third; break;
            case 14: x=-1+third; y=2-third; break;
            case 16: x=-1+third; y=1+third; break;
            case 18: x=-1-third; y=2-third; break;
        }
        long RootID = SystemClock.uptimeMillis();
        // An existing root is kept and remade in place; only the first call creates one.
        if (RootBlock == null)  RootBlock = new BlockF(this, RootID);
        RootBlock.makeRoot(Kind,0,x,y);

        //обнуляем инфу об уровнях
        for (int i=0; i<Depth; i++) Levels[i].BlockN =0;
        Levels[0].Blocks[0] = RootBlock;
        Levels[0].BlockN =1;
        FillRandomByLevels();
    }

    /**после создания блоков их {@link #RootBlock} заполняет структуру Levels[i].Blocks[j] (i,j)*/
    private void FillRandomByLevels() {
        Levels[0].setPositionData(RootBlock);
        // Fills the levels top-down: the blocks of level i get children appended to level i+1,
        // whose BlockN grows before the loop reaches that level, so every level except the last is
        // expanded. The final pass rebuilds all PositionData from scratch, replacing whatever the
        // filling appended.
        for (int i=0; i<Levels.length-1; i++)
            for (int j=0; j<Levels[i].BlockN; j++ )
                FillRandomBl(Levels[i].Blocks[j]);
        //заполняем массивы позиций гомотет
        for (int i=0; i<Levels.length; i++)
            Levels[i].setPositionData();

    }

    /**
     * Visibility is recomputed for the whole tree before the per-level data is rebuilt, because
     * setPositionData skips off-screen blocks.
     */
    public void update() {
        setOutScreen(RootBlock);
        setPositionData();
    }

    public void step() {
        long t1, t2, t3;
        t1 = SystemClock.uptimeMillis();
        // Moves the view one level down: the root takes the place of its child that holds the
        // origin.
        BlockF newRoot = findNewRoot();

        move(newRoot);
        t2 = SystemClock.uptimeMillis();

        //заполняем предпоследний уровень
        BlockF[] list = Levels[Depth-2].Blocks;
        for (int i = 0; i< Levels[Depth-2].BlockN; i++) {
            if (!list[i].outScreen) FillRandomBl(list[i]);
        }


        setMaxLen();
        t3 = SystemClock.uptimeMillis();
        Log.d(TAG, "step="+(t3-t1)+" move="+(t2-t1)+" FillRandomLast="+(t3-t2));
    } //step

    private BlockF findNewRoot() {
        // Returns the first of the four children whose area holds the origin; if none does, it
        // logs and falls back to child 0.
        BlockF newRoot = RootBlock.Cbs[0];
        for (int i=0; i<4; i++) {
            if (containsO(i)) {
                newRoot = RootBlock.Cbs[i];
                return newRoot;
            }

        }
        Log.d(TAG, "newRoot not found");
        return newRoot;
    }

    private boolean containsO(int n) {
        boolean r;
        BlockF bl = RootBlock.Cbs[n];
        float Xr, Yr, xBlock, yBlock;
        // The child's position is doubled into the cell units of its Area, and x is negated,
        // giving the origin's place inside the child. Example: Xr = -0.75 and Yr = 0.25 give (1.5,
        // 0.5), which lies in cell (1,0).
        Xr = -bl.Xr*2; //новое начало осей координат,в растерном возрастающем правом нижнем углу
        Yr = bl.Yr*2;
        byte[][] Area = TetList[bl.Kind].Area;
        // перебираем клетки в Area
        for (int i=0;i < Area.length;i++)
            for (int j=0; j < Area[i].length; j++) {
                if (Area[i][j]==1) {
                    //относительные координаты левого нижнего угла клетки
                    xBlock = i; yBlock = j;
                    // The inequalities are strict, so a point lying exactly on a cell edge is not
                    // found in that cell.
                    r = (Xr>xBlock) & (Xr<xBlock+1) & (Yr>yBlock) & (Yr<yBlock+1);
                    if (r) return true;
                }
            }
        return false;
    }

    /**переносит корневой блок в позицию нового корня newRoot (в масштабе уровня выше)*/
    private void move(BlockF newRoot) {
        // All levels are emptied before the move; step's filling appends blocks again afterwards.
        for (int i=0; i<Depth; i++) {
            Levels[i].PositionDataLen = 0;
            Levels[i].shapesN = 0;
        }
        RootBlock.RootID = SystemClock.uptimeMillis();
        // The child's position is doubled because the child sits one level below the root, at half
        // the scale.
        RootBlock.Xr = newRoot.Xr*2; RootBlock.Yr = newRoot.Yr*2;
        RootBlock.roundR();
        // RootBlock's new ID and rounded position are set before newRoot.moveTo receives it.
        newRoot.moveTo(RootBlock);
    }

    /** Generate the new filling for the block */
    private void FillRandomBl(BlockF bl) {
        Motor.ExactTetris e = TetList[bl.Kind];
        // A random filling is drawn first and then passed through loopFilling, and loopFilling's
        // result is the one used.
        bl.FillingID = random.nextInt(e.Fillings.length);
        bl.FillingID = bl.loopFilling();
        Motor.BaseBlock df = e.Fillings[bl.FillingID];
        for (int i=0; i<4; i++) {
            // Children are created only for empty slots and registered in the next level's list;
            // existing children keep their slot and get new content below. bl must lie above the
            // last level, or Levels[bl.Level+1] is out of range.
            if (bl.Cbs[i] == null) {
                bl.Cbs[i] = new BlockF(this, RootBlock.RootID);
                bl.Cbs[i].Parent = bl;
                bl.Cbs[i].N = i;

                bl.Cbs[i].Level = bl.Level+1;
                Levels[bl.Level + 1].Blocks[Levels[bl.Level+1].BlockN] = bl.Cbs[i];
                Levels[bl.Level+1].BlockN++;

            }
            // Every child, new or reused, takes the current RootID, plus its kind and position
            // from the filling's matching entry.
            bl.Cbs[i].RootID = RootBlock.RootID;
            bl.Cbs[i].Kind = df.CBs[i].Kind;

            bl.Cbs[i].X = df.CBs[i].X;
            bl.Cbs[i].Y = df.CBs[i].Y;
            // initR and setOutScreen run after X and Y are set, and the shape is appended only
            // after the visibility test, which decides whether the block adds anything.
            bl.Cbs[i].initR();
            bl.Cbs[i].setOutScreen();
            Levels[bl.Cbs[i].Level].setPositionData(bl.Cbs[i]);
        }
    } //FillRandomBl

    /**
     * Keeps the largest PositionDataLen each level has reached.
     */
    private void setMaxLen() {
        for (int i=0; i<Levels.length; i++)
            if (Levels[i].PositionDataLen > Levels[i].PositionDataLenMax)
                Levels[i].PositionDataLenMax = Levels[i].PositionDataLen;
    }

    private void setPositionData() {
        for (int i=0; i<Levels.length; i++)
            Levels[i].setPositionData();
    }

    private void setOutScreen(BlockF bl) {
        // Marks visibility for this block and then, depth-first, for all of its descendants.
        bl.setOutScreen();
        for (int i=0; i<4; i++) {
            if (bl.Cbs[i] != null) setOutScreen(bl.Cbs[i]);
        }
    }


}//class TreeF
