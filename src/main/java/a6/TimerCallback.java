/*
 * Four calls from a floating timer window: hidden, alert stopped, finished, and stored position.
 */
package a6;

import android.graphics.Point;

/** What a floating timer window tells its host service. */
public interface TimerCallback {
    void onWindowHidden();

    void onStopAlert();

    Point getWindowPosition();

    void onTimerFinished();
}
