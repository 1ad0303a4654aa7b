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

    /** The same listener under the SDK's obfuscated names (h = main action, r = toggle). */
    public interface n_2 {
        boolean h();

        void r(boolean isOpen);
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

    public void setOnChangeListener(@Nullable n_2 listener) {
        onChangeListener = listener == null ? null : new OnChangeListener() {
            @Override
            public boolean onMainActionSelected() {
                return listener.h();
            }

            @Override
            public void onToggleChanged(boolean isOpen) {
                listener.r(isOpen);
            }
        };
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
