/*
 * Holds, in one shared instance, the cover showing that was last applied and a flag saying whether
 * it is active. buildAnimation only pairs the time text with the listener and ignores the context.
 * applyAnimation makes the showing current and sets the flag. stop clears the current showing
 * without touching the flag, which only applyAnimation and setActive change.
 */
package com.oplus.alarmclock.timer;

import android.content.Context;

/**
 * The ringing timer shown on the window of a closed smart cover: the time, until the cover opens
 * or the alert ends.
 */
public final class AquaticAnimationHelper {
    public interface Listener {
        void onDeviceCaseClosed();
    }

    /** One showing on the cover window. */
    public static final class CaseAnimation {
        public final String time;
        public final Listener listener;

        CaseAnimation(String time, Listener listener) {
            this.time = time;
            this.listener = listener;
        }
    }

    public static final AquaticAnimationHelper instance = new AquaticAnimationHelper();
    private CaseAnimation current;
    private boolean active;

    public CaseAnimation buildAnimation(Context context, String time, Listener listener) {
        return new CaseAnimation(time, listener);
    }

    public void applyAnimation(CaseAnimation animation) {
        current = animation;
        active = true;
    }

    public CaseAnimation getCurrent() {
        return current;
    }

    public void stop() {
        current = null;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
