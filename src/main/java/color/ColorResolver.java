package color;

import android.content.Context;
import android.util.TypedValue;

/** Theme attribute colours (NAMES §1.5). */
public final class ColorResolver {
    private ColorResolver() {
    }

    public static int getAttrColor(Context context, int attr) {
        TypedValue v = new TypedValue();
        if (context != null && context.getTheme().resolveAttribute(attr, v, true)) {
            return v.resourceId != 0 ? context.getColor(v.resourceId) : v.data;
        }
        return 0xFF000000;
    }
}
