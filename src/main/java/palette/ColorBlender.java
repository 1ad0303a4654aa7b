/*
 * Builds a two-entry ColorStateList from two colour ints.
 */
package palette;

import android.content.res.ColorStateList;

/**
 * A button colour list: the normal colour, and the pressed colour while pressed.
 */
public final class ColorBlender {
    private ColorBlender() {
    }

    public static ColorStateList blend(int normalColor, int pressedColor) {
        // The list takes the first entry whose states match, and the empty set matches every
        // state, so the pressed entry has to come first.
        return new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{pressedColor, normalColor});
    }
}
