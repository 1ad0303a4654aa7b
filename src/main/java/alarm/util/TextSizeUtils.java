package alarm.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Typefaces and font weights of the clock digits, and text measuring.
 */
public final class TextSizeUtils {
    public static final int WEIGHT_REGULAR = 400;
    public static final int WEIGHT_MEDIUM = 500;
    public static final int WEIGHT_BOLD = 700;

    private TextSizeUtils() {
    }

    private static Typeface ofWeight(int weight) {
        return Typeface.create(Typeface.create("sans-serif", Typeface.NORMAL), weight, false);
    }

    /** The clock's regular (medium sans-serif) digits on a view. */
    public static void applyTypeface(TextView view) {
        if (view != null) {
            view.setTypeface(ofWeight(WEIGHT_MEDIUM));
        }
    }

    /** The condensed alternative digits, where the locale allows them (else the regular ones). */
    public static void applyAlternativeTypeface(TextView view) {
        if (view == null) {
            return;
        }
        if (AlarmActionDispatcher.useAlternativeTypeface()) {
            view.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
        } else {
            applyTypeface(view);
        }
    }

    public static void applyBold(TextView view) {
        if (view != null) {
            view.setTypeface(ofWeight(WEIGHT_BOLD));
        }
    }

    public static void applyRegular(Paint paint) {
        if (paint != null) {
            paint.setTypeface(ofWeight(WEIGHT_MEDIUM));
        }
    }

    /** weight 1..1000, as in CSS (400 regular, 700 bold). */
    public static void setFontWeight(Paint paint, int weight) {
        if (paint != null) {
            paint.setTypeface(ofWeight(clamp(weight)));
        }
    }

    public static void setFontWeight(TextView view, int weight) {
        if (view != null) {
            view.setTypeface(ofWeight(clamp(weight)));
        }
    }

    private static int clamp(int weight) {
        return Math.max(1, Math.min(1000, weight));
    }

    /** The width in px of text at textSizePx in typeface. */
    public static float measureTextWidth(String text, float textSizePx, Typeface typeface) {
        if (text == null) {
            return 0f;
        }
        Paint paint = new Paint();
        paint.setTextSize(textSizePx);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        return paint.measureText(text);
    }
}
