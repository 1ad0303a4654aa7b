/*
 * Turns the minute and second into a clockwise angle and draws a black hand 72% of the radius
 * long.
 */
package com.oplus.alarmclock.view.dial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

/** The minute hand of the analog dial; its angle follows the time given to updateMinute. */
public class AlarmCyroTiaMinute extends AlarmDialView {
    public AlarmCyroTiaMinute(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public void updateMinute(int minute, int second) {
        // 6 degrees a minute plus 0.1 a second; 10 min 30 s gives 60 + 3 = 63.
        setAngle(minute * 6f + second * 0.1f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawHand(canvas, angle, 0.72f, radius() * 0.04f, Color.BLACK);
    }
}
