/*
 * Wraps COUIPanelMultiWindowUtils to return the status bar height through a static helper.
 */
package app.spotify

import android.content.Context
import com.coui.appcompat.panel.COUIPanelMultiWindowUtils

object StatusBarUtils {

    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        return COUIPanelMultiWindowUtils.getStatusBarHeight(context)
    }

}
