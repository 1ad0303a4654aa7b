/*
 * A subclass with only the two-argument constructor, so it inflates from XML and paints exactly as
 * its base does.
 */
package com.oplus.alarmclock.view.dial;

import android.content.Context;
import android.util.AttributeSet;

import com.oplus.alarmclock.view.water.WaterClockView;

/** The background disc of the OnePlus-style dial; drawn like WaterClockView. */
public class OOSWaterClockView extends WaterClockView {
    public OOSWaterClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
