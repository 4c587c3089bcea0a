/*
 * Base for all recorded events. It holds the time since recording began and the gap to the
 * previous event, written as two big-endian 8-byte values after a one-byte type tag that each
 * subclass writes first. The static codes are those tags, and the stream constructors expect the
 * tag to be already consumed.
 */
package Presentation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class RecordEvent {
    public final long EventTime;
    public final long Delta;

    public static final int PointerEvent=0;
    public static final int BlockTapEvent=1;
    public static final int NewGameEvent=2;
    public static final int LevelButtonEvent=3;
    public static final int LevelMenuEvent=4;

    public RecordEvent(long EventTime, long Delta) {
        this.EventTime = EventTime;
        this.Delta=Delta;
    }

    public RecordEvent(InputStream in) throws IOException{
        byte[] L=new byte[8];
        in.read(L);
        EventTime=ByteToLong(L);
        in.read(L);
        Delta=ByteToLong(L);
    }

    // reads the big-endian layout written by LongToByte
    public static long ByteToLong(byte[] Src){
        long L=0;
        for (int i=0;i<8;i++){
            L<<=8;
            // Masking with 0xFFL stops sign extension, so a byte 0x80 adds 128 in the low position
            // instead of setting every higher bit.
            L|=(Src[i]&0xFFL);
        }
        return L;
    }

    // reads the big-endian layout written by IntToByte
    public static int ByteToInt(byte[] Src){
        int I=0;
        for (int i=0;i<4;i++){
            I<<=8;
            I|=(Src[i]&0xFF);
        }
        return I;
    }


    public void Write(OutputStream out) throws IOException{
        byte[] L=LongToByte(EventTime);
        out.write(L);
        L=LongToByte(Delta);
        out.write(L);
    }


    public static byte[] LongToByte(long Src){
        byte[] B1=new byte[8];
        long L=Src;
        // Fills from the last byte backwards, so 258 becomes 00 00 00 00 00 00 01 02. Only the low
        // byte is kept at each step, so negative values also round-trip through ByteToLong.
        for (int i=7;i>=0;i--){
            B1[i]=(byte)(L&0xFF);
            L>>=8;
        }
        return B1;
    }

    public static byte[] IntToByte(int Src){
        byte[] B1=new byte[4];
        int I=Src;
        // Same layout as LongToByte over 4 bytes, read back by ByteToInt.
        for (int i=3;i>=0;i--){
            B1[i]=(byte)(I&0xFF);
            I>>=8;
        }
        return B1;
    }


}
