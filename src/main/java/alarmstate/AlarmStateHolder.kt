/*
 * An eagerly created, process-wide singleton holding one alarm id. @Volatile makes a set on one
 * thread visible to later reads on other threads.
 */
package alarmstate

/** The id of the alarm the app is currently acting on (-1: none). */
class AlarmStateHolder private constructor() {
    @Volatile
    private var currentId: Int = -1

    fun setAlarmId(id: Int) {
        currentId = id
    }

    fun getAlarmId(): Int = currentId

    companion object {
        private val INSTANCE = AlarmStateHolder()

        @JvmStatic
        fun getInstance(): AlarmStateHolder = INSTANCE
    }
}
