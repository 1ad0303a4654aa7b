/*
 * Extends NumberPicker with three overridable hooks; the constructor turns the vertical fading
 * edge on or off from getDrawShader and gives the typeface from getRegularTypeface to every
 * EditText child, the picker's input field.
 */
package com.coloros.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

/**
 * The app's number picker: a NumberPicker whose subclasses choose the digit typeface, the default
 * style and whether the fading edges are drawn.
 */
public class LocalNumberPicker extends NumberPicker {
    public LocalNumberPicker(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // These hooks are called from this constructor, before a subclass's own fields are set, so
        // overrides must not depend on those fields.
        setVerticalFadingEdgeEnabled(getDrawShader());
        Typeface typeface = getRegularTypeface();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText && typeface != null) {
                ((EditText) child).setTypeface(typeface);
            }
        }
    }

    public Typeface getRegularTypeface() {
        return Typeface.DEFAULT;
    }

    public int getDfltStyleResId() {
        return 0;
    }

    public boolean getDrawShader() {
        return true;
    }
}
