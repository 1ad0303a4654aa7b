package clockaidl;

import clockaidl.AlarmListener;
import clockaidl.AlertInfo;

// Control of the ringing alarm for system and companion apps (PlatformUtilsClockServices).
interface AlarmClockAidl {
    void unbindAlarmClock();
    boolean registerListener(AlarmListener listener);
    boolean snoozeClock(long scheduleId);
    boolean dismissClock(long scheduleId);
    void noOpCallback();
    void reWakeUpCurrentAlarmRing();
    void notifyDataChange(int enableAssociate, long alarmId);
    AlertInfo getCurrentAlertAlarmInfo();
}
