/*
 * Reads a clock backup held as XML text and turns it into restore data in one forward pass of an
 * XmlPullParser. Alarms, world-clock cities, timers, alarm repeat rules and alarm schedules are
 * built from tag attributes and collected into lists, which the caller receives in a map keyed by
 * the KEY_ constants. Settings-style tags are not returned. These include stopwatch state, close
 * model, default ringtone, workday type, morning settings and the dial-clock city, and they are
 * written at once through preferences and setting stores. Each record is filled at a start tag and
 * appended to its list at the matching end tag, so one mutable record per kind is shared between
 * the two event branches. Two helper methods read the schedule and setting attributes for the
 * start-tag branch.
 */
package com.oplus.alarmclock.backup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import alarm.Alarm;
import alarm.AlarmDbHelper;
import alarm.AlarmRepeat;
import alarm.AlarmSchedule;
import alarm.CloseModelSettings;
import alarm.WorkdaySettings;

import app.clock.ui.CityInfo;

import com.oplus.alarmclock.AlarmClockApplication;

import app.cyrotia.CyroTiaViewModel;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import log.Logger;

import morning.MorningSettings;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import reminder.ReminderStarter;

import settings.AlarmSettingStore;

import timer.TimerRecord;

import alarm.util.PrefUtils;
import alarm.util.RingFileResolver;

/**
 * Holds only static parsing code; nothing is kept between calls to parse, since every record and
 * list is local to one call.
 */
@SuppressLint({"CommitPrefEdits"})
public class ClockXmlParser {
    private static final boolean DEBUG = true;
    // Map keys under which parse returns its lists; the numbers are not in declaration order, so
    // callers must look lists up by these constants rather than by position.
    public static final int KEY_ALARM_LIST = 0;
    public static final int KEY_ALARM_REPEAT_LIST = 3;
    public static final int KEY_ALARM_SCHEDULE_LIST = 4;
    public static final int KEY_CITY_LIST = 1;
    public static final int KEY_TIMER_LIST = 2;
    // Older attribute name for a world city's sort position; it and sort_order set the same field,
    // so when a tag carries both, the one later in attribute order wins.
    private static final String SORTORDER_OLD = "sortOrder2";
    private static final String TAG = "ClockXmlParser";

    @SuppressLint({"UseSparseArrays"})
    public static HashMap<Integer, ArrayList> parse(String xmlText, Context context) {
        Logger.debug(TAG, "parse:" + xmlText);
        // Placeholders so these variables are never null; alarm is replaced at every start tag and
        // city at each worldclock_root before either is filled.
        Alarm alarm = new Alarm();
        CityInfo city = new CityInfo();
        // schedule and alarmRepeat are created only by their own tags and timerRecord at any start
        // tag, which is why the end-tag branch checks them for null before adding.
        AlarmSchedule schedule = null;
        AlarmRepeat alarmRepeat = null;
        TimerRecord timerRecord = null;
        // Filled only after the loop ends, so the map is built and returned even when parsing
        // stops part way.
        HashMap<Integer, ArrayList> restoreList = new HashMap<>();
        ArrayList<Alarm> alarmList = new ArrayList<>();
        ArrayList<CityInfo> cityList = new ArrayList<>();
        ArrayList<AlarmSchedule> alarmScheduleList = new ArrayList<>();
        ArrayList<TimerRecord> timerList = new ArrayList<>();
        ArrayList<AlarmRepeat> alarmRepeatList = new ArrayList<>();
        // Collects timers from the older OppoTimer tag; it becomes the timer result only when no
        // OplusTimer tag produced a record.
        ArrayList<TimerRecord> timerLowList = new ArrayList<>();
        try {
            // Any exception from here on jumps to the catch below and ends the pass, including a
            // parse error or a NumberFormatException from a malformed numeric attribute.
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xmlText));
            int eventType = parser.getEventType();
            while (true) {
                // Only start and end tags are acted on; text, comments and other events fall
                // through the switch to parser.next().
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Every start tag begins with a fresh alarm and timer record carrying the defaults.
                        alarm = new Alarm();
                        // These loop and count fields get explicit starting values, so an alarm
                        // tag that lacks them still yields them, for example loopDay 1 and
                        // loopResetDays "#".
                        alarm.setSnoozeTime(-1);
                        alarm.setRingNum(-1);
                        alarm.setLoopSwitch(0);
                        alarm.setLoopCycleDays(0);
                        alarm.setLoopId(-1);
                        alarm.setLoopWorkDays(0);
                        alarm.setLoopDay(1);
                        alarm.setLoopAlarmNumber(0);
                        alarm.setLoopResetDays("#");
                        // A new TimerRecord at every start tag means a timer keeps only the
                        // attributes of the tag opened last before its end tag.
                        timerRecord = new TimerRecord();
                        String tagName = parser.getName();
                        Logger.info(TAG, "tagName : " + tagName);
                        // CLOCK_ROOT is an alarm element and is handled by the final else; every
                        // other tag name goes through this chain, and unrecognised names do
                        // nothing.
                        if (!tagName.equals("CLOCK_ROOT")) {
                            if (tagName.equals("worldclock_root")) {
                                // A fresh CityInfo per worldclock_root; unlike alarm, city is not
                                // replaced by other start tags, so it survives until its end tag
                                // adds it.
                                city = new CityInfo();
                                int attrNum = parser.getAttributeCount();
                                int i = 0;
                                while (i < attrNum) {
                                    String name = parser.getAttributeName(i);
                                    String value = parser.getAttributeValue(i);
                                    Logger.info(TAG, "AttributeName:" + name + ",value:" + value);
                                    if (name.equals("city_id")) {
                                        // Integer.parseInt throws on a non-numeric id, which
                                        // aborts the whole parse through the outer catch.
                                        city.setCityId(Integer.parseInt(value));
                                    } else if (name.equals("timezone_id")) {
                                        city.setTimezone(value);
                                    } else if (name.equals("enName")) {
                                        city.setCityName(value);
                                    } else if (name.equals("flag")) {
                                        city.setFlag(Integer.parseInt(value));
                                    } else if (name.equals("flag2")) {
                                        city.setFlag2(Integer.parseInt(value));
                                    } else if (name.equals("sort_order")) {
                                        city.setSortPos(Integer.parseInt(value));
                                    } else if (name.equals(SORTORDER_OLD)) {
                                        city.setSortPos(Integer.parseInt(value));
                                    }
                                    i++;
                                }
                            } else if (tagName.equals("stopwatch_root")) {
                                // Stopwatch values are copied into the shared_prefs_alarm_app
                                // preferences with the attribute's own name as key. Each known
                                // name has a fixed type (int, long or string), and unknown names
                                // are skipped.
                                if (context != null) {
                                    int attrNum = parser.getAttributeCount();
                                    Logger.info(TAG, "stopwatch attrNum:" + attrNum);
                                    for (int i = 0; i < attrNum; i++) {
                                        String name = parser.getAttributeName(i);
                                        String value = parser.getAttributeValue(i);
                                        Logger.info(TAG, "stopwatch AttributeName:" + name + ",value:" + value);
                                        if (name.equals("stopwatch_status")) {
                                            PrefUtils.saveInt(context, "shared_prefs_alarm_app", name, Integer.parseInt(value));
                                        } else if (name.equals("stopwatch_last_record_time_preference")) {
                                            PrefUtils.saveLong(context, "shared_prefs_alarm_app", name, Long.parseLong(value));
                                        } else if (name.equals("stopwatch_data")) {
                                            PrefUtils.saveLong(context, "shared_prefs_alarm_app", name, Long.parseLong(value));
                                        } else if (name.equals("stopwatch_now")) {
                                            PrefUtils.saveLong(context, "shared_prefs_alarm_app", name, Long.parseLong(value));
                                        } else if (name.equals("stopwatch_records")) {
                                            PrefUtils.saveString(context, "shared_prefs_alarm_app", name, value);
                                        }
                                    }
                                }
                            } else if (tagName.equals("timer_root")) {
                                // Timer root attributes are only logged; nothing is restored from
                                // them.
                                if (context != null) {
                                    int attrNum = parser.getAttributeCount();
                                    Logger.debug(TAG, "TIMER_ROOT attrNum:" + attrNum);
                                    for (int i = 0; i < attrNum; i++) {
                                        Logger.debug(TAG, "TIMER_ROOT AttributeName:" + parser.getAttributeName(i) + ",value:" + parser.getAttributeValue(i));
                                    }
                                }
                            } else if (tagName.equals("setting_gradually_rings")) {
                                // Every non-empty attribute, whatever its name, sets the
                                // gradually-rings flag, so with several attributes the last one
                                // decides. Boolean.parseBoolean gives true only for "true" in any
                                // letter case.
                                int attrNum = parser.getAttributeCount();
                                Logger.debug(TAG, "TIMER_ROOT attrNum:" + attrNum);
                                for (int i = 0; i < attrNum; i++) {
                                    String name = parser.getAttributeName(i);
                                    String value = parser.getAttributeValue(i);
                                    if (!TextUtils.isEmpty(value) && context != null) {
                                        AlarmDbHelper.setGraduallyRings(context, Boolean.parseBoolean(value));
                                        Logger.debug(TAG, "TIMER_ROOT AttributeName:" + name + ",value:" + value);
                                    }
                                }
                            } else if (tagName.equals("alarm_setting_root")) {
                                // parserClockSetting writes its attributes with no context check
                                // at this call.
                                parserClockSetting(parser, context);
                            } else if (tagName.equals("alarm_schedule_root")) {
                                // The returned schedule is held until its end tag adds it and is
                                // not reset afterwards.
                                schedule = parserClockSchedule(parser);
                            } else if (tagName.equals("close_model_and_red")) {
                                // The close model is written to three places, the
                                // CloseModelSettings instance, shared_prefs_alarm_app and
                                // AlarmSettingStore, so each reader sees the restored value; the
                                // red flag goes only to the first two.
                                if (context != null) {
                                    int attrNum = parser.getAttributeCount();
                                    Logger.debug(TAG, "ALARM_CLOSE_MODEL_AND_RED attrNum:" + attrNum);
                                    for (int i = 0; i < attrNum; i++) {
                                        String name = parser.getAttributeName(i);
                                        String value = parser.getAttributeValue(i);
                                        if (name.equals("setting_alert_close_model")) {
                                            int closeModel = Integer.parseInt(value);
                                            CloseModelSettings.Companion.getInstance().setCloseModel(closeModel);
                                            PrefUtils.saveIntWithOptions(context, "shared_prefs_alarm_app", "setting_alert_close_model", closeModel, true);
                                            AlarmSettingStore.setCloseModel(context, closeModel);
                                        } else if (name.equals("alert_close_model_red")) {
                                            // Boolean.valueOf gives true only for a case variant
                                            // of "true", so any other text restores the red flag
                                            // as false.
                                            CloseModelSettings.Companion.getInstance().setCloseModelRed(Boolean.valueOf(value));
                                            PrefUtils.saveBooleanWithOptions(context, "shared_prefs_alarm_app", "alert_close_model_red", Boolean.valueOf(value), true);
                                        }
                                        Logger.debug(TAG, "ALARM_CLOSE_MODEL_AND_RED AttributeName:" + name + ",value:" + value);
                                    }
                                }
                            } else if (tagName.equals("alarm_default_ring_uri_and_vibrate")) {
                                if (context != null) {
                                    int attrNum = parser.getAttributeCount();
                                    Logger.debug(TAG, "ALARM_DEFAULT_RING_URI attrNum:" + attrNum);
                                    for (int i = 0; i < attrNum; i++) {
                                        String name = parser.getAttributeName(i);
                                        String value = parser.getAttributeValue(i);
                                        if (name.equals("alarm_default_ring_uri")) {
                                            // The backup's ring URI is passed through
                                            // RingFileResolver first, and the resolved result, not
                                            // the raw value, is what both preferences and
                                            // AlarmSettingStore receive.
                                            String resolvedRingUri = RingFileResolver.resolveRingUri(value, context);
                                            PrefUtils.saveStringWithOptions(context, "shared_prefs_alarm_app", "alarm_default_ring_uri", resolvedRingUri, true);
                                            AlarmSettingStore.setDefaultRingtone(context, resolvedRingUri);
                                        } else if (name.equals("alarm_default_vibrate_type")) {
                                            int defaultVibrate = Integer.parseInt(value);
                                            PrefUtils.saveIntWithOptions(context, "shared_prefs_alarm_app", "alarm_default_vibrate_type", defaultVibrate, true);
                                            AlarmSettingStore.setDefaultVibrate(context, defaultVibrate);
                                        }
                                        Logger.debug(TAG, "ALARM_DEFAULT_RING_URI AttributeName:" + name + ",value:" + value);
                                    }
                                }
                            } else if (tagName.equals("OplusTimer")) {
                                // Current-format timer attributes fill the shared timerRecord;
                                // selected is always restored as 0 whatever the backup holds, so
                                // no timer comes back selected.
                                int attrNum = parser.getAttributeCount();
                                Logger.debug(TAG, "OplusTimer.ROOT attrNum:" + attrNum);
                                for (int i = 0; i < attrNum; i++) {
                                    String name = parser.getAttributeName(i);
                                    String value = parser.getAttributeValue(i);
                                    Logger.debug(TAG, "OplusTimer AttributeName:" + name + ",value:" + value);
                                    if (TextUtils.equals(name, "_id")) {
                                        timerRecord.setId(Integer.parseInt(value));
                                    } else if (TextUtils.equals(name, "description")) {
                                        timerRecord.setDescription(value);
                                    } else if (TextUtils.equals(name, "duration")) {
                                        timerRecord.setDuration(Long.parseLong(value));
                                    } else if (TextUtils.equals(name, "flag")) {
                                        timerRecord.setFlag(Integer.parseInt(value));
                                    } else if (TextUtils.equals(name, "selected")) {
                                        timerRecord.setSelected(0);
                                    } else if (TextUtils.equals(name, "ring")) {
                                        timerRecord.setRing(value);
                                    } else if (TextUtils.equals(name, "ringName")) {
                                        timerRecord.setRingName(value);
                                    }
                                }
                            } else if (tagName.equals("OppoTimer")) {
                                // Older-format timer tag: same fields as OplusTimer except ring
                                // and ringName, which this tag's attributes never set.
                                int attrNum = parser.getAttributeCount();
                                Logger.debug(TAG, "OplusLowTimer.ROOT attrNum:" + attrNum);
                                for (int i = 0; i < attrNum; i++) {
                                    String name = parser.getAttributeName(i);
                                    String value = parser.getAttributeValue(i);
                                    Logger.debug(TAG, "OplusLowTimer AttributeName:" + name + ",value:" + value);
                                    if (TextUtils.equals(name, "_id")) {
                                        timerRecord.setId(Integer.parseInt(value));
                                    } else if (TextUtils.equals(name, "description")) {
                                        timerRecord.setDescription(value);
                                    } else if (TextUtils.equals(name, "duration")) {
                                        timerRecord.setDuration(Long.parseLong(value));
                                    } else if (TextUtils.equals(name, "flag")) {
                                        timerRecord.setFlag(Integer.parseInt(value));
                                    } else if (TextUtils.equals(name, "selected")) {
                                        timerRecord.setSelected(0);
                                    }
                                    // Legacy timers carry no ringtone, so the device's current one is used.
                                    if (context != null) {
                                        // Because this sits inside the attribute loop, it runs
                                        // once per attribute; a tag with no attributes gets
                                        // neither the default ring nor the empty ring name.
                                        Uri ringUri = ReminderStarter.getDefaultRingtoneUri(context);
                                        if (ringUri != null) {
                                            timerRecord.setRing(ringUri.toString());
                                        }
                                    }
                                    timerRecord.setRingName("");
                                }
                            } else if (tagName.equals("alarm_repeat_root")) {
                                int attrNum = parser.getAttributeCount();
                                Logger.debug(TAG, "alarm_repeat_root attrNum:" + attrNum);
                                // A new AlarmRepeat per alarm_repeat_root, added at its end tag;
                                // fields whose attributes are missing keep AlarmRepeat's defaults.
                                alarmRepeat = new AlarmRepeat();
                                for (int i = 0; i < attrNum; i++) {
                                    String name = parser.getAttributeName(i);
                                    String value = parser.getAttributeValue(i);
                                    Logger.debug(TAG, "alarm_repeat_root AttributeName:" + name + ",value:" + value);
                                    if (TextUtils.equals(name, "_id")) {
                                        alarmRepeat.setId(Integer.parseInt(value));
                                    } else if (TextUtils.equals(name, "alarm_duration")) {
                                        alarmRepeat.setDuration(Integer.parseInt(value));
                                    } else if (TextUtils.equals(name, "alarm_interval")) {
                                        alarmRepeat.setInterval(Integer.parseInt(value));
                                    } else if (TextUtils.equals(name, "alarm_num")) {
                                        alarmRepeat.setNum(Integer.parseInt(value));
                                    } else if (TextUtils.equals(name, "alarm_prompt")) {
                                        alarmRepeat.setPrompt(Integer.parseInt(value));
                                    }
                                }
                            } else if (!tagName.equals("morning_setting_status") || context == null) {
                                // Like gradually rings, any non-empty attribute sets the
                                // next-alarm-notice flag, and only a case variant of "true" gives
                                // true.
                                if (tagName.equals("setting_show_next_alarm_notices")) {
                                    int attrNum = parser.getAttributeCount();
                                    Logger.debug(TAG, "TIMER_ROOT attrNum:" + attrNum);
                                    for (int i = 0; i < attrNum; i++) {
                                        String name = parser.getAttributeName(i);
                                        String value = parser.getAttributeValue(i);
                                        if (!TextUtils.isEmpty(value) && context != null) {
                                            AlarmDbHelper.setShowNextAlarmNotices(context, Boolean.valueOf(value));
                                            Logger.debug(TAG, "TIMER_ROOT AttributeName:" + name + ",value:" + value);
                                        }
                                    }
                                } else if (tagName.equals("setting_set_workday_root")) {
                                    // Attributes are gathered first and applied once after the
                                    // loop, so their order does not matter. The type is set only
                                    // when a positive time was read, so type 2 with time 0 is
                                    // dropped. It goes through the application instance, not
                                    // context, so no context check applies.
                                    long workdayTypeTime = 0L;
                                    int workdayType = 0;
                                    int attrNum = parser.getAttributeCount();
                                    Logger.debug(TAG, "SETTING_SET_WORKDAY_ROOT attrNum:" + attrNum);
                                    for (int i = 0; i < attrNum; i++) {
                                        String name = parser.getAttributeName(i);
                                        String value = parser.getAttributeValue(i);
                                        if (!TextUtils.isEmpty(value)) {
                                            if (TextUtils.equals(name, "setting_set_workday_type")) {
                                                workdayType = Integer.parseInt(value);
                                            } else if (TextUtils.equals(name, "setting_set_workday_type_time")) {
                                                workdayTypeTime = Long.parseLong(value);
                                            }
                                            Logger.debug(TAG, "SETTING_SET_WORKDAY_ROOT AttributeName:" + name + ",value:" + value);
                                        } else {
                                            Logger.debug(TAG, "SETTING_SET_WORKDAY_ROOT AttributeName is null");
                                        }
                                    }
                                    Logger.debug(TAG, "SETTING_SET_WORKDAY_ROOT setWorkDayType :" + workdayType + ",workdayTypeTime:" + workdayTypeTime);
                                    if (workdayTypeTime > 0) {
                                        WorkdaySettings.setWorkdayType(AlarmClockApplication.getInstance(), workdayType, workdayTypeTime);
                                    }
                                } else if (tagName.equals("dial_clock_city_data_root") && context != null) {
                                    int attrNum = parser.getAttributeCount();
                                    String cityId = "";
                                    String widgetCode = "";
                                    for (int i = 0; i < attrNum; i++) {
                                        String attrName = parser.getAttributeName(i);
                                        String attrValue = parser.getAttributeValue(i);
                                        if (TextUtils.equals(attrName, "dial_clock_attr_city_id")) {
                                            cityId = attrValue;
                                        } else if (TextUtils.equals(attrName, "dial_clock_attr_widget_code")) {
                                            widgetCode = attrValue;
                                        }
                                    }
                                    if (!TextUtils.isEmpty(cityId) && !TextUtils.isEmpty(widgetCode)) {
                                        CyroTiaViewModel.INSTANCE.restoreFromBackup(context, cityId, widgetCode);
                                    }
                                }
                            } else {
                                // Morning settings: morning_state goes through MorningSettings,
                                // while morning_is_show is stored directly in the
                                // morning_preference file; other names are only logged.
                                int attrNum = parser.getAttributeCount();
                                Logger.debug(TAG, "alarm_repeat_root attrNum:" + attrNum);
                                int i = 0;
                                while (i < attrNum) {
                                    String name = parser.getAttributeName(i);
                                    String value = parser.getAttributeValue(i);
                                    Logger.debug(TAG, "AttributeName:" + name + ",value:" + value);
                                    if (value != null && name != null && TextUtils.equals(name, "morning_state")) {
                                        // A failure in setMorningState is caught here, so it
                                        // neither stops the attribute loop nor aborts the whole
                                        // parse.
                                        try {
                                            MorningSettings.setMorningState(context, Boolean.valueOf(value));
                                        } catch (Exception e) {
                                            Logger.debug(TAG, "putBoolean error: " + e.getMessage());
                                        }
                                    } else if (value != null && name != null && TextUtils.equals(name, "morning_is_show")) {
                                        PrefUtils.saveBoolean(context, "morning_preference", name, Boolean.valueOf(value));
                                    }
                                    i++;
                                }
                            }
                        } else {
                            // CLOCK_ROOT attributes fill the Alarm created at the top of this
                            // branch. It is added only at the CLOCK_ROOT end tag, and any start
                            // tag in between replaces alarm, so an alarm element must have no
                            // child elements for its attributes to reach the list.
                            int attrNum = parser.getAttributeCount();
                            int i = 0;
                            while (i < attrNum) {
                                String name = parser.getAttributeName(i);
                                String value = parser.getAttributeValue(i);
                                if (name.equals("_id")) {
                                    alarm.setId(Long.parseLong(value));
                                } else if (name.equals("hour")) {
                                    alarm.setHour(Integer.parseInt(value));
                                } else if (name.equals("minutes")) {
                                    alarm.setMinutes(Integer.parseInt(value));
                                } else if (name.equals("daysofweek")) {
                                    alarm.setDaysOfWeek(Integer.parseInt(value));
                                } else if (name.equals("enabled")) {
                                    alarm.setEnabled(Boolean.parseBoolean(value));
                                } else if (name.equals("alerttype")) {
                                    alarm.setAlertType(Integer.parseInt(value));
                                } else if (name.equals("message")) {
                                    alarm.setMessage(value);
                                } else if (name.equals("snooze")) {
                                    alarm.setSnooze(Integer.parseInt(value));
                                } else if (name.equals("alert")) {
                                    // An empty or null alert is stored as a null Uri; anything
                                    // else is parsed as given.
                                    Uri alert = TextUtils.isEmpty(value) ? null : Uri.parse(value);
                                    alarm.setAlert(alert);
                                } else if (name.equals("volume")) {
                                    alarm.setVolume(Integer.parseInt(value));
                                } else if (!name.equals("backGround")) {
                                    if (name.equals("vibrate")) {
                                        alarm.setVibrate(Integer.parseInt(value));
                                    } else if (name.equals("workdaySwitch")) {
                                        alarm.setWorkdaySwitch(Integer.parseInt(value));
                                    } else if (name.equals("holidaySwitch")) {
                                        alarm.setHolidaySwitch(Integer.parseInt(value));
                                    } else if ("ringName".equals(name)) {
                                        alarm.setRingName(value);
                                    } else if (name.equals("workdayType")) {
                                        alarm.setWorkdayType(Integer.parseInt(value));
                                    } else if (name.equals("snoozeTime")) {
                                        alarm.setSnoozeTime(Integer.parseInt(value));
                                    } else if (name.equals("workdayUpdateTime")) {
                                        alarm.setWorkdayUpdateTime(Long.parseLong(value));
                                    } else if (name.equals("specialAlarmDays")) {
                                        alarm.setSpecialAlarmDays(value);
                                    } else if (name.equals("ringNum")) {
                                        alarm.setRingNum(Integer.parseInt(value));
                                    } else if (name.equals("defaultAlarm")) {
                                        alarm.setDefaultAlarm(Integer.parseInt(value));
                                    } else if (name.equals("uuid") && !TextUtils.isEmpty(value)) {
                                        alarm.setUuid(value);
                                    } else if (name.equals("loopSwitch")) {
                                        alarm.setLoopSwitch(Integer.parseInt(value));
                                    } else if (name.equals("loopCycleDays")) {
                                        alarm.setLoopCycleDays(Integer.parseInt(value));
                                    } else if (name.equals("loopID")) {
                                        alarm.setLoopId(Integer.parseInt(value));
                                    } else if (name.equals("loopWorkDays")) {
                                        alarm.setLoopWorkDays(Integer.parseInt(value));
                                    } else if (name.equals("loopDay")) {
                                        alarm.setLoopDay(Integer.parseInt(value));
                                    } else if (name.equals("loopResetDays")) {
                                        alarm.setLoopResetDays(value);
                                    } else if (name.equals("loopAlarmNumber")) {
                                        alarm.setLoopAlarmNumber(Integer.parseInt(value));
                                    } else if (name.equals("garbSwitch")) {
                                        alarm.setGarbSwitch(Integer.parseInt(value));
                                    } else if (name.equals("garbAlarmDate")) {
                                        // garbAlarmDate writes the same field as specialAlarmDays,
                                        // so when both appear the one later in attribute order is
                                        // kept.
                                        alarm.setSpecialAlarmDays(value);
                                    }
                                }
                                Logger.info(TAG, "AttributeName:" + name + ",value:" + value);
                                i++;
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // End tags move the record built at the matching start tag into its list;
                        // end tags of setting-only elements match nothing here.
                        if (!parser.getName().equals("CLOCK_ROOT")) {
                            if (parser.getName().equals("worldclock_root")) {
                                // Each worldclock_root adds a distinct CityInfo, because its start
                                // tag always creates a new one.
                                cityList.add(city);
                            } else if (parser.getName().equals("OplusTimer")) {
                                if (timerRecord != null) {
                                    // The same rule holds for timers. timerRecord is replaced at every
                                    // start tag, so an OplusTimer or OppoTimer element must not
                                    // contain child elements, or an empty record is added here.
                                    timerList.add(timerRecord);
                                }
                            } else if (parser.getName().equals("OppoTimer")) {
                                if (timerRecord != null) {
                                    // Older-format timers go to their own list, which is used only
                                    // when timerList stays empty.
                                    timerLowList.add(timerRecord);
                                }
                            } else if (parser.getName().equals("alarm_repeat_root") && alarmRepeat != null) {
                                alarmRepeatList.add(alarmRepeat);
                                Logger.debug(TAG, "alarmRepeatList = " + alarmRepeatList);
                            } else if (parser.getName().equals("alarm_schedule_root")) {
                                if (schedule != null) {
                                    alarmScheduleList.add(schedule);
                                }
                            }
                        } else {
                            // Each CLOCK_ROOT end tag adds the current Alarm, so a backup with
                            // several alarm elements yields one Alarm per element.
                            alarmList.add(alarm);
                        }
                        break;
                }
                // next() returns the following event type and ends at END_DOCUMENT; malformed XML
                // makes it throw, which leaves the loop through the catch.
                eventType = parser.next();
            }
        } catch (Exception e) {
            // Only a fixed message is logged, without the exception. Records finished before the
            // failure stay in their lists and are still returned, while the element being parsed
            // and everything after it are dropped.
            Logger.error(TAG, "parser error ");
        }
        // All five keys are always present, even with empty lists.
        restoreList.put(KEY_ALARM_LIST, alarmList);
        restoreList.put(KEY_CITY_LIST, cityList);
        // Legacy timers are only restored when the backup holds no current ones.
        if (!timerList.isEmpty()) {
            timerLowList = timerList;
        }
        // For example, a backup with two OplusTimer and three OppoTimer elements returns the two
        // under KEY_TIMER_LIST; with no OplusTimer it returns the three.
        restoreList.put(KEY_TIMER_LIST, timerLowList);
        restoreList.put(KEY_ALARM_REPEAT_LIST, alarmRepeatList);
        restoreList.put(KEY_ALARM_SCHEDULE_LIST, alarmScheduleList);
        return restoreList;
    }

    // Builds an AlarmSchedule from the attributes of the parser's current alarm_schedule_root
    // start tag. Each name is tested separately; unknown names are ignored and missing ones keep
    // AlarmSchedule's defaults. A non-numeric value throws, and the caller's catch then ends the
    // whole parse. The parser is not advanced, so the caller's loop goes on from this tag.
    private static AlarmSchedule parserClockSchedule(XmlPullParser parser) {
        int attrNum = parser.getAttributeCount();
        AlarmSchedule schedule = new AlarmSchedule();
        for (int i = 0; i < attrNum; i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            if (name.equals("_id")) {
                schedule.setId(Long.parseLong(value));
            }
            if (name.equals("hour")) {
                schedule.setHour(Integer.parseInt(value));
            }
            if (name.equals("year")) {
                schedule.setYear(Integer.parseInt(value));
            }
            if (name.equals("month")) {
                schedule.setMonth(Integer.parseInt(value));
            }
            if (name.equals("day")) {
                schedule.setDay(Integer.parseInt(value));
            }
            if (name.equals("minutes")) {
                schedule.setMinutes(Integer.parseInt(value));
            }
            if (name.equals("alarmtime")) {
                schedule.setAlarmTime(Long.parseLong(value));
            }
            if (name.equals("snooze_time")) {
                schedule.setSnoozeTime(Integer.parseInt(value));
            }
            if (name.equals("alarm_state")) {
                schedule.setAlarmState(Integer.parseInt(value));
            }
            if (name.equals("alarm_id")) {
                schedule.setAlarmId(Long.parseLong(value));
            }
        }
        return schedule;
    }

    // Applies alarm_setting_root attributes straight to AlarmSettingStore, one setter per known
    // name, with no check on context. The two morning flags are true only for the integer 1: "1"
    // gives true, while "0" or "2" give false. Gradually rings uses Boolean.parseBoolean instead,
    // so it expects "true" or "false". A malformed number throws to the caller and stops the
    // parse, and settings written before it remain applied.
    private static void parserClockSetting(XmlPullParser parser, Context context) {
        int attrNum = parser.getAttributeCount();
        for (int i = 0; i < attrNum; i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            if (name.equals("alarm_close_model")) {
                AlarmSettingStore.setCloseModel(context, Integer.parseInt(value));
            }
            if (name.equals("alarm_default_ringtone")) {
                AlarmSettingStore.setDefaultRingtone(context, value);
            }
            if (name.equals("alarm_default_vibrate")) {
                AlarmSettingStore.setDefaultVibrate(context, Integer.parseInt(value));
            }
            if (name.equals("alarm_early_morning_notify")) {
                AlarmSettingStore.setEarlyMorningNotify(context, Integer.parseInt(value) == 1);
            }
            if (name.equals("alarm_morning_report")) {
                AlarmSettingStore.setMorningReport(context, Integer.parseInt(value) == 1);
            }
            if (name.equals("alarm_gradually_rings")) {
                AlarmSettingStore.setGraduallyRings(context, Boolean.parseBoolean(value));
            }
        }
    }
}
