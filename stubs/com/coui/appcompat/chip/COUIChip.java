// Stand-in for the COUI SDK's COUIChip (vendor UI library): a Material Chip.
package com.coui.appcompat.chip;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.google.android.material.chip.Chip;

public class COUIChip extends Chip {
    public COUIChip(Context context) {
        super(context);
    }

    public COUIChip(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIChip(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
