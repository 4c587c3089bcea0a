// Stand-in for com.leff.midi (android-midi-lib, not served): Standard MIDI Files written and read through javax.sound.midi.
package com.leff.midi.event.meta;

import com.leff.midi.event.MidiEvent;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiMessage;

/**
 * Holds a time signature at a tick, keeping the denominator as given, and builds its four-byte
 * meta message only when asked.
 */
public class TimeSignature extends MidiEvent {
    public static final int TYPE = 0x58;
    public static final int DEFAULT_METER = 24;
    public static final int DEFAULT_DIVISION = 8;

    private int mNumerator = 4, mDenominator = 4, mMeter = DEFAULT_METER, mDivision = DEFAULT_DIVISION;

    public TimeSignature() { super(0); }

    public TimeSignature(long tick, int num, int den, int meter, int div) {
        super(tick);
        setTimeSignature(num, den, meter, div);
    }

    public void setTimeSignature(int num, int den, int meter, int div) {
        mNumerator = num;
        mDenominator = den;
        mMeter = meter;
        mDivision = div;
    }

    public int getNumerator() { return mNumerator; }

    public int getRealDenominator() { return mDenominator; }

    @Override
    public MidiMessage toMessage() throws InvalidMidiDataException {
        // The file stores the denominator as a power of two.
        byte power = (byte) Integer.numberOfTrailingZeros(mDenominator);
        return new MetaMessage(TYPE, new byte[]{(byte) mNumerator, power, (byte) mMeter, (byte) mDivision}, 4);
    }
}
