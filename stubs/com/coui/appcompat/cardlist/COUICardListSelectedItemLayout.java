// Stand-in for the COUI SDK's COUICardListSelectedItemLayout (vendor UI library): a row layout of a card
// list, with a horizontal margin and a selected-state highlight switch (m).
package com.coui.appcompat.cardlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class COUICardListSelectedItemLayout extends FrameLayout {
    private boolean selectedHighlight;

    public COUICardListSelectedItemLayout(Context context) {
        super(context);
    }

    public COUICardListSelectedItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUICardListSelectedItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMarginHorizontal(int margin) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof MarginLayoutParams) {
            ((MarginLayoutParams) lp).setMarginStart(margin);
            ((MarginLayoutParams) lp).setMarginEnd(margin);
            setLayoutParams(lp);
        }
    }

    /** Whether a selected row is drawn highlighted. */
    public void m(boolean enabled) {
        selectedHighlight = enabled;
        refreshDrawableState();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected && selectedHighlight);
    }
}
