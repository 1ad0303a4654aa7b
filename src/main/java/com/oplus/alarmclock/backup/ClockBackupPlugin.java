/*
 * Runs as a backup engine plugin in the order onCreate, onPrepare, onPreview, onBackup, onDestroy.
 * onPrepare loads the records into the lists and counts them as mMaxCount. onBackup feeds each
 * record to ClockXmlComposer, counting progress through step, then appends the settings sections
 * and writes the file. onCancel sets a flag that onBackup checks once, and onDestroy turns that
 * flag and mCompletedCount into the result.
 */
package com.oplus.alarmclock.backup;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;

import com.oplus.alarmclock.alarmclock.AlarmStateManager;
import com.oplus.backup.sdk.common.host.BREngineConfig;
import com.oplus.backup.sdk.compat.DataSizeUtils;
import com.oplus.backup.sdk.component.BRPluginHandler;
import com.oplus.backup.sdk.component.plugin.BackupPlugin;
import com.oplus.backup.sdk.host.listener.ProgressHelper;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import alarm.Alarm;
import alarm.AlarmDbHelper;
import alarm.AlarmRepeat;
import app.alarm.data.AlarmContract;
import app.clock.ui.CityInfo;
import app.clock.ui.CityUtils;
import c7.TimerRecordHelper;
import log.Logger;
import timer.TimerRecord;

/**
 * The backup side of ClockRestorePlugin: writes the stored alarms, world-clock cities, timers, the
 * snooze (repeat) settings and the clock's settings with ClockXmlComposer to
 * {backupRoot}/Clock/clock_backup.xml, the file ClockRestorePlugin reads back.
 */
public class ClockBackupPlugin extends BackupPlugin {
    /** The ring backed up as the default alarm ring when there is no playable one. */
    public static final String DEFAULT_ALARM_SETTING_URI = Settings.System.DEFAULT_ALARM_ALERT_URI.toString();
    private static final String TAG = "ClockBackupPlugin";
    /**
     * Passed to DataSizeUtils.estimateSize together with the record count to estimate the preview
     * size.
     */
    private static final int TYPE_CLOCK = 288;
    private Context mContext;
    /**
     * Volatile, so the flag set by onCancel is seen by onBackup without locking.
     */
    private volatile boolean mIsCancel;
    /**
     * Stays -1 until onPrepare runs, so an earlier onPreview reports -1.
     */
    private int mMaxCount = -1;
    /**
     * Set to -1 by a failed write, which onDestroy reports as a failure.
     */
    private int mCompletedCount;
    private List<Alarm> mAlarms = new ArrayList<>();
    private List<CityInfo> mCities = new ArrayList<>();
    private List<TimerRecord> mTimers = new ArrayList<>();
    private AlarmRepeat mAlarmRepeat;

    @Override
    public void onCreate(Context context, BRPluginHandler pluginHandler, BREngineConfig config) {
        super.onCreate(context, pluginHandler, config);
        mContext = context;
    }

    @Override
    public Bundle onPrepare(Bundle extras) {
        mAlarms.clear();
        for (Alarm alarm : AlarmDbHelper.getAllAlarms(mContext)) {
            // the children of a loop alarm are made again from their parent on restore
            if (alarm.getLoopSwitch() == 1 || alarm.getLoopId() <= 0 || alarm.getLoopId() == alarm.getId()) {
                mAlarms.add(alarm);
            }
        }
        mCities = CityUtils.getAllCities(mContext);
        for (CityInfo city : mCities) {
            // getAllCities reads the added cities (flag 1) only
            city.setFlag(1);
        }
        mTimers = TimerRecordHelper.getTimerRecords(mContext);
        mAlarmRepeat = AlarmDbHelper.getAlarmRepeat(mContext);
        // For example, 3 alarms, 2 cities, 1 timer and a repeat setting give 7, which is one count
        // per step call in onBackup.
        mMaxCount = mAlarms.size() + mCities.size() + mTimers.size() + (mAlarmRepeat != null ? 1 : 0);
        Bundle result = new Bundle();
        ProgressHelper.putMaxCount(result, mMaxCount);
        Logger.info(TAG, "onPrepare mMaxCount: " + mMaxCount);
        return result;
    }

    @Override
    public Bundle onPreview(Bundle extras) {
        Bundle result = new Bundle();
        ProgressHelper.putMaxCount(result, mMaxCount);
        ProgressHelper.putPreviewDataSize(result, DataSizeUtils.estimateSize(TYPE_CLOCK, mMaxCount));
        return result;
    }

    @Override
    public void onBackup(Bundle extras) {
        ClockXmlComposer composer = new ClockXmlComposer();
        // startCompose must come before the adds, and endCompose before getXmlInfo.
        composer.startCompose();
        for (Alarm alarm : mAlarms) {
            // A false return is logged by step but still counted, so the completed count still
            // reaches mMaxCount.
            step(composer.addOneAlarm(mContext, alarm));
        }
        for (CityInfo city : mCities) {
            step(composer.addOneCity(city));
        }
        for (TimerRecord timer : mTimers) {
            step(composer.addOneTimerRecord(timer));
        }
        if (mAlarmRepeat != null) {
            step(composer.addOneAlarmRepeat(mAlarmRepeat));
        }
        // Cancellation is checked only here, after all records. A cancel skips the settings
        // sections and writes no file.
        if (mIsCancel) {
            return;
        }
        composer.addAlarmSchedule(AlarmStateManager.getSchedules(mContext));
        // Try-with-resources closes the cursor, and its rows come ordered by _id. A null cursor
        // leaves out the alarm settings section.
        try (Cursor cursor = mContext.getContentResolver().query(AlarmContract.settingsUri,
                AlarmContract.AlarmSettingsColumns.PROJECTION, null, null, "_id")) {
            if (cursor != null) {
                composer.addAlarmSetting(cursor);
            }
        }
        composer.addTimerRecord(mContext);
        composer.addMorningData(mContext);
        composer.addCyroTiaCityData(mContext);
        composer.addSetWorkday(mContext);
        composer.addBellGraduallyRings(mContext);
        composer.addShowNextAlarmNotices(mContext);
        composer.addAlarmCloseModelAndRed(mContext);
        composer.addAlarmDefaultRingAndVibrate(mContext);
        composer.endCompose();
        write(composer.getXmlInfo());
    }

    /** Counts one composed record and reports the progress. */
    private void step(boolean written) {
        if (!written) {
            Logger.warn(TAG, "record " + mCompletedCount + " not written");
        }
        // The count rises whether or not the record was written.
        mCompletedCount++;
        Bundle progress = new Bundle();
        ProgressHelper.putMaxCount(progress, mMaxCount);
        ProgressHelper.putCompletedCount(progress, mCompletedCount);
        if (getPluginHandler() != null) {
            getPluginHandler().updateProgress(progress);
        }
    }

    private void write(String xml) {
        // This is the file ClockRestorePlugin reads: {backupRoot}/Clock/clock_backup.xml.
        String path = getBREngineConfig().getBackupRootPath() + File.separator + "Clock" + File.separator
                + "clock_backup.xml";
        // MODE_TRUNCATE makes the new XML replace any older content completely.
        FileDescriptor fd = getFileDescriptor(path, ParcelFileDescriptor.MODE_CREATE
                | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_WRITE_ONLY);
        // A missing descriptor or missing XML marks the backup as failed by setting the count to
        // -1.
        if (fd == null || xml == null) {
            Logger.error(TAG, "cannot write " + path);
            mCompletedCount = -1;
            return;
        }
        try (OutputStream out = new FileOutputStream(fd)) {
            out.write(xml.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.error(TAG, "write " + path, e);
            mCompletedCount = -1;
        }
    }

    @Override
    public void onPause(Bundle extras) {
        Logger.info(TAG, "onPause");
    }

    @Override
    public void onContinue(Bundle extras) {
        Logger.info(TAG, "onContinue");
    }

    @Override
    public void onCancel(Bundle extras) {
        mIsCancel = true;
    }

    @Override
    public Bundle onDestroy(Bundle extras) {
        Bundle result = new Bundle();
        // Cancel wins over failure. Otherwise a negative count means failed and anything else
        // means success. For example, after a failed write the count is -1, so the result is
        // BR_RESULT_FAILED.
        ProgressHelper.putBRResult(result, mIsCancel ? ProgressHelper.BR_RESULT_CANCEL : (mCompletedCount < 0 ? ProgressHelper.BR_RESULT_FAILED : ProgressHelper.BR_RESULT_SUCCESS));
        ProgressHelper.putMaxCount(result, mMaxCount);
        ProgressHelper.putCompletedCount(result, mCompletedCount);
        return result;
    }
}
