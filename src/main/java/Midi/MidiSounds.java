/*
 * Builds and plays a seven-note scale. The constructor stores six interval tables, each holding
 * semitone offsets from the tonic, with index 0 as the tonic itself. WriteTonality picks one table
 * by the stored Tonality preference and writes one single-note MIDI file per degree, ton0.mid to
 * ton6.mid, under GetPath()/Tone. LoadMidiSounds loads those files into the shared SoundPool and
 * keeps their IDs in MainHolder1.Midi, writing the files first when a load fails. PlayScale then
 * plays the IDs in order from a Timer, with MainHolder1 supplying the preferences, the path and
 * the pool.
 */
package Midi;

import com.leff.midi.MidiFile;
import com.leff.midi.MidiTrack;
import com.leff.midi.event.ProgramChange;
import com.leff.midi.event.meta.Tempo;
import com.leff.midi.event.meta.TimeSignature;
import com.pelviren.biser_lib.MainHolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MidiSounds {

    /**
     * Timer of the scale being played; it is replaced on each PlayScale call and cancelled by its
     * own task after the last degree.
     */
    Timer ScaleTimer;
    int[] MajorN;
    int[] MajorG;
    int[] MajorM;
    int[] MinorN;
    int[] MinorG;
    int[] MinorM;
    /**
     * Index of the next degree to play; PlayScale resets it and TimeTaskPlay advances it on the
     * timer thread.
     */
    int ToneCount;
    MainHolder MainHolder1;

    public MidiSounds(MainHolder Main){
        MinorN = new int[7]; MinorN[1] = 2; MinorN[2] = 3; MinorN[3] = 5; MinorN[4] = 7; MinorN[5] = 8; MinorN[6] = 10; //натуральный минор
        MinorG = new int[7]; MinorG[1] = 2; MinorG[2] = 3; MinorG[3] = 5; MinorG[4] = 7; MinorG[5] = 8; MinorG[6] = 11; //гармонический минор
        MinorM = new int[7]; MinorM[1] = 2; MinorM[2] = 3; MinorM[3] = 5; MinorM[4] = 7; MinorM[5] = 9; MinorM[6] = 11; //мелодический минор
        MajorN = new int[7]; MajorN[1] = 2; MajorN[2] = 4; MajorN[3] = 5; MajorN[4] = 7; MajorN[5] = 9; MajorN[6] = 11; //натуральный мажор
        MajorG = new int[7]; MajorG[1] = 2; MajorG[2] = 4; MajorG[3] = 5; MajorG[4] = 7; MajorG[5] = 8; MajorG[6] = 11; //гармонический мажор
        MajorM = new int[7]; MajorM[1] = 2; MajorM[2] = 4; MajorM[3] = 5; MajorM[4] = 7; MajorM[5] = 8; MajorM[6] = 10; //мелодический мажор
        MainHolder1 = Main;
    }

    public void WriteTonality(){
        String Group = MainHolder1.sharedPref.getString("SoundGroup", "0");
        String Instrument = MainHolder1.sharedPref.getString("SoundInstrument", "0");
        int GroupID = Integer.parseInt(Group);
        // Programs are numbered eight per group here, so group 2 with instrument 3 gives program
        // 19.
        int ProgramID = Integer.parseInt(Instrument) + (GroupID * 8);
        int[] Tonality = MinorN; //натуральный минор
        String TonalityN = MainHolder1.sharedPref.getString("Tonality", "0");
        // A Tonality value outside "0" to "5" matches none of these tests and keeps natural minor.
        if (TonalityN.equals("0")) Tonality = MinorN;
        if (TonalityN.equals("1")) Tonality = MinorG;
        if (TonalityN.equals("2")) Tonality = MinorM;
        if (TonalityN.equals("3")) Tonality = MajorN;
        if (TonalityN.equals("4")) Tonality = MajorG;
        if (TonalityN.equals("5")) Tonality = MajorM;
        // With MajorN the seven files hold pitches 60, 62, 64, 65, 67, 69 and 71.
        int Tonic = 60;
        for(int i=0;i<Tonality.length;i++){
            int Pitch = Tonic + Tonality[i];
            String FileName = "ton"+i+".mid";
            WriteMidiSound(ProgramID, Pitch, FileName);
        }
    }

    private void WriteMidiSound(int Program, int Pitch, String FileName){
        MidiTrack tempoTrack = new MidiTrack();
        MidiTrack noteTrack = new MidiTrack();

        // 1. Описываем размер и темп
        TimeSignature ts = new TimeSignature();
        ts.setTimeSignature(4, 4, TimeSignature.DEFAULT_METER, TimeSignature.DEFAULT_DIVISION);

        int Bpm = 120;
        Tempo tempo = new Tempo();
        tempo.setBpm(Bpm);

        tempoTrack.insertEvent(ts);
        tempoTrack.insertEvent(tempo);

        // 2. Добавляем звуки на ноту
        ProgramChange ProgramChange1 = new ProgramChange(0, 0, Program);
        noteTrack.insertEvent(ProgramChange1);

        int channel = 0;
        int velocity = 127;//громкость
        long tick=0;
        long duration = 500/8;
        // 500/8 is 62 in integer arithmetic, and each step of SoundDuration doubles it, so the
        // default 3 gives 62 << 3 = 496 ticks.
        int n = MainHolder1.sharedPref.getInt("SoundDuration", 3);
        duration <<= n;
        noteTrack.insertNote(channel, Pitch, velocity, tick, duration);

        ArrayList<MidiTrack> tracks = new ArrayList<MidiTrack>();
        tracks.add(tempoTrack);
        tracks.add(noteTrack);

        // 3. Создаём саму midi
        MidiFile midi = new MidiFile(MidiFile.DEFAULT_RESOLUTION, tracks);

        // 4. Записываем его в файл
        String Path=MainHolder1.GetPath()+"/"+MainHolder1.Tone;
        File output = new File(Path, FileName);
        // A failed write is only printed, and nothing is retried or reported to the caller.
        try { midi.writeToFile(output); }
        catch(IOException e) { System.err.println(e); }
    }

    public void LoadMidiSounds (){
        String Path=MainHolder1.GetPath()+"/"+MainHolder1.Tone;
        // A fresh array of seven IDs, one per scale degree; its indexes match the ton<i>.mid
        // names.
        MainHolder1.Midi = new int[MajorN.length];
        for (int i = 0; i < MainHolder1.Midi.length; i++) {
            int oldId = MainHolder1.Midi[i];
            MainHolder1.SoundPool1.unload(oldId);
            MainHolder1.Midi[i] = MainHolder1.SoundPool1.load(Path + "/ton" + i + ".mid", 1);
            // A zero sound ID is taken as a failed load, so all seven files are rewritten for the
            // current preferences and this index is loaded again.
            if (MainHolder1.Midi[i] ==0){
                WriteTonality();
                MainHolder1.Midi[i] = MainHolder1.SoundPool1.load(Path + "/ton" + i + ".mid", 1);
            }
        }
    }

    public void PlayScale(){
        ToneCount=0;
        // A scale still playing is stopped, so only one timer plays and counts the degrees.
        if (ScaleTimer != null) ScaleTimer.cancel();
        ScaleTimer = new Timer();
        // Starts after 100 ms and plays one degree every 250 ms.
        ScaleTimer.schedule(new TimeTaskPlay(), 100, 250);
    }
    private class TimeTaskPlay extends TimerTask {
        public void run() {
            // Once all seven degrees have played, the task cancels its own timer.
            if (ToneCount<MainHolder1.Midi.length) {
                int SoundVolume = MainHolder1.sharedPref.getInt("SoundVolume", 25);
                // The volume preference is a percentage, so the default 25 plays at 0.25 on both
                // sides.
                float V = (float) SoundVolume / 100;
                int ID = MainHolder1.Midi[ToneCount];
                // Priority 0, no loop, normal playback rate.
                if (ID > -1) MainHolder1.SoundPool1.play(ID, V, V, 0, 0, 1);
                ToneCount ++;
            } else ScaleTimer.cancel();
        }
    }
}
