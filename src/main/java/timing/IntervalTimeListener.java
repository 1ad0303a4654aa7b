/*
 * Single-method interface; like ElapsedTimeListener, a lambda can implement it.
 */
package timing;

/**
 * Receives the time since the last lap on every tick of StopWatchService.
 */
public interface IntervalTimeListener {
    void onIntervalTimeChanged(long intervalTime);
}
