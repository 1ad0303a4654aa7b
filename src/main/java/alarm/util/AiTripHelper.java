/*
 * Recognises when the AlarmClock activity was opened from a card to set an alarm, and carries that
 * request's extras into a new Intent. When the alarm is set, it logs an event, notifies a fixed
 * package by broadcast and finishes the activity. Every method first requires the activity to be
 * an AlarmClock that is not finishing.
 */
package alarm.util;

import android.app.Activity;
import android.content.Intent;

import com.oplus.alarmclock.AlarmClock;
import com.oplus.alarmclock.AlarmClockApplication;

import app.spotify.EventTracker;

import log.Logger;

public class AiTripHelper {
    public static Intent getAiTipIntent(Activity activity) {
        Intent intent = new Intent();
        try {
            if (isAiTripActivity(activity) && isFromAiTrip(activity)) {
                Intent srcIntent = activity.getIntent();
                // isFromAiTrip passes only when opener_id is 1, so the copied value is always 1; a
                // missing message extra is copied as null.
                intent.putExtra("opener_id", srcIntent.getIntExtra("opener_id", -1));
                intent.putExtra("android.intent.extra.alarm.MESSAGE", srcIntent.getStringExtra("android.intent.extra.alarm.MESSAGE"));
                Logger.debug("AiTripHelper", "getAiTipIntent");
            }
        } catch (Exception e) {
            Logger.error("AiTripHelper", "getAiTipIntent e:" + e);
        }
        // Outside the card path, or if reading the extras throws, the returned Intent carries no
        // extras.
        return intent;
    }


    public static boolean isFromAiTrip(Activity activity) {
        try {
            if (isAiTripActivity(activity)) {
                Intent intent = activity.getIntent();
                Logger.debug("AiTripHelper", "isFromAiTrip:");
                return ("com.oplus.alarmclock.CARD_SET_ALARM".equals(intent.getAction()) || "com.coloros.alarmclock.CARD_SET_ALARM".equals(intent.getAction()))
                        && intent.getIntExtra("opener_id", -1) == 1;
            }
        } catch (Exception e) {
            Logger.error("AiTripHelper", "isFromAiTrip e:" + e);
        }
        return false;
    }

    public static void setAlarmDone(Activity activity) {
        if (isAiTripActivity(activity)) {
            EventTracker.logEvent(AlarmClockApplication.getInstance(), "click_done");
            Intent intent = new Intent();
            intent.setAction("AI_SET_ALARM_DONE");
            intent.setPackage("com.coloros.assistantscreen");
            // The broadcast goes out before finish(); once finish() has run, isFinishing() makes
            // later calls do nothing, so the event and broadcast are sent at most once per
            // activity.
            activity.sendBroadcast(intent);
            activity.finish();
            Logger.debug("AiTripHelper", "setAlarmDone");
        }
    }

    public static boolean isAiTripActivity(Activity activity) {
        return activity instanceof AlarmClock && !activity.isFinishing();
    }
}
