package com.coloros.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import util.TypefaceHelper;

/**
 * Picker variant with a regular typeface from TypefaceHelper.getTypeface(false), its own default
 * style, and shader drawing turned off.
 */
public class MiniNumberPicker extends LocalNumberPicker {
    public MiniNumberPicker(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public Typeface getRegularTypeface() {
        return TypefaceHelper.getTypeface(false);
    }

    @Override
    public int getDfltStyleResId() {
        return com.oneplus.deskclock.R.style.MiniNumberPickerDflt;
    }

    @Override
    public boolean getDrawShader() {
        return false;
    }
}
