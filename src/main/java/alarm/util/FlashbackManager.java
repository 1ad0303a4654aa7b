package alarm.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The flashback capsule (a status-bar chip with two buttons) that the stopwatch and timer keep up
 * to date while they run. Only the members the timer area calls.
 */
public final class FlashbackManager {
    public interface FlashbackCallback {
        void onLeftButtonClick();

        void onRightButtonClick();
    }

    /** One capsule: its text, title and mode (0 stopped, 1 running, 2 paused). */
    public static final class Entry {
        public String time;
        public String title;
        public int mode;
        public FlashbackCallback callback;
    }

    private static final FlashbackManager INSTANCE = new FlashbackManager();
    private final Map<String, Entry> entries = new HashMap<>();

    public static FlashbackManager getInstance() {
        return INSTANCE;
    }

    public synchronized Entry get(String key) {
        return entries.get(key);
    }

    public synchronized void register(String key) {
        if (!entries.containsKey(key)) {
            entries.put(key, new Entry());
        }
    }

    public synchronized void setCallback(String key, FlashbackCallback callback) {
        register(key);
        entries.get(key).callback = callback;
    }

    public synchronized boolean hasListener(String key) {
        Entry e = entries.get(key);
        return e != null && e.callback != null;
    }

    public synchronized void show(String key, String time, String title, String leftText, int leftColor,
            int leftContentColor, String rightText, int rightColor, int rightContentColor,
            FlashbackCallback callback) {
        register(key);
        Entry e = entries.get(key);
        e.time = time;
        e.title = title;
        e.mode = 1;
        e.callback = callback;
    }

    public synchronized void updateTime(String key, String time) {
        Entry e = entries.get(key);
        if (e != null) {
            e.time = time;
        }
    }

    private synchronized void setMode(String key, int mode) {
        Entry e = entries.get(key);
        if (e != null) {
            e.mode = mode;
        }
    }

    public void setRunningMode(String key) {
        setMode(key, 1);
    }

    public void setPausedMode(String key) {
        setMode(key, 2);
    }

    public void setStopped(String key) {
        setMode(key, 0);
    }

    public void notifyStopped(String key) {
        setMode(key, 0);
    }

    public synchronized void removeFlashback(String key) {
        entries.remove(key);
    }
}
