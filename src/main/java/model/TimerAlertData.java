/*
 * A value object that works out the progress from the remaining and total times at construction.
 */
package model;

/** What the timer card shows: the remaining time text and the progress in per mille. */
public class TimerAlertData {
    public final String remainText;
    public final long remainMillis;
    public final long totalMillis;
    public final int progress;

    public TimerAlertData(String remainText, long remainMillis, long totalMillis) {
        this.remainText = remainText;
        this.remainMillis = remainMillis;
        this.totalMillis = totalMillis;
        // Example: 30000 ms left of 120000 gives 250. A negative remaining time counts as 0, and a
        // total of zero gives a progress of 0.
        this.progress = totalMillis > 0 ? (int) (1000L * Math.max(0L, remainMillis) / totalMillis) : 0;
    }
}
