/*
 * Caps how far text grows with the font scale. A size already scaled by fontScale is divided back
 * to its base size, then multiplied by the smaller of fontScale and the cap for the level.
 */
package utils;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import app.spotify.StatusBarUtils;

/**
 * Text sizes that follow the font scale only up to a level, and small view helpers.
 * Levels: 1 = no growth, 2 = up to 1.15x, 3 = up to 1.3x, 4 = up to 1.45x, 5 = up to 1.6x.
 */
public final class ViewUtils {
    /**
     * Index 0 repeats 1.0 so that level 1 lands at index 1. maxScale clamps any other level, so 9
     * gives 1.6 and -1 gives 1.0.
     */
    private static final float[] LEVEL_MAX_SCALE = {1.0f, 1.0f, 1.15f, 1.3f, 1.45f, 1.6f};

    private ViewUtils() {
    }

    static float maxScale(int level) {
        return LEVEL_MAX_SCALE[Math.max(0, Math.min(LEVEL_MAX_SCALE.length - 1, level))];
    }

    /** The size of a text of textSizePx (scaled by fontScale) once its scale is capped at level. */
    public static float suitableSize(float textSizePx, float fontScale, int level) {
        if (fontScale <= 0f) {
            return textSizePx;
        }
        // A size of 20 px at fontScale 2.0 and level 3 gives 20 / 2 * 1.3 = 13 px; a zero or
        // negative scale returns the size unchanged.
        return textSizePx / fontScale * Math.min(fontScale, maxScale(level));
    }

    /** Sets textSizePx (a size already scaled by fontScale) with the scale capped at level. */
    public static void setSuitableFontSize(TextView view, float textSizePx, float fontScale, int level) {
        if (view != null) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, suitableSize(textSizePx, fontScale, level));
        }
    }

    /** Caps the view's current text size at level. */
    public static void setSuitableFontScale(TextView view, float fontScale, int level) {
        if (view != null) {
            // getTextSize returns the view's current size in pixels, so this must run once per
            // size: a second call would divide the capped 13 px again, down to 8.45 px.
            setSuitableFontSize(view, view.getTextSize(), fontScale, level);
        }
    }

    /** Medium weight for labels and titles. */
    public static void applyTextStyle(TextView view) {
        alarm.util.TextSizeUtils.setFontWeight(view, alarm.util.TextSizeUtils.WEIGHT_MEDIUM);
    }

    public static int getStatusBarHeight(Context context) {
        return context == null ? 0 : StatusBarUtils.getStatusBarHeight(context);
    }
}
