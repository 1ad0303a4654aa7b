// Stand-in for the COUI SDK's COUIPanelMultiWindowUtils (vendor UI library): window metrics for panels.
package com.coui.appcompat.panel;

import android.content.Context;

public class COUIPanelMultiWindowUtils {
    /** The status bar height from the framework dimension status_bar_height, 0 if absent. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
