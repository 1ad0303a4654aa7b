package timing

/**
 * The stopwatch times handed to the live card: the total and the time since the last lap, in ms.
 */
data class StopWatchNotifier(val elapsedTime: Long, val intervalTime: Long)
