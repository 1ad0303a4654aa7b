/*
 * Runs ViewPropertyAnimator fades and slides on the side buttons. isDragging is true only while a
 * hide slide runs, and the flashback flag starts as TRUE and can be set to null.
 */
package watch;

import android.view.View;

import com.coui.appcompat.floatingactionbutton.COUIFloatingButton;

import alarm.util.DeviceUtils;

/**
 * Animations of the stopwatch side buttons, and the flashback switch of the page.
 */
public class DragHelper {
    private static final long DURATION = 250L;
    private final DeviceUtils.LayoutStyle mLayoutStyle;
    private boolean mDragging;
    private Boolean mFlashBackEnabled = Boolean.TRUE;

    public DragHelper(DeviceUtils.LayoutStyle layoutStyle) {
        mLayoutStyle = layoutStyle;
    }

    public boolean isDragging() {
        return mDragging;
    }

    /**
     * Slides a side button into the main button (hide) and fades it out, as the stopwatch resets.
     */
    public void animateButtonSwap(View button, boolean toRight, COUIFloatingButton fab) {
        // This translation puts the button's centre on the fab's centre. A fab at x 400 with width
        // 200 and a button at x 100 with width 100 give 400 + 50 - 100 = 350.
        float target = fab.getX() + (fab.getWidth() - button.getWidth()) / 2f - button.getX();
        mDragging = true;
        button.animate().translationX(target).alpha(0f).setDuration(DURATION).withEndAction(() -> {
            // Translation and alpha are reset once the button is hidden, so a later animateFade
            // starts from the button's own place.
            button.setVisibility(View.INVISIBLE);
            button.setTranslationX(0f);
            button.setAlpha(1f);
            mDragging = false;
        }).start();
    }

    /**
     * Fades a side button in, as the stopwatch leaves reset.
     */
    public void animateFade(View button, boolean toRight) {
        // Only alpha changes here, so the caller must make the button visible first, since the
        // hide leaves it INVISIBLE.
        button.setAlpha(0f);
        button.animate().alpha(1f).setDuration(DURATION).start();
    }

    public void setFlashBackEnabled(Boolean enabled) {
        mFlashBackEnabled = enabled;
    }

    public Boolean isFlashBackEnabled() {
        return mFlashBackEnabled;
    }
}
