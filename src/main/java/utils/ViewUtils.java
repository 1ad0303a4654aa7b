package utils;

import android.util.TypedValue;
import android.widget.TextView;

/** Text sizing helpers (NAMES §1.5): only the members the timer area calls. */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** Keeps the text at most at the size of the given font-scale level. */
    public static void setSuitableFontScale(TextView view, float fontScale, int level) {
        if (view == null || fontScale <= 0) {
            return;
        }
        float max = 1f + 0.15f * level;
        if (fontScale > max) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getTextSize() / fontScale * max);
        }
    }

    public static void applyTextStyle(TextView view) {
        if (view != null) {
            view.setIncludeFontPadding(false);
        }
    }
}
