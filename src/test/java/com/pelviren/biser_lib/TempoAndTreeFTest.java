/*
 * Checks three pieces on small inputs whose results can be worked out by hand: time-to-quarter
 * conversion in MidiTempo, level counts and one-level zooming in TreeF, and per-beat waves in
 * RhythmTree. The tempo test writes a real MIDI file with MidiFile and hands MidiTempo a stream of
 * it, so the conversion is checked from file bytes rather than from objects built in memory.
 */
package com.pelviren.biser_lib;

import static org.junit.Assert.*;

import com.leff.midi.MidiFile;
import com.leff.midi.MidiTrack;
import com.leff.midi.event.meta.Tempo;
import com.leff.midi.event.meta.TimeSignature;

import Midi.MidiTempo;
import Midi.RhythmTree;

import PririRen.Motor;

import fractal.TreeF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TempoAndTreeFTest {
    @Test
    public void withNoFileTheTempoIsTheMidiDefault() {
        MidiTempo T = new MidiTempo();
        // With no events a quarter lasts 0.5 s (500000 µs, the MIDI default), so quarter 4 starts
        // at 2 s and 1.5 s falls at quarter 3.
        assertEquals(2f, T.GetQuarterTime(4), 1e-5);
        assertEquals(3f, T.GetQuarter(1.5f), 1e-5);
    }

    @Test
    public void aTempoChangeInAFileChangesTheTimesFromItsQuarter() throws Exception {
        MidiTrack Track = new MidiTrack();
        Track.insertEvent(new TimeSignature(0, 3, 4, 24, 8));
        Track.insertEvent(new Tempo(0, 500000));
        // At 480 ticks per quarter, tick 4*480 is quarter 4, where a quarter grows from 0.5 s to 1
        // s.
        Track.insertEvent(new Tempo(4 * 480, 1000000));
        // A one-quarter note starting at quarter 8 makes the music end at quarter 9, the count
        // nQuarters must report.
        Track.insertNote(0, 60, 100, 8 * 480, 480);
        ArrayList<MidiTrack> Tracks = new ArrayList<MidiTrack>();
        Tracks.add(Track);
        File F = File.createTempFile("tempo", ".mid");
        new MidiFile(480, Tracks).writeToFile(F);

        MidiTempo T = new MidiTempo();
        T.InitEvents(new FileInputStream(F));
        T.InitTimes();
        assertEquals(3, T.Numerator);
        assertEquals(9, T.nQuarters);
        // Worked values: quarter 2 is 2 × 0.5 = 1 s; quarter 6 is 4 × 0.5 + 2 × 1 = 4 s, and 4 s
        // maps back to quarter 6; 1.5 s lies before the change, so it is still quarter 3.
        assertEquals(1f, T.GetQuarterTime(2), 1e-5);
        assertEquals(4f, T.GetQuarterTime(6), 1e-5);
        assertEquals(6f, T.GetQuarter(4f), 1e-5);
        assertEquals(3f, T.GetQuarter(1.5f), 1e-5);
    }

    /** A filled TreeF of that depth in the unit square. */
    TreeF filled(int Depth) {
        Motor M = new Motor();
        Motor.Data D = M.new Data();
        D.FillTetList();
        TreeF T = new TreeF(Depth, D.TetList);
        // The bounds span -1 to 1 on both axes, with top above bottom, and are set before
        // initTetList and FillRandom run.
        T.left = -1; T.right = 1; T.top = 1; T.bottom = -1;
        T.initTetList();
        T.FillRandom();
        return T;
    }

    @Test
    public void treeFStepsZoomOneLevelAndKeepVertexDataForItsLevels() {
        TreeF T = filled(7);
        // Level i holds 4^i blocks (1 << 2i), from 4 at level 1 up to 4096 at level 6.
        for (int i = 1; i < 7; i++) assertEquals(1 << (2 * i), T.Levels[i].BlockN);
        assertTrue(T.Levels[0].PositionDataLen > 0);
        assertTrue(T.Levels[3].PositionDataLen > 0);
        java.util.HashSet<Integer> Kinds = new java.util.HashSet<Integer>();
        for (fractal.BlockF C : T.RootBlock.Cbs) Kinds.add(C.Kind);
        // One step zooms in one level: one of the old root's children becomes the new root at
        // level 0, and its children sit at level 1.
        T.step();
        T.update();
        assertTrue(Kinds.contains(T.RootBlock.Kind));
        assertEquals(0, T.RootBlock.Level);
        for (int i = 1; i < 7; i++) assertTrue(T.Levels[i].BlockN > 0);
        for (fractal.BlockF C : T.RootBlock.Cbs) assertEquals(1, C.Level);
        assertTrue(T.Levels[0].PositionDataLen > 0);
        assertTrue(T.Levels[3].PositionDataLen > 0);
        // A shallower tree of depth 4 must also have vertex data at its deepest level, 3.
        assertTrue(filled(4).Levels[3].PositionDataLen > 0);
    }

    @Test
    public void eachActiveBeatOfALevelGetsAWaveOfItsOwnPhase() {
        RhythmTree R = new RhythmTree(4, 4, new boolean[]{true, true, true, false, true, true, true, false});
        RhythmTree.Level Half = R.Tree[1];
        // The half-note level has two beats, each with its own wave; the second starts at -1 where
        // the first starts at 1, so their phases differ.
        assertEquals(2, Half.Waves.length);
        assertEquals(-1f, Half.Waves[1].y[0], 1e-5);
        assertEquals(1f, Half.Waves[0].y[0], 1e-5);
    }
}
