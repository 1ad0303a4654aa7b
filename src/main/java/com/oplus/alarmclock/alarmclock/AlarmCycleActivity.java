/*
 * Lets the user pick the weekdays an alarm repeats on and returns them to the caller as a bit
 * mask. The incoming intent supplies the current mask and holiday switch; applyLayout rotates the
 * day order to the configured week start, turns the mask into per-row checked flags, and builds a
 * list whose adapter reads those flags. Taps, scroll selection and checkbox changes all write the
 * same mCheckedDays array. saveResult folds that array back into a mask and writes it into the
 * launching intent as the result. The holiday fragment is told whenever no day is checked.
 */
package com.oplus.alarmclock.alarmclock;

import ui.WindowUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.coui.appcompat.list.COUIListView;
import com.coui.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.alarmclock.R;
import com.oplus.alarmclock.BaseActivity;

import java.util.Collection;

import alarm.HolidayFragment;
import alarm.RepeatUtils;
import alarm.WeekOrderUtils;
import event.ScreenChangeEvent;
import event.ScreenEvent;
import log.Logger;

/**
 * Serves as its list's item-click listener and as the COUI scroll multi-choice callback, so both
 * tapping and swiping across rows toggle days.
 */
public class AlarmCycleActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        COUIListView.b_2 {

    private static final String TAG = "AlarmCycleActivity";

    /**
     * Canonical day order: the label at each index pairs with the flag at the same index in
     * WEEK_FLAGS. The first entry pairs with bit 0x40, and the rest pair with 0x01 through 0x20 in
     * turn.
     */
    public static final int[] WEEK_LABEL_IDS = {
        R.string.alarm_cycle_week7, R.string.alarm_cycle_week1,
        R.string.alarm_cycle_week2, R.string.alarm_cycle_week3,
        R.string.alarm_cycle_week4, R.string.alarm_cycle_week5,
        R.string.alarm_cycle_week6
    };

    /**
     * Each entry is a distinct single bit. Adding the flags of several days therefore gives the
     * same value as OR-ing them.
     */
    public static final int[] WEEK_FLAGS = {
        0x0040, 0x0001, 0x0002, 0x0004, 0x0008, 0x0010, 0x0020
    };

    /**
     * Working copy of the labels, rotated by fillCycleArrays. List position i shows
     * cycleLabels[i].
     */
    public int[] cycleLabels = new int[] {
        R.string.alarm_cycle_week7, R.string.alarm_cycle_week1, R.string.alarm_cycle_week2,
        R.string.alarm_cycle_week3, R.string.alarm_cycle_week4, R.string.alarm_cycle_week5,
        R.string.alarm_cycle_week6
    };
    /**
     * Working copy of the flags, rotated together with cycleLabels so position i always maps to
     * cycleFlags[i].
     */
    public int[] cycleFlags = new int[] {
        0x0040, 0x0001, 0x0002, 0x0004, 0x0008, 0x0010, 0x0020
    };

    /**
     * Repeat mask read from the intent extra day_ring_frequence. It is only decoded by
     * loadCheckedFromFrequency.
     */
    public int mRingFrequency;
    public COUIListView mListView;
    public CycleAdapter mAdapter;
    /**
     * Indexed by list position, not by canonical day. Its meaning changes whenever the arrays are
     * rotated, so it has to be reloaded after a rotation.
     */
    public boolean[] mCheckedDays = new boolean[7];

    public int mHolidaySwitch = 0;
    public HolidayFragment mHoliayFragment;
    public FrameLayout mFragmentContainer;
    public AppBarLayout mAppbarLayout;

    /**
     * Reset by ACTION_DOWN in the list's touch listener. q sets it on its first call of a gesture
     * so the starting state is captured once.
     */
    public boolean mTouchReleased = false;
    /**
     * Checked state of the first row reached in a scroll gesture. Each later row in that gesture
     * is set to its opposite.
     */
    public boolean mCheckedState = false;

    @Override
    public void applyNoPadding() {
        super.applyNoPadding();
        // The top padding equals the app bar height, so the first row starts below the bar.
        mListView.setPadding(0, mAppbarLayout.getMeasuredHeight(), 0, 0);
        mFragmentContainer.setPadding(0, 0, 0, 0);
    }
    @Override
    public void applyLandscapePadding() {
        super.applyLandscapePadding();
        mListView.setPadding(
                getResources().getDimensionPixelSize(R.dimen.settings_oslo_land_padding),
            mAppbarLayout.getMeasuredHeight(),
                getResources().getDimensionPixelSize(R.dimen.settings_oslo_land_padding),
                0);
        mFragmentContainer.setPadding(
                getResources().getDimensionPixelSize(R.dimen.settings_oslo_land_padding),
                0,
                getResources().getDimensionPixelSize(R.dimen.settings_oslo_land_padding),
                0);
    }
    @Override
    public void applyPortraitPadding() {
        super.applyPortraitPadding();
        mListView.setPadding(
                getResources().getDimensionPixelSize(R.dimen.settings_oslo_port_padding),
            mAppbarLayout.getMeasuredHeight(),
                getResources().getDimensionPixelSize(R.dimen.settings_oslo_port_padding),
                0);
        mFragmentContainer.setPadding(
                getResources().getDimensionPixelSize(R.dimen.settings_oslo_port_padding),
                0,
                getResources().getDimensionPixelSize(R.dimen.settings_oslo_port_padding),
                0);
    }

    /**
     * Sets the row to the opposite of isChecked. onItemClick passes the row's current state, so a
     * tap toggles the row. q passes one fixed state, so every row in a swipe ends up the same.
     * Rows without a ViewHolder tag are left unchanged, but the holiday fragment is still
     * resynced.
     */
    public final void setItemChecked(View view, int position, boolean isChecked) {
        if (null != view) {
            ViewHolder holder = (ViewHolder) view.getTag();
            if (null != holder) {
                holder.checkBox.setChecked(!isChecked);
                mCheckedDays[position] = !isChecked;
            }
        }
        syncHolidayFragment();
    }

    /**
     * Example: with no rotation, positions 0 and 1 checked give 0x40 + 0x01 = 0x41. An empty
     * selection gives 0.
     */
    public final int getCheckedDayFlags() {
        int flag = 0;
        for (int i = 0; i < mCheckedDays.length; i++) {
            if (mCheckedDays[i]) {
                flag += cycleFlags[i];
            }
        }
        return flag;
    }

    public final void setupListView() {
        COUIListView listView = findViewById(R.id.cycle_list);
        listView.setDivider(null);
        // Returning false leaves normal list handling of the touch intact. The listener only
        // tracks whether a gesture has started.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        mTouchReleased = false;
                        break;

                    case MotionEvent.ACTION_UP:
                        mTouchReleased = true;
                        break;

                    default:
                        break;

                }
                return false;
            }
        });
        listView.setScrollMultiChoiceListener(this);
        listView.setOnItemClickListener(this);
        mAdapter = new CycleAdapter();
        listView.setAdapter(mAdapter);
        // Gives the list view the id of the checkbox inside each row so the scroll multi-choice
        // feature can find it.
        listView.setCheckItemId(mAdapter.getCheckBoxId());
    }

    public final void setupHolidayFragment() {
        mHoliayFragment = new HolidayFragment();
        Bundle args = new Bundle();
        // The fragment receives the switch value through its arguments. replace() swaps out any
        // fragment left by an earlier applyLayout.
        args.putInt("holiday_switch_preference", mHolidaySwitch);
        mHoliayFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, mHoliayFragment)
                .commit();

    }

    /**
     * Index the week arrays currently start at.
     */
    public int mCurrentHolidayState = 0;

    /**
     * Reorders the week arrays when the start index has changed.
     */
    public final void syncHolidayState() {
        // If the start index is unchanged, nothing is rotated, and the checked flags loaded from
        // the mask stay valid.
        int state = WeekOrderUtils.getStartIndex();
        if (mCurrentHolidayState != state) {
            mCurrentHolidayState = state;
            fillCycleArrays(mCurrentHolidayState);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
                // The flag order has just changed, so mCheckedDays is decoded again from the mask.
                // Otherwise the checks would stay on the old positions.
                loadCheckedFromFrequency();
            }
        }
    }

    @Override
    public void onEventsReceived(@NonNull Collection<ScreenEvent> events) {
        super.onEventsReceived(events);
        for (ScreenEvent event : events) {
            if (event instanceof ScreenChangeEvent) {
                // One rebuild covers the whole batch, however many change events it contains.
                refreshUI();
                break;
            }
        }
    }

    /**
     * Rebuilds the entire screen. It is called from onCreate and again from refreshUI after a
     * screen change.
     */
    public final void applyLayout() {
        WindowUtils.prepareWindow(this);
        boolean splitMode = com.oplus.alarmclock.utils.LayoutUtils.isSplitLayout(isInMultiWindowMode());
        setContentView(splitMode ? R.layout.alarm_cycle_pref_split_layout
            : R.layout.alarm_cycle_pref_layout);
        final COUIToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar bar = getSupportActionBar();
        if (null != bar) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
        Intent intent = getIntent();
        if (null != intent) {
            // On a rebuild, refreshUI has already called saveResult, which wrote the current mask
            // into this same intent. That mask is read back here, so the user's checks survive the
            // rebuild.
            mRingFrequency = intent.getIntExtra("day_ring_frequence", 0);
            mHolidaySwitch = intent.getIntExtra("holiday_switch_preference", 0);
            mStartActivityFormScreen = intent.getBooleanExtra("start_activity_from_screen", false);
        }
        setupHolidayFragment();
        // Decoding has to run before setupListView so the adapter's first getView sees the right
        // states. syncHolidayState then decodes again if the order changed.
        loadCheckedFromFrequency();
        setupListView();
        syncHolidayState();

        mAppbarLayout = findViewById(R.id.app_bar);
        mListView = findViewById(R.id.cycle_list);
        mFragmentContainer = findViewById(R.id.fragment_container);
        // The same padding rules as applyLandscapePadding, applyPortraitPadding and
        // applyNoPadding, applied once right after the views are looked up.
        switch (getLayoutStyle()) {
            case LARGE_HORIZONTAL: {
                int padding = getResources().getDimensionPixelSize(R.dimen.settings_oslo_land_padding);
                mListView.setPadding(padding, mAppbarLayout.getMeasuredHeight(), padding, 0);
                mFragmentContainer.setPadding(padding, 0, padding, 0);
                break;
            }
            case LARGE_VERTICAL: {
                int padding = getResources().getDimensionPixelSize(R.dimen.settings_oslo_port_padding);
                mListView.setPadding(padding, mAppbarLayout.getMeasuredHeight(), padding, 0);
                mFragmentContainer.setPadding(padding, 0, padding, 0);
                break;
            }
            default:
                mListView.setPadding(0, mAppbarLayout.getMeasuredHeight(), 0, 0);
                mFragmentContainer.setPadding(0, 0, 0, 0);
                break;
        }
        WindowUtils.setupAppBarWithList(this, mAppbarLayout, mListView);
        syncHolidayFragment();

    }

    /**
     * In multi-window mode, nothing is saved before the rebuild, so applyLayout reads back
     * whatever mask the intent last held. Any exception is logged, not rethrown.
     */
    public final void refreshUI() {
        try {
            if (!(isInMultiWindowMode())) {
                saveResult();
            }
            applyLayout();
        } catch (Exception e) {
            Logger.debug(TAG, "refreshUI e: " + e.toString());
        }
    }

    /**
     * Rotates the label and flag arrays so that they start at the given index.
     * @param state Index of the first day in the list.
     */
    public final void fillCycleArrays(int state) {
        // Example: state 1 gives labels week1 to week6 and then week7, with flags 0x01 to 0x20 and
        // then 0x40. State 0 keeps the canonical order. A state of 7 or more skips the first loop,
        // and the second loop copies indexes 0 to 6 unchanged.
        int startIndex = state;
        int arrayIndex = 0;
        // First fill from [state, end)
        while (startIndex < WEEK_LABEL_IDS.length && arrayIndex < cycleLabels.length) {
            cycleLabels[arrayIndex] = WEEK_LABEL_IDS[startIndex];
            cycleFlags[arrayIndex] = WEEK_FLAGS[startIndex];
            ++arrayIndex;
            ++startIndex;
        }
        // Then fill from [0, state)
        startIndex = 0;
        while (startIndex < state && arrayIndex < cycleLabels.length
            && startIndex < WEEK_LABEL_IDS.length) {
            cycleLabels[arrayIndex] = WEEK_LABEL_IDS[startIndex];
            cycleFlags[arrayIndex] = WEEK_FLAGS[startIndex];
            ++arrayIndex;
            ++startIndex;
        }
    }

    /**
     * Writes into the launching intent itself and sets it as the result. The mask, its display
     * text and the holiday switch therefore also persist across refreshUI rebuilds.
     */
    public final void saveResult() {
        int flag = getCheckedDayFlags();
        String freq = RepeatUtils.getRepeatText(this, flag, true);
        Logger.debug(TAG, "saveResult: " + flag + ", " + freq + "mHolidaySwitch: " + mHolidaySwitch);
        Intent intent = getIntent();
        intent.putExtra("day_ring_frequence", flag);
        intent.putExtra("day_ring_frequence_string_id", freq);
        intent.putExtra("holiday_switch_preference", mHolidaySwitch);
        setResult(Activity.RESULT_OK, intent);
    }

    public void setHolidaySwitch(int value) {
        mHolidaySwitch = value;
    }

    /**
     * Tells the holiday fragment whether no cycle item is checked.
     */
    public void syncHolidayFragment() {
        // unableToSwitch stays true only when every day is unchecked. That includes the all-false
        // array before anything is loaded.
        boolean unableToSwitch = true;
        for (boolean mCheckedDay : mCheckedDays) {
            if (mCheckedDay) {
                unableToSwitch = false;
                break;
            }
        }
        if (mHoliayFragment != null) {
            mHoliayFragment.updateSwitchState(unableToSwitch);
        }
    }

    public final void loadCheckedFromFrequency() {
        for (int i = 0; i < mCheckedDays.length; i++) {
            // Example: mask 0x41 with state 1 checks position 0 (flag 0x01) and position 6 (flag
            // 0x40). Bits with no matching flag are ignored.
            mCheckedDays[i] = (mRingFrequency & cycleFlags[i]) == cycleFlags[i];
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super finishes the activity, so the caller receives it.
        saveResult();
        super.onBackPressed();
    }

    public boolean mStartActivityFormScreen = false;
    public BroadcastReceiver mLockOnReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.info(TAG, "Receive action:" + action);
            // Stop showing over the lock screen once the screen turns off
            if ("android.intent.action.SCREEN_OFF".equals(action)) {
                // Clears only the FLAG_SHOW_WHEN_LOCKED bit, leaving the other window flags as
                // they are.
                getWindow().setFlags(0,
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyLayout();

        // The receiver and the lock-screen flag are used only when the intent extra
        // start_activity_from_screen was true. onDestroy checks the same field before
        // unregistering.
        if (mStartActivityFormScreen) {
            IntentFilter localIntentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            // Broadcasts are accepted only from senders holding the given permission.
            registerReceiver(mLockOnReceive, localIntentFilter,
                "oppo.permission.OPPO_COMPONENT_SAFE", null, Context.RECEIVER_EXPORTED);
            getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

    @Override
    public void onDestroy() {
        if (mStartActivityFormScreen) {
            unregisterReceiver(mLockOnReceive);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setItemChecked(view, position, mCheckedDays[position]);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            saveResult();
            finish();
        }
        // Returns true for every item, so unhandled items are also reported as consumed.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on every pause keeps the result current even when the activity leaves by a route
        // other than back or up.
        saveResult();
    }

    @Override
    public void q(int position, View child) {
        // Runs once per touch gesture, because ACTION_DOWN resets the flag. A position outside the
        // array keeps the previous mCheckedState.
        if (!mTouchReleased) {
            mTouchReleased = true;
            if (position < mCheckedDays.length) {
                mCheckedState = mCheckedDays[position];
            }
        }
        setItemChecked(child, position, mCheckedState);
    }

    public static class ViewHolder {
        public TextView titleView;
        public CheckBox checkBox;
    }

    public class CycleAdapter extends BaseAdapter {

        public LayoutInflater inflater;

        public CycleAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return cycleLabels.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public int getCheckBoxId() {
            return R.id.oplus_listview_scrollchoice_checkbox;
        }


        @SuppressLint("InlinedApi")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (null == convertView) {
                // Row setup, including hiding the divider, happens only for new views. Recycled
                // views reuse the holder found in the tag.
                convertView = inflater.inflate(R.layout.alarm_cycle_list_view, null);
                holder = new ViewHolder();
                holder.titleView = convertView.findViewById(R.id.ring_costom_title);
                holder.checkBox = convertView.findViewById(getCheckBoxId());
                convertView.setTag(holder);
                convertView.findViewById(R.id.divider)
                        .setVisibility(View.INVISIBLE);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.titleView.setText(cycleLabels[position]);
            // The old listener is removed first. Otherwise setChecked on a recycled row would fire
            // a listener tied to that row's previous position and overwrite its state.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(mCheckedDays[position]);
            holder.checkBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Direct checkbox taps update the array but do not call
                        // syncHolidayFragment. Only setItemChecked does that.
                        mCheckedDays[position] = isChecked;
                    }
                });
            return convertView;
        }

    }

}
