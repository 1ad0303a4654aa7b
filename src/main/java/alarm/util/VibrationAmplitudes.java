/*
 * Holds a shared amplitude pattern that alternates full strength 255 with off 0.
 */
package alarm.util;

/**
 * Amplitudes of the rapid strong vibration: one per 500 ms step of AlarmKlaxon's waveform, strong then off.
 */
public final class VibrationAmplitudes {
    public static final int[] DEFAULT_AMPLITUDES = {255, 0, 255, 0};

    private VibrationAmplitudes() {
    }
}
