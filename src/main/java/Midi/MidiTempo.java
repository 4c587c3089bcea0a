package Midi;

import com.leff.midi.MidiFile;
import com.leff.midi.MidiTrack;
import com.leff.midi.event.MidiEvent;
import com.leff.midi.event.meta.Tempo;
import com.leff.midi.event.meta.TimeSignature;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Tempo map of a MIDI tune: turns a position in quarter notes into seconds and back. With no file
 * read it is the MIDI default, 120 beats a minute in 4/4.
 */
public class MidiTempo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Whole quarters in the file, rounded up by InitTimes; this stays 0 while no file has been
     * read.
     */
    public int nQuarters;
    public int Numerator = 4;

    /** Tempo changes: the quarter each starts at and its seconds a quarter, in order. */
    private ArrayList<float[]> Events = new ArrayList<float[]>();
    /** Seconds at which each tempo change starts, made by InitTimes. */
    private float[] Times;
    private float LengthQuarters;

    public MidiTempo() {
        SetBpm(120);
        InitTimes();
    }

    private void SetBpm(float Bpm) {
        Events.clear();
        Events.add(new float[]{0, 60f / Bpm});
    }

    // Tempo tables of the built-in tunes, used where a tune's file gives none.
    public void InitEventsTnfdm() { SetBpm(120); Numerator = 4; }

    public void InitEventsBach_t_f() { SetBpm(100); Numerator = 4; }

    public void InitEventsHallofKing() { SetBpm(140); Numerator = 4; }

    public void InitEventsMtKing() { SetBpm(90); Numerator = 4; }

    public void InitEventsRockYou() { SetBpm(81); Numerator = 4; }

    /** Reads the tempo and time signature events of a Standard MIDI File; a file that can't be read leaves the map as it was. */
    public void InitEvents(InputStream in) {
        // After this or any other InitEvents method, InitTimes must run before the lookups,
        // because Times is sized and filled only there.
        MidiFile File;
        try {
            File = new MidiFile(in);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        float Resolution = File.getResolution();
        ArrayList<float[]> Read = new ArrayList<float[]>();
        boolean NumeratorRead = false;
        for (MidiTrack Track : File.getTracks())
            for (MidiEvent E : Track.getEvents()) {
                // Ticks divided by the resolution give quarters, and microseconds a quarter
                // divided by a million give seconds: 500000 becomes 0.5 s a quarter, which is 120
                // a minute.
                if (E instanceof Tempo) Read.add(new float[]{E.getTick() / Resolution, ((Tempo) E).getMpqn() / 1e6f});
                // Only the first time signature met is kept.
                if (E instanceof TimeSignature && !NumeratorRead) {
                    Numerator = ((TimeSignature) E).getNumerator();
                    NumeratorRead = true;
                }
            }
        if (!Read.isEmpty()) {
            // Tracks are read one after another, so their tempo changes must be put in order by
            // quarter.
            Read.sort((a, b) -> Float.compare(a[0], b[0]));
            // When the first change comes after quarter 0, the MIDI default of 0.5 s a quarter
            // holds until it.
            if (Read.get(0)[0] > 0) Read.add(0, new float[]{0, 0.5f});
            Events = Read;
        }
        LengthQuarters = File.getLengthInTicks() / Resolution;
    }

    /**
     * Times[0] stays 0, and each start adds the previous stretch: a change at quarter 8 after 0.5
     * s quarters starts at 4 s.
     */
    public void InitTimes() {
        Times = new float[Events.size()];
        for (int i = 1; i < Times.length; i++) {
            float[] Prev = Events.get(i - 1);
            Times[i] = Times[i - 1] + (Events.get(i)[0] - Prev[0]) * Prev[1];
        }
        nQuarters = (int) Math.ceil(LengthQuarters);
    }

    /** Seconds from the start to the given quarter. */
    public float GetQuarterTime(float Quarter) {
        // Finds the last change at or before Quarter; a negative quarter falls back to the first
        // change and extrapolates.
        int i = Events.size() - 1;
        while (i > 0 && Events.get(i)[0] > Quarter) i--;
        return Times[i] + (Quarter - Events.get(i)[0]) * Events.get(i)[1];
    }

    /** The quarter reached after the given seconds. */
    public float GetQuarter(float Seconds) {
        // The same search over seconds, the inverse of GetQuarterTime: in the example above, 4 s
        // gives quarter 8.
        int i = Times.length - 1;
        while (i > 0 && Times[i] > Seconds) i--;
        return Events.get(i)[0] + (Seconds - Times[i]) / Events.get(i)[1];
    }
}
