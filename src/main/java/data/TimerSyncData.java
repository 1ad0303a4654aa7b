/*
 * An immutable value holder. The constructor sets the five fields once and the getters only read
 * them, so an instance can be passed between threads as it is.
 */
package data;

/**
 * Timer state pushed to the page from outside (index of the selected preset: -2 unchanged, -1
 * none; status 0 stopped, 1 running, 2 paused; times in milliseconds).
 */
public class TimerSyncData {
    private final int index;
    private final int status;
    private final long totalTime;
    private final long remainTime;
    private final String name;

    /**
     * There is no range check: index, status and the two times are stored exactly as the caller
     * gives them.
     */
    public TimerSyncData(int index, int status, long totalTime, long remainTime, String name) {
        this.index = index;
        this.status = status;
        this.totalTime = totalTime;
        this.remainTime = remainTime;
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public int getStatus() {
        return status;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public long getRemainTime() {
        return remainTime;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Lists all five fields for logs; an absent name prints as the text null.
        return "TimerSyncData{index=" + index + ", status=" + status + ", total=" + totalTime
                + ", remain=" + remainTime + ", name=" + name + "}";
    }
}
