// Stand-in for com.leff.midi (android-midi-lib, not served): Standard MIDI Files written and read through javax.sound.midi.
package com.leff.midi;

import com.leff.midi.event.ChannelEvent;
import com.leff.midi.event.MidiEvent;

import java.util.ArrayList;
import java.util.Comparator;

import javax.sound.midi.ShortMessage;

public class MidiTrack {
    private final ArrayList<MidiEvent> mEvents = new ArrayList<>();

    /** Keeps the events in tick order; events at the same tick stay in the order inserted. */
    public void insertEvent(MidiEvent event) {
        mEvents.add(event);
        mEvents.sort(Comparator.comparingLong(MidiEvent::getTick));
    }

    public void insertNote(int channel, int pitch, int velocity, long tick, long duration) {
        insertEvent(new ChannelEvent(tick, ShortMessage.NOTE_ON, channel, pitch, velocity));
        insertEvent(new ChannelEvent(tick + duration, ShortMessage.NOTE_OFF, channel, pitch, 0));
    }

    /**
     * Returns this stub's live ArrayList; the library returns a TreeSet.
     */
    public ArrayList<MidiEvent> getEvents() { return mEvents; }
}
