/*
 * A self-reposting Runnable scrolls the target view by a fixed step every 16 ms. start arms it and
 * stop removes it, and because start always calls stop first, only one chain runs at a time.
 */
package alarm.util;

import android.content.Context;
import android.view.View;

/**
 * Scrolls a list step by step while something is dragged near its edge, until stopped.
 */
public class ScrollHelper {
    private static final long STEP_MS = 16L;
    private final int step;
    private View target;
    private int direction;
    private final Runnable scroller = new Runnable() {
        @Override
        public void run() {
            // A run already queued when stop clears target and direction ends here without posting
            // itself again.
            if (target != null && direction != 0) {
                target.scrollBy(0, direction * step);
                target.postDelayed(this, STEP_MS);
            }
        }
    };

    public ScrollHelper(Context context) {
        // Four dp rounded down and at least 1 px. Example: density 2.75 gives 11 px per step;
        // direction -1 turns that into a scroll of -11.
        step = Math.max(1, (int) (context.getResources().getDisplayMetrics().density * 4));
    }

    /** Starts scrolling target up (direction -1) or down (1). */
    public void start(View target, int direction) {
        stop(true);
        this.target = target;
        this.direction = direction;
        target.post(scroller);
    }

    public void stop(boolean immediately) {
        if (target != null) {
            target.removeCallbacks(scroller);
        }
        direction = 0;
        target = null;
    }

    public boolean isScrolling() {
        return direction != 0;
    }

    /** Scrolling can only be ended from outside: false stops it. */
    public void setScrolling(boolean scrolling) {
        if (!scrolling) {
            stop(true);
        }
    }
}
