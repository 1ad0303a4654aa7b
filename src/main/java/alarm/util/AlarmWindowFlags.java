/*
 * Writes 16 into the hidden privateFlags field of window layout params through reflection, and
 * only logs if the field is missing or inaccessible.
 */
package alarm.util;

import android.view.WindowManager;

import java.lang.reflect.Field;

import log.Logger;

public class AlarmWindowFlags {
    public static void setPrivateFlags(WindowManager.LayoutParams attrs) {
        try {
            Field privateFlags = attrs.getClass().getDeclaredField("privateFlags");
            privateFlags.setInt(attrs, 16);
        } catch (Exception e) {
            Logger.error("AlarmReflect", "Exception:" + e);
        }
    }
}
