// Stand-in for the IPD DSP ad SDK (com.ipd.dsp.Dsp): debug logging is off.
package com.ipd.dsp;

public final class Dsp {
    private Dsp() {
    }

    public static boolean isDebugLogEnable() {
        return false;
    }
}
