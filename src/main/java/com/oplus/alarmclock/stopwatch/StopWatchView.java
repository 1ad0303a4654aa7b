/*
 * Draws a dial of 60 tick marks and a hand whose angle comes from the last elapsed time given.
 * setElapsedTime stores the value and invalidates the view, so each update is drawn on the next
 * frame. reset is the same call with zero.
 */
package com.oplus.alarmclock.stopwatch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.oplus.alarmclock.R;

/**
 * The stopwatch dial: 60 second marks and a hand that turns once a minute.
 */
public class StopWatchView extends View {
    private final Paint mScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long mElapsedTime;

    public StopWatchView(Context context) {
        this(context, null);
    }

    public StopWatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke widths scale with display density, so the ticks are one dp wide and the hand two
        // dp.
        float density = getResources().getDisplayMetrics().density;
        mScalePaint.setColor(context.getColor(R.color.stopwatch_scale_color));
        mScalePaint.setStrokeWidth(density);
        mHandPaint.setColor(context.getColor(R.color.stopwatch_hand_color));
        mHandPaint.setStrokeWidth(2 * density);
    }

    public void setElapsedTime(long elapsedTime) {
        mElapsedTime = elapsedTime;
        invalidate();
    }

    public void reset() {
        setElapsedTime(0L);
    }

    /**
     * Angle of the hand in degrees, clockwise from 12 o'clock.
     */
    public float getHandAngle() {
        // Only the time within the current minute counts: 90000 ms leaves 30000 ms, which gives
        // 180 degrees.
        return (mElapsedTime % 60000L) * 360f / 60000f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The 5% inset keeps the outer ends of the strokes inside the view.
        float radius = Math.min(cx, cy) * 0.95f;
        for (int i = 0; i < 60; i++) {
            // Every fifth mark, one per five seconds, is twice as long as the others.
            float length = i % 5 == 0 ? radius * 0.1f : radius * 0.05f;
            canvas.save();
            // Each mark is drawn at 12 o'clock on a canvas turned 6 degrees per mark. Save and
            // restore keep the rotations from adding up.
            canvas.rotate(i * 6f, cx, cy);
            canvas.drawLine(cx, cy - radius, cx, cy - radius + length, mScalePaint);
            canvas.restore();
        }
        canvas.save();
        canvas.rotate(getHandAngle(), cx, cy);
        canvas.drawLine(cx, cy, cx, cy - radius * 0.9f, mHandPaint);
        canvas.restore();
        // The centre dot is drawn after the restore, so it covers the root of the hand without
        // being rotated.
        canvas.drawCircle(cx, cy, 4 * getResources().getDisplayMetrics().density, mHandPaint);
    }
}
