/*
 * Hosts the alarm editor as a bottom panel and owns one child content fragment that carries the
 * editor's controller. initView either reuses the child already restored under its tag, or creates
 * it. A new child gets arguments merged from the activity's intent extras and this fragment's own
 * arguments. The panel is then titled add or edit from the controller. Factory is the entry point
 * for a re-created editor and copies the saved controller state into the arguments.
 */
package com.oplus.alarmclock.alarmclock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.coui.appcompat.panel.COUIPanelFragment;
import com.oplus.alarmclock.R;

/**
 * The alarm editor panel that AddAlarmActivity shows in its bottom sheet. It holds the content
 * fragment (AlarmEditContentFragment), made from the activity's intent extras (EXTRA_ALARM_ID opens
 * that alarm for editing) and, after a re-creation, from the controller state that
 * {@link #factory} is given.
 */
public class AlarmEditFragment extends COUIPanelFragment {
    /** The id (long) of the alarm to edit; absent for a new alarm. */
    public static final String EXTRA_ALARM_ID = "alarm_id";
    private static final String CONTENT_TAG = "alarm_edit_content";

    public static final Factory factory = new Factory();

    private AlarmEditContentFragment contentFragment;

    public static class Factory {
        /** An editor that restores the controller state saved in savedState. */
        public AlarmEditFragment newInstance(Bundle savedState) {
            AlarmEditFragment fragment = new AlarmEditFragment();
            // The state is copied into a new bundle, so later changes to savedState do not reach
            // the arguments.
            fragment.setArguments(new Bundle(savedState));
            return fragment;
        }
    }

    public AlarmEditContentFragment getContentFragment() {
        return contentFragment;
    }

    @Override
    public void initView(View panelView) {
        super.initView(panelView);
        // After a re-creation the child fragment manager has already restored the child under this
        // tag; reusing it avoids stacking a second editor.
        contentFragment = (AlarmEditContentFragment) getChildFragmentManager().findFragmentByTag(CONTENT_TAG);
        if (contentFragment == null) {
            Bundle args = new Bundle();
            Intent intent = requireActivity().getIntent();
            if (intent != null && intent.getExtras() != null) {
                args.putAll(intent.getExtras());
            }
            if (getArguments() != null) {
                // Added after the intent extras, so saved controller state overrides intent values
                // under the same keys.
                args.putAll(getArguments());
            }
            contentFragment = new AlarmEditContentFragment();
            contentFragment.setArguments(args);
            // Committed now, so the child is attached before the title below reads its controller.
            getChildFragmentManager().beginTransaction().replace(getContentResId(), contentFragment, CONTENT_TAG)
                    .commitNowAllowingStateLoss();
        }
        // The title is set only when the title view is a TextView; the controller decides between
        // the add and the edit title.
        if (getTitleView() instanceof TextView) {
            ((TextView) getTitleView()).setText(contentFragment.controller.isNewAlarm()
                    ? R.string.alarm_edit_title_add : R.string.alarm_edit_title_edit);
        }
    }
}
