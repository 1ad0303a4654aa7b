/*
 * Builds an XML backup document of alarm-clock data in memory: alarms with their loop settings,
 * repeat and schedule rows, global alarm settings from the database and preferences, timer state
 * and timer records, world-clock cities and dial-clock city bindings. A caller runs startCompose
 * first, then any of the add methods, each appending one or more elements under a single
 * clockrecord root. It then calls endCompose and reads the text through getXmlInfo. Two
 * serializers share that lifecycle: mSerializer writes the real output into mStringWriter, while
 * mTempSerializer writes to a throwaway writer used only to test alarm messages. Each add method
 * returns true after writing and false when a missing input or a caught exception stops it.
 */
package com.oplus.alarmclock.backup;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Xml;

import timer.TimerRecord;

import com.oplus.alarmclock.AlarmClockApplication;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;

import app.clock.ui.CityInfo;

import alarm.util.AppStateUtils;
import alarm.util.LoopAlarmHelper;
import alarm.util.PrefUtils;
import alarm.util.RingFileResolver;
import alarm.util.RingNameUtil;

import morning.MorningSettings;

import log.Logger;

import org.xmlpull.v1.XmlSerializer;

import alarm.AlarmRepeat;
import alarm.AlarmSchedule;
import alarm.WorkdaySettings;
import alarm.AlarmDbHelper;
import alarm.Alarm;
import alarm.CloseModelSettings;

import app.cyrotia.CyroTiaViewModel;

public class ClockXmlComposer {
    /**
     * Root element name, opened by startCompose and closed by endCompose on both serializers, so
     * every element the add methods write sits directly under it.
     */
    private static final String CLOCK_RECORD_TAG = "clockrecord";
    private static final String TAG = "ClockXmlComposer";
    /**
     * Null until startCompose runs; every add method writes through it, so calling one earlier
     * fails. Most add methods catch that failure and return false, and addMorningData checks for
     * null explicitly.
     */
    private XmlSerializer mSerializer = null;
    /**
     * Holds the composed text; getXmlInfo returns null while this is still unset, that is, before
     * startCompose.
     */
    private StringWriter mStringWriter = null;
    /**
     * Scratch serializer whose output is never read. addOneAlarm writes each alarm's message here
     * first, so a message the serializer rejects is caught before it reaches the real output.
     */
    private XmlSerializer mTempSerializer = null;

    /**
     * Appends loop and garb attributes to whatever element is currently open, so it must run
     * between the startTag and endTag of CLOCK_ROOT, as addOneAlarm does. An IOException here
     * skips the remaining attributes and is only logged, so addOneAlarm still closes the element
     * and returns true.
     */
    private void addAlarmLoop(Alarm alarm, Context context) {
        try {
            this.mSerializer.attribute("", "loopSwitch", Integer.toString(alarm.getLoopSwitch()));
            this.mSerializer.attribute("", "loopCycleDays", Integer.toString(alarm.getLoopCycleDays()));
            this.mSerializer.attribute("", "loopID", Integer.toString(alarm.getLoopId()));
            this.mSerializer.attribute("", "loopWorkDays", Integer.toString(alarm.getLoopWorkDays()));
            this.mSerializer.attribute("", "loopDay", Integer.toString(alarm.getLoopDay()));
            this.mSerializer.attribute("", "loopAlarmNumber", Integer.toString(alarm.getLoopAlarmNumber()));
            this.mSerializer.attribute("", "garbSwitch", Integer.toString(alarm.getGarbSwitch()));
            // loopResetDays is written here only for alarms with loopSwitch 1 that are no garb alarms
            // (addOneAlarm writes a garb alarm's own). The value comes from LoopAlarmHelper, which is
            // given the alarm id narrowed to int.
            if (alarm.getLoopSwitch() == 1 && alarm.getGarbSwitch() != 1) {
                String resetDays = LoopAlarmHelper.getLoopResetDays((int) alarm.getId(), alarm.getLoopResetDays(), context);
                this.mSerializer.attribute("", "loopResetDays", resetDays);
            }
        } catch (IOException e) {
            Logger.error(TAG, "addAlarmLoop err");
        }
    }

    /**
     * Creates fresh serializers and writers on every call, so calling it again discards anything
     * composed before. Both documents start with no encoding declared and standalone set to false,
     * and the root tag is left open for the add methods. Returns false if any setup step throws.
     */
    public boolean startCompose() {
        this.mSerializer = Xml.newSerializer();
        this.mStringWriter = new StringWriter();
        this.mTempSerializer = Xml.newSerializer();
        // The scratch writer is local, so its text cannot be reached after this method; only
        // mTempSerializer keeps writing into it.
        StringWriter tmpWriter = new StringWriter();
        try {
            this.mSerializer.setOutput(this.mStringWriter);
            this.mSerializer.startDocument(null, Boolean.FALSE);
            this.mSerializer.startTag("", CLOCK_RECORD_TAG);
            this.mTempSerializer.setOutput(tmpWriter);
            this.mTempSerializer.startDocument(null, Boolean.FALSE);
            this.mTempSerializer.startTag("", CLOCK_RECORD_TAG);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Read this after endCompose, which closes the root element and ends the document; before that
     * the text is incomplete.
     */
    public String getXmlInfo() {
        return this.mStringWriter != null ? this.mStringWriter.toString() : null;
    }

    /**
     * Must follow startCompose. Called earlier, the null serializer throws inside the try, and the
     * method reports false instead of crashing.
     */
    public boolean endCompose() {
        try {
            this.mSerializer.endTag("", CLOCK_RECORD_TAG);
            this.mSerializer.endDocument();
            this.mTempSerializer.endTag("", CLOCK_RECORD_TAG);
            this.mTempSerializer.endDocument();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes one dial_clock_city_data_root element per preference key containing
     * dial_clock_city_id. It returns true whenever the preference file has any entries, even if no
     * key matched and nothing was written. It returns false for a null context, a missing or empty
     * file, or a caught failure.
     */
    public boolean addCyroTiaCityData(Context context) {
        if (context == null) {
            return false;
        }
        try {
            Map<String, ?> allPrefs = PrefUtils.getAllPrefs(context, "dial_clock_pref_file_name");
            if (allPrefs != null && !allPrefs.isEmpty()) {
                for (Map.Entry<String, ?> entry : allPrefs.entrySet()) {
                    String key = entry.getKey();
                    if (key.contains("dial_clock_city_id")) {
                        // The cast assumes string values. A non-string value under a matching key
                        // throws ClassCastException before its tag opens; the catch below then
                        // returns false, and elements already written for earlier keys stay in the
                        // output.
                        String code = (String) entry.getValue();
                        // The widget code is parsed out of the matched key itself, while the city
                        // id is the stored value, so each element pairs one widget with one city.
                        String widgetCode = CyroTiaViewModel.INSTANCE.parseWidgetKey("dial_clock_city_id", key);
                        this.mSerializer.startTag("", "dial_clock_city_data_root");
                        this.mSerializer.attribute("", "dial_clock_attr_widget_code", widgetCode);
                        this.mSerializer.attribute("", "dial_clock_attr_city_id", code);
                        this.mSerializer.endTag("", "dial_clock_city_data_root");
                        Logger.info(TAG, "addCyroTiaCityData cityId " + code + " widgetCode " + widgetCode);
                    }
                }
                return true;
            }
            return false;
        } catch (ClassCastException | IOException e) {
            Logger.info(TAG, "addCyroTiaCityData e: " + e.getMessage());
            return false;
        }
    }

    /**
     * Only id, duration and prompt come from the record. Interval and count are written as the
     * fixed values 5 and 3 whatever the record holds, and a failure anywhere returns false.
     */
    public boolean addOneAlarmRepeat(AlarmRepeat alarmRepeat) {
        try {
            Logger.info(TAG, "addOneAlarmRepeat : " + alarmRepeat);
            this.mSerializer.startTag("", "alarm_repeat_root");
            this.mSerializer.attribute("", "_id", Long.toString(alarmRepeat.getId()));
            this.mSerializer.attribute("", "alarm_duration", Integer.toString(alarmRepeat.getDuration()));
            this.mSerializer.attribute("", "alarm_interval", Integer.toString(5));
            this.mSerializer.attribute("", "alarm_num", Integer.toString(3));
            this.mSerializer.attribute("", "alarm_prompt", Integer.toString(alarmRepeat.getPrompt()));
            this.mSerializer.endTag("", "alarm_repeat_root");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes nothing and returns false when the stored set-workday time is zero or negative. The
     * element therefore appears only when a positive set time exists, and the type is read only
     * after that check passes.
     */
    public boolean addSetWorkday(Context context) {
        if (context == null) {
            return false;
        }
        try {
            long setWorkDayTypeTime = WorkdaySettings.getSetWorkdayTime(context);
            if (setWorkDayTypeTime <= 0) {
                return false;
            }
            int setWorkDayType = WorkdaySettings.getSetWorkdayType(context);
            Logger.info(TAG, "addSetWorkday  setWorkDayType = " + setWorkDayType + "  setWorkDayTypeTime = " + setWorkDayTypeTime);
            this.mSerializer.startTag("", "setting_set_workday_root");
            this.mSerializer.attribute("", "setting_set_workday_type", String.valueOf(setWorkDayType));
            this.mSerializer.attribute("", "setting_set_workday_type_time", String.valueOf(setWorkDayTypeTime));
            this.mSerializer.endTag("", "setting_set_workday_root");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error(TAG, "addSetWorkday error: " + e.getMessage());
            return false;
        }
    }

    /**
     * The flag from AlarmDbHelper is written as the string true or false; only an IOException from
     * the serializer is caught here.
     */
    public boolean addBellGraduallyRings(Context context) {
        try {
            boolean isBellGraduallyRings = AlarmDbHelper.isBellGraduallyRings(context);
            Logger.info(TAG, "addBellGraduallyRings : " + isBellGraduallyRings);
            this.mSerializer.startTag("", "setting_gradually_rings");
            this.mSerializer.attribute("", "bell_gradually_rings", Boolean.toString(isBellGraduallyRings));
            this.mSerializer.endTag("", "setting_gradually_rings");
            return true;
        } catch (IOException e) {
            Logger.error(TAG, "addBellGraduallyRings error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Same pattern as addBellGraduallyRings: one element holding the flag read from AlarmDbHelper
     * as a true or false string.
     */
    public boolean addShowNextAlarmNotices(Context context) {
        try {
            boolean isShowNextAlarmNotices = AlarmDbHelper.isShowNextAlarmNotices(context);
            Logger.info(TAG, "addShowNextAlarmNotices : " + isShowNextAlarmNotices);
            this.mSerializer.startTag("", "setting_show_next_alarm_notices");
            this.mSerializer.attribute("", "next_alarm_notices", Boolean.toString(isShowNextAlarmNotices));
            this.mSerializer.endTag("", "setting_show_next_alarm_notices");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error(TAG, "addShowNextAlarmNotices error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Writes the close model and its red-dot flag together in one element, because the flag
     * written depends on the model value.
     */
    public boolean addAlarmCloseModelAndRed(Context context) {
        try {
            this.mSerializer.startTag("", "close_model_and_red");
            int closeModel = CloseModelSettings.Companion.getInstance().getCloseModelValue(context);
            boolean alertCloseModelRed = PrefUtils.getBooleanPref(context, "shared_prefs_alarm_app", "alert_close_model_red", false);
            // A value of -1 is written as 0 and keeps the stored red flag; any other value is
            // written as is and forces the flag to true. Example: -1 with a stored false gives 0
            // and false, while 2 gives 2 and true.
            if (closeModel == -1) {
                closeModel = 0;
            } else {
                alertCloseModelRed = true;
            }
            this.mSerializer.attribute("", "setting_alert_close_model", Integer.toString(closeModel));
            this.mSerializer.attribute("", "alert_close_model_red", Boolean.toString(alertCloseModelRed));
            this.mSerializer.endTag("", "close_model_and_red");
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "addAlarmCloseModelAndRed error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Writes the resolved default ring and the default vibrate type in one element.
     */
    public boolean addAlarmDefaultRingAndVibrate(Context context) {
        try {
            this.mSerializer.startTag("", "alarm_default_ring_uri_and_vibrate");
            Uri ringUri = RingFileResolver.getDefaultRingUri(context, true);
            String defaultRing = ClockBackupPlugin.DEFAULT_ALARM_SETTING_URI;
            String ring = defaultRing;
            // A missing default ring URI skips resolution and keeps the fallback; an empty or null
            // resolved name is replaced by the same fallback on the next check.
            if (ringUri != null) {
                ring = RingFileResolver.resolveRingName(ringUri.toString(), context);
            }
            if (TextUtils.isEmpty(ring)) {
                ring = defaultRing;
            }
            this.mSerializer.attribute("", "alarm_default_ring_uri", ring);
            this.mSerializer.attribute("", "alarm_default_vibrate_type", Integer.toString(RingFileResolver.getDefaultVibrateType(context)));
            this.mSerializer.endTag("", "alarm_default_ring_uri_and_vibrate");
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "addAlarmDefaultRingAndVibrate error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Writes one alarm_schedule_root element per entry, in list order. An empty list writes
     * nothing and still returns true, while a null list throws at size() and returns false. A
     * failure partway through leaves the earlier entries in the output.
     */
    public boolean addAlarmSchedule(List<AlarmSchedule> list) {
        try {
            Logger.info(TAG, "addAlarmSchedule : " + list.size());
            for (int i = 0; i < list.size(); i++) {
                this.mSerializer.startTag("", "alarm_schedule_root");
                AlarmSchedule schedule = list.get(i);
                this.mSerializer.attribute("", "_id", String.valueOf(schedule.getId()));
                this.mSerializer.attribute("", "hour", String.valueOf(schedule.getHour()));
                this.mSerializer.attribute("", "year", String.valueOf(schedule.getYear()));
                this.mSerializer.attribute("", "month", String.valueOf(schedule.getMonth()));
                this.mSerializer.attribute("", "day", String.valueOf(schedule.getDay()));
                this.mSerializer.attribute("", "minutes", String.valueOf(schedule.getMinutes()));
                this.mSerializer.attribute("", "alarmtime", String.valueOf(schedule.getAlarmTime()));
                this.mSerializer.attribute("", "snooze_time", String.valueOf(schedule.getSnoozeTime()));
                this.mSerializer.attribute("", "alarm_state", String.valueOf(schedule.getAlarmState()));
                this.mSerializer.attribute("", "alarm_id", String.valueOf(schedule.getAlarmId()));
                this.mSerializer.endTag("", "alarm_schedule_root");
            }
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "writeAlarmSetting error  ");
            return false;
        }
    }

    /**
     * Reads only the next row, so the caller must position the cursor before the first row, and
     * any further rows are ignored. With no next row, nothing is written but true is still
     * returned. The cursor is not closed here.
     */
    public boolean addAlarmSetting(Cursor cursor) {
        try {
            if (cursor.moveToNext()) {
                this.mSerializer.startTag("", "alarm_setting_root");
                // Columns are looked up by name, so a missing column throws and the method returns
                // false. A null value is skipped instead of being written as an empty attribute.
                String alarm_close_model = cursor.getString(cursor.getColumnIndexOrThrow("alarm_close_model"));
                if (alarm_close_model != null) {
                    this.mSerializer.attribute("", "alarm_close_model", alarm_close_model);
                }
                String alarm_default_ringtone = cursor.getString(cursor.getColumnIndexOrThrow("alarm_default_ringtone"));
                if (alarm_default_ringtone != null) {
                    this.mSerializer.attribute("", "alarm_default_ringtone", alarm_default_ringtone);
                }
                String alarm_default_vibrate = cursor.getString(cursor.getColumnIndexOrThrow("alarm_default_vibrate"));
                if (alarm_default_vibrate != null) {
                    this.mSerializer.attribute("", "alarm_default_vibrate", alarm_default_vibrate);
                }
                String alarm_early_morning_notify = cursor.getString(cursor.getColumnIndexOrThrow("alarm_early_morning_notify"));
                if (alarm_early_morning_notify != null) {
                    this.mSerializer.attribute("", "alarm_early_morning_notify", alarm_early_morning_notify);
                }
                String alarm_morning_report = cursor.getString(cursor.getColumnIndexOrThrow("alarm_morning_report"));
                if (alarm_morning_report != null) {
                    this.mSerializer.attribute("", "alarm_morning_report", alarm_morning_report);
                }
                if (cursor.getString(cursor.getColumnIndexOrThrow("alarm_gradually_rings")) != null) {
                    this.mSerializer.attribute("", "alarm_gradually_rings", cursor.getString(cursor.getColumnIndexOrThrow("alarm_gradually_rings")));
                }
                this.mSerializer.endTag("", "alarm_setting_root");
            }
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "writeAlarmSetting error  ");
            return false;
        }
    }

    /**
     * Writes one CLOCK_ROOT element for the alarm. The loop attributes come from addAlarmLoop
     * while the element is still open, and garb alarms receive two more attributes after that.
     */
    public boolean addOneAlarm(Context context, Alarm alarm) {
        try {
            this.mSerializer.startTag("", "CLOCK_ROOT");
            this.mSerializer.attribute("", "_id", Long.toString(alarm.getId()));
            this.mSerializer.attribute("", "hour", Integer.toString(alarm.getHour()));
            this.mSerializer.attribute("", "minutes", Integer.toString(alarm.getMinutes()));
            this.mSerializer.attribute("", "daysofweek", Integer.toString(alarm.getDaysOfWeek()));
            this.mSerializer.attribute("", "enabled", Boolean.toString(alarm.isEnabled()));
            this.mSerializer.attribute("", "alerttype", Integer.toString(alarm.getAlertType()));
            // Probe the message on the scratch serializer; clear it if it cannot be written
            try {
                this.mTempSerializer.attribute("", "message", alarm.getMessage());
            } catch (Exception e) {
                // Clearing the message changes the caller's Alarm object, so the empty message is
                // also what the real serializer writes below and what the caller sees afterwards.
                alarm.setMessage("");
            }
            // A uuid is written only when present; an empty or null uuid leaves the attribute out
            // entirely.
            if (!TextUtils.isEmpty(alarm.getUuid())) {
                this.mSerializer.attribute("", "uuid", alarm.getUuid());
            }
            Uri alertUri = alarm.getAlertUri();
            // Written after the probe, so a message the scratch serializer rejected goes out here
            // as an empty string.
            this.mSerializer.attribute("", "message", alarm.getMessage());
            this.mSerializer.attribute("", "snooze", Integer.toString(alarm.getSnooze()));
            // A null alert URI is written as an empty string, so the attribute is always present.
            this.mSerializer.attribute("", "alert", alertUri != null ? alertUri.toString() : "");
            this.mSerializer.attribute("", "volume", Integer.toString(alarm.getVolume()));
            this.mSerializer.attribute("", "backGround", "");
            this.mSerializer.attribute("", "vibrate", Integer.toString(alarm.getVibrate()));
            this.mSerializer.attribute("", "workdaySwitch", Integer.toString(alarm.getWorkdaySwitch()));
            this.mSerializer.attribute("", "holidaySwitch", Integer.toString(alarm.getHolidaySwitch()));
            // ringName is written only for ringtone URIs that RingNameUtil identifies as Spotify
            // ringtones; other alarms leave the attribute out.
            if (alertUri != null && RingNameUtil.INSTANCE.isSpotifyRingtone(alertUri.toString())) {
                this.mSerializer.attribute("", "ringName", alarm.getRingName());
            }
            this.mSerializer.attribute("", "snoozeTime", Integer.toString(alarm.getSnoozeTime()));
            this.mSerializer.attribute("", "workdayType", Integer.toString(alarm.getWorkdayType()));
            this.mSerializer.attribute("", "workdayUpdateTime", String.valueOf(alarm.getWorkdayUpdateTime()));
            this.mSerializer.attribute("", "specialAlarmDays", alarm.getGarbSwitch() == 1 ? "#" : alarm.getSpecialAlarmDays());
            this.mSerializer.attribute("", "ringNum", Integer.toString(alarm.getRingNum()));
            this.mSerializer.attribute("", "defaultAlarm", Integer.toString(alarm.getDefaultAlarm()));
            addAlarmLoop(alarm, context);
            // For garb alarms, the stored special days are moved to garbAlarmDate and
            // specialAlarmDays is written as "#" above. The raw loopResetDays value is used here,
            // not the one resolved in addAlarmLoop. Each attribute appears once in the element.
            if (alarm.getGarbSwitch() == 1) {
                this.mSerializer.attribute("", "loopResetDays", alarm.getLoopResetDays());
                this.mSerializer.attribute("", "garbAlarmDate", alarm.getSpecialAlarmDays());
            }
            this.mSerializer.endTag("", "CLOCK_ROOT");
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "addOneAlarm error");
            return false;
        }
    }

    /**
     * Copies timer state from shared_prefs_alarm_app into one timer_root element. Absent keys fall
     * back to false or 0, so the element is written even when no timer state is stored.
     */
    public boolean addTimerRecord(Context context) {
        try {
            this.mSerializer.startTag("", "timer_root");
            this.mSerializer.attribute("", "timer_status_start", Boolean.toString(PrefUtils.getBooleanPref(context, "shared_prefs_alarm_app", "timer_status_start", false)));
            this.mSerializer.attribute("", "timer_status_pause", Boolean.toString(PrefUtils.getBooleanPref(context, "shared_prefs_alarm_app", "timer_status_pause", false)));
            this.mSerializer.attribute("", "timer_need_to_alarm", Boolean.toString(PrefUtils.getBooleanPref(context, "shared_prefs_alarm_app", "timer_need_to_alarm", false)));
            this.mSerializer.attribute("", "timer_set_time", Long.toString(PrefUtils.getLongPref(context, "shared_prefs_alarm_app", "timer_set_time", 0L)));
            this.mSerializer.attribute("", "timer_data", Long.toString(PrefUtils.getLongPref(context, "shared_prefs_alarm_app", "timer_data", 0L)));
            this.mSerializer.attribute("", "timer_start", Long.toString(PrefUtils.getLongPref(context, "shared_prefs_alarm_app", "timer_start", 0L)));
            this.mSerializer.attribute("", "timer_total_time", Long.toString(PrefUtils.getLongPref(context, "shared_prefs_alarm_app", "timer_total_time", 0L)));
            this.mSerializer.attribute("", "timer_status", Integer.toString(PrefUtils.getIntPref(context, "shared_prefs_alarm_app", "timer_status", 0)));
            this.mSerializer.endTag("", "timer_root");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the same timer twice: an OplusTimer element that includes ring and ringName, and an
     * OppoTimer element without them. A reader that knows either tag still finds the id, duration,
     * description, flag and selected values.
     */
    public boolean addOneTimerRecord(TimerRecord timerRecord) {
        try {
            // Uri.parse throws on a null ring string. The catch returns false before any element
            // has started, so nothing from this record is written.
            Uri ring = Uri.parse(timerRecord.getRing());
            this.mSerializer.startTag("", "OplusTimer");
            this.mSerializer.attribute("", "_id", Integer.toString(timerRecord.getId()));
            this.mSerializer.attribute("", "duration", Long.toString(timerRecord.getDuration()));
            this.mSerializer.attribute("", "description", timerRecord.getDescription() != null ? timerRecord.getDescription() : "");
            this.mSerializer.attribute("", "flag", Integer.toString(timerRecord.getFlag()));
            this.mSerializer.attribute("", "selected", Integer.toString(timerRecord.getSelected()));
            // A null description or ringName is written as an empty string, keeping every
            // attribute present in both elements.
            this.mSerializer.attribute("", "ring", ring != null ? ring.toString() : "");
            this.mSerializer.attribute("", "ringName", timerRecord.getRingName() != null ? timerRecord.getRingName() : "");
            this.mSerializer.endTag("", "OplusTimer");
            this.mSerializer.startTag("", "OppoTimer");
            this.mSerializer.attribute("", "_id", Integer.toString(timerRecord.getId()));
            this.mSerializer.attribute("", "duration", Long.toString(timerRecord.getDuration()));
            this.mSerializer.attribute("", "description", timerRecord.getDescription() != null ? timerRecord.getDescription() : "");
            this.mSerializer.attribute("", "flag", Integer.toString(timerRecord.getFlag()));
            this.mSerializer.attribute("", "selected", Integer.toString(timerRecord.getSelected()));
            this.mSerializer.endTag("", "OppoTimer");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns false without writing when the app is restricted, when the context is null, or
     * before startCompose has created the serializer. The restriction check uses the application
     * instance, not the given context.
     */
    public boolean addMorningData(Context context) {
        Logger.info(TAG, "addMorningData : ");
        if (AppStateUtils.isRestricted(AlarmClockApplication.getInstance()) || context == null || this.mSerializer == null) {
            return false;
        }
        // Both settings are read before the try block, so only exceptions thrown while writing are
        // caught and turned into false.
        boolean isMorningEnabled = MorningSettings.isMorningEnabled(context);
        boolean isMorningShow = PrefUtils.getBooleanPref(context, "morning_preference", "morning_is_show", false);
        try {
            Logger.info(TAG, "morning_state : " + isMorningEnabled);
            this.mSerializer.startTag("", "morning_setting_status");
            this.mSerializer.attribute("", "morning_state", Boolean.toString(isMorningEnabled));
            this.mSerializer.attribute("", "morning_is_show", Boolean.toString(isMorningShow));
            this.mSerializer.endTag("", "morning_setting_status");
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "addMorningData " + e.getMessage());
            return false;
        }
    }

    /**
     * Writes one worldclock_root element per city. The city name goes out as enName and the sort
     * position as sort_order, along with both flag values.
     */
    public boolean addOneCity(CityInfo city) {
        try {
            this.mSerializer.startTag("", "worldclock_root");
            this.mSerializer.attribute("", "city_id", Integer.toString(city.getCityId()));
            this.mSerializer.attribute("", "enName", city.getCityName());
            this.mSerializer.attribute("", "timezone_id", city.getTimezone());
            this.mSerializer.attribute("", "sort_order", Integer.toString(city.getSortPos()));
            this.mSerializer.attribute("", "flag", Integer.toString(city.getFlag()));
            this.mSerializer.attribute("", "flag2", Integer.toString(city.getFlag2()));
            this.mSerializer.endTag("", "worldclock_root");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
