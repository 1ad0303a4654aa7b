// Stand-in for the COUI SDK's COUITintImageView (vendor UI library): a plain AppCompat image view.
package com.coui.appcompat.tintimageview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class COUITintImageView extends AppCompatImageView {
    public COUITintImageView(Context context) {
        super(context);
    }

    public COUITintImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public COUITintImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
