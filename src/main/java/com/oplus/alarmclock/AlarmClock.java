/*
 * Hosts three tab pages in a ViewPager2 with a TabLayout, creating each page from its tab number:
 * a world clock page chosen by layout style, the stopwatch, or the timer. Page changes record the
 * current tab in a static field and tell each TabPage whether it is now shown. The back key and
 * the delete button go to the current page first, and an incoming intent can select the world
 * clock tab or open the alarm editor for a card's alarm.
 */
package com.oplus.alarmclock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.oplus.alarmclock.alarmclock.AddAlarmActivity;

import alarm.util.AiTripHelper;

/**
 * The launcher activity: holds the world clock, stopwatch and timer pages in a pager. Tab numbers are those
 * the pages read (timer = 3); the pager position is the tab number less one.
 */
public class AlarmClock extends BaseActivity {
    public static final String ACTION_VIEW_WORLD_CLOCKS = "com.oplus.alarmclock.VIEW_WORLD_CLOCKS";
    public static final int TAB_WORLD_CLOCK = 1;
    public static final int TAB_STOPWATCH = 2;
    public static final int TAB_TIMER = 3;
    /** The alarm editor opened for a card's CARD_SET_ALARM (AiTripHelper). */
    private static final int REQUEST_AI_TRIP_ALARM = 1;
    private static final int[] TAB_TITLES = {R.string.tab_world_clock, R.string.tab_stopwatch, R.string.tab_timer};

    /**
     * True from onCreate until onDestroy of this activity.
     */
    public static boolean sIsAlive;
    public static int dialogMode;
    /**
     * Static, so getCurrentTab answers without an activity instance; it starts at the world clock
     * tab and changes only in onPageSelected.
     */
    private static int sCurrentTab = TAB_WORLD_CLOCK;
    /** 1 while a page is in its record (edit) mode. */
    public int currentMode;

    /** A page of the pager. */
    public interface TabPage {
        default void onVisibilityChanged(boolean visible) {
        }

        default int getSelectableCount() {
            return 0;
        }

        default void doAfterClickTrashbin() {
        }

        /** True when the page used the back key (leaving its edit mode). */
        default boolean handleBackPress() {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sIsAlive = true;
        setContentView(R.layout.activity_alarm_clock);
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Pager positions 0, 1 and 2 map to tab numbers 1, 2 and 3.
                return createPage(position + 1);
            }

            @Override
            public int getItemCount() {
                return TAB_TITLES.length;
            }
        });
        new TabLayoutMediator(findViewById(R.id.tab_layout), viewPager,
                (tab, position) -> tab.setText(TAB_TITLES[position])).attach();
        viewPager.registerOnPageChangeCallback(new androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                sCurrentTab = position + 1;
                // Every attached TabPage is told its state: true only for the current page and
                // only while it is resumed, false for all the others.
                for (Fragment f : getSupportFragmentManager().getFragments()) {
                    if (f instanceof TabPage) {
                        ((TabPage) f).onVisibilityChanged(f.isResumed() && f == currentPage());
                    }
                }
            }
        });
        // The trash button acts on whichever page is current; a page that is not a TabPage ignores
        // it.
        findViewById(R.id.navigation_delete).setOnClickListener(v -> {
            if (currentPage() instanceof TabPage) {
                ((TabPage) currentPage()).doAfterClickTrashbin();
            }
        });
        handleIntent(getIntent());
    }

    @Override
    public void onBackPressed() {
        // The page gets the back key first; only when it returns false, or is not a TabPage, does
        // the activity handle it normally.
        if (!(currentPage() instanceof TabPage) || !((TabPage) currentPage()).handleBackPress()) {
            super.onBackPressed();
        }
    }

    private Fragment createPage(int tab) {
        switch (tab) {
            case TAB_WORLD_CLOCK:
                // The world clock page class depends on the device layout style; any style not
                // listed gets WorldClockFragment.
                switch (alarm.util.DeviceUtils.getLayoutStyle(this)) {
                    case SMALL:
                        return new app.clock.ui.WorldClockFragment2();
                    case MIDDLE:
                        return new app.clock.ui.WorldClockMidFragment();
                    case LARGE_VERTICAL:
                    case LARGE_HORIZONTAL:
                        return new app.clock.ui.WorldClockLargeView();
                    default:
                        return new app.clock.ui.WorldClockFragment();
                }

            case TAB_STOPWATCH:
                return new com.oplus.alarmclock.stopwatch.StopWatchFragment();

            // Every tab other than 1 or 2 gets the timer page, which is how tab 3 is built.
            default:
                return new com.oplus.alarmclock.timer.TimerFragment();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this new intent.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Runs from both onCreate and onNewIntent, so an intent reaching a running activity is handled
     * the same way; the trip check does not read the intent.
     */
    private void handleIntent(Intent intent) {
        if (intent != null && ACTION_VIEW_WORLD_CLOCKS.equals(intent.getAction())) {
            setCurrentTab(TAB_WORLD_CLOCK);
        }
        if (AiTripHelper.isFromAiTrip(this)) {
            startActivityForResult(new Intent(this, AddAlarmActivity.class).putExtras(AiTripHelper.getAiTipIntent(this)),
                    REQUEST_AI_TRIP_ALARM);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a saved alarm, reported as RESULT_OK, marks the trip alarm done; leaving the editor
        // any other way leaves it undone.
        if (requestCode == REQUEST_AI_TRIP_ALARM && resultCode == RESULT_OK) {
            AiTripHelper.setAlarmDone(this);
        }
    }

    public void setCurrentTab(int tab) {
        // Tab numbers start at 1, so setCurrentTab(3) shows pager item 2, with no scroll
        // animation.
        viewPager.setCurrentItem(tab - 1, false);
    }

    public static int getCurrentTab() {
        return sCurrentTab;
    }

    Fragment currentPage() {
        // Relies on FragmentStateAdapter tagging each fragment "f" plus its item id, which equals
        // the position since getItemId is not overridden; null until that page has been created.
        return getSupportFragmentManager().findFragmentByTag("f" + viewPager.getCurrentItem());
    }

    @Override
    protected void onDestroy() {
        sIsAlive = false;
        super.onDestroy();
    }

    /** Refreshes the world clock widgets after the cities changed. */
    public static void refresh(Activity activity) {
        if (activity != null) {
            settings.SettingsManager.updateAllWidgets(activity, false);
        }
    }

    public static void refreshNavigationBar(Activity activity) {
    }

    /**
     * In edit mode the tabs give way to the delete button and swiping is off, so the user cannot
     * leave the page mid-edit; hideEditNavigation undoes all three.
     */
    public void showEditNavigation() {
        findViewById(R.id.tab_layout).setVisibility(android.view.View.GONE);
        findViewById(R.id.navigation_delete).setVisibility(android.view.View.VISIBLE);
        viewPager.setUserInputEnabled(false);
    }

    public void hideEditNavigation() {
        findViewById(R.id.tab_layout).setVisibility(android.view.View.VISIBLE);
        findViewById(R.id.navigation_delete).setVisibility(android.view.View.GONE);
        viewPager.setUserInputEnabled(true);
    }

    public void setNavigationItemEnabled(boolean enabled, int id) {
        findViewById(id).setEnabled(enabled);
    }
}
