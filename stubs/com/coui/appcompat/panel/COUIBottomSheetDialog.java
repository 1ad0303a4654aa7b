// Stand-in for the COUI SDK's COUIBottomSheetDialog (vendor UI library): a Material BottomSheetDialog with
// a fixed or maximum panel height, a navigation-bar colour and a panel background tint.
package com.coui.appcompat.panel;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class COUIBottomSheetDialog extends BottomSheetDialog {
    private int height = 0;
    private boolean showInMaxHeight;

    public COUIBottomSheetDialog(@NonNull Context context) {
        super(context);
    }

    public COUIBottomSheetDialog(@NonNull Context context, int theme) {
        super(context, theme);
    }

    /** Panel height in px; 0 lets the content decide. */
    public void setHeight(int px) {
        height = px;
        applyHeight();
    }

    /** Shows the panel expanded to the window's full height. */
    public void setIsShowInMaxHeight(boolean max) {
        showInMaxHeight = max;
        applyHeight();
    }

    public void setNavColor(int color) {
        Window window = getWindow();
        if (window != null) {
            window.setNavigationBarColor(color);
        }
    }

    public void setPanelBackgroundTintColor(int color) {
        View sheet = getSheet();
        if (sheet != null) {
            ViewCompat.setBackgroundTintList(sheet, ColorStateList.valueOf(color));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        applyHeight();
    }

    private View getSheet() {
        return findViewById(com.google.android.material.R.id.design_bottom_sheet);
    }

    private void applyHeight() {
        View sheet = getSheet();
        if (sheet == null) {
            return;
        }
        ViewGroup.LayoutParams lp = sheet.getLayoutParams();
        if (showInMaxHeight) {
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            getBehavior().setSkipCollapsed(true);
        } else if (height > 0) {
            lp.height = height;
            getBehavior().setPeekHeight(height);
        }
        sheet.setLayoutParams(lp);
    }
}
