// Stand-in for the COUI SDK's COUIToolbar (vendor UI library): an androidx Toolbar with a centred-title
// style, an overflow-dismiss listener and a menu view whose dismiss animation can be switched.
package com.coui.appcompat.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

public class COUIToolbar extends Toolbar {
    /** The toolbar's action menu, as COUI exposes it. */
    public static class MenuView {
        private final COUIToolbar toolbar;
        private boolean dismissWithWindowAnimation;

        MenuView(COUIToolbar toolbar) {
            this.toolbar = toolbar;
        }

        public void setDismissMenuWithWindowAnimation(boolean animate) {
            dismissWithWindowAnimation = animate;
        }

        public boolean isDismissMenuWithWindowAnimation() {
            return dismissWithWindowAnimation;
        }
    }

    private boolean titleCenterStyle;
    private PopupWindow.OnDismissListener popupDismissListener;
    private MenuView menuView;

    public COUIToolbar(Context context) {
        super(context);
    }

    public COUIToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Centres the title over the toolbar (edit mode) or puts it back at the start. */
    public void setIsTitleCenterStyle(boolean center) {
        titleCenterStyle = center;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView && !(child instanceof ActionMenuView)) {
                Toolbar.LayoutParams lp = (Toolbar.LayoutParams) child.getLayoutParams();
                lp.gravity = center ? Gravity.CENTER : (Gravity.START | Gravity.CENTER_VERTICAL);
                child.setLayoutParams(lp);
            }
        }
    }

    public boolean getIsTitleCenterStyle() {
        return titleCenterStyle;
    }

    /** Called when the overflow popup of this toolbar closes. */
    public void setPopupWindowOnDismissListener(@Nullable PopupWindow.OnDismissListener listener) {
        popupDismissListener = listener;
    }

    @Override
    public boolean hideOverflowMenu() {
        boolean wasShowing = isOverflowMenuShowing();
        boolean hidden = super.hideOverflowMenu();
        if (wasShowing && popupDismissListener != null) {
            popupDismissListener.onDismiss();
        }
        return hidden;
    }

    @Override
    public void dismissPopupMenus() {
        boolean wasShowing = isOverflowMenuShowing();
        super.dismissPopupMenus();
        if (wasShowing && popupDismissListener != null) {
            popupDismissListener.onDismiss();
        }
    }

    public MenuView getMenuView() {
        if (menuView == null) {
            menuView = new MenuView(this);
        }
        return menuView;
    }
}
