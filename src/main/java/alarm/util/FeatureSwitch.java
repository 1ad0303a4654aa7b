/*
 * Reads a boolean system property through reflection on the hidden SystemProperties class.
 */
package alarm.util;

/**
 * Product feature switches: the Spotify ringtone is off where the Spotify app is not offered,
 * which the system property "persist.sys.alarm.spotify.disabled" says.
 */
public final class FeatureSwitch {
    private FeatureSwitch() {
    }

    public static boolean isSpotifyDisabled() {
        try {
            // Any reflection failure returns false, leaving the feature switched on.
            Class<?> sp = Class.forName("android.os.SystemProperties");
            return (Boolean) sp.getMethod("getBoolean", String.class, boolean.class)
                    .invoke(null, "persist.sys.alarm.spotify.disabled", false);
        } catch (Exception e) {
            return false;
        }
    }
}
