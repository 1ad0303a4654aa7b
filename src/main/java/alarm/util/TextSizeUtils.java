package alarm.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

/** Font weights (NAMES §1.5): only the members the timer area calls. */
public final class TextSizeUtils {
    private TextSizeUtils() {
    }

    public static void setFontWeight(Paint paint, int weight) {
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, weight, false));
    }

    public static void setFontWeight(TextView view, int weight) {
        view.setTypeface(Typeface.create(Typeface.DEFAULT, weight, false));
    }

    public static void applyRegular(Paint paint) {
        paint.setTypeface(Typeface.DEFAULT);
    }

    public static void applyRegular(TextView view) {
        view.setTypeface(Typeface.DEFAULT);
    }

    public static void applyBold(TextView view) {
        view.setTypeface(Typeface.DEFAULT_BOLD);
    }
}
