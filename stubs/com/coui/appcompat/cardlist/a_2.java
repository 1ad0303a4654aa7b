// Stand-in for the COUI SDK's card-list helper (obfuscated a_2 in the vendor UI library): the position of a
// row within its card (a) and the matching rounded background (d).
package com.coui.appcompat.cardlist;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class a_2 {
    public static final int POSITION_NONE = 0;
    public static final int POSITION_TOP = 1;
    public static final int POSITION_MIDDLE = 2;
    public static final int POSITION_BOTTOM = 3;
    public static final int POSITION_SINGLE = 4;

    /** The card position of row position among count rows. */
    public static int a(int count, int position) {
        if (count <= 1) {
            return POSITION_SINGLE;
        }
        if (position == 0) {
            return POSITION_TOP;
        }
        if (position == count - 1) {
            return POSITION_BOTTOM;
        }
        return POSITION_MIDDLE;
    }

    /** Gives view a card background rounded at the ends that its position closes. */
    public static void d(View view, int position) {
        if (view == null) {
            return;
        }
        float r = 16 * view.getResources().getDisplayMetrics().density;
        float top = position == POSITION_TOP || position == POSITION_SINGLE ? r : 0;
        float bottom = position == POSITION_BOTTOM || position == POSITION_SINGLE ? r : 0;
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFF5F5F5);
        bg.setCornerRadii(new float[]{top, top, top, top, bottom, bottom, bottom, bottom});
        view.setBackground(bg);
    }
}
