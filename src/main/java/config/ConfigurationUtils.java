/*
 * Resources.getSystem() reads the system-wide configuration, so settings overridden in the app's
 * own context are not reflected.
 */
package config;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * The system's configuration (font scale and the like), apart from any app override.
 */
public class ConfigurationUtils {
    public static Configuration getConfiguration() {
        return Resources.getSystem().getConfiguration();
    }
}
