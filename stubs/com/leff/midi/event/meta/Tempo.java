// Stand-in for com.leff.midi (android-midi-lib, not served): Standard MIDI Files written and read through javax.sound.midi.
package com.leff.midi.event.meta;

import com.leff.midi.event.MidiEvent;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiMessage;

public class Tempo extends MidiEvent {
    public static final int TYPE = 0x51;

    private int mMpqn = 500000;

    public Tempo() { super(0); }

    public Tempo(long tick, int mpqn) { super(tick); mMpqn = mpqn; }

    /** Microseconds per quarter note. */
    public int getMpqn() { return mMpqn; }

    public void setMpqn(int mpqn) { mMpqn = mpqn; }

    public void setBpm(float bpm) { mMpqn = Math.round(60000000 / bpm); }

    @Override
    public MidiMessage toMessage() throws InvalidMidiDataException {
        return new MetaMessage(TYPE, new byte[]{(byte) (mMpqn >> 16), (byte) (mMpqn >> 8), (byte) mMpqn}, 3);
    }
}
