/*
 * Gives the dial layers a shared paint, a hand angle and two helpers. radius() sizes every layer
 * from the smaller side of the view times mScaleValue, and drawHand draws a straight hand from the
 * centre. A layer changes its angle through setAngle, which stores it and asks for a redraw.
 */
package com.oplus.alarmclock.view.dial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the analog dial layers (face, hands, water background): each draws itself centred in a
 * square of the view's smaller side, scaled by mScaleValue.
 */
public class AlarmDialView extends View {
    public float mScaleValue = 1f;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AlarmDialView(Context context) {
        this(context, null, 0);
    }

    public AlarmDialView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlarmDialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Clockwise angle of a hand layer, 0 at 12 o'clock. */
    protected float angle;

    public float getAngle() {
        return angle;
    }

    /** Turns a hand layer; callable from the dial's timer thread. */
    protected void setAngle(float degrees) {
        angle = degrees;
        // postInvalidate works from any thread, unlike invalidate.
        postInvalidate();
    }

    protected float radius() {
        // A 400 × 300 view at scale 1 gives 150; at scale 0.8 it gives 120.
        return Math.min(getWidth(), getHeight()) / 2f * mScaleValue;
    }

    /** Draws a hand from the centre at the given clockwise angle (0 = 12 o'clock). */
    protected void drawHand(Canvas canvas, float degrees, float lengthRatio, float widthPx, int color) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Style, width and color are reset on each call because mPaint is shared with the layer's
        // other drawing.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(widthPx);
        mPaint.setColor(color);
        double rad = Math.toRadians(degrees);
        float len = radius() * lengthRatio;
        canvas.drawLine(cx, cy, cx + (float) (Math.sin(rad) * len), cy - (float) (Math.cos(rad) * len), mPaint);
    }
}
