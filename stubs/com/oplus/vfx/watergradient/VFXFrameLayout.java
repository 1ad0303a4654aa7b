// Stand-in for the maker's VFX water-gradient view: a plain frame with a solid blue fill that fills the frame it is added to.
package com.oplus.vfx.watergradient;

import android.content.Context;
import android.widget.FrameLayout;

public class VFXFrameLayout extends FrameLayout {
    public VFXFrameLayout(Context context) {
        super(context);
        setBackgroundColor(0xFF1B2B48);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
