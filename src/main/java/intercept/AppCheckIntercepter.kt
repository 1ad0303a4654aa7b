/*
 * Returns true, meaning the launch is blocked, and shows a toast when no activity answers the
 * check's intent; otherwise returns false.
 */
package intercept

import android.content.Context
import android.content.pm.PackageManager
import android.widget.Toast
import com.oplus.alarmclock.R
import com.oplus.alarmclock.mba.AppCheck

/**
 * Stops a launch whose app is missing or disabled: then it tells the user and reports the launch as handled.
 */
object AppCheckIntercepter {
    fun isHandledBy(context: Context, check: AppCheck): Boolean {
        // MATCH_DEFAULT_ONLY counts only activities in the DEFAULT category, the ones a plain
        // startActivity can reach.
        val found = context.packageManager.queryIntentActivities(check.intent(), PackageManager.MATCH_DEFAULT_ONLY)
        if (found.isNotEmpty()) {
            return false
        }
        Toast.makeText(context, R.string.app_check_not_found, Toast.LENGTH_SHORT).show()
        return true
    }
}
