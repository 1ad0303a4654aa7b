/*
 * Carries one scheduled ring between three forms: a database row through fromCursor and
 * toContentValues, a Parcel in the alert intent through writeToParcel and the Parcel constructor
 * behind CREATOR, and the live object built by create. Only setAlarmTime keeps the date fields in
 * step with alarmTime, while the plain setters change one field alone. The linked Alarm is not
 * stored in the row, so the ring, vibrate and silence answers come from it only after create,
 * setAlarm or unparcelling.
 */
package alarm;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * One row of the schedules table: the next ring of one alarm (alarm_id), at alarmtime, with the
 * snoozes already taken (snooze_time) and its state. The scheduled alert intent carries it as the
 * Parcelable extra "intent.extra.alarm", with its alarm.
 */
public class AlarmSchedule implements Parcelable {
    /** alarm_state values. */
    public static final int STATE_SILENT = 0;
    public static final int STATE_FIRED = 1;
    public static final int STATE_SNOOZE = 2;
    public static final int STATE_DISMISSED = 3;

    /**
     * -1 marks a schedule not yet inserted, and toContentValues then leaves _id out.
     */
    private long id = -1;
    private long alarmId = -1;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minutes;
    private long alarmTime;
    private int snoozeTime;
    private int alarmState;
    private String label;
    private Alarm alarm;

    public AlarmSchedule() {
    }

    /** A schedule for the alarm's ring at the given time. */
    public static AlarmSchedule create(Alarm alarm, long timeMillis) {
        AlarmSchedule s = new AlarmSchedule();
        s.alarmId = alarm.getId();
        // Goes through setAlarmTime so that year to minutes follow the ring time in the device's
        // current time zone.
        s.setAlarmTime(timeMillis);
        s.alarm = alarm;
        s.label = alarm.getMessage();
        return s;
    }

    public static AlarmSchedule fromCursor(Cursor c) {
        // Every column is read by name, and getColumnIndexOrThrow throws IllegalArgumentException
        // if one is missing. label and alarm stay null, so the alarm-based getters return their
        // defaults until setAlarm is called.
        AlarmSchedule s = new AlarmSchedule();
        s.id = c.getLong(c.getColumnIndexOrThrow("_id"));
        s.alarmId = c.getLong(c.getColumnIndexOrThrow("alarm_id"));
        s.year = c.getInt(c.getColumnIndexOrThrow("year"));
        s.month = c.getInt(c.getColumnIndexOrThrow("month"));
        s.day = c.getInt(c.getColumnIndexOrThrow("day"));
        s.hour = c.getInt(c.getColumnIndexOrThrow("hour"));
        s.minutes = c.getInt(c.getColumnIndexOrThrow("minutes"));
        s.alarmTime = c.getLong(c.getColumnIndexOrThrow("alarmtime"));
        s.snoozeTime = c.getInt(c.getColumnIndexOrThrow("snooze_time"));
        s.alarmState = c.getInt(c.getColumnIndexOrThrow("alarm_state"));
        return s;
    }

    public ContentValues toContentValues() {
        ContentValues v = new ContentValues();
        // A new schedule (id -1) gets no _id, so an insert lets the database assign one; a stored
        // id is written back so an update keeps the same row.
        if (id >= 0) {
            v.put("_id", id);
        }
        v.put("alarm_id", alarmId);
        v.put("year", year);
        v.put("month", month);
        v.put("day", day);
        v.put("hour", hour);
        v.put("minutes", minutes);
        v.put("alarmtime", alarmTime);
        v.put("snooze_time", snoozeTime);
        v.put("alarm_state", alarmState);
        return v;
    }

    /** Snoozes left of snoozeTimes allowed, never below 0. */
    public int getRemainingSnoozeCount(int snoozeTimes) {
        // For example, 3 allowed with 1 taken gives 2, and 5 taken of 3 gives 0 rather than -2.
        return Math.max(0, snoozeTimes - snoozeTime);
    }

    public Uri getRingUri() {
        return alarm == null ? null : alarm.getAlertUri();
    }

    public int getVibrateType() {
        // These getters fall back to 0 when no alarm is attached, as after fromCursor.
        return alarm == null ? 0 : alarm.getVibrate();
    }

    /** 0 sound, 1 vibrate only, 2 sound and vibrate (the alarm's alerttype). */
    public int getAlertType() {
        return alarm == null ? 0 : alarm.getAlertType();
    }

    /** No ring is set, or the alarm's volume is 0. */
    public boolean isSilent() {
        // A schedule with no attached alarm counts as silent.
        return alarm == null || alarm.getAlertUri() == null || alarm.getVolume() == 0;
    }

    /** A vibrate-only alarm keeps vibrating as its only signal. */
    public boolean isRepeatVibrate() {
        // getAlertType is 0 without an alarm, so a schedule with no alarm never counts as
        // repeat-vibrate.
        return getAlertType() == 1;
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public long getAlarmId() { return alarmId; }
    public void setAlarmId(long alarmId) { this.alarmId = alarmId; }
    public int getYear() { return year; }
    public void setYear(int year) { this.year = year; }
    public int getMonth() { return month; }
    public void setMonth(int month) { this.month = month; }
    public int getDay() { return day; }
    public void setDay(int day) { this.day = day; }
    public int getHour() { return hour; }
    public void setHour(int hour) { this.hour = hour; }
    public int getMinutes() { return minutes; }
    public void setMinutes(int minutes) { this.minutes = minutes; }
    public long getAlarmTime() { return alarmTime; }
    public int getSnoozeTime() { return snoozeTime; }
    public void setSnoozeTime(int snoozeTime) { this.snoozeTime = snoozeTime; }
    public int getAlarmState() { return alarmState; }
    public void setAlarmState(int alarmState) { this.alarmState = alarmState; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public Alarm getAlarm() { return alarm; }
    public void setAlarm(Alarm alarm) { this.alarm = alarm; }

    /** Sets the ring time and the year/month/day/hour/minutes fields that show it. */
    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
        // Calendar.getInstance uses the default time zone, so the same millis can give different
        // fields in another zone.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(alarmTime);
        year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based: January is 0, and the month column stores it with that
        // base.
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        hour = c.get(Calendar.HOUR_OF_DAY);
        minutes = c.get(Calendar.MINUTE);
    }

    @Override
    public String toString() {
        return "AlarmSchedule{id=" + id + ", alarmId=" + alarmId + ", time=" + alarmTime + ", snooze=" + snoozeTime
                + ", state=" + alarmState + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor field for
        // field; a mismatch shifts every later value.
        dest.writeLong(id);
        dest.writeLong(alarmId);
        dest.writeInt(year);
        dest.writeInt(month);
        dest.writeInt(day);
        dest.writeInt(hour);
        dest.writeInt(minutes);
        dest.writeLong(alarmTime);
        dest.writeInt(snoozeTime);
        dest.writeInt(alarmState);
        dest.writeString(label);
        // Alarm must itself be Parcelable; a null alarm is written as null and read back as null.
        dest.writeParcelable(alarm, flags);
    }

    protected AlarmSchedule(Parcel in) {
        id = in.readLong();
        alarmId = in.readLong();
        year = in.readInt();
        month = in.readInt();
        day = in.readInt();
        hour = in.readInt();
        minutes = in.readInt();
        alarmTime = in.readLong();
        snoozeTime = in.readInt();
        alarmState = in.readInt();
        label = in.readString();
        // Alarm's class loader is passed so the nested Parcelable class can be found when another
        // component unparcels the extra.
        alarm = in.readParcelable(Alarm.class.getClassLoader());
    }

    /**
     * Parcelable requires this static CREATOR, which rebuilds schedules and arrays of them from a
     * Parcel.
     */
    public static final Creator<AlarmSchedule> CREATOR = new Creator<AlarmSchedule>() {
        @Override
        public AlarmSchedule createFromParcel(Parcel in) {
            return new AlarmSchedule(in);
        }

        @Override
        public AlarmSchedule[] newArray(int size) {
            return new AlarmSchedule[size];
        }
    };
}
