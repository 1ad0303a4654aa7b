// Stand-in for the COUI SDK's button (com.coui.appcompat.button).
package com.coui.appcompat.button;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class COUIButton extends AppCompatButton {
    public COUIButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
