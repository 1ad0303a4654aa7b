// Stand-in for the COUI SDK's COUIButton (vendor UI library): a plain AppCompat button.
package com.coui.appcompat.button;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

public class COUIButton extends AppCompatButton {
    public COUIButton(Context context) {
        super(context);
    }

    public COUIButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
