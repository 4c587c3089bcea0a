/*
 * Runs a fixed-step simulation of rigid blocks inside a box, where each block has four cell
 * centers. Each step clears the per-cell forces and then adds repulsion between nearby cells of
 * different blocks, together with wall forces. It sums those forces into linear velocity and their
 * torques into angular velocity, then advances each block's position and rotation vector. Block
 * contacts and wall bounces play sounds, and wall bounces can vibrate, through MainHolder. The
 * scratch Points are shared fields, and step returns at once while Ready is false.
 */
package PririRen;

import ObdeTix.Box;
import ObdeTix.FlyingBlock;
import ObdeTix.Point;

import android.os.SystemClock;

import com.pelviren.biser_lib.MainHolder;

public class Space {
    private final float MaxV = 0.02f;
    public final MainHolder MainHolder;
    private final float MaxV2 = MaxV * MaxV;
    private final float MaxRotV = 0.02f;
    public final FlyingBlock[] Figures;
    private final float MaxR;
    private final float MaxRF;
    private final float CellDiameter;
    private final float CellRadius;
    private final float CellDiameter2;
    private final float Kradius;
    private final float q = 5;
    private final float Kborder;
    public final Box Flat;
    private final float Friction = 0.99999f;
    private final float q2 = q * q;
    private final float kF;
    private Point LinearAcceleration;
    public int ColideCount = 0;


    /**
     * Derives all distance and force constants from CellSize. Cells are treated as spheres
     * slightly smaller than the cell spacing.
     */
    public Space(FlyingBlock[] Figures, Box Flat, float CellSize, MainHolder Main) {
        this.MainHolder = Main;
        this.Figures = Figures;
        this.Flat = Flat;
        // Example with CellSize 1: MaxR is 3, MaxRF is 1.5 and CellDiameter is 0.9.
        MaxR = 3 * CellSize;
        MaxRF = 1.5f * CellSize;
        CellDiameter = CellSize * 0.9f;
        CellRadius = CellDiameter / 2;
        CellDiameter2 = CellDiameter * CellDiameter;
        Kradius = CellSize / 50000000.0f;
        Kborder = CellSize * 3000000000.0f;
        // With CellSize 1, kF is 1/50000000 times 25, which is 5e-7.
        kF = Kradius * q2;
        LinearAcceleration = new Point();
    }

    private boolean Ready = true;

    /**
     * A non-null argument is stored and scaled by 0.01 in place, so the caller's Point changes. A
     * null argument keeps the previous value.
     */
    public void step(Point LinearAcceleration) {
        if (!Ready) {
            return;
        }
        Ready = false;
        ColideCount = 0;
        if (LinearAcceleration != null) {
            this.LinearAcceleration = LinearAcceleration;
            this.LinearAcceleration.x *= 0.01f;
            this.LinearAcceleration.y *= 0.01f;
            this.LinearAcceleration.z *= 0.01f;
        }
        // Every figure's forces must be cleared before any are computed, because CalcF1 also
        // subtracts reaction forces into other figures' Fc arrays.
        for (int i = 0; i < Figures.length; i++) {
            ClearF(Figures[i]);
        }
        for (int i = 0; i < Figures.length; i++) {
            CalcF(Figures[i]);
        }
        for (int i = 0; i < Figures.length; i++) {
            CalcV(Figures[i]);
        }
        for (int i = 0; i < Figures.length; i++) {
            CalcR(Figures[i]);
        }
        for (int i = 0; i < Figures.length; i++) {
            Move(Figures[i]);
        }
        Ready = true;
    }

    private void ClearF(FlyingBlock Figure) {
        for (int j = 0; j < 4; j++) {
            Figure.Fc[j].x = 0.0f;
            Figure.Fc[j].y = 0.0f;
            Figure.Fc[j].z = 0.0f;
        }
    }

    /**
     * Shared scratch vector, reused for every cell pair in CalcF1.
     */
    private final Point tmpF = new Point();

    private void CalcF(FlyingBlock Figure) {
        for (int j = 0; j < 4; j++) {
            CalcF1(Figure, j);
        }
    }

    /**
     * Only figures with index below ThisN are tested, so each pair of figures is handled once, and
     * the opposite force is written to the other figure's cell. A cheap box test on that figure's
     * center within MaxR comes first, then a per-cell box test within MaxRF.
     */
    private void CalcF1(FlyingBlock Figure, int center) {
        float Ax, Ay, Az;
        float[] C1 = Figure.Location.Centers[center];
        Point Fc1 = Figure.Fc[center];
        tmpF.x = 0;
        tmpF.y = 0;
        tmpF.z = 0;
        for (int i = 0; i < Figures.length; i++) {
            if (i < Figure.ThisN) {
                float[] F2 = Figures[i].Location.Center;
                Ax = F2[0] - C1[0];
                if (Ax < 0) {
                    Ax = -Ax;
                }
                if (Ax > MaxR) {

                    continue;
                }
                Ay = F2[1] - C1[1];
                if (Ay < 0) {
                    Ay = -Ay;
                }
                if (Ay > MaxR) {
                    continue;
                }
                Az = F2[2] - C1[2];
                if (Az < 0) {
                    Az = -Az;
                }
                if (Az > MaxR) {
                    continue;
                }
                ColideCount++;
                for (int j = 0; j < 4; j++) {
                    float[] C2 = Figures[i].Location.Centers[j];
                    if (Math.abs(C2[0] - C1[0]) > MaxRF || Math.abs(C2[1] - C1[1]) > MaxRF || Math.abs(C2[2] - C1[2]) > MaxRF) {
                        continue;
                    }
                    // Squared distance minus the squared cell diameter, floored at 1e-5 when cells
                    // overlap, then squared again. With CellSize 1 and cells 1.0 apart on x: r =
                    // 0.19, then 0.0361, so the force x is -1/0.0361 × 5e-7 ≈ -1.39e-5, which
                    // pushes the cell away from C2.
                    float r = (C2[0] - C1[0]) * (C2[0] - C1[0]) + (C2[1] - C1[1]) * (C2[1] - C1[1]) + (C2[2] - C1[2]) * (C2[2] - C1[2]);
                    if (r > CellDiameter2) {
                        r -= CellDiameter2;
                    } else {
                        r = 0.00001f;
                    }
                    r = r * r;
                    tmpF.x = -(C2[0] - C1[0]) / r * kF;
                    tmpF.y = -(C2[1] - C1[1]) / r * kF;
                    tmpF.z = -(C2[2] - C1[2]) / r * kF;
                    // Fcorr may replace tmpF in place before it is applied to both cells.
                    Fcorr(Figure, Figures[i], center, j, tmpF);
                    Fc1.Add(tmpF);
                    Figures[i].Fc[j].Sub(tmpF);

                }
            }
        }
        // Wall forces use the block's linear velocity plus this cell's rotational velocity from
        // the previous CalcR. On each axis, In is +1 for the lower wall and -1 for the upper wall.
        Point Vc = Figure.Vc[center];
        Fc1.x += F1corr(1, Figure.V.x + Vc.x, C1[0], Flat.Left, Figure.ThisN, center, 0);
        Fc1.x += F1corr(-1, Figure.V.x + Vc.x, C1[0], Flat.Right, Figure.ThisN, center, 0);
        Fc1.y += F1corr(1, Figure.V.y + Vc.y, C1[1], Flat.Bottom, Figure.ThisN, center, 1);
        Fc1.y += F1corr(-1, Figure.V.y + Vc.y, C1[1], Flat.Top, Figure.ThisN, center, 1);
        Fc1.z += F1corr(1, Figure.V.z + Vc.z, C1[2], Flat.Back, Figure.ThisN, center, 2);
        Fc1.z += F1corr(-1, Figure.V.z + Vc.z, C1[2], Flat.Front, Figure.ThisN, center, 2);
    }

    /**
     * Forces with squared magnitude below 2e-5 are left unchanged. F is also kept when, even after
     * applying F to both blocks, their relative velocity still points against it. F is also kept
     * when the blocks are already moving apart along F.
     */
    private void Fcorr(FlyingBlock Figure1, FlyingBlock Figure2, int c1, int c2, Point F) {
        if (F.x * F.x + F.y * F.y + F.z * F.z < 0.00002f) {
            return;
        }
        Point Vafter = new Point(Figure1.V);
        Vafter.Add(F);
        Vafter.Sub(Figure2.V);
        Vafter.Add(F);
        if (Dot(Vafter, F) < 0) {
            return;
        }
        Point V = new Point(Figure1.V);
        V.Sub(Figure2.V);
        if (Dot(V, F) > 0) {
            return;
        }

        // The replacement is (V2 - V1) projected onto F's direction. Adding it to block 1 and
        // subtracting it from block 2 swaps their velocity components along that direction.
        Point Fn = Norm(F);
        Point V1f = Mult(Fn, Dot(Figure1.V, Fn));
        Point V2f = Mult(Fn, Dot(Figure2.V, Fn));
        Point Fnew = new Point();
        Fnew.Sub(V1f);
        Fnew.Add(V2f);
        F.x = Fnew.x;
        F.y = Fnew.y;
        F.z = Fnew.z;
        PlaySound(F, 0, Figure1.ThisN);
    }

    /**
     * D is the gap between the cell's surface and the wall, measured toward the inside. The wall
     * force is inverse-square. With CellSize 1 and D = 0.1, F1 = 25 / 0.01 / 3e9 ≈ 8.3e-7.
     */
    private float F1corr(float In, float V, float Pos, float Side, int N, int center, int Axis) {
        float D = (Pos - Side) * In - (CellRadius);
        float F1 = q2 * In / D / D / Kborder;
        // The bounce check runs when the gap is smaller than half the step toward the wall, or
        // when the force exceeds MaxV/40 = 0.0005.
        if (D < V * In / 2.0f || Math.abs(F1) > (MaxV / 40)) {  // скорость перелета превышает дистанцию до стенки
            if ((F1 + V) * In < 0) {
                if ((F1 + V + Pos - Side) * In < CellRadius) {
                    // Adding -2V to V reverses this axis component, so 0.01 becomes -0.01.
                    F1 = V * -2;
                    float[] Ff = new float[4];
                    // Only the bounce axis is set, so the sound volume comes from that component
                    // alone.
                    Ff[Axis] = F1;
                    PlaySound(new Point(Ff[0], Ff[1], Ff[2]), 1, Figures[N].ThisN);
                }
            } else if (V * In < 0) {
                F1 = V * -2;
                float[] Ff = new float[4];
                Ff[Axis] = F1;
                PlaySound(new Point(Ff[0], Ff[1], Ff[2]), 1, Figures[N].ThisN);
            }
        }
        return F1;
    }

    /**
     * Forces are added straight to velocity once per step. Friction is applied next, then each
     * axis is clamped on its own to ±MaxV. For example, 0.05 becomes 0.02 and -0.05 becomes -0.02.
     */
    private void CalcV(FlyingBlock Figure) {
        Figure.F.x = 0.0f;
        Figure.F.y = 0.0f;
        Figure.F.z = 0.0f;
        for (int i = 0; i < 4; i++) {
            Figure.F.Add(Figure.Fc[i]);
        }
        Figure.V.Add(Figure.F);
        Figure.V.x *= Friction;
        Figure.V.y *= Friction;
        Figure.V.z *= Friction;
        if (Math.abs(Figure.V.x) > MaxV) {
            float k = MaxV / Math.abs(Figure.V.x);
            Figure.V.x *= k;
        }
        if (Math.abs(Figure.V.y) > MaxV) {
            float k = MaxV / Math.abs(Figure.V.y);
            Figure.V.y *= k;
        }
        if (Math.abs(Figure.V.z) > MaxV) {
            float k = MaxV / Math.abs(Figure.V.z);
            Figure.V.z *= k;
        }
    }

    private final Point tmpR = new Point();
    private final Point tmpMcell = new Point();
    private final Point tmpC = new Point();


    /**
     * Torque is the sum of (cell center - block Center) × cell force. The clamp keeps the
     * direction and limits the length to MaxRotV, so a length of 0.04 is halved.
     */
    private void CalcR(FlyingBlock Figure) {
        Figure.M.x = 0.0f;
        Figure.M.y = 0.0f;
        Figure.M.z = 0.0f;
        for (int i = 0; i < 4; i++) {
            tmpR.x = Figure.Location.Centers[i][0] - Figure.Location.Center[0];
            tmpR.y = Figure.Location.Centers[i][1] - Figure.Location.Center[1];
            tmpR.z = Figure.Location.Centers[i][2] - Figure.Location.Center[2];
            Cross(tmpR, Figure.Fc[i], tmpMcell);
            Figure.M.Add(tmpMcell);
        }
        Figure.R.Add(Figure.M);
        float l = (float) Math.sqrt(Figure.R.x * Figure.R.x + Figure.R.y * Figure.R.y + Figure.R.z * Figure.R.z);
        if (l > MaxRotV) {
            float k = MaxRotV / l;
            Figure.R.x *= k;
            Figure.R.y *= k;
            Figure.R.z *= k;
        }
        // These cell velocities are measured from Location.Pos and feed the wall forces in the
        // next step's CalcF1.
        for (int i = 0; i < 4; i++) {
            tmpC.x = Figure.Location.Centers[i][0];
            tmpC.y = Figure.Location.Centers[i][1];
            tmpC.z = Figure.Location.Centers[i][2];
            tmpC.Sub(Figure.Location.Pos);
            Cross(Figure.R, tmpC, Figure.Vc[i]);
        }
    }


    /**
     * Runs last, after every figure's velocities are final, because CalcF1 reads all figures'
     * positions.
     */
    private void Move(FlyingBlock Figure) {
        Figure.Location.Pos.Add(Figure.V);
        Figure.Location.RVector.Add(Figure.R);

    }


    /**
     * result must not be a or b, because its x is overwritten before being read for y and z.
     */
    public void Cross(Point a, Point b, Point result) {

        result.x = a.y * b.z - a.z * b.y;
        result.y = a.z * b.x - a.x * b.z;
        result.z = a.x * b.y - a.y * b.x;
    }

    public float Dot(Point V1, Point V2) {
        return (V1.x * V2.x + V1.y * V2.y + V1.z * V2.z);
    }

    public float Length(Point V) {
        return (float) Math.sqrt(V.x * V.x + V.y * V.y + V.z * V.z);
    }

    /**
     * A zero vector comes back as an unchanged copy, which avoids dividing by zero.
     */
    public Point Norm(Point V) {
        Point N = new Point(V);
        float n = Length(N);
        if (n != 0) {
            N.x = N.x / n;
            N.y = N.y / n;
            N.z = N.z / n;
        }
        return N;
    }

    public Point Mult(Point V, float k) {
        Point N = new Point(V);
        N.x = N.x * k;
        N.y = N.y * k;
        N.z = N.z * k;
        return N;
    }


    /**
     * Volume is the largest absolute component times 20, capped at 1, so 0.03 gives 0.6. Sound is
     * skipped when the "SoundOn" preference is false, and the preference defaults to on.
     */
    private void PlaySound(Point F, int SoundType, int FigureIndex) {
        boolean SoundON = MainHolder.sharedPref.getBoolean("SoundOn", true);
        if (SoundON) {
            float Volume = 0f;
            Volume = Math.max(Volume, Math.abs(F.x));
            Volume = Math.max(Volume, Math.abs(F.y));
            Volume = Math.min(Math.max(Volume, Math.abs(F.z)) * 20, 1);
            if (SoundType == 0) {
                MainHolder.PlaySound(MainHolder.Cymbals, Volume, FigureIndex);
            }
            if (SoundType == 1) {
                // Wall sounds are suppressed within 500 ms of the last vibration. Only hits louder
                // than 0.5 vibrate and reset that timer, so quiet hits never start the wait.
                if (SystemClock.uptimeMillis() - MainHolder.vibratorTime > 500) {
                    MainHolder.PlaySound(MainHolder.Drums, Volume, FigureIndex);
                    if (Volume > 0.5f) {
                        MainHolder.vibrator.vibrate(10);
                        MainHolder.vibratorTime = SystemClock.uptimeMillis();
                    }
                }
            }
        }
    }
}
