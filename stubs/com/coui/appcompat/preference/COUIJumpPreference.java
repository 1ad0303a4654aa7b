// Stand-in for the COUI SDK's COUIJumpPreference (vendor UI library): an androidx Preference that opens
// another page; e(colorRes) sets the colour of the row's jump arrow (its widget frame).
package com.coui.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

public class COUIJumpPreference extends Preference {
    private int jumpColorRes;

    public COUIJumpPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIJumpPreference(Context context) {
        super(context);
    }

    /** Colour resource of the jump mark; 0 keeps the theme's. */
    public void e(int colorRes) {
        jumpColorRes = colorRes;
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        if (jumpColorRes != 0) {
            View frame = holder.findViewById(android.R.id.widget_frame);
            if (frame instanceof android.view.ViewGroup) {
                android.view.ViewGroup group = (android.view.ViewGroup) frame;
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (group.getChildAt(i) instanceof ImageView) {
                        ((ImageView) group.getChildAt(i)).setColorFilter(ContextCompat.getColor(getContext(), jumpColorRes));
                    }
                }
            }
        }
    }
}
