/*
 * Resolves a theme attribute to a colour by reading it into a one-entry TypedArray, returns 0 for
 * a null context, and recycles the array even when getColor throws.
 */
package color;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Colours from theme attributes.
 */
public final class ColorResolver {
    private ColorResolver() {
    }

    /** The colour the context's theme gives attr (a colour or a colour state list's default); 0 if unset. */
    public static int getAttrColor(Context context, int attr) {
        if (context == null) {
            return 0;
        }
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }
}
