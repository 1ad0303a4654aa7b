package alarm.util;

/** ROM facade (NAMES §1.4): only the members the timer area calls. */
public final class RomUtils {
    private RomUtils() {
    }

    public static int getCurrentUserId() {
        return android.os.Process.myUserHandle().hashCode();
    }
}
