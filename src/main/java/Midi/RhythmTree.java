/*
 * Splits a bar's beat pattern into levels, from coarser to finer subdivision, and gives each
 * active beat a cosine curve. The constructor stores the meter and the pattern, and FillTree
 * builds Tree right away. Each Level samples the pattern at its own resolution, then makes one
 * Wave per active beat through SetWavePhases and FillWave.
 */
package Midi;

public class RhythmTree {
    public Level[] Tree;
    public int Numerator;
    public int Denominator;
    public boolean[] Beats;

    /**
     * Rows are indexed by pattern length from 0 to 12, and the running product of each row ends at
     * that length; 12 gives 1, 2, 4 and then 12 steps per level.
     */
    private int[][] DividersTable={{},{1},{1,2},{1,3},{1,2,2},{1,5},{1,2,3},{1,7},{1,2,2,2},{1,3,3},{1,2,5},{1,11},{1,2,2,3}};

    public RhythmTree(int Numerator, int Denominator, boolean[] Beats){
        this.Numerator = Numerator;
        this.Denominator = Denominator;
        this.Beats = Beats;
        FillTree();
    }

    private void FillTree(){
        int[] Dividers = DividersTable[Beats.length];
        int Levels = Dividers.length;
        Tree = new Level[Levels];
        int Denom=1;
        for(int i=0; i<Levels ; i++) {
            Denom *= Dividers[i];
            Tree[i] = new Level();
            Tree[i].LevelN=i;
            Tree[i].Denominator = Denom;
            Tree[i].Beats = new boolean[Denom];
            for(int j=0; j<Denom ; j++)
                Tree[i].Beats[j] = Beats[(Beats.length/Denom)*j];
            Tree[i].SetWavePhases();
        }
    }

    public class Level{
        public Wave[] Waves;
        public Wave[] WavesK;
        public boolean[] Beats;
        public float[] WavePhases;
        public int Denominator;
        public int LevelN;

        private void SetWavePhases(){
            int n=0;
            for(int i=0; i<Beats.length ; i++)
                if (Beats[i]) n++;
            WavePhases = new float[n];
            n=0;
            for(int i=0; i<Beats.length ; i++)
                if (Beats[i]) {
                    // The phase is the beat's place in the level, a fraction of 2π, so each
                    // active beat gives its own curve.
                    WavePhases[n]=(float)Math.PI*2*i/Denominator;
                    n++;
                }
            Waves = new Wave[n];
            for(int i=0; i<n; i++) FillWave(i);
        }

        private void FillWave(int w){
            Waves[w] = new Wave();
            float[] y = Waves[w].y;
            int n = y.length;
            // Across the 101 samples x advances by 2π times Denominator, so the curve makes
            // Denominator full cycles, starting from the beat's phase.
            float dx = (float)Math.PI*2/(n-1)*Denominator;
            float x = WavePhases[w];
            for (int i = 0; i < n; i++){
                y[i] = (float)Math.cos(x);
                x += dx;
            }
        }
    }

    public class Wave{
        public float[] y;
        public Wave(){ y = new float[101]; }
    }
}
