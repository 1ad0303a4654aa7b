/*
 * Parcelable carrier of the ringing alarm's details for other apps: seven public fields, written
 * to and read from a Parcel in one fixed order, with the boolean sent as an int.
 */
package clockaidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The ringing alarm as other apps see it (AlarmClockAidl.getCurrentAlertAlarmInfo), built by
 * AlarmEngine.buildAlertInfo.
 */
public class AlertInfo implements Parcelable {
    public long scheduleId;
    public String label;
    public long alarmTime;
    public int remainingSnoozeCount;
    public boolean isGarbAlarm;
    public int snoozeInterval;
    public int snoozeTimes;

    public AlertInfo(long scheduleId, String label, long alarmTime, int remainingSnoozeCount,
                     boolean isGarbAlarm, int snoozeInterval, int snoozeTimes) {
        this.scheduleId = scheduleId;
        this.label = label;
        this.alarmTime = alarmTime;
        this.remainingSnoozeCount = remainingSnoozeCount;
        this.isGarbAlarm = isGarbAlarm;
        this.snoozeInterval = snoozeInterval;
        this.snoozeTimes = snoozeTimes;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; Java evaluates arguments
     * left to right, so adding or reordering a field means changing both places together.
     */
    protected AlertInfo(Parcel in) {
        this(in.readLong(), in.readString(), in.readLong(), in.readInt(), in.readInt() != 0,
                in.readInt(), in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(scheduleId);
        dest.writeString(label);
        dest.writeLong(alarmTime);
        dest.writeInt(remainingSnoozeCount);
        // Booleans travel as 1 or 0; the reading constructor treats any non-zero int as true.
        dest.writeInt(isGarbAlarm ? 1 : 0);
        dest.writeInt(snoozeInterval);
        dest.writeInt(snoozeTimes);
    }

    @Override
    public int describeContents() {
        // 0 because the object holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild the object on the
     * receiving side.
     */
    public static final Creator<AlertInfo> CREATOR = new Creator<AlertInfo>() {
        @Override
        public AlertInfo createFromParcel(Parcel in) {
            return new AlertInfo(in);
        }

        @Override
        public AlertInfo[] newArray(int size) {
            return new AlertInfo[size];
        }
    };

    @Override
    public String toString() {
        return "AlertInfo{scheduleId=" + scheduleId + ", label=" + label + ", alarmTime=" + alarmTime
                + ", remainingSnoozeCount=" + remainingSnoozeCount + ", isGarbAlarm=" + isGarbAlarm
                + ", snoozeInterval=" + snoozeInterval + ", snoozeTimes=" + snoozeTimes + "}";
    }
}
