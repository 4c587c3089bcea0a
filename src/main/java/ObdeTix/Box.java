/*
 * Immutable holder for six bounding coordinates (left, right, top, bottom, front and back), each
 * fixed once by the constructor.
 */
package ObdeTix;

public class Box {
    public final float Left;
    public final float Right;
    public final float Top;
    public final float Bottom;
    public final float Front;
    public final float Back;

    public Box(float Left, float Right, float Top, float Bottom, float Front, float Back) {
        this.Left=Left;
        this.Right=Right;
        this.Top=Top;
        this.Bottom=Bottom;
        this.Front=Front;
        this.Back=Back;
    }
}
