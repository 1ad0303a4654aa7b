/*
 * Holds one alarm's settings and moves them between three forms: a provider cursor row
 * (fromCursor), ContentValues for writes (toContentValues), and a Parcel (writeToParcel with the
 * Parcel constructor). It also works out ring times from hour, minutes and the weekday mask, where
 * dayBit maps a Calendar weekday to its bit and only the low seven bits count. Field defaults
 * equal the fallbacks fromCursor uses, so a new Alarm and a row with missing or null columns get
 * the same values. The loop alarm list lives only in memory and is carried by none of the three
 * forms.
 */
package alarm;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One row of the alarm table (content://com.coloros.alarmclock.alarmclock/alarm). The field names
 * follow the column names that the provider, backup and restore use.
 * daysOfWeek is a bit mask: Monday 0x01, Tuesday 0x02 ... Sunday 0x40; 0 rings once.
 */
public class Alarm implements Parcelable, Cloneable {
    public static final int ALARM_TYPE_NORMAL = 0;
    public static final int ALARM_TYPE_GARB = 1;
    public static final int ALARM_TYPE_LOOP = 2;
    /**
     * All seven weekday bits, 0x01 through 0x40; it is also the mask that strips any higher bits.
     */
    public static final int ALL_DAYS = 0x7f;

    /** Columns in the order fromCursor reads them. */
    public static final String[] COLUMNS = {"_id", "hour", "minutes", "daysofweek", "enabled", "alerttype",
            "message", "snooze", "alert", "volume", "vibrate", "workdaySwitch", "holidaySwitch", "ringName",
            "snoozeTime", "workdayType", "workdayUpdateTime", "specialAlarmDays", "ringNum", "defaultAlarm",
            "uuid", "loopSwitch", "loopCycleDays", "loopID", "loopWorkDays", "loopDay", "loopAlarmNumber",
            "loopResetDays", "garbSwitch", "status", "enableAssociate", "loopStartTime", "loopEnabledInfo"};

    /**
     * -1 marks an alarm not yet inserted; toContentValues then leaves _id out so the provider
     * assigns one.
     */
    private long id = -1;
    private int hour;
    private int minutes;
    private int daysOfWeek;
    private boolean enabled = true;
    private int alertType = 2;
    private String message = "";
    private int snooze = 1;
    private Uri alert;
    private int volume = -1;
    private int vibrate;
    private int workdaySwitch;
    private int holidaySwitch;
    private String ringName = "";
    private int snoozeTime = 5;
    private int workdayType;
    private long workdayUpdateTime;
    private String specialAlarmDays = "#";
    private int ringNum = 3;
    private int defaultAlarm;
    private String uuid;
    private int loopSwitch;
    private int loopCycleDays;
    private int loopId = -1;
    private int loopWorkDays;
    private int loopDay = 1;
    private int loopAlarmNumber;
    private String loopResetDays = "#";
    private int garbSwitch;
    private int status;
    private int enableAssociate = 1;
    private long loopStartTime;
    private String loopEnabledInfo;
    /**
     * Starts empty in every constructor, including the Parcel one, because neither a row nor a
     * parcel fills it.
     */
    private List<Alarm> loopAlarmList = new ArrayList<>();

    public Alarm() {
    }

    /**
     * Sets only the time and the weekday mask; every other field keeps its default and id stays
     * -1.
     */
    public Alarm(int hour, int minutes, int daysOfWeek) {
        this.hour = hour;
        this.minutes = minutes;
        this.daysOfWeek = daysOfWeek;
    }

    public static Alarm fromCursor(Cursor c) {
        Alarm a = new Alarm();
        // _id must exist, since getColumnIndexOrThrow throws otherwise; every other column falls
        // back to its default when it is absent or null.
        a.id = c.getLong(c.getColumnIndexOrThrow("_id"));
        a.hour = getInt(c, "hour", 0);
        a.minutes = getInt(c, "minutes", 0);
        a.daysOfWeek = getInt(c, "daysofweek", 0);
        // Only a stored 1 counts as enabled, so 2 reads as disabled; a missing or null column
        // gives the default 1, which counts as enabled.
        a.enabled = getInt(c, "enabled", 1) == 1;
        a.alertType = getInt(c, "alerttype", 2);
        a.message = getString(c, "message", "");
        a.snooze = getInt(c, "snooze", 1);
        String alertString = getString(c, "alert", null);
        // Both a null and an empty alert column give a null Uri; toContentValues writes a null Uri
        // back as "", so the value round-trips.
        a.alert = TextUtils.isEmpty(alertString) ? null : Uri.parse(alertString);
        a.volume = getInt(c, "volume", -1);
        a.vibrate = getInt(c, "vibrate", 0);
        a.workdaySwitch = getInt(c, "workdaySwitch", 0);
        a.holidaySwitch = getInt(c, "holidaySwitch", 0);
        a.ringName = getString(c, "ringName", "");
        a.snoozeTime = getInt(c, "snoozeTime", 5);
        a.workdayType = getInt(c, "workdayType", 0);
        a.workdayUpdateTime = getLong(c, "workdayUpdateTime");
        a.specialAlarmDays = getString(c, "specialAlarmDays", "#");
        a.ringNum = getInt(c, "ringNum", 3);
        a.defaultAlarm = getInt(c, "defaultAlarm", 0);
        a.uuid = getString(c, "uuid", null);
        a.loopSwitch = getInt(c, "loopSwitch", 0);
        a.loopCycleDays = getInt(c, "loopCycleDays", 0);
        a.loopId = getInt(c, "loopID", -1);
        a.loopWorkDays = getInt(c, "loopWorkDays", 0);
        a.loopDay = getInt(c, "loopDay", 1);
        a.loopAlarmNumber = getInt(c, "loopAlarmNumber", 0);
        a.loopResetDays = getString(c, "loopResetDays", "#");
        a.garbSwitch = getInt(c, "garbSwitch", 0);
        a.status = getInt(c, "status", 0);
        a.enableAssociate = getInt(c, "enableAssociate", 1);
        a.loopStartTime = getLong(c, "loopStartTime");
        a.loopEnabledInfo = getString(c, "loopEnabledInfo", null);
        return a;
    }

    private static int getInt(Cursor c, String column, int def) {
        // getColumnIndex returns -1 for an absent column, which is treated like a null cell.
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? def : c.getInt(i);
    }

    private static long getLong(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? 0L : c.getLong(i);
    }

    private static String getString(Cursor c, String column, String def) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? def : c.getString(i);
    }

    /** The values written to the alarm table; _id only when the alarm already has one. */
    public android.content.ContentValues toContentValues() {
        android.content.ContentValues v = new android.content.ContentValues();
        if (id >= 0) {
            v.put("_id", id);
        }
        v.put("hour", hour);
        v.put("minutes", minutes);
        v.put("daysofweek", daysOfWeek);
        v.put("enabled", enabled ? 1 : 0);
        v.put("alerttype", alertType);
        v.put("message", message);
        v.put("snooze", snooze);
        // A null Uri is stored as "", which fromCursor turns back into null.
        v.put("alert", alert == null ? "" : alert.toString());
        v.put("volume", volume);
        v.put("vibrate", vibrate);
        v.put("workdaySwitch", workdaySwitch);
        v.put("holidaySwitch", holidaySwitch);
        v.put("ringName", ringName);
        v.put("snoozeTime", snoozeTime);
        v.put("workdayType", workdayType);
        v.put("workdayUpdateTime", workdayUpdateTime);
        v.put("specialAlarmDays", specialAlarmDays);
        v.put("ringNum", ringNum);
        v.put("defaultAlarm", defaultAlarm);
        v.put("uuid", uuid);
        v.put("loopSwitch", loopSwitch);
        v.put("loopCycleDays", loopCycleDays);
        v.put("loopID", loopId);
        v.put("loopWorkDays", loopWorkDays);
        v.put("loopDay", loopDay);
        v.put("loopAlarmNumber", loopAlarmNumber);
        v.put("loopResetDays", loopResetDays);
        v.put("garbSwitch", garbSwitch);
        v.put("status", status);
        v.put("enableAssociate", enableAssociate);
        v.put("loopStartTime", loopStartTime);
        v.put("loopEnabledInfo", loopEnabledInfo);
        return v;
    }

    /** Bit of a Calendar day (Calendar.SUNDAY .. SATURDAY) in daysOfWeek: Monday 0x01 .. Sunday 0x40. */
    public static int dayBit(int calendarDay) {
        // Shifts the Calendar weekday so Monday lands on bit 0: SUNDAY (1) gives (1+5)%7 = 6, so
        // 0x40; MONDAY (2) gives 0, so 0x01; SATURDAY (7) gives 5, so 0x20.
        return 1 << ((calendarDay + 5) % 7);
    }

    /**
     * The first time at or after now + 1 minute boundary when this alarm rings: today at hour:minutes
     * if that is still ahead, else the next day whose bit is set (any day when daysOfWeek is 0).
     */
    public Calendar getNextAlarmTime(Calendar now) {
        // Works on a clone, so the caller's Calendar is not changed and its time zone carries
        // over.
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.HOUR_OF_DAY, hour);
        next.set(Calendar.MINUTE, minutes);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // Seconds and milliseconds are zeroed first, so a ring time equal to or before now moves
        // to the next day: at 07:00:30, an alarm set for 07:00 gives tomorrow 07:00.
        if (!next.after(now)) {
            next.add(Calendar.DAY_OF_YEAR, 1);
        }
        // With no day bit set, the alarm rings at the next occurrence of hour:minutes on any
        // weekday.
        int days = daysOfWeek & ALL_DAYS;
        if (days != 0) {
            // Walks forward at most seven steps to the first day whose bit is set, which always
            // reaches a set bit. Example: now Wednesday 08:30, alarm 07:00 on Monday only (0x01).
            // Wednesday 07:00 has passed, so the walk starts at Thursday and goes on through
            // Friday, Saturday, Sunday and Monday, giving Monday 07:00.
            for (int i = 0; i < 7 && (days & dayBit(next.get(Calendar.DAY_OF_WEEK))) == 0; i++) {
                next.add(Calendar.DAY_OF_YEAR, 1);
            }
            // add(DAY_OF_YEAR) keeps the wall-clock time across a daylight-saving change
            next.set(Calendar.HOUR_OF_DAY, hour);
            next.set(Calendar.MINUTE, minutes);
        }
        return next;
    }

    public long getNextAlarmTimeMillis(long nowMillis) {
        // Uses the default time zone and locale to turn the instant into local wall-clock fields.
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(nowMillis);
        return getNextAlarmTime(now).getTimeInMillis();
    }

    public boolean isRepeat() {
        // Bits above the seven day bits do not make an alarm repeating.
        return (daysOfWeek & ALL_DAYS) != 0;
    }

    /** 1 for a garb (smart) alarm, 2 for a loop alarm, else 0. */
    public int getAlarmType() {
        // garbSwitch is tested first, so an alarm with both switches at 1 counts as a garb alarm.
        if (garbSwitch == 1) {
            return ALARM_TYPE_GARB;
        }
        return loopSwitch == 1 ? ALARM_TYPE_LOOP : ALARM_TYPE_NORMAL;
    }

    public boolean isAssociated() {
        // Only exactly 1 counts; any other value, 0 or 2 alike, means not associated.
        return enableAssociate == 1;
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public int getHour() { return hour; }
    public void setHour(int hour) { this.hour = hour; }
    public int getMinutes() { return minutes; }
    public void setMinutes(int minutes) { this.minutes = minutes; }
    public int getDaysOfWeek() { return daysOfWeek; }
    public void setDaysOfWeek(int daysOfWeek) { this.daysOfWeek = daysOfWeek; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public int getAlertType() { return alertType; }
    public void setAlertType(int alertType) { this.alertType = alertType; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public int getSnooze() { return snooze; }
    public void setSnooze(int snooze) { this.snooze = snooze; }
    public Uri getAlertUri() { return alert; }
    public void setAlert(Uri alert) { this.alert = alert; }
    public int getVolume() { return volume; }
    public void setVolume(int volume) { this.volume = volume; }
    public int getVibrate() { return vibrate; }
    public void setVibrate(int vibrate) { this.vibrate = vibrate; }
    public int getWorkdaySwitch() { return workdaySwitch; }
    public void setWorkdaySwitch(int workdaySwitch) { this.workdaySwitch = workdaySwitch; }
    public int getHolidaySwitch() { return holidaySwitch; }
    public void setHolidaySwitch(int holidaySwitch) { this.holidaySwitch = holidaySwitch; }
    public String getRingName() { return ringName; }
    public void setRingName(String ringName) { this.ringName = ringName; }
    public int getSnoozeTime() { return snoozeTime; }
    public void setSnoozeTime(int snoozeTime) { this.snoozeTime = snoozeTime; }
    public int getWorkdayType() { return workdayType; }
    public void setWorkdayType(int workdayType) { this.workdayType = workdayType; }
    public long getWorkdayUpdateTime() { return workdayUpdateTime; }
    public void setWorkdayUpdateTime(long workdayUpdateTime) { this.workdayUpdateTime = workdayUpdateTime; }
    public String getSpecialAlarmDays() { return specialAlarmDays; }
    public void setSpecialAlarmDays(String specialAlarmDays) { this.specialAlarmDays = specialAlarmDays; }
    public int getRingNum() { return ringNum; }
    public void setRingNum(int ringNum) { this.ringNum = ringNum; }
    public int getDefaultAlarm() { return defaultAlarm; }
    public void setDefaultAlarm(int defaultAlarm) { this.defaultAlarm = defaultAlarm; }
    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public int getLoopSwitch() { return loopSwitch; }
    public void setLoopSwitch(int loopSwitch) { this.loopSwitch = loopSwitch; }
    public int getLoopCycleDays() { return loopCycleDays; }
    public void setLoopCycleDays(int loopCycleDays) { this.loopCycleDays = loopCycleDays; }
    public int getLoopId() { return loopId; }
    public void setLoopId(int loopId) { this.loopId = loopId; }
    public int getLoopWorkDays() { return loopWorkDays; }
    public void setLoopWorkDays(int loopWorkDays) { this.loopWorkDays = loopWorkDays; }
    public int getLoopDay() { return loopDay; }
    public void setLoopDay(int loopDay) { this.loopDay = loopDay; }
    public int getLoopAlarmNumber() { return loopAlarmNumber; }
    public void setLoopAlarmNumber(int loopAlarmNumber) { this.loopAlarmNumber = loopAlarmNumber; }
    public String getLoopResetDays() { return loopResetDays; }
    public void setLoopResetDays(String loopResetDays) { this.loopResetDays = loopResetDays; }
    public int getGarbSwitch() { return garbSwitch; }
    public void setGarbSwitch(int garbSwitch) { this.garbSwitch = garbSwitch; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getEnableAssociate() { return enableAssociate; }
    public void setEnableAssociate(int enableAssociate) { this.enableAssociate = enableAssociate; }
    public long getLoopStartTime() { return loopStartTime; }
    public void setLoopStartTime(long loopStartTime) { this.loopStartTime = loopStartTime; }
    public String getLoopEnabledInfo() { return loopEnabledInfo; }
    public void setLoopEnabledInfo(String loopEnabledInfo) { this.loopEnabledInfo = loopEnabledInfo; }
    /**
     * Returns the live list, not a copy; changes made through it change this alarm.
     */
    public List<Alarm> getLoopAlarmList() { return loopAlarmList; }
    /**
     * Stores a copy of the argument, so later changes to the caller's list are not seen; a null
     * argument makes the ArrayList constructor throw.
     */
    public void setLoopAlarmList(List<Alarm> loopAlarmList) { this.loopAlarmList = new ArrayList<>(loopAlarmList); }

    @Override
    public Alarm clone() {
        try {
            // A field-by-field copy: strings, the Uri and the Alarm objects inside the loop list
            // are shared. Only the list itself is new, so adding to one copy's list leaves the
            // other's alone.
            Alarm copy = (Alarm) super.clone();
            copy.loopAlarmList = new ArrayList<>(loopAlarmList);
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        // Minutes are not zero-padded: 7:05 prints as 7:5.
        return "Alarm{id=" + id + ", " + hour + ":" + minutes + ", days=0x" + Integer.toHexString(daysOfWeek)
                + ", enabled=" + enabled + ", message=" + message + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in Alarm(Parcel) field for field. A field
        // added to one must go in the same position in the other, or every later value is read
        // into the wrong field.
        dest.writeLong(id);
        dest.writeInt(hour);
        dest.writeInt(minutes);
        dest.writeInt(daysOfWeek);
        dest.writeInt(enabled ? 1 : 0);
        dest.writeInt(alertType);
        dest.writeString(message);
        dest.writeInt(snooze);
        // The table stores a null alert as "", but the parcel carries it as a null string.
        dest.writeString(alert == null ? null : alert.toString());
        dest.writeInt(volume);
        dest.writeInt(vibrate);
        dest.writeInt(workdaySwitch);
        dest.writeInt(holidaySwitch);
        dest.writeString(ringName);
        dest.writeInt(snoozeTime);
        dest.writeInt(workdayType);
        dest.writeLong(workdayUpdateTime);
        dest.writeString(specialAlarmDays);
        dest.writeInt(ringNum);
        dest.writeInt(defaultAlarm);
        dest.writeString(uuid);
        dest.writeInt(loopSwitch);
        dest.writeInt(loopCycleDays);
        dest.writeInt(loopId);
        dest.writeInt(loopWorkDays);
        dest.writeInt(loopDay);
        dest.writeInt(loopAlarmNumber);
        dest.writeString(loopResetDays);
        dest.writeInt(garbSwitch);
        dest.writeInt(status);
        dest.writeInt(enableAssociate);
        dest.writeLong(loopStartTime);
        dest.writeString(loopEnabledInfo);
    }

    protected Alarm(Parcel in) {
        id = in.readLong();
        hour = in.readInt();
        minutes = in.readInt();
        daysOfWeek = in.readInt();
        // Any value other than 1 reads back as disabled; writeToParcel only writes 1 or 0.
        enabled = in.readInt() == 1;
        alertType = in.readInt();
        message = in.readString();
        snooze = in.readInt();
        String a = in.readString();
        alert = a == null ? null : Uri.parse(a);
        volume = in.readInt();
        vibrate = in.readInt();
        workdaySwitch = in.readInt();
        holidaySwitch = in.readInt();
        ringName = in.readString();
        snoozeTime = in.readInt();
        workdayType = in.readInt();
        workdayUpdateTime = in.readLong();
        specialAlarmDays = in.readString();
        ringNum = in.readInt();
        defaultAlarm = in.readInt();
        uuid = in.readString();
        loopSwitch = in.readInt();
        loopCycleDays = in.readInt();
        loopId = in.readInt();
        loopWorkDays = in.readInt();
        loopDay = in.readInt();
        loopAlarmNumber = in.readInt();
        loopResetDays = in.readString();
        garbSwitch = in.readInt();
        status = in.readInt();
        enableAssociate = in.readInt();
        loopStartTime = in.readLong();
        loopEnabledInfo = in.readString();
    }

    /**
     * The static CREATOR that Parcelable requires to rebuild alarms from a Parcel.
     */
    public static final Creator<Alarm> CREATOR = new Creator<Alarm>() {
        @Override
        public Alarm createFromParcel(Parcel in) {
            return new Alarm(in);
        }

        @Override
        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };
}
