package fractal;

/**
 * A node of TreeF. Xr, Yr are the block's top left corner in the tree's coordinates, where a
 * block of level L has cells of size 1/2^L and y grows upward; X, Y are its cell offset inside its
 * parent, in its own cells.
 */
public class BlockF {
    public TreeF Tree;
    public BlockF[] Cbs = new BlockF[4];
    public BlockF Parent;
    public int N;
    public int Level;
    public int Kind;
    public int X, Y;
    public float Xr, Yr;
    public long RootID;
    public int FillingID;
    public boolean outScreen;
    public boolean err;

    public BlockF(TreeF tree, long rootID) {
        Tree = tree;
        RootID = rootID;
    }

    public void makeRoot(int kind, int level, float x, float y) {
        Kind = kind;
        Level = level;
        Xr = x;
        Yr = y;
        Parent = null;
        setOutScreen();
    }

    /** A block of its parent's kind repeats the parent's filling, so the zoom shows the same figure again. */
    public int loopFilling() {
        if (Tree.loop && Parent != null && Parent.Kind == Kind) return Parent.FillingID;
        return FillingID;
    }

    private float cell() {
        // Level 3 gives 1/8 = 0.125; Level must stay below 31 for the shift.
        return 1f / (1 << Level);
    }

    public void initR() {
        Xr = Parent.Xr + X * cell();
        // Y counts down from the parent's top: parent Yr 1 and Y 2 at level 2 give 0.5.
        Yr = Parent.Yr - Y * cell();
    }

    /** Out of the screen when the block's extent misses the tree's left, right, top and bottom. */
    public void setOutScreen() {
        float w = (Tree.TetList[Kind].maxX + 1) * cell(), h = (Tree.TetList[Kind].maxY + 1) * cell();
        // Yr is the top edge, so the block is below the screen when Yr < bottom and above it when
        // its lower edge Yr - h > top.
        outScreen = Xr > Tree.right || Xr + w < Tree.left || Yr < Tree.bottom || Yr - h > Tree.top;
    }

    public void roundR() {
        float round = Tree.Levels[Level].round;
        Xr = Math.round(Xr * round) / round;
        Yr = Math.round(Yr * round) / round;
    }

    /** Makes newRootHolder this block one level up: it takes the kind, filling and subtree, and the levels are listed anew. */
    public void moveTo(BlockF newRootHolder) {
        newRootHolder.Kind = Kind;
        newRootHolder.FillingID = FillingID;
        newRootHolder.err = err;
        // The child array is shared, not copied.
        newRootHolder.Cbs = Cbs;
        // Counts restart at zero; stale entries past them stay in the arrays.
        for (TreeF.LevelF l : Tree.Levels) l.BlockN = 0;
        newRootHolder.list();
        for (BlockF c : Cbs) if (c != null) c.lift(newRootHolder);
    }

    private void list() {
        TreeF.LevelF l = Tree.Levels[Level];
        l.Blocks[l.BlockN++] = this;
    }

    private void lift(BlockF parent) {
        Parent = parent;
        // Level drops before list and initR, so the block is listed one level up and placed with
        // the larger cell.
        Level--;
        list();
        initR();
        setOutScreen();
        // Children are lifted after this block's Xr, Yr are set, since initR reads them.
        for (BlockF c : Cbs) if (c != null) c.lift(this);
    }
}
