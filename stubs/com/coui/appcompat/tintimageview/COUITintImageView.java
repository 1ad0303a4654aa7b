// Stand-in for the COUI SDK's tinted image view (com.coui.appcompat.tintimageview).
package com.coui.appcompat.tintimageview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class COUITintImageView extends AppCompatImageView {
    public COUITintImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
