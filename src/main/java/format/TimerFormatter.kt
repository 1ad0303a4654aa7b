package format

import android.content.Context
import helper.TimeFormatter

/** The spoken form of a timer's time. */
object TimerFormatter {
    @JvmStatic
    fun formatDescription(context: Context, time: Long, withZero: Boolean): String =
        TimeFormatter.formatCountDown(context, time, withZero)
}
