/*
 * Handles actions from the ongoing snooze notification, whose extras carry a schedule. A snooze
 * action goes to the ringing alarm when that alarm is the one named; otherwise it posts the snooze
 * notice again. A cancel action removes the snooze notice of the carried alarm.
 */
package com.oplus.alarmclock.alarmclock.fluid;

import android.content.Context;
import android.os.Bundle;

import com.oplus.alarmclock.alert.AlarmNotifications;
import com.oplus.alarmclock.alert.AlarmService;

import alarm.AlarmSchedule;
import alert.CurrentAlarmHolder;
import log.Logger;

/**
 * The live-update (ongoing) snooze notification. Its extras carry the schedule as "intent.extra.alarm".
 */
public final class FluidLiveUpdateHelper {
    private static final String TAG = "FluidLiveUpdateHelper";

    private FluidLiveUpdateHelper() {
    }

    private static AlarmSchedule schedule(Bundle extras) {
        if (extras == null) {
            return null;
        }
        // The class loader must be set before a custom Parcelable can be read from a bundle that
        // arrived through an intent.
        extras.setClassLoader(AlarmSchedule.class.getClassLoader());
        return extras.getParcelable(AlarmService.EXTRA_ALARM);
    }

    /** Snooze from the live update: the ringing alarm is snoozed, else the snooze notice is shown again. */
    public static void updateSnoozeNotification(Context context, Bundle extras) {
        AlarmSchedule current = CurrentAlarmHolder.getCurrentSchedule();
        AlarmSchedule schedule = schedule(extras);
        // Extras without a schedule also count as the ringing alarm, so the snooze acts on
        // whatever rings.
        if (current != null && (schedule == null || schedule.getId() == current.getId())) {
            AlarmService.snoozeAlarm(context);
        } else if (schedule != null) {
            AlarmNotifications.showSnoozeNotification(context, schedule);
        } else {
            Logger.warn(TAG, "updateSnoozeNotification: no schedule");
        }
    }

    public static void cancelLiveUpdateNotification(Context context, Bundle extras) {
        AlarmSchedule schedule = schedule(extras);
        if (schedule != null) {
            AlarmNotifications.cancelSnoozeNotification(context, schedule.getAlarmId());
        }
    }
}
