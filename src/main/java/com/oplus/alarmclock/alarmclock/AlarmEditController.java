/*
 * Builds and edits one alarm for the editor screen. The constructor picks the alarm. A saved id
 * wins over the caller's alarm id. A missing or unknown id yields a new alarm at the current hour
 * and minute, with the stored default ring and vibration. Saved time and repeat fields are then
 * laid on top. setTime and setRepeat change the alarm and refresh the remaining-time text through
 * the attached View, which may be absent. saveInstanceState produces the bundle the constructor
 * reads back, and save stores the alarm and hands its id to AlarmStateManager for scheduling.
 */
package com.oplus.alarmclock.alarmclock;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.heytap.addon.os.WaveformEffect;
import com.oplus.alarmclock.R;

import java.util.Calendar;

import alarm.Alarm;
import alarm.AlarmDbHelper;
import alarm.util.RingFileResolver;

/**
 * The editor's state and rules: the alarm being edited (a new one at the current time, or the one
 * named by AlarmEditFragment.EXTRA_ALARM_ID), its time and repeat days, the "rings in" text kept
 * current by time ticks and clock changes, and the save that writes the alarm and schedules it.
 */
public class AlarmEditController {
    public static final String KEY_ID = "alarm_edit_id";
    public static final String KEY_HOUR = "alarm_edit_hour";
    public static final String KEY_MINUTES = "alarm_edit_minutes";
    public static final String KEY_DAYS = "alarm_edit_days";
    public static final String KEY_HOLIDAY = "alarm_edit_holiday";

    /** What the editor's screen shows from the controller. */
    public interface View {
        void showRemainText(String text);

        void showTimeFormat(boolean is24Hour);
    }

    private final Context mContext;
    private final Alarm mAlarm;
    private View mView;

    public AlarmEditController(Context context, Bundle args) {
        mContext = context.getApplicationContext();
        Bundle extras = args == null ? new Bundle() : args;
        Alarm alarm = null;
        // The saved-state key is read first, so after a re-creation the saved id overrides the id
        // from the intent extras; -1 means neither key is present.
        long id = extras.getLong(KEY_ID, extras.getLong(AlarmEditFragment.EXTRA_ALARM_ID, -1L));
        if (id >= 0) {
            alarm = AlarmDbHelper.getAlarm(mContext, id);
        }
        if (alarm == null) {
            Calendar now = Calendar.getInstance();
            alarm = new Alarm(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), 0);
            // A new alarm takes the default ring and vibration, and the label another app passes.
            String ring = AlarmDbHelper.getSetting(mContext, "alarm_default_ringtone");
            alarm.setAlert(ring == null ? RingFileResolver.getDefaultRingUri(mContext, true) : Uri.parse(ring));
            String vibrate = AlarmDbHelper.getSetting(mContext, "alarm_default_vibrate");
            alarm.setVibrate(vibrate == null ? WaveformEffect.EFFECT_VIBRATE_WITH_RINGTONE : Integer.parseInt(vibrate));
            alarm.setMessage(extras.getString(android.provider.AlarmClock.EXTRA_MESSAGE, ""));
        }
        // Only a bundle from saveInstanceState holds these keys. They apply even when the saved id
        // was negative, so an unsaved new alarm keeps the time and repeat the user picked instead
        // of the current time.
        if (extras.containsKey(KEY_HOUR)) {
            alarm.setHour(extras.getInt(KEY_HOUR));
            alarm.setMinutes(extras.getInt(KEY_MINUTES));
            alarm.setDaysOfWeek(extras.getInt(KEY_DAYS));
            alarm.setHolidaySwitch(extras.getInt(KEY_HOLIDAY));
        }
        mAlarm = alarm;
    }

    public void setView(View view) {
        mView = view;
    }

    public Alarm getAlarm() {
        return mAlarm;
    }

    /**
     * A negative id marks an alarm not yet stored, and this decides between add and update in
     * save.
     */
    public boolean isNewAlarm() {
        return mAlarm.getId() < 0;
    }

    public void setTime(int hour, int minutes) {
        mAlarm.setHour(hour);
        mAlarm.setMinutes(minutes);
        onTimeTick();
    }

    public void setRepeat(int daysOfWeek, int holidaySwitch) {
        mAlarm.setDaysOfWeek(daysOfWeek);
        // With no repeat days the holiday switch is forced to 0, so a one-time alarm never keeps a
        // holiday setting.
        mAlarm.setHolidaySwitch(daysOfWeek == 0 ? 0 : holidaySwitch);
        onTimeTick();
    }

    /** A minute passed: the time left to the ring is shown again. */
    public void onTimeTick() {
        // The view may not be attached yet; then the text is simply not shown.
        if (mView != null) {
            mView.showRemainText(getRemainText(System.currentTimeMillis()));
        }
    }

    /** The clock, time zone or time format changed. */
    public void onTimeChanged() {
        if (mView != null) {
            mView.showTimeFormat(android.text.format.DateFormat.is24HourFormat(mContext));
        }
        onTimeTick();
    }

    /** "Rings in …" for the next ring after now, counted in whole minutes rounded up. */
    public String getRemainText(long now) {
        // Adding 59,999 ms before dividing rounds up: a ring 90,000 ms away gives 2 minutes, while
        // one exactly 60,000 ms away gives 1. From 1,500 minutes, days is 1, hours is 1500 / 60 %
        // 24 = 1 and minutes is 0.
        long minutes = (mAlarm.getNextAlarmTimeMillis(now) - now + 59_999L) / 60_000L;
        long days = minutes / (24 * 60);
        long hours = minutes / 60 % 24;
        // Days appear only when at least one full day remains; otherwise hours and minutes alone
        // are shown.
        if (days > 0) {
            return mContext.getString(R.string.alarm_edit_rings_in_days, (int) days, (int) hours, (int) (minutes % 60));
        }
        return mContext.getString(R.string.alarm_edit_rings_in, (int) hours, (int) (minutes % 60));
    }

    public Bundle saveInstanceState() {
        Bundle state = new Bundle();
        state.putLong(KEY_ID, mAlarm.getId());
        state.putInt(KEY_HOUR, mAlarm.getHour());
        state.putInt(KEY_MINUTES, mAlarm.getMinutes());
        state.putInt(KEY_DAYS, mAlarm.getDaysOfWeek());
        state.putInt(KEY_HOLIDAY, mAlarm.getHolidaySwitch());
        return state;
    }

    /** Writes the alarm (enabled) to the store and schedules it; returns its id. */
    public long save() {
        // The stored alarm is always enabled, even if it was off before editing.
        mAlarm.setEnabled(true);
        if (isNewAlarm()) {
            AlarmDbHelper.addAlarm(mContext, mAlarm);
        } else {
            AlarmDbHelper.updateAlarm(mContext, mAlarm);
        }
        // Runs after the write, so the schedule is rebuilt from the stored alarm starting now.
        AlarmStateManager.onAlarmChanged(mContext, mAlarm.getId());
        return mAlarm.getId();
    }
}
