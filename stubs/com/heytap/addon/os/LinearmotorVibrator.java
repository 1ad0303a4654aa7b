// Stand-in for the device maker's linear-motor vibrator: plays a WaveformEffect on the plain system Vibrator
// (a 500 ms on/off pattern, looped when the effect loops) and cancels it.
package com.heytap.addon.os;

import android.os.VibrationEffect;
import android.os.Vibrator;

public class LinearmotorVibrator {
    private final Vibrator mVibrator;
    private WaveformEffect mCurrent;

    public LinearmotorVibrator(Vibrator vibrator) {
        mVibrator = vibrator;
    }

    public void vibrate(WaveformEffect effect) {
        mCurrent = effect;
        mVibrator.vibrate(VibrationEffect.createWaveform(new long[]{0, 500, 500}, effect.getEffectLoop() ? 1 : -1));
    }

    public void cancelVibrate(WaveformEffect effect) {
        if (mCurrent == effect) {
            mCurrent = null;
            mVibrator.cancel();
        }
    }
}
