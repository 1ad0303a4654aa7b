/*
 * Reports connectivity from the active network's connected flag. A missing connectivity service
 * and no active network both give false.
 */
package app.spotify

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {
    /**
     * True when a network is connected.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return cm.activeNetworkInfo?.isConnected == true
    }
}
