/*
 * Records a tap on one block as its index chain, the path of child indices from the root, stored
 * after the shared time fields as one byte for the length and one byte per index.
 */
package Presentation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BlockTapEvent extends RecordEvent{
    public final int[] IndexChain;

    public BlockTapEvent(long EventTime, long Delta, int[] IndexChain) {
        super(EventTime, Delta);
        this.IndexChain = IndexChain;
    }

    public BlockTapEvent(InputStream in) throws IOException {
        super(in);
        IndexChain=new int[in.read()];
        for (int i=0;i<IndexChain.length;i++) IndexChain[i]=in.read();
    }

    @Override
    public void Write(OutputStream out) throws IOException{
        out.write(RecordEvent.BlockTapEvent);
        super.Write(out);
        // Write keeps only the low 8 bits of each value, so the length and every index must lie in
        // 0 to 255 to read back unchanged.
        out.write(IndexChain.length);
        for (int i=0;i<IndexChain.length;i++) out.write(IndexChain[i]);
   }



}
