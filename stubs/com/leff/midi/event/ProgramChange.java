// Stand-in for com.leff.midi (android-midi-lib, not served): Standard MIDI Files written and read through javax.sound.midi.
package com.leff.midi.event;

import javax.sound.midi.ShortMessage;

public class ProgramChange extends ChannelEvent {
    public ProgramChange(long tick, int channel, int program) {
        super(tick, ShortMessage.PROGRAM_CHANGE, channel, program, 0);
    }
}
