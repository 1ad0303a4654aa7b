/*
 * Supplies RecyclerView's DiffUtil with an old and a new alarm list, each prefixed by heightCount
 * placeholder alarms that fill the top of the list. The placeholders are shared objects, so those
 * rows always match and only the real alarms can differ. Items are paired by id and then compared
 * field by field.
 */
package alarm.util;

import androidx.recyclerview.widget.DiffUtil;

import com.oplus.alarmclock.AlarmClockApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import alarm.Alarm;
import log.Logger;

public class AlarmDiffCallback extends DiffUtil.Callback {
    public List<Alarm> oldList;
    public List<Alarm> newList;

    public AlarmDiffCallback(List<Alarm> oldList, List<Alarm> newList, int heightCount) {
        // With a negative count both lists stay null, and the size methods then report 0 for each.
        if (heightCount < 0) {
            Logger.error("DiffCallBack", "DiffCallBack offset invalid!");
            return;
        }
        this.oldList = new ArrayList<>();
        this.newList = new ArrayList<>();

        //生成用于填充顶部的假数据
        Alarm alarm = null;
        for (int i = 0; i < heightCount; i = i + 1) {
            alarm = new Alarm();
            // Ids run -999, -1000 and so on; the same object goes into both lists, so each
            // placeholder matches itself by id and by content.
            alarm.setId(-999 + -i);
            this.oldList.add(alarm);
            this.newList.add(alarm);
        }

        if (oldList != null && !oldList.isEmpty()) {
            // Inserting at heightCount appends after the placeholders; e.g. heightCount 2, old [A]
            // and new [A, B] give sizes 3 and 4.
            this.oldList.addAll(heightCount, oldList);
        }

        if (newList != null && !newList.isEmpty()) {
            this.newList.addAll(heightCount, newList);
        }
    }

    @Override
    public int getOldListSize() {
        return oldList != null ? oldList.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return newList != null ? newList.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        Alarm oldAlarm = oldList.get(oldItemPosition);
        Alarm newAlarm = newList.get(newItemPosition);
        return oldAlarm.getId() == newAlarm.getId();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Alarm oldAlarm = oldList.get(oldItemPosition);
        Alarm newAlarm = newList.get(newItemPosition);

        oldAlarm.getMessage();
        newAlarm.getMessage();
        DeviceUtils.updateLocale(AlarmClockApplication.getInstance());
        // Only these fields count, so a change in any other Alarm field leaves the row as it is;
        // messages use Objects.equals, so two null messages are equal.
        return oldAlarm.getHour() == newAlarm.getHour()
                && oldAlarm.getMinutes() == newAlarm.getMinutes()
                && oldAlarm.getDaysOfWeek() == newAlarm.getDaysOfWeek()
                && Objects.equals(oldAlarm.getMessage(), newAlarm.getMessage())
                && oldAlarm.isEnabled() == newAlarm.isEnabled()
                && oldAlarm.getWorkdaySwitch() == newAlarm.getWorkdaySwitch()
                && oldAlarm.getHolidaySwitch() == newAlarm.getHolidaySwitch()
                && oldAlarm.getSnoozeTime() == newAlarm.getSnoozeTime();
    }
}
