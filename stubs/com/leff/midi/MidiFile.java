// Stand-in for com.leff.midi (android-midi-lib, not served): Standard MIDI Files written and read through javax.sound.midi.
package com.leff.midi;

import com.leff.midi.event.MidiEvent;
import com.leff.midi.event.meta.Tempo;
import com.leff.midi.event.meta.TimeSignature;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Track;

public class MidiFile {
    public static final int DEFAULT_RESOLUTION = 480;

    private final int mResolution;
    private final ArrayList<MidiTrack> mTracks;
    private long mLengthInTicks;

    public MidiFile(int resolution, ArrayList<MidiTrack> tracks) {
        // The length in ticks stays 0 for files built from tracks, while the library takes it from
        // the longest track.
        mResolution = resolution;
        mTracks = tracks;
    }

    /** Reads a Standard MIDI File; of its meta events only tempo and time signature are kept. */
    public MidiFile(InputStream in) throws IOException {
        Sequence seq;
        try {
            seq = MidiSystem.getSequence(in);
        } catch (InvalidMidiDataException e) {
            throw new IOException(e);
        }
        mResolution = seq.getResolution();
        mLengthInTicks = seq.getTickLength();
        mTracks = new ArrayList<>();
        for (Track t : seq.getTracks()) {
            MidiTrack track = new MidiTrack();
            for (int i = 0; i < t.size(); i++) {
                MidiMessage m = t.get(i).getMessage();
                long tick = t.get(i).getTick();
                // Every non-meta message, notes included, is dropped, so read tracks hold no
                // notes; the library keeps every event.
                if (!(m instanceof MetaMessage)) continue;
                byte[] d = ((MetaMessage) m).getData();
                int type = ((MetaMessage) m).getType();
                if (type == Tempo.TYPE && d.length == 3)
                    track.insertEvent(new Tempo(tick, ((d[0] & 0xff) << 16) | ((d[1] & 0xff) << 8) | (d[2] & 0xff)));
                if (type == TimeSignature.TYPE && d.length == 4)
                    track.insertEvent(new TimeSignature(tick, d[0], 1 << d[1], d[2], d[3]));
            }
            mTracks.add(track);
        }
    }

    public int getResolution() { return mResolution; }

    public ArrayList<MidiTrack> getTracks() { return mTracks; }

    public long getLengthInTicks() { return mLengthInTicks; }

    public void writeToFile(File out) throws IOException {
        try {
            Sequence seq = new Sequence(Sequence.PPQ, mResolution);
            for (MidiTrack track : mTracks) {
                Track t = seq.createTrack();
                for (MidiEvent e : track.getEvents())
                    t.add(new javax.sound.midi.MidiEvent(e.toMessage(), e.getTick()));
            }
            MidiSystem.write(seq, 1, out);
        } catch (InvalidMidiDataException e) {
            throw new IOException(e);
        }
    }
}
