/*
 * Carries the starting fill tree of a new game. Write emits the type tag, the time fields, then
 * the tree in pre-order. The stream constructor is called after the tag has been read and rebuilds
 * the tree node by node. It needs a Motor because each FillingTree node is created as an inner
 * instance of it.
 */
package Presentation;

import PririRen.Motor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NewGameEvent extends RecordEvent {

    public Motor.FillingTree Tree;
    Motor Motor1;

    public NewGameEvent(long EventTime, long Delta, Motor.FillingTree Tree) {
        super(EventTime, Delta);
        this.Tree = Tree;
    }


    public NewGameEvent(InputStream in ,Motor Mot) throws IOException {
        super(in);
        Motor1=Mot;
        Tree=Motor1.new FillingTree();
        // The root's Kind is read here and passed in, the same way each child's first byte is read
        // by its parent's loop before recursing.
        int K=in.read();
        ReadTree(in,Tree,K);
    }


    void ReadTree(InputStream in, Motor.FillingTree Node, int Kind) throws IOException {
        Node.Kind=Kind;
        Node.FillingN=in.read();
        for (int i=0;i<4;i++){
            int K=in.read();
            // a written -1 comes back as 0xFF and marks a missing child
            if (K!=-1 && K!=0xFF){
                Node.ChildFillings[i]=Motor1.new FillingTree();
                ReadTree(in,Node.ChildFillings[i],K);
            }else Node.ChildFillings[i]=null;
        }
    }


    @Override
    public void Write(OutputStream out) throws IOException{
        out.write(RecordEvent.NewGameEvent);
        super.Write(out);
        WriteTree(out, Tree);
    }

    /**
     * Each node is two bytes, Kind then FillingN, followed by its four child slots in order. An
     * empty slot is a single 0xFF byte, so Kind values must stay below 255 to read back as nodes.
     */
    void WriteTree(OutputStream out, Motor.FillingTree Node) throws IOException {
        out.write(Node.Kind);
        out.write(Node.FillingN);
        for (int i=0;i<4;i++){
            if (Node.ChildFillings[i]!=null){
                WriteTree(out, Node.ChildFillings[i]);
            }else out.write(-1);
        }
    }


}
