// Stand-in for the COUI SDK's floating action button (com.coui.appcompat.floatingactionbutton).
package com.coui.appcompat.floatingactionbutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** A frame holding one round main button; a tap on it goes to the change listener. */
public class COUIFloatingButton extends FrameLayout {
    public interface OnChangeListener {
        boolean onMainActionSelected();

        void onToggleChanged(boolean expanded);
    }

    /** The obfuscated form of OnChangeListener that some callers use. */
    public interface n_2 {
        boolean h();

        void r(boolean expanded);
    }

    private final ImageView mainButton;
    private OnChangeListener listener;

    public COUIFloatingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mainButton = new ImageView(context);
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        addView(mainButton, new LayoutParams(size, size, Gravity.CENTER));
        mainButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onMainActionSelected();
            }
        });
    }

    public void setOnChangeListener(OnChangeListener l) {
        listener = l;
    }

    public void setOnChangeListener(n_2 l) {
        listener = l == null ? null : new OnChangeListener() {
            @Override
            public boolean onMainActionSelected() {
                return l.h();
            }

            @Override
            public void onToggleChanged(boolean expanded) {
                l.r(expanded);
            }
        };
    }

    public void setMainFloatingButtonBackgroundColor(ColorStateList color) {
        mainButton.setBackgroundTintList(color);
    }

    public ImageView getMainFloatingButton() {
        return mainButton;
    }

    public void setMainFabDrawable(Drawable drawable) {
        mainButton.setImageDrawable(drawable);
    }
}
