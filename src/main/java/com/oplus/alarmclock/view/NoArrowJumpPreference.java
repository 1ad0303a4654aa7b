/*
 * Jump preference that passes both standard constructors to the superclass and offers
 * applyTransparentColor, which gives the transparent colour resource id to the inherited e call.
 */
package com.oplus.alarmclock.view;

import android.content.Context;
import android.util.AttributeSet;

import com.coui.appcompat.preference.COUIJumpPreference;
import com.oplus.alarmclock.R;

/**
 * A simple preference with no arrow.
 */
public class NoArrowJumpPreference extends COUIJumpPreference {

    public NoArrowJumpPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoArrowJumpPreference(Context context) {
        super(context);
    }

    public void applyTransparentColor() {
        e(R.color.color_transparent);
    }
}
