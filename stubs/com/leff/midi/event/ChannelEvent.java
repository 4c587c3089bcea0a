// Stand-in for com.leff.midi (android-midi-lib, not served): Standard MIDI Files written and read through javax.sound.midi.
package com.leff.midi.event;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.ShortMessage;

public class ChannelEvent extends MidiEvent {
    private final int command, channel, data1, data2;

    public ChannelEvent(long tick, int command, int channel, int data1, int data2) {
        super(tick);
        this.command = command;
        this.channel = channel;
        this.data1 = data1;
        this.data2 = data2;
    }

    @Override
    public MidiMessage toMessage() throws InvalidMidiDataException {
        return new ShortMessage(command, channel, data1, data2);
    }
}
