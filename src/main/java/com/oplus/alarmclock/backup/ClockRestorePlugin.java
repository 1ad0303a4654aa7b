/*
 * Restores clock data from a backup XML file into the alarm app's content provider, as a plugin of
 * the backup and restore engine. onPrepare reads and parses the file into four lists: alarms,
 * world clocks, timers and repeat settings. It then reports their summed size as the record count.
 * onRestore walks those lists one record per pass. It queues alarm, timer and repeat inserts in
 * mDbOps, writes world clocks directly, and applies the queue as one batch when the last record is
 * counted. Loop alarm children collected in mLoopAlarm are inserted afterwards using the row ids
 * that batch returns, while onPause, onContinue and onCancel steer the loop through flags and
 * mLock.
 */
package com.oplus.alarmclock.backup;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.text.TextUtils;

import timer.TimerRecord;
import c7.TimerRecordHelper;

import com.oplus.alarmclock.alarmclock.fluid.GarbAlarmSeedlingHelper;
import com.oplus.backup.sdk.common.host.BREngineConfig;
import com.oplus.backup.sdk.compat.DataSizeUtils;
import com.oplus.backup.sdk.component.BRPluginHandler;
import com.oplus.backup.sdk.component.plugin.RestorePlugin;
import com.oplus.backup.sdk.host.listener.ProgressHelper;

import backup.AlarmBackupHelper;
import backup.AlarmStateRestorer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.clock.ui.CityInfo;
import app.clock.ui.CityUtils;

import alarm.util.FbeRingUtils;
import alarm.util.RingFileResolver;
import alarm.util.RomUtils;
import alarm.util.ChannelProvider;
import alarm.util.AlarmRecordFactory;
import alarm.util.LoopAlarmHelper;
import alarm.util.AlarmActionDispatcher;
import alarm.util.AlarmPreferences;
import alarm.util.AppStateUtils;
import alarm.util.RingNameUtil;

import m8.PendingIntentFlags;

import o5.RestoreHelper;

import log.Logger;

import alarm.AlarmRepeat;
import alarm.Alarm;

import app.alarm.data.AlarmContract;

public class ClockRestorePlugin extends RestorePlugin {

    /**
     * 日志开关 true 打开，false 关闭
     */
    private static final boolean DEBUG = true;

    private static final String TAG = "ClockRestorePlugin";
    /**
     * Category code handed to DataSizeUtils.estimateSize in onPreview, which turns the record
     * count into a preview data size.
     */
    private static final int TYPE_CLOCK = 288;
    /**
     * Monitor the restore loop waits on while mIsPause is set; onContinue and onCancel call
     * notifyAll on it to wake that wait.
     */
    private final Object mLock = new Object();
    private BRPluginHandler mBRPluginHandler;
    private Context mContext;
    /**
     * Set by onCancel. It stops the restore loop before its next pass, skips the batch apply and
     * makes onDestroy report a cancel result.
     */
    private boolean mIsCancel;
    /**
     * Checked at the top of every restore pass, so a pause takes effect between records, never in
     * the middle of one.
     */
    private boolean mIsPause;
    /**
     * 需要恢复的总数
     */
    private int mMaxCount = -1;
    /**
     * 已经恢复的数量
     */
    private int mCompletedCount = 0;
    /**
     * 闹钟索引
     */
    private int mClockIndex = 0;
    /**
     * 计时器索引
     */
    private int mTimerIndex = 0;

    /**
     * 顽童状态的闹钟
     */
    private Map<Integer, List<Alarm>> mLoopAlarm = new HashMap<>();
    /**
     * 备份的闹钟数据
     */
    private ArrayList<Alarm> mAlarmRecordList;
    /**
     * 世界时钟列表
     */
    private ArrayList<CityInfo> mWorldClockRecordList;
    /**
     * 计时器列表
     */
    private ArrayList<TimerRecord> mTimerRecordList;
    /**
     * 备份中的闹钟重复节点
     */
    private ArrayList<AlarmRepeat> mAlarmRepeatList;
    /**
     * Pending inserts for alarms, timers and repeat settings, applied together in onRestore. An
     * alarm's position here is its key in mLoopAlarm, because the batch results come back in the
     * same order. Created in onStart and set to null in onEnd.
     */
    private ArrayList<ContentProviderOperation> mDbOps;
    /**
     * 默认铃声uri
     */
    private String mDefaultAlarmMediaUri;

    /**
     * Chunk size in bytes for reading the backup file in getXmlInfo.
     */
    private static final int BUFFER_BYTE = 512;

    /**
     * 获取最大的需要恢复的数量
     *
     * @return 最大的需要恢复的数量
     */
    private int getMaxCount() {
        // -1 means not yet computed; after the first call the sum is cached. For example, 3
        // alarms, 2 cities, 1 timer and 1 repeat entry give 7, which is the number of passes
        // onRestore makes unless it is cancelled or the batch fails.
        if (mMaxCount == -1) {
            mMaxCount = 0;
            if (mAlarmRecordList != null) {
                Logger.debug(TAG, "getMaxCount mAlarmRecordList size = " + mAlarmRecordList.size());
                mMaxCount += mAlarmRecordList.size();
            }
            if (mWorldClockRecordList != null) {
                Logger.debug(TAG, "getMaxCount mWorldClockRecordList size = "
                        + mWorldClockRecordList.size());
                mMaxCount += mWorldClockRecordList.size();
            }
            if (mTimerRecordList != null) {
                Logger.debug(TAG, "getMaxCount mTimerRecordList size = " + mTimerRecordList.size());
                mMaxCount += mTimerRecordList.size();
            }
            if (mAlarmRepeatList != null) {
                Logger.debug(TAG, "getMaxCount mAlarmRecordList size = "
                        + mAlarmRepeatList.size());
                mMaxCount += mAlarmRepeatList.size();
            }
            Logger.info(TAG, "getMaxCount():" + mMaxCount);
        }

        return mMaxCount;
    }

    /**
     * Reads the whole file through the descriptor from the plugin base class and decodes it as
     * UTF-8. Any exception is printed and yields null, which onStart treats as nothing to restore.
     */
    private String getXmlInfo(String fileName) {
        String result = null;
        InputStream in = null;
        try {
            in = new FileInputStream(getFileDescriptor(fileName,
                    ParcelFileDescriptor.MODE_READ_WRITE));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[BUFFER_BYTE];
            int len;
            // Only len bytes are copied each time, so a short final chunk adds no stale buffer
            // bytes.
            while ((len = in.read(buf, 0, buf.length)) != -1) {
                baos.write(buf, 0, len);
            }
            result = baos.toString(StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Builds the insert for one alarm row. It also rewrites some fields of the passed Alarm
     * (workday, holiday, days, snooze time, ring count) before copying them, so the caller's
     * record changes even though only a builder is returned.
     */
    private ContentProviderOperation.Builder insertAlarm(final Alarm alarm) {
        ContentValues values = new ContentValues();
        values.put("hour", alarm.getHour());
        values.put("minutes", alarm.getMinutes());
        values.put("enabled", alarm.isEnabled() ? 1 : 0);
        values.put("alerttype", alarm.getAlertType());
        values.put("message", alarm.getMessage());
        values.put("snooze", alarm.getSnooze());
        values.put("vibrate", alarm.getVibrate());
        values.put("volume", alarm.getVolume());
        if (!TextUtils.isEmpty(alarm.getUuid())) {
            values.put("uuid", alarm.getUuid());
        }
        // ownerUserId is only written when multi-user support is on.
        if (AlarmActionDispatcher.isMultiUserEnabled()) {
            int ownerUserId = RomUtils.getOwnerUserId();
            values.put("ownerUserId", ownerUserId);

        }
        String ringUri = null;
        if (alarm.getAlertUri() != null) {
            ringUri = alarm.getAlertUri().toString();
        }
        // The ring name is kept only for ring URIs that the RingNameUtil check accepts; for any
        // other URI the name column is not written.
        if (ringUri != null && RingNameUtil.isSpotifyRingtone(ringUri)) {
            values.put("ringName", alarm.getRingName());
        }
        // The backed-up ring URI is passed through RingFileResolver before storing, and the same
        // resolved string feeds the absolute path lookup further down.
        String newRingUriString = RingFileResolver.resolveRingUri(ringUri, mContext);
        Logger.debug(TAG, "insertAlarm: ringUri: " + newRingUriString);
        values.put("alert", newRingUriString);
        // On the special version, workday and holiday modes are cleared. A workday alarm becomes a
        // daily alarm, since 0b1111111 sets all seven day bits, and a holiday alarm just loses its
        // holiday flag.
        if (AppStateUtils.isSpecialVersion(mContext)) {
            if (alarm.getWorkdaySwitch() == 1) {
                alarm.setWorkdaySwitch(0);
                alarm.setHolidaySwitch(0);
                alarm.setDaysOfWeek(0b1111111);
            } else if (alarm.getHolidaySwitch() == 1) {
                alarm.setHolidaySwitch(0);
            }
        }
        values.put("daysofweek", alarm.getDaysOfWeek());
        values.put("workdaySwitch", alarm.getWorkdaySwitch());
        values.put("holidaySwitch", alarm.getHolidaySwitch());
        // A workday alarm with no recorded update time gets the current time, so the stored
        // timestamp is never zero while the switch is on.
        if (alarm.getWorkdaySwitch() == 1 && alarm.getWorkdayUpdateTime() == 0) {
            values.put("workdayUpdateTime", System.currentTimeMillis());
        } else {
            values.put("workdayUpdateTime", alarm.getWorkdayUpdateTime());
        }

        values.put("workdayType", alarm.getWorkdayType());

        // Unset (-1) snooze values on a snoozing alarm are taken from the first backed-up repeat
        // entry, and a repeat count of 1 is raised to 2. For example, interval 10 and num 1 give
        // snoozeTime 10 and ringNum 2 when both were -1.
        if (mAlarmRepeatList != null && mAlarmRepeatList.size() > 0 && alarm.getSnooze() == 1) {
            if (mAlarmRepeatList.get(0).getInterval() > 0 && alarm.getSnoozeTime() == -1) {
                alarm.setSnoozeTime(mAlarmRepeatList.get(0).getInterval());
            }
            if (mAlarmRepeatList.get(0).getNum() > 0 && alarm.getRingNum() == -1) {
                int num = mAlarmRepeatList.get(0).getNum();
                if (num == 1) {
                    num = 2;
                }
                alarm.setRingNum(num);
            }
        }

        // Any value still at -1 falls back to ring count 3 and snooze time 5, so neither column is
        // stored as -1.
        if (alarm.getRingNum() == -1) {
            alarm.setRingNum(3);
        }

        if (alarm.getSnoozeTime() == -1) {
            alarm.setSnoozeTime(5);
        }

        values.put("garbSwitch", alarm.getGarbSwitch());
        values.put("snoozeTime", alarm.getSnoozeTime());
        int ringNum = alarm.getRingNum();
        values.put("ringNum", ringNum);
        //顽童闹钟只有单次的闹钟闹钟才会储存顽童相关的数据
        if ((AppStateUtils.isSpecialVersion(mContext) &&
                ChannelProvider.getInstance().getChannel() == ChannelProvider.CHANNEL_ONEPLUS)
                || alarm.getGarbSwitch() == 1) {
            // Special alarm days are kept either on the special version when the channel matches
            // ChannelProvider's constant, or for alarms whose garb switch is on.
            values.put("specialAlarmDays", alarm.getSpecialAlarmDays());
        } else {
            //判断是单次的但是没有顽童操作
            if (!alarm.getSpecialAlarmDays().equals("#") && alarm.getDaysOfWeek() == 0) {
                values.put("enabled", 0);
            }
            values.put("specialAlarmDays", "#");
        }
        values.put("defaultAlarm", alarm.getDefaultAlarm());
        values.put("loopSwitch", alarm.getLoopSwitch());
        values.put("loopCycleDays", alarm.getLoopCycleDays());
        values.put("loopID", alarm.getLoopId());
        values.put("loopWorkDays", alarm.getLoopWorkDays());
        values.put("loopDay", alarm.getLoopDay());
        values.put("loopAlarmNumber", alarm.getLoopAlarmNumber());
        values.put("loopResetDays", alarm.getLoopResetDays());

        // If parsing fails, ringAbsoluteUri stays null and FbeRingUtils receives null.
        Uri ringAbsoluteUri = null;
        try {
            ringAbsoluteUri = Uri.parse(newRingUriString);
        } catch (Exception e) {
            Logger.warn(TAG, "insertAlarm parse uri error:" + e.getMessage());
        }
        String path =
                FbeRingUtils.getRingFilePath(mContext, ringAbsoluteUri);
        values.put("ringAbsolutePath", path);

        // The builder is returned unbuilt, so onRestore decides when to build and queue it.
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(
                AlarmContract.alarmUri);
        builder.withValues(values);

        return builder;
    }

    /**
     * 插入alarm_repeat 表数据项
     *
     * @param alarmRepeat 闹钟重复设置
     * @return 插入操作的构建器
     */
    private ContentProviderOperation.Builder insertAlarmRepeat(AlarmRepeat alarmRepeat) {
        if (DEBUG) {
            Logger.debug(TAG, "insertAlarmRepeat = " + alarmRepeat);
        }

        // One repeat-table row with duration, prompt, interval and count copied unchanged.
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(
                AlarmContract.alarmsRepeatUri);
        ContentValues values = new ContentValues();
        values.put("alarm_duration", alarmRepeat.getDuration());
        values.put("alarm_prompt", alarmRepeat.getPrompt());
        values.put("alarm_interval", alarmRepeat.getInterval());
        values.put("alarm_num", alarmRepeat.getNum());
        builder.withValues(values);

        return builder;
    }

    private ContentProviderOperation.Builder insertTimer(final TimerRecord timerRecord) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(
                AlarmContract.timersUri);
        ContentValues values = new ContentValues();
        values.put("description", timerRecord.getDescription());
        values.put("duration", timerRecord.getDuration());
        values.put("flag", timerRecord.getFlag());
        values.put("selected", timerRecord.getSelected());
        String ring = timerRecord.getRing();
        // Only the ring URI is resolved for this device; the ring name is copied as backed up.
        values.put("ring", RingFileResolver.resolveRingUri(ring,
                mContext));
        values.put("ringName", timerRecord.getRingName());
        builder.withValues(values);

        return builder;
    }

    /**
     * Unlike the other record types, world clocks are written at once through resolver updates
     * rather than queued in mDbOps. They only update existing city rows and never insert new ones.
     */
    private void insertWorldClock(CityInfo cityInfo) {
        Logger.info(TAG,
                "zhName=" + cityInfo.getCityName() + " sorted = " + cityInfo.getSortPos());
        int oldCityId = cityInfo.getCityId();
        // A result of -1 means the backed-up id has no regional replacement.
        int newCityId = CityUtils.mapCityIdForRegion(mContext, oldCityId);
        // With a mapping, the old id's row is cleared (flag and sort order 0) and the backed-up
        // flag and sort position go to the new id's row. For example, old id 12 mapped to 40
        // leaves row 12 at 0/0 and gives row 40 the backed-up values.
        if (newCityId != -1) {
            ContentValues valsTemp = new ContentValues();
            ContentValues vals = new ContentValues();
            valsTemp.put("flag", 0);

            valsTemp.put("sort_order", 0);

            vals.put("flag", cityInfo.getFlag());
            vals.put("sort_order", cityInfo.getSortPos());

            if (mContext != null) {
                mContext.getContentResolver().update(AlarmContract.NewCitiesColumns.newCitiesUri,
                        valsTemp, "city_id = ?",
                        new String[]{String.valueOf(oldCityId)});
                mContext.getContentResolver().update(AlarmContract.NewCitiesColumns.newCitiesUri,
                        vals, "city_id = ?",
                        new String[]{String.valueOf(newCityId)});
            }

        } else {
            // Without a mapping, the backed-up values go to the row with the original id.
            ContentValues vals = new ContentValues();
            vals.put("flag", cityInfo.getFlag());
            vals.put("sort_order", cityInfo.getSortPos());

            if (mContext != null) {
                mContext.getContentResolver()
                        .update(AlarmContract.NewCitiesColumns.newCitiesUri, vals,
                                "city_id = ?",
                                new String[]{String.valueOf(oldCityId)});
            }

        }
    }

    /**
     * 为了防止恢复时，手机端存在老版本预置或增量创建的计时器导致计时器数量超过12个，本方法用于当新恢复的计时器数量+手机本地计时器数量>12时，将新恢复的计时器删除直到数量符合
     */
    private void modifyTimerList(ArrayList<TimerRecord> timerRecList) {
        // Restored timers are dropped from the end, so the earliest backup entries survive. For
        // example, 10 local and 5 restored timers lose three restored ones, leaving 2. The list is
        // changed in place, so the later getMaxCount counts the trimmed size.
        if (timerRecList != null) {
            ArrayList<TimerRecord> timerList = TimerRecordHelper.getTimerRecords(mContext);
            while (timerList.size() + timerRecList.size() > 12) {
                //将恢复的数据中删一条
                int recSize = timerRecList.size() - 1;
                if (recSize >= 0) {
                    timerRecList.remove(recSize);
                } else {
                    // Reached only when no restored timers are left. Removing from the list
                    // TimerRecordHelper returned lets the while condition eventually fail.
                    Logger.warn(TAG, "modifyTimerList data out of bounds, remove data in new phone to keep correct");
                    //将新手机预置删一条
                    if (timerList.size() > 0) {
                        timerList.remove(timerList.size() - 1);
                    }
                }
            }
        }
    }

    @Override
    public void onCancel(Bundle extras) {
        // mIsPause is cleared before notifyAll, so a paused loop leaves its wait and then meets
        // mIsCancel in the loop condition.
        mIsCancel = true;
        mIsPause = false;
        synchronized (mLock) {
            mLock.notifyAll();
            Logger.verbose(TAG, "onCancel mLock.notifyAll()");
        }

    }

    @Override
    public void onContinue(Bundle extras) {
        // The flag is cleared before notifyAll so the waiting loop's while check fails when it
        // wakes.
        mIsPause = false;
        synchronized (mLock) {
            mLock.notifyAll();
            Logger.verbose(TAG, "onContinue mLock.notifyAll()");
        }
    }

    @Override
    public void onCreate(Context context, BRPluginHandler pluginHandler, BREngineConfig config) {
        mContext = context;
        if (mContext != null) {
            // Reads the system default alarm sound URI; in the code here it is only logged.
            mDefaultAlarmMediaUri = Settings.System
                    .getString(context.getContentResolver(),
                            Settings.System.DEFAULT_ALARM_ALERT_URI.toString());
        }
        super.onCreate(context, pluginHandler, config);
        mBRPluginHandler = pluginHandler;
        Logger.verbose(TAG, "onCreate: mDefaultAlarmMediaUri: " + mDefaultAlarmMediaUri);
    }

    @Override
    public Bundle onDestroy(Bundle extras) {
        // onEnd clears the lists and sends the recover broadcast before the result is built.
        // mCompletedCount is reported as it stands, which is -1 after a failed batch.
        onEnd();
        Bundle result = new Bundle();
        int brResult = mIsCancel ? ProgressHelper.BR_RESULT_CANCEL : ProgressHelper.BR_RESULT_SUCCESS;
        ProgressHelper.putBRResult(result, brResult);
        ProgressHelper.putMaxCount(result, mMaxCount);
        ProgressHelper.putCompletedCount(result, mCompletedCount);
        Logger.verbose(TAG, "onDestroy =" + result);
        return result;
    }

    @Override
    public void onPause(Bundle extras) {
        Logger.info(TAG, "onPause()");
        // Only sets the flag; the restore loop sees it at the start of its next pass and blocks on
        // mLock.
        mIsPause = true;
    }

    @Override
    public Bundle onPrepare(Bundle extras) {
        // onStart must run first so the lists exist before the count is taken.
        onStart();
        if (mMaxCount < 0) {
            mMaxCount = getMaxCount();
        }
        Bundle result = new Bundle();
        ProgressHelper.putMaxCount(result, mMaxCount);
        Logger.verbose(TAG, "onPrepare mMaxCount: " + mMaxCount);
        return result;
    }

    @Override
    public Bundle onPreview(Bundle extras) {
        if (mMaxCount < 0) {
            mMaxCount = getMaxCount();
        }
        Bundle result = new Bundle();
        ProgressHelper.putMaxCount(result, mMaxCount);
        // The size estimate comes from the record count alone, not from the file's size.
        long estimateSize = DataSizeUtils.estimateSize(TYPE_CLOCK, mMaxCount);
        ProgressHelper.putPreviewDataSize(result, estimateSize);
        Logger.verbose(TAG, "onPreview estimateSize: " + estimateSize);
        return result;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onRestore(Bundle extras) {
        Logger.verbose(TAG, "onRestore");
        // worldIndex is local, unlike the alarm and timer indexes, so a repeated onRestore call
        // restarts world clocks at 0 but continues alarms and timers where they stopped.
        int worldIndex = 0;
        if (mMaxCount > 0) {
            // Each pass handles exactly one record and counts it once, taking alarms first, then
            // world clocks, timers and repeat entries. The count therefore reaches mMaxCount only
            // after every list is used up. A failed batch sets it to -1, which ends the loop.
            while (!mIsCancel && mMaxCount > 0 && mCompletedCount >= 0 && mCompletedCount < mMaxCount) {
                synchronized (mLock) {
                    // The pause flag is re-checked after each wake; an interrupt is only logged,
                    // and the wait resumes while still paused.
                    while (mIsPause) {
                        try {
                            Logger.verbose(TAG, "on pause wait lock here");
                            mLock.wait();
                        } catch (InterruptedException e) {
                            Logger.warn(TAG, "onRestore error: " + e.getMessage());
                        }
                    }
                }
                if (mAlarmRecordList != null && mClockIndex < mAlarmRecordList.size()) {
                    final Alarm alarm = mAlarmRecordList.get(mClockIndex++);
                    //闹钟顽童相关的操作。
                    if (alarm.getLoopSwitch() == 1) {
                        String loopResetDays = alarm.getLoopResetDays();
                        // The loop id is the one the parser read from loopID.
                        int loopId = alarm.getLoopId();
                        List<Alarm> alarmList = LoopAlarmHelper.createLoopAlarms(loopResetDays,
                                loopId, alarm);
                        // The key is the batch index this alarm's insert will take, because mDbOps
                        // has not grown yet. This lets parserLoopAlarm find the alarm's new row id
                        // in the results. parserGarbAlarm uses the same key, so when both switches
                        // are on, its list replaces this one.
                        mLoopAlarm.put(mDbOps.size(), alarmList);
                    }
                    // Runs before insertAlarm because it may reset the garb fields that
                    // insertAlarm reads.
                    parserGarbAlarm(alarm);
                    Logger.debug(TAG, "mClockIndex=" + mClockIndex);
                    ContentProviderOperation.Builder builder = insertAlarm(alarm);
                    mDbOps.add(builder.build());
                } else if (mWorldClockRecordList != null
                        && worldIndex < mWorldClockRecordList.size()) {
                    // Before the first city, the flag of every city row is cleared, so afterwards
                    // only cities from the backup carry a flag.
                    if (worldIndex == 0) {
                        ContentValues valsTemp = new ContentValues();
                        valsTemp.put("flag", 0);
                        if (mContext != null) {
                            mContext.getContentResolver().update(
                                    AlarmContract.NewCitiesColumns.newCitiesUri, valsTemp, null,
                                    null);
                        }
                    }
                    final CityInfo cityInfo = mWorldClockRecordList.get(worldIndex++);
                    Logger.debug(TAG, "mWorldClockIndex=" + worldIndex);
                    insertWorldClock(cityInfo);
                } else if (mTimerRecordList != null && mTimerIndex < mTimerRecordList.size()) {
                    final TimerRecord timerRecord = mTimerRecordList.get(mTimerIndex++);
                    Logger.debug(TAG, "onRestore timer:" + timerRecord.toString() + " mTimerIndex:"
                            + mTimerIndex);
                    ContentProviderOperation.Builder builder = insertTimer(timerRecord);
                    mDbOps.add(builder.build());
                } else if (mAlarmRepeatList != null) {
                    if (mAlarmRepeatList.size() > 0) {
                        if (DEBUG) {
                            Logger.debug(TAG, "mAlarmRepeatList.size()  >0 ");
                        }
                        AlarmRepeat alarmRepeat = mAlarmRepeatList.get(0);
                        Logger.debug(TAG, "onRestore alarmRepeat:" + alarmRepeat.toString());
                        ContentProviderOperation.Builder builder = insertAlarmRepeat(alarmRepeat);
                        mDbOps.add(builder.build());
                    } else {
                        Logger.warn(TAG, "mAlarmRepeatList.size()  == 0 ");
                    }
                } else {
                    Logger.warn(TAG, "onRestore error!");
                }

                if (mCompletedCount < mMaxCount) {
                    mCompletedCount++;
                    // The batch is applied only on the pass that brings the count to mMaxCount,
                    // and only if not cancelled. A cancel leaves mDbOps unwritten, though world
                    // clock updates already made remain.
                    if (mCompletedCount == mMaxCount && !mIsCancel) {
                        try {
                            if (mContext != null) {
                                ContentProviderResult[] results = mContext.getContentResolver()
                                        .applyBatch("com.coloros.alarmclock.alarmclock", mDbOps);
                                parserLoopAlarm(results);
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, "batch insert Clock failed.",
                                    new Throwable(e.toString()));
                            // -1 fails the loop condition and is also sent to the engine as the
                            // completed count.
                            mCompletedCount = -1;
                        } finally {
                            try {
                                if (mContext != null) {
                                    // Runs in finally, so listeners on the alarm URI are notified
                                    // both after success and after a failed batch.
                                    mContext.getContentResolver().notifyChange(
                                            AlarmContract.alarmUri, null,
                                            32768);
                                }
                            } catch (Exception e) {
                                Logger.error(TAG, "notifyChange error",
                                        new Throwable(e.toString()));
                            }
                        }
                    }
                }

                // Progress is sent after every pass, including the one that applied the batch.
                Bundle progress = new Bundle();
                ProgressHelper.putMaxCount(progress, mMaxCount);
                ProgressHelper.putCompletedCount(progress, mCompletedCount);
                if (mBRPluginHandler != null) {
                    mBRPluginHandler.updateProgress(progress);
                }
            }
            // After the loop, including after cancel or failure, saved alarm state is restored
            // whenever AlarmBackupHelper reports a backup.
            if (AlarmBackupHelper.hasBackup(mContext)) {
                AlarmStateRestorer.restore(mContext, null);
            }
        }

        Logger.debug(TAG, "mCompletedCount:" + mCompletedCount);
    }

    /**
     * For each queued list, the matching batch result gives the parent alarm's new row id through
     * ContentUris.parseId, and the children are inserted under that id. Keys past the results
     * length, and results without a URI, are skipped.
     */
    private void parserLoopAlarm(ContentProviderResult[] results) {
        for (Integer key : mLoopAlarm.keySet()) {
            if (results.length > key) {
                ContentProviderResult result = results[key];
                if (result.uri != null) {
                    long parentId = ContentUris.parseId(result.uri);
                    List<Alarm> alarmList = mLoopAlarm.get(key);
                    if (alarmList != null) {
                        LoopAlarmHelper.insertLoopAlarms(mContext, alarmList, (int) parentId,
                                false);
                    }
                }

            }
        }
    }

    /**
     * 处理顽童闹钟相关的数据。
     * @param alarm 闹钟数据实体
     */
    private void parserGarbAlarm(Alarm alarm) {
        // Each "#"-separated piece of loopResetDays must be an integer, since parseInt throws on
        // anything else and nothing here catches it. For example, "1#3" builds two alarms from
        // computeLoopTime with reset days 1 and 3 and the parent's minutes and hour.
        if (alarm.getGarbSwitch() == 1) {
            //小苗支持这个功能的时候才执行
            if (GarbAlarmSeedlingHelper.isSeedlingSupported()) {
                //以#作为分割的标志
                String loopResetDays = alarm.getLoopResetDays();

                String[] splitString = loopResetDays.split("#");
                //创建一个新的储存数据
                List<Alarm> alarmList = new ArrayList<Alarm>();
                for (String day : splitString) {
                    int resetDay = Integer.parseInt(day);
                    //构建一个新的闹钟数据
                    final Alarm loopAlarm = AlarmRecordFactory.createAlarm(0L, 0,
                            AlarmRecordFactory.computeLoopTime(resetDay, alarm.getMinutes(), alarm.getHour()));
                    alarmList.add(loopAlarm);
                }
                mLoopAlarm.put(mDbOps.size(), alarmList);
            } else {
                //置零顽童的数据
                alarm.setLoopResetDays("#");
                alarm.setSpecialAlarmDays("#");
                alarm.setGarbSwitch(0);
            }
        }
    }

    private void onStart() {
        final BREngineConfig config = this.getBREngineConfig();
        // Without an engine config nothing is loaded, mDbOps stays unset and the restore-start
        // hooks are skipped.
        if (config == null) {
            Logger.debug(TAG, "onStart config is null");
            return;
        }
        // The path read is restore root, then Clock, then clock_backup.xml.
        String fileName =
                config.getRestoreRootPath() + File.separator + "Clock" + File.separator + "clock_backup.xml";
        Logger.debug(TAG, "onStart(): " + fileName);
        String content = getXmlInfo(fileName);
        Logger.debug(TAG, "onStart() content = " + content);
        // Created even when the file cannot be read; the lists then stay null and the count
        // becomes 0.
        mDbOps = new ArrayList<ContentProviderOperation>();
        if (content != null) {
            HashMap<Integer, ArrayList> recordMap = ClockXmlParser.parse(content, mContext);
            mAlarmRecordList = recordMap.get(ClockXmlParser.KEY_ALARM_LIST);
            Logger.info(TAG, "onStart() mAlarmRecordList = "
                    + mAlarmRecordList);
            mWorldClockRecordList = recordMap.get(ClockXmlParser.KEY_CITY_LIST);
            Logger.info(TAG, "onStart() mWorldClockRecordList = "
                    + mWorldClockRecordList);
            mTimerRecordList = recordMap.get(ClockXmlParser.KEY_TIMER_LIST);
            Logger.debug(TAG, "onStart() mTimerRecordList = "
                    + mTimerRecordList);
            // The repeat list is assigned only when the parser produced one; otherwise any earlier
            // value is kept.
            if (recordMap.get(ClockXmlParser.KEY_ALARM_REPEAT_LIST) != null) {
                mAlarmRepeatList = recordMap.get(ClockXmlParser.KEY_ALARM_REPEAT_LIST);
                if (DEBUG) {
                    Logger.debug(TAG, "onStart() mAlarmRepeatList = " + mAlarmRepeatList);
                }
            }
            // Timers are trimmed before getMaxCount runs, so the count matches what will be
            // inserted.
            modifyTimerList(mTimerRecordList);
        }
        RestoreHelper.onRestoreStart(mContext);
        AlarmPreferences.setRestoreState(3);
    }

    /**
     * 当恢复结束后，清楚资源
     */
    @SuppressLint("WrongConstant")
    private void onEnd() {
        // The lists are emptied in place rather than nulled, and mMaxCount and mCompletedCount
        // keep their values for onDestroy.
        if (mAlarmRecordList != null) {
            mAlarmRecordList.clear();
        }
        if (mWorldClockRecordList != null) {
            mWorldClockRecordList.clear();
        }
        if (mTimerRecordList != null) {
            mTimerRecordList.clear();
        }
        if (mAlarmRepeatList != null) {
            mAlarmRepeatList.clear();
        }
        if (mDbOps != null) {
            mDbOps = null;
        }
        Logger.info(TAG, "onEnd()");
        if (mContext != null) {
            // The recover broadcast is limited to this app's package through setPackage, with
            // flags taken from PendingIntentFlags.
            Intent intent = new Intent();
            intent.setAction("com.oplus.alarmclock.recover");
            intent.setPackage(mContext.getPackageName());
            intent.addFlags(PendingIntentFlags.getFlags());
            mContext.sendBroadcast(intent);
        }
    }
}
