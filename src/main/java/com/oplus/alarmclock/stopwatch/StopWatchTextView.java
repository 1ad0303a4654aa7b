/*
 * Shows elapsed stopwatch time as text formatted by StopWatchTimeUtils and keeps the raw
 * milliseconds it last showed. getTime therefore returns the value behind the text instead of
 * parsing it.
 */
package com.oplus.alarmclock.stopwatch;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.oplus.alarmclock.R;

import alarm.util.DeviceUtils;
import timing.StopWatchTimeUtils;

/**
 * The big stopwatch time ("mm:ss.hh", "h:mm:ss.hh" from an hour), kept left to right.
 */
public class StopWatchTextView extends TextView {
    private long mTime;

    public StopWatchTextView(Context context) {
        this(context, null);
    }

    public StopWatchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // Forced left to right so the digits and separators keep their order in right-to-left
        // locales.
        setLayoutDirection(LAYOUT_DIRECTION_LTR);
        // Shows zero at once, so the view is never blank before the first tick.
        setElapsedTime(0L);
    }

    public void setUiMode(DeviceUtils.LayoutStyle layoutStyle) {
        int size = layoutStyle == DeviceUtils.LayoutStyle.SMALL
                ? R.dimen.stopwatch_time_text_size_small : R.dimen.stopwatch_time_text_size;
        // The unit is raw pixels because getDimension has already converted the dimen resource to
        // pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(size));
    }

    public void setElapsedTime(long time) {
        mTime = time;
        setText(StopWatchTimeUtils.formatTime(time));
    }

    public long getTime() {
        return mTime;
    }
}
