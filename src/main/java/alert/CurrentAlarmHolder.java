/*
 * A single volatile static field holds the ringing schedule, and null means none is ringing. A
 * write from one thread is visible to readers on other threads.
 */
package alert;

import alarm.AlarmSchedule;

/**
 * The one holder of the ringing alarm. AlarmService sets it when an alarm fires and clears it when the alarm is
 * snoozed or dismissed; AlarmKlaxon plays and vibrates only while it is set.
 */
public final class CurrentAlarmHolder {
    private static volatile AlarmSchedule sCurrentSchedule;

    private CurrentAlarmHolder() {
    }

    public static AlarmSchedule getCurrentSchedule() {
        return sCurrentSchedule;
    }

    public static void setCurrentSchedule(AlarmSchedule schedule) {
        sCurrentSchedule = schedule;
    }
}
