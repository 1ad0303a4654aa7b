/*
 * Gates an action on a stored yes. checkStatement calls onAgree at once when the flag is set and
 * force is false. Otherwise it shows a dialog: OK stores the flag and then calls onAgree, and
 * Cancel calls onExit.
 */
package statement

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import dialog.StatementDialog

/**
 * Asks once for agreement to the media statement (the preset editor reads the ringtone library);
 * the answer is kept, and later checks go straight on.
 */
object MediaStatementHelper {
    private const val PREFS = "shared_prefs_alarm_app"
    private const val KEY = "media_statement_agreed"

    fun isAgreed(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY, false)

    fun checkStatement(activity: Activity, callback: StatementDialog.StatementCallback, force: Boolean) {
        // With force set, the dialog is shown even after the user has already agreed.
        if (isAgreed(activity) && !force) {
            callback.onAgree()
            return
        }
        AlertDialog.Builder(activity)
            .setMessage("This feature reads the media on this device to offer ringtones.")
            .setPositiveButton(android.R.string.ok) { _, _ ->
                activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY, true).apply()
                callback.onAgree()
            }
            .setNegativeButton(android.R.string.cancel) { _, _ -> callback.onExit() }
            .show()
    }
}
