/*
 * Fills one translucent circle at the view centre, sized by radius() so it follows mScaleValue; an
 * alpha of 40 out of 255 keeps whatever lies beneath visible.
 */
package com.oplus.alarmclock.view.water;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.oplus.alarmclock.view.dial.AlarmDialView;

/** The soft disc drawn behind a dial. */
public class WaterClockView extends AlarmDialView {
    public WaterClockView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.argb(40, 80, 140, 220));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius(), mPaint);
    }
}
