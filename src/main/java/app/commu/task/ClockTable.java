/*
 * Builds the receiver clock frequency table once, when the class loads: entry n is 150 /
 * DIVIDERS[n] MHz, from 25 MHz at index 0 down to 5 MHz at index 7. DIVIDERS must stay declared
 * before the tables, because mhz reads it during static initialisation. Every float table is the
 * same array object, so a write through one name shows through all.
 */
package app.commu.task;

/**
 * The receiver clock settings: DeviceModel.clockFreq / gclkFreq index these tables (and the
 * strings settings_parameter_clock_freq_item{n}). The card divides its 150 MHz clock by
 * DIVIDERS[n], so the frequency in MHz is 150 / DIVIDERS[n]. The float tables are that one
 * frequency table under the names its callers use.
 */
public abstract class ClockTable {
    public static final int[] DIVIDERS = {6, 8, 10, 12, 15, 20, 25, 30};

    public static final float[] clockFreqs = mhz();
    public static final float[] clockFreqsMhz = clockFreqs;
    public static final float[] clockFrequencies = clockFreqs;
    public static final float[] frequencies = clockFreqs;
    public static final float[] periodTable = clockFreqs;
    public static final float[] factorTable = clockFreqs;
    public static final float[] gclkFreqs = clockFreqs;
    public static final float[] gclkFrequencies = clockFreqs;

    private static float[] mhz() {
        float[] f = new float[DIVIDERS.length];
        for (int i = 0; i < f.length; i++) {
            f[i] = 150.0F / DIVIDERS[i];
        }
        return f;
    }
}
