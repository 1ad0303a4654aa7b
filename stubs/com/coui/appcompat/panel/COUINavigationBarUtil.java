// Stand-in for the COUI SDK's COUINavigationBarUtil (vendor UI library): whether a navigation bar shows.
package com.coui.appcompat.panel;

import android.content.Context;
import android.content.res.Resources;

public class COUINavigationBarUtil {
    /** True when the framework says the device shows a navigation bar (config_showNavigationBar). */
    public static boolean isNavigationBarShow(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }
}
