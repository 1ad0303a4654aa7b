package com.coloros.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import alarm.util.AlarmActionDispatcher;

/**
 * Picker variant with a regular typeface from AlarmActionDispatcher.getTypeface(false), its own default
 * style, and shader drawing turned off.
 */
public class MiniNumberPicker extends LocalNumberPicker {
    public MiniNumberPicker(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public Typeface getRegularTypeface() {
        return AlarmActionDispatcher.getTypeface(false);
    }

    @Override
    public int getDfltStyleResId() {
        return com.oplus.alarmclock.R.style.MiniNumberPickerDflt;
    }

    @Override
    public boolean getDrawShader() {
        return false;
    }
}
