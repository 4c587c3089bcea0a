/*
 * Writes one MIDI file of repeated notes whose rhythm depends on a level. The tempo comes from
 * GameView.TimerPeriods for that level, and the number of notes grows fourfold per level. Each
 * note's pitch is taken from a major or minor table through quarterDivisions, so notes that close
 * larger groups of four sound higher scale degrees. The file goes to the same GetPath()/Tone
 * folder, and the File is returned, or null if writing failed.
 */
package Midi;

import com.leff.midi.MidiFile;
import com.leff.midi.MidiTrack;
import com.leff.midi.event.ProgramChange;
import com.leff.midi.event.meta.Tempo;
import com.leff.midi.event.meta.TimeSignature;
import com.pelviren.biser_lib.GameView;
import com.pelviren.biser_lib.MainHolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;

public class MidiSoundsFile {
    MainHolder MainHolder1;
    int[] Major;
    int[] Minor;
    int[] Tonality;
    Timer ScaleTimer;
    int ToneCount;

    public MidiSoundsFile(MainHolder Main){
        // Unlike the tables in MidiSounds, degrees 5 and 6 here are 11 and 12 semitones.
        Major= new int[7]; Major[1]=2; Major[2]=4; Major[3]=5; Major[4]=7; Major[5]=11; Major[6]=12;//тональность
        Minor = new int[7]; Minor[1] = 2; Minor[2] = 3; Minor[3] = 5; Minor[4] = 7; Minor[5] = 8; Minor[6] = 10; //натуральный минор
        MainHolder1 = Main;
    }

    public File WriteMidiSound(String FileName, int Level){
        // Tonality is stored as a string "0" to "5", as MidiSounds reads it; "3" and above are major.
        boolean isMajor = Integer.parseInt(MainHolder1.sharedPref.getString("Tonality", "3")) >= 3;
        if (isMajor) Tonality = Major; else Tonality = Minor;

        String Group = MainHolder1.sharedPref.getString("SoundGroup", "0");
        String Instrument = MainHolder1.sharedPref.getString("SoundInstrument", "0");
        int GroupID = Integer.parseInt(Group);
        int Program = Integer.parseInt(Instrument) + (GroupID * 8);
        MidiTrack tempoTrack = new MidiTrack();
        MidiTrack noteTrack = new MidiTrack();

        // 1. Описываем размер и темп
        TimeSignature ts = new TimeSignature();
        ts.setTimeSignature(4, 4, 32, 8);

        long Step = GameView.TimerPeriods[Level];
        Tempo tempo = new Tempo();
        // MIDI tempo is given in microseconds per quarter note, so a quarter note lasts Step
        // milliseconds.
        long mpbn = 1000*Step;
        tempo.setMpqn((int)mpbn);

        tempoTrack.insertEvent(ts);
        tempoTrack.insertEvent(tempo);

        // 2. Добавляем звуки на ноту
        ProgramChange ProgramChange1 = new ProgramChange(0, 0, Program);
        noteTrack.insertEvent(ProgramChange1);

        int channel = 0;
        int velocity = 127;//громкость
        long tick=0;
        long duration = 500;
        long Dtick = 500;

        // Level 1 gives 1 note, level 2 gives 4 and level 3 gives 16, each starting 500 ticks
        // after the one before.
        int Divisions = 1<<((Level-1)*2);
        for(int i=0; i<Divisions ; i++) {
            // For i = 15, i+1 is 16, which divides by 4 twice, so the note is degree 2; i = 3
            // gives degree 1, and i = 0 gives the tonic.
            int QD = quarterDivisions(i);
            int Pitch = Tonality[QD] + 60;
            noteTrack.insertNote(channel, Pitch, velocity, tick, duration);
            tick+=Dtick;
        }

        ArrayList<MidiTrack> tracks = new ArrayList<MidiTrack>();
        tracks.add(tempoTrack);
        tracks.add(noteTrack);

        // 3. Создаём саму midi
        MidiFile midi = new MidiFile(MidiFile.DEFAULT_RESOLUTION, tracks);

        // 4. Записываем его в файл
        String Path=MainHolder1.GetPath()+"/"+MainHolder1.Tone;
        File output = new File(Path, FileName);
        // On IOException the error is printed and output becomes null, so callers must check the
        // returned value.
        try { midi.writeToFile(output); }
        catch(IOException e) { System.err.println(e); output = null; }

        return output;
    }

    // Counts how many times (n+1) divides evenly by 4, up to five times
    int quarterDivisions (int n){
        int ret=0;
        n++;
        for (int l=2; l<=6; l++){
            int m=n;
            n/=4;
            if (n*4==m) ret++;
            else break;
        }
        return ret;
    }
}
