// Stand-in for com.leff.midi (android-midi-lib, not served): Standard MIDI Files written and read through javax.sound.midi.
package com.leff.midi.event;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiMessage;

public abstract class MidiEvent {
    protected long mTick;

    protected MidiEvent(long tick) { mTick = tick; }

    public long getTick() { return mTick; }

    public abstract MidiMessage toMessage() throws InvalidMidiDataException;
}
