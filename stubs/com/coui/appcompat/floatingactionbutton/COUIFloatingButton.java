// Stand-in for the COUI SDK's COUIFloatingButton (vendor UI library): a Material FloatingActionButton
// whose click goes to OnChangeListener.onMainActionSelected.
package com.coui.appcompat.floatingactionbutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class COUIFloatingButton extends FloatingActionButton {
    /** Main-button press and expand/collapse of the (absent) action menu. */
    public interface OnChangeListener {
        boolean onMainActionSelected();

        void onToggleChanged(boolean isOpen);
    }

    private OnChangeListener onChangeListener;

    public COUIFloatingButton(Context context) {
        super(context);
        init();
    }

    public COUIFloatingButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public COUIFloatingButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        super.setOnClickListener(v -> {
            if (onChangeListener != null) {
                onChangeListener.onMainActionSelected();
            }
        });
    }

    public void setOnChangeListener(@Nullable OnChangeListener listener) {
        onChangeListener = listener;
    }

    /** The button that takes the presses: this view itself. */
    public View getMainFloatingButton() {
        return this;
    }

    public void setMainFloatingButtonBackgroundColor(ColorStateList color) {
        setBackgroundTintList(color);
    }

    public void setMainFabDrawable(@Nullable Drawable drawable) {
        setImageDrawable(drawable);
    }
}
