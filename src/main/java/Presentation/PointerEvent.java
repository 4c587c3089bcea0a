/*
 * Stores a pointer position. Each float travels as a big-endian int holding thousandths, so a
 * read-back value is the written one truncated to three decimals: 12.3456 is written as 12345 and
 * read as 12.345.
 */
package Presentation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PointerEvent extends RecordEvent {

    public float x,y;
    /**
     * Scratch buffer reused for both coordinates while reading.
     */
    byte[] IntBuff=new byte[4];

    public PointerEvent(long EventTime, long Delta, float x, float y) {
        super(EventTime, Delta);
        this.x=x;
        this.y=y;
    }


    public PointerEvent(InputStream in) throws IOException {
        super(in);
        in.read(IntBuff);
        int X=RecordEvent.ByteToInt(IntBuff);
        in.read(IntBuff);
        int Y=RecordEvent.ByteToInt(IntBuff);
        x=X; y=Y;
        x/=1000;
        y/=1000;
    }


    @Override
    public void Write(OutputStream out) throws IOException{
        out.write(RecordEvent.PointerEvent);
        super.Write(out);
        int X=(int)(x*1000);
        int Y=(int)(y*1000);
        out.write(RecordEvent.IntToByte(X));
        out.write(RecordEvent.IntToByte(Y));
    }

}
