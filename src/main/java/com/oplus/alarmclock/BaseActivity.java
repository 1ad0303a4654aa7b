/*
 * Records the screen size in dp after creation, then on each configuration change that alters that
 * size calls one padding hook chosen by layout style and passes a ScreenChangeEvent to
 * onEventsReceived. Subclasses override the empty hooks, which also include post-create,
 * after-resume and after-finish callbacks.
 */
package com.oplus.alarmclock;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import java.util.Collection;
import java.util.Collections;

import alarm.util.DeviceUtils;
import event.ScreenChangeEvent;
import event.ScreenEvent;

/**
 * Base of the app's screens: the pager that the tab pages live in and the fold posture they read.
 */
public class BaseActivity extends AppCompatActivity {
    public ViewPager2 viewPager;
    /** 1 while the device is half folded (hover posture). */
    public int hoverState;

    private int mScreenWidthDp;
    private int mScreenHeightDp;

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Taken after onCreate, so the first later configuration change is compared with the size
        // the screen was built at.
        Configuration c = getResources().getConfiguration();
        mScreenWidthDp = c.screenWidthDp;
        mScreenHeightDp = c.screenHeightDp;
        onPostCreate();
    }

    /** Runs once onCreate and the restore of state are done. */
    public void onPostCreate() {
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        onAfterResume();
    }

    /** Runs after the activity and its fragments are resumed. */
    public void onAfterResume() {
    }

    @Override
    public void finish() {
        super.finish();
        onFinishTransition();
    }

    /** Runs right after finish(), where the closing transition can be set. */
    public void onFinishTransition() {
    }

    public DeviceUtils.LayoutStyle getLayoutStyle() {
        return DeviceUtils.getLayoutStyle(this);
    }

    /** Padding hooks, called with the layout style after the screen size changed. */
    public void applyNoPadding() {
    }

    public void applyLandscapePadding() {
    }

    public void applyPortraitPadding() {
    }

    /** Screen events (size or fold changes) for this screen. */
    public void onEventsReceived(@NonNull Collection<ScreenEvent> events) {
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Changes that keep the same width and height, such as a locale or night-mode change, skip
        // all the hooks.
        if (newConfig.screenWidthDp != mScreenWidthDp || newConfig.screenHeightDp != mScreenHeightDp) {
            mScreenWidthDp = newConfig.screenWidthDp;
            mScreenHeightDp = newConfig.screenHeightDp;
            // LARGE_HORIZONTAL gets landscape padding, LARGE_VERTICAL portrait padding, and every
            // other style none.
            switch (getLayoutStyle()) {
                case LARGE_HORIZONTAL:
                    applyLandscapePadding();
                    break;
                case LARGE_VERTICAL:
                    applyPortraitPadding();
                    break;
                default:
                    applyNoPadding();
                    break;
            }
            // Sent as a single event holding the new width and height in dp.
            onEventsReceived(Collections.singletonList(new ScreenChangeEvent(mScreenWidthDp, mScreenHeightDp)));
        }
    }
}
