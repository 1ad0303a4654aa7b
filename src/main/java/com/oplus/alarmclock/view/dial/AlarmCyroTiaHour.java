/*
 * Turns the hour and minute into a clockwise angle and draws a black hand half the radius long and
 * 6% of it wide.
 */
package com.oplus.alarmclock.view.dial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

/** The hour hand of the analog dial; its angle follows the time given to updateHour. */
public class AlarmCyroTiaHour extends AlarmDialView {
    public AlarmCyroTiaHour(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public void updateHour(int hour, int minute) {
        // 30 degrees an hour plus half a degree a minute; 15:30 gives 3 × 30 + 15 = 105.
        setAngle((hour % 12) * 30f + minute * 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawHand(canvas, angle, 0.5f, radius() * 0.06f, Color.BLACK);
    }
}
