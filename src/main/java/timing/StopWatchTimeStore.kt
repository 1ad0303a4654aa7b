/*
 * Keeps the latest stopwatch times in volatile fields, so values the service writes on its thread
 * are seen by readers on other threads; the getters read them at the moment of the call.
 */
package timing

/**
 * The last times the stopwatch service counted, shared by the page, the notification and the
 * flashback card.
 */
object StopWatchTimeStore {
    /** Format code of the flashback card and the notification text. */
    const val FORMAT_FLASHBACK = 102

    @Volatile
    var elapsedTime: Long = 0L

    @Volatile
    var intervalTime: Long = 0L

    fun getTimeText(format: Int): String {
        // Only the flashback format exists; it is the stopwatch's own text form.
        return StopWatchTimeUtils.formatTime(elapsedTime)
    }

    fun getNotificationContent(): String = getTimeText(FORMAT_FLASHBACK)

    fun getNotifier(): StopWatchNotifier = StopWatchNotifier(elapsedTime, intervalTime)
}
