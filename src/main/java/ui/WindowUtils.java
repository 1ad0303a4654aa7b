/*
 * Static window and list set-up for list screens. The padding listener stays on the app bar for as
 * long as the bar lives, so the list follows every change in the bar's height.
 */
package ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Window set-up of the list screens: a see-through status bar, and a list that starts below the
 * app bar and scrolls under it.
 */
public class WindowUtils {
    public static void prepareWindow(Activity activity) {
        Window window = activity.getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Keeps the list's top padding equal to the app bar's height once the app bar is laid out (it is
     * 0 before the first layout), and lets the list draw under the bar.
     */
    public static void setupAppBarWithList(Activity activity, AppBarLayout appBar, ViewGroup list) {
        list.setClipToPadding(false);
        // The height is the bottom minus the top of the bar's new bounds, so bounds from 0 to 168
        // give 168 px of padding.
        appBar.addOnLayoutChangeListener((View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) -> {
            int height = b - t;
            // posted: a padding change inside this layout pass would wait for another one
            list.post(() -> {
                // Skipping an unchanged value avoids a needless relayout of the list on every
                // layout of the bar.
                if (list.getPaddingTop() != height) {
                    list.setPadding(list.getPaddingLeft(), height, list.getPaddingRight(), list.getPaddingBottom());
                }
            });
        });
    }
}
