package model

/** Where a timer's data came from, for the timer text's log. */
data class TimerInfo(val source: String? = null)
