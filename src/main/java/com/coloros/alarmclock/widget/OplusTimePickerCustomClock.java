/*
 * Builds a row of three two-digit wheels, hours 0 to 23 and minutes and seconds 0 to 59, with
 * colons between them. Any wheel the user turns, and every setTime call, reports the current hour
 * and minute to one listener; seconds are read only through getCurrentSecond. The remaining
 * setters store display and haptic settings or stop the hour wheel wrapping.
 */
package com.coloros.alarmclock.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.coloros.widget.MiniNumberPicker;

/** The timer's duration picker: hours, minutes and seconds wheels. */
public class OplusTimePickerCustomClock extends LinearLayout {
    public interface OnTimeChangedListener {
        void onTimeChanged(OplusTimePickerCustomClock clock, int hour, int minute);
    }

    private final MiniNumberPicker hourPicker;
    private final MiniNumberPicker minutePicker;
    private final MiniNumberPicker secondPicker;
    private OnTimeChangedListener listener;
    private boolean is24Hour = true;
    private boolean countDown;
    private float vibrateIntensity;
    private int vibrateLevel;

    public OplusTimePickerCustomClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        hourPicker = addWheel(context, 23, true);
        minutePicker = addWheel(context, 59, true);
        secondPicker = addWheel(context, 59, false);
    }

    /**
     * Adds the wheel, then a colon after it when separator is true, so the seconds wheel, added
     * last with false, ends the row without one.
     */
    private MiniNumberPicker addWheel(Context context, int max, boolean separator) {
        MiniNumberPicker p = new MiniNumberPicker(context, null);
        p.setMinValue(0);
        p.setMaxValue(max);
        p.setFormatter(v -> String.format(java.util.Locale.getDefault(), "%02d", v));
        p.setOnValueChangedListener((NumberPicker picker, int oldVal, int newVal) -> notifyChanged());
        addView(p);
        if (separator) {
            TextView colon = new TextView(context);
            colon.setText(":");
            colon.setTextSize(24);
            colon.setPadding(8, 0, 8, 0);
            addView(colon);
        }
        return p;
    }

    private void notifyChanged() {
        if (listener != null) {
            listener.onTimeChanged(this, getCurrentHour(), getCurrentMinute());
        }
    }

    public int getCurrentHour() {
        return hourPicker.getValue();
    }

    public int getCurrentMinute() {
        return minutePicker.getValue();
    }

    public int getCurrentSecond() {
        return secondPicker.getValue();
    }

    /** Sets all three wheels; the listener hears one change. */
    public void setTime(int hour, int minute, int second) {
        // Only the hour is clamped to its wheel's maximum, so setTime(30, 0, 0) shows 23; setValue
        // does not fire the value-changed listener, hence the explicit notify below.
        hourPicker.setValue(Math.min(hour, hourPicker.getMaxValue()));
        minutePicker.setValue(minute);
        secondPicker.setValue(second);
        notifyChanged();
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        this.listener = listener;
    }

    public void setIs24HourView(boolean is24Hour) {
        this.is24Hour = is24Hour;
    }

    public void setIsCountDown(boolean countDown) {
        this.countDown = countDown;
        // In countdown mode the hour wheel stops at 0 and 23 instead of wrapping from one to the
        // other.
        hourPicker.setWrapSelectorWheel(!countDown);
    }

    /** Style of the wheels; on large screens the wheels get more room. */
    public void setPickerStyle(int hourStyle, int minuteStyle, boolean largeScreen) {
        // 16 dp on each side on large screens, else 8 dp, converted with the display density: at
        // density 3 that is 48 or 24 pixels.
        int pad = (int) ((largeScreen ? 16 : 8) * getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
    }

    public void setVibrateIntensity(float intensity) {
        vibrateIntensity = intensity;
        // Haptic feedback is turned on only for a positive intensity.
        setHapticFeedbackEnabled(intensity > 0);
    }

    public void setVibrateLevel(int level) {
        vibrateLevel = level;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The wheels are separate children, so each is enabled or disabled together with the row.
        hourPicker.setEnabled(enabled);
        minutePicker.setEnabled(enabled);
        secondPicker.setEnabled(enabled);
    }
}
