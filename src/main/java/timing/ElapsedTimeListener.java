/*
 * Single-method interface, so a caller can implement it with a lambda.
 */
package timing;

/**
 * Receives the stopwatch's total elapsed time on every tick of StopWatchService.
 */
public interface ElapsedTimeListener {
    void onElapsedTimeChanged(long elapsedTime);
}
