/*
 * Connects the stopwatch layout to the base fragment: it finds the views the shared stopwatch
 * logic drives and hands them out through the base class's getters. The button, component and
 * toolbar getters return null until initSubViews has run. The getters backed by the binding read
 * it each time and return null once there is no binding. If the layout lacks the include holding
 * the toolbar, no toolbar or menu is set up and getToolbar stays null.
 */
package com.oplus.alarmclock.stopwatch;

import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.coui.appcompat.floatingactionbutton.COUIFloatingButton;
import com.coui.appcompat.tintimageview.COUITintImageView;
import com.coui.appcompat.toolbar.COUIToolbar;
import com.oplus.alarmclock.R;
import com.oplus.alarmclock.databinding.StopwatchMainViewBinding;
import com.oplus.alarmclock.view.LocalColorRecyclerView;

/**
 * The stopwatch page of AlarmClock, on the layout stopwatch_main_view (phone and sw600dp).
 */
public class StopWatchFragment extends StopWatchBaseFragment<StopwatchMainViewBinding> {
    private ConstraintLayout mRootLayout;
    private COUIFloatingButton mMainButton;
    private COUITintImageView mFirstComponent;
    private COUITintImageView mNextComponent;
    private COUIToolbar mToolbar;

    @Override
    public int getLayoutResId() {
        return R.layout.stopwatch_main_view;
    }

    @Override
    public void initSubViews() {
        // The layout's data-binding click handlers call back into this fragment.
        viewBinding.setClickListener(this);
        mRootLayout = viewBinding.getRoot().findViewById(R.id.stop_watch_root);
        mMainButton = viewBinding.buttonInclude.findViewById(R.id.start);
        // The start and pause icons keep their own colours, so the two states look apart.
        mMainButton.setImageTintList(null);
        mFirstComponent = viewBinding.buttonInclude.findViewById(R.id.first_component);
        mNextComponent = viewBinding.buttonInclude.findViewById(R.id.next_component);
        // The binding generates this include as nullable because it is absent from some layout
        // configurations, so the toolbar and its menu are set up only when it exists.
        if (viewBinding.stopWatchInclude != null) {
            mToolbar = viewBinding.stopWatchInclude.toolbar;
            mToolbar.inflateMenu(R.menu.stopwatch_menu);
        }
    }

    @Override
    public ConstraintLayout getRootLayout() {
        return mRootLayout;
    }

    @Override
    public StopWatchTextView getTimerTextView() {
        // Returns null when there is no binding, so every caller must check the result.
        return viewBinding == null ? null : viewBinding.stopWatch;
    }

    @Override
    public StopWatchTextSmallView getTimerSmallTextView() {
        return viewBinding == null ? null : viewBinding.stopWatchDotTv;
    }

    @Override
    public StopWatchView getStopWatchView() {
        return viewBinding == null ? null : viewBinding.stopWatchScale;
    }

    @Override
    public LocalColorRecyclerView getRecyclerView() {
        return viewBinding == null ? null : viewBinding.stopWatchList;
    }

    @Override
    public COUIFloatingButton getMainFloatingButton() {
        return mMainButton;
    }

    @Override
    public COUIToolbar getToolbar() {
        return mToolbar;
    }

    @Override
    public COUITintImageView getFirstComponentView() {
        return mFirstComponent;
    }

    @Override
    public COUITintImageView getNextComponentView() {
        return mNextComponent;
    }

    @Override
    public FrameLayout getDividerContainer() {
        // This layout has no divider container; callers get null and must handle it.
        return null;
    }
}
