/*
 * Reads and writes two preference values through the one shared instance returned by getInstance.
 * The getters take a Context on each call, but the setters use the context stored by init and do
 * nothing until init has run.
 */
package alarm

import android.content.Context

/**
 * How a ringing alarm is closed (setting_alert_close_model; -1 while never set) and whether the
 * setting still shows its red dot (alert_close_model_red), kept in shared_prefs_alarm_app.
 */
class CloseModelSettings private constructor() {
    private var context: Context? = null

    fun init(context: Context) {
        // Keeps the application context when there is one, so the long-lived singleton does not
        // hold an Activity.
        this.context = context.applicationContext ?: context
    }

    fun getCloseModelValue(context: Context): Int =
        prefs(context).getInt(KEY_CLOSE_MODEL, -1)

    fun setCloseModel(closeModel: Int) {
        // apply writes to disk asynchronously, but a getter called right after still sees the new
        // value from the in-memory preferences.
        context?.let { prefs(it).edit().putInt(KEY_CLOSE_MODEL, closeModel).apply() }
    }

    fun isCloseModelRed(context: Context): Boolean = prefs(context).getBoolean(KEY_CLOSE_MODEL_RED, false)

    fun setCloseModelRed(red: Boolean) {
        context?.let { prefs(it).edit().putBoolean(KEY_CLOSE_MODEL_RED, red).apply() }
    }

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    companion object {
        private const val PREFS = "shared_prefs_alarm_app"
        private const val KEY_CLOSE_MODEL = "setting_alert_close_model"
        private const val KEY_CLOSE_MODEL_RED = "alert_close_model_red"
        private val INSTANCE = CloseModelSettings()

        fun getInstance(): CloseModelSettings = INSTANCE
    }
}
