/*
 * Exposes the currently ringing alarm to bound clients through an AIDL binder, and lets those
 * clients snooze or dismiss it. Every stub method reads the ringing schedule from
 * CurrentAlarmHolder on each call, so the stub keeps no state of its own. Snooze and dismiss act
 * only when the caller's schedule id matches the ringing one. They then go through
 * AlarmServiceController, refresh the alarm's stored state and clear the current schedule. The two
 * alert-info methods build the same AlertInfo from the schedule; one returns it and the other
 * dispatches it through AlarmEngine. Most methods catch every exception and log it, and the
 * boolean methods then return false.
 */
package com.oplus.alarmclock.aidl;

import alert.AlarmServiceController;
import alert.CurrentAlarmHolder;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.oplus.alarmclock.AlarmClockApplication;
import com.oplus.alarmclock.alarmclock.fluid.GarbAlarmSeedlingHelper;

import clockaidl.AlarmClockAidl;
import clockaidl.AlertInfo;
import clockaidl.AlarmListener;

import kotlin.Triple;

import utils.AlarmTimeCalculator;

import log.Logger;

import engine.AlarmEngine;

import alarm.Alarm;
import alarm.AlarmDbHelper;
import alarms.AlarmRepository;
import alarm.AlarmSchedule;

import ringutils.AlarmRingUtils;

public class PlatformUtilsClockServices extends Service {
    private static final String TAG = "PlatformUtilsClockServices";

    /**
     * The binder methods hold no fields, so any number of stub instances can exist side by side
     * and act on the same shared ringing schedule.
     */
    public static class ClockServiceStub extends AlarmClockAidl.Stub {
        @Override
        public void unbindAlarmClock() {
            Logger.info(PlatformUtilsClockServices.TAG, "unbindAlarmClock");
        }

        @Override
        public boolean registerListener(AlarmListener listener) {
            Logger.info(PlatformUtilsClockServices.TAG, "registerListener listener =" + listener);
            try {
                // The listener is handed to the AlarmEngine singleton, so it outlives this stub.
                // The method returns true when the call does not throw and false on any exception.
                AlarmEngine.getInstance().registerListener(listener);
                return true;
            } catch (Exception e) {
                Logger.error(PlatformUtilsClockServices.TAG, " registerListener e : " + e.getMessage());
                return false;
            }
        }

        @Override
        public boolean snoozeClock(long scheduleId) {
            Logger.info(PlatformUtilsClockServices.TAG, "snoozeClock scheduleId =" + scheduleId);
            try {
                AlarmSchedule alarmSchedule = CurrentAlarmHolder.getCurrentSchedule();
                // A stale id from a client whose alarm has already stopped falls through to the
                // log branches and changes nothing.
                if (alarmSchedule != null && alarmSchedule.getId() == scheduleId) {
                    Logger.info(PlatformUtilsClockServices.TAG,
                            "dismissClock scheduleId =" + scheduleId + "   currentSchedule :" + alarmSchedule.toString());
                    int snoozeTime = alarmSchedule.getSnoozeTime();
                    Logger.info(PlatformUtilsClockServices.TAG, "snoozeClock  snoozeTime = " + snoozeTime);
                    // The snooze count is compared with the ring limit minus one, and the limit
                    // falls back to 3 when the schedule has no Alarm. For example, with a ring
                    // number of 3, snoozeTime 0 or 1 snoozes again and 2 dismisses.
                    if (snoozeTime < (alarmSchedule.getAlarm() != null ? alarmSchedule.getAlarm().getRingNum() : 3) - 1) {
                        Logger.info(PlatformUtilsClockServices.TAG,
                                "snoozeClock  this is not  last alarm ring ,can continue to snooze");
                        AlarmServiceController.snoozeAlarm(AlarmClockApplication.getInstance());
                    } else {
                        Logger.info(PlatformUtilsClockServices.TAG, "snoozeClock  this is last alarm ring ,so ,stop this alarm");
                        AlarmServiceController.dismissAlarm(AlarmClockApplication.getInstance());
                        // Only the final-ring branch refreshes the stored alarm state, because the
                        // alarm stops ringing for good there.
                        AlarmDbHelper.refreshAlarmState(AlarmClockApplication.getInstance(), alarmSchedule.getAlarmId());
                    }
                    // The current schedule is cleared after both snooze and dismiss, so a repeated
                    // call with the same id finds nothing ringing.
                    AlarmRepository.clearCurrentSchedule(AlarmClockApplication.getInstance(), alarmSchedule.getId());
                } else if (alarmSchedule == null) {
                    Logger.info(PlatformUtilsClockServices.TAG, " snoozeClock : No alarm is ringing now");
                } else {
                    Logger.info(PlatformUtilsClockServices.TAG,
                            " snoozeClock : currentSchedule : " + alarmSchedule.getId() + "   , scheduleId : " + scheduleId);
                }
                // A true result means only that no exception was thrown, not that an alarm was
                // snoozed.
                return true;
            } catch (Exception e) {
                Logger.error(PlatformUtilsClockServices.TAG, " snoozeClock e : " + e.getMessage());
                return false;
            }
        }

        @Override
        public boolean dismissClock(long scheduleId) {
            Logger.info(PlatformUtilsClockServices.TAG, "dismissClock scheduleId =" + scheduleId);
            try {
                AlarmSchedule alarmSchedule = CurrentAlarmHolder.getCurrentSchedule();
                if (alarmSchedule != null && scheduleId == alarmSchedule.getId()) {
                    Logger.info(PlatformUtilsClockServices.TAG,
                            "dismissClock scheduleId =" + scheduleId + "   currentSchedule :" + alarmSchedule.toString());
                    // Alarms of type 1 end through GarbAlarmSeedlingHelper and return early. They
                    // skip the dismiss, refresh and clear steps below but still record event 15.
                    if (alarmSchedule.getAlarm() != null && alarmSchedule.getAlarm().getAlarmType() == 1) {
                        GarbAlarmSeedlingHelper.finishGarbAlarm(AlarmClockApplication.getInstance(), true);
                        Logger.debug(PlatformUtilsClockServices.TAG, "garbAlarm  dismiss");
                        AlarmRingUtils.recordAlarmEvent(alarmSchedule.getAlarm(), 15);
                        return true;
                    }
                    // The order is: stop the ring, update the stored alarm, drop the current
                    // schedule, then record event 15 for the alarm.
                    AlarmServiceController.dismissAlarm(AlarmClockApplication.getInstance());
                    AlarmDbHelper.refreshAlarmState(AlarmClockApplication.getInstance(), alarmSchedule.getAlarmId());
                    AlarmRepository.clearCurrentSchedule(AlarmClockApplication.getInstance(), alarmSchedule.getId());
                    AlarmRingUtils.recordAlarmEvent(alarmSchedule.getAlarm(), 15);
                } else if (alarmSchedule == null) {
                    Logger.info(PlatformUtilsClockServices.TAG, " dismissClock : No alarm is ringing now");
                } else {
                    Logger.info(PlatformUtilsClockServices.TAG,
                            " dismissClock : currentSchedule : " + alarmSchedule.getId() + "   , scheduleId : " + scheduleId);
                }
                return true;
            } catch (Exception e) {
                Logger.error(PlatformUtilsClockServices.TAG, " dismissClock e : " + e.getMessage());
                return false;
            }
        }

        @Override
        public void noOpCallback() {
        }

        @Override
        public void reWakeUpCurrentAlarmRing() {
            // Builds the same AlertInfo as getCurrentAlertAlarmInfo but pushes it to listeners
            // with dispatch code 3 instead of returning it. It does nothing when no alarm is
            // ringing.
            Triple<Boolean, Integer, Integer> triple;
            int snoozeTimes;
            Logger.error(PlatformUtilsClockServices.TAG, " reWakeUpCurrentAlarmRing ");
            try {
                AlarmSchedule alarmSchedule = CurrentAlarmHolder.getCurrentSchedule();
                if (alarmSchedule != null) {
                    String alarmTag = alarmSchedule.getLabel();
                    long alarmTime = alarmSchedule.getAlarmTime();
                    Alarm alarm = alarmSchedule.getAlarm();
                    boolean isSmartAlarm = false;
                    if (alarm != null) {
                        snoozeTimes = alarmSchedule.getAlarm().getRingNum();
                        int snoozeDuration = alarmSchedule.getAlarm().getSnoozeTime();
                        int alarmType = alarmSchedule.getAlarm().getAlarmType();
                        if (alarmType == 1) {
                            // For type 1 alarms, the reported time is recomputed from
                            // getGarbAlarmCalendar instead of using the schedule's own alarm time.
                            alarmTime = AlarmTimeCalculator.getGarbAlarmCalendar(alarmSchedule.getAlarm()).getTimeInMillis();
                        }
                        isSmartAlarm = alarmType == 1;
                        // The triple holds, in order: the type-1 flag, the snooze duration and the
                        // ring number.
                        triple = new Triple<>(isSmartAlarm, snoozeDuration, snoozeTimes);
                    } else {
                        // Without an Alarm, the defaults are a duration of 5 and 3 rings, and the
                        // same 3 feeds getRemainingSnoozeCount.
                        triple = new Triple<>(false, 5, 3);
                        snoozeTimes = 3;
                    }
                    AlarmEngine.getInstance().dispatchAlertInfo(AlarmClockApplication.getInstance(), AlarmEngine.getInstance().buildAlertInfo(alarmSchedule.getId(), alarmTag, alarmTime, alarmSchedule.getRemainingSnoozeCount(snoozeTimes), triple), 3);
                }
            } catch (Exception e) {
                Logger.error(PlatformUtilsClockServices.TAG, " getCurrentAlertAlarmInfo e : " + e.getMessage());
            }
        }

        @Override
        public void notifyDataChange(int enableAssociate, long alarmId) {
            // A flag of 0 is ignored. Any other value goes to updateAssociateState, and only its
            // result is logged.
            if (enableAssociate == 0) {
                return;
            }
            try {
                Logger.info(PlatformUtilsClockServices.TAG, "notifyDataChange result:" + AlarmDbHelper.updateAssociateState(enableAssociate, alarmId) + "，enableAssociate:" + enableAssociate + ",alarmId:" + alarmId);
            } catch (Exception e) {
                Logger.error(PlatformUtilsClockServices.TAG, "notifyDataChange e:" + e);
            }
        }

        @Override
        public AlertInfo getCurrentAlertAlarmInfo() {
            Triple<Boolean, Integer, Integer> triple;
            int snoozeTimes;
            AlarmSchedule alarmSchedule = CurrentAlarmHolder.getCurrentSchedule();
            if (alarmSchedule != null) {
                String alarmTag = alarmSchedule.getLabel();
                long alarmTime = alarmSchedule.getAlarmTime();
                Alarm alarm = alarmSchedule.getAlarm();
                boolean isSmartAlarm = false;
                if (alarm != null) {
                    snoozeTimes = alarmSchedule.getAlarm().getRingNum();
                    int snoozeDuration = alarmSchedule.getAlarm().getSnoozeTime();
                    int alarmType = alarmSchedule.getAlarm().getAlarmType();
                    if (alarmType == 1) {
                        alarmTime = AlarmTimeCalculator.getGarbAlarmCalendar(alarmSchedule.getAlarm()).getTimeInMillis();
                    }
                    isSmartAlarm = alarmType == 1;
                    triple = new Triple<>(isSmartAlarm, snoozeDuration, snoozeTimes);
                } else {
                    triple = new Triple<>(false, 5, 3);
                    snoozeTimes = 3;
                }
                return AlarmEngine.getInstance().buildAlertInfo(alarmSchedule.getId(), alarmTag, alarmTime, alarmSchedule.getRemainingSnoozeCount(snoozeTimes), triple);
            }
            return null;
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Every bind gets a fresh stub. Because stubs hold no state, they all see the same ringing
        // schedule.
        return new ClockServiceStub();
    }
}
