/*
 * Hosts an alarm edit fragment inside a bottom sheet panel on a translucent window, and relays
 * system events, permission results and activity results to that fragment's content. onCreate
 * defers panel construction to a task posted on the decor view, so the edit fragment, the receiver
 * and the panel exist only after that task runs. Until then, any activity result is buffered in
 * the pending fields and replayed once setupPanel has built the fragment. Saved state holds only
 * the controller's bundle, which setupPanel later passes to the fragment factory. onDestroy undoes
 * both the panel transaction and the receiver registration.
 */
package com.oplus.alarmclock.alarmclock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import panel.PanelResultHandler;

import com.coui.appcompat.panel.COUIBottomSheetDialogFragment;
import com.oplus.alarmclock.R;
import com.oplus.alarmclock.BaseActivity;

import alarm.util.DeviceUtils;
import log.Logger;

import java.lang.ref.WeakReference;

public class AddAlarmActivity extends BaseActivity {
    public AlarmEditFragment alarmFragment;
    public AlarmEventReceiver timeReceiver;
    public COUIBottomSheetDialogFragment panelFragment;
    /**
     * A value of -1 means no buffered result; setupPanel replays the result only when this differs
     * from -1.
     */
    public int pendingRequestCode = -1;
    public int pendingResultCode = -1;
    public Intent pendingResultData;
    private static String TAG = "AddAlarmActivity";

    /**
     * An inner class: the screen-off branch reads the activity through the weak reference, while
     * the time branches reach the enclosing instance directly through AddAlarmActivity.this.
     */
    public class AlarmEventReceiver extends BroadcastReceiver {
        public WeakReference<AddAlarmActivity> activityRef;

        public AlarmEventReceiver(AddAlarmActivity addAlarmActivity) {
            activityRef = new WeakReference<>(addAlarmActivity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Activity addAlarmActivity = activityRef.get();
            String action = intent.getAction();
            Logger.info(TAG, "Receive action: " + action);
            if ("android.intent.action.SCREEN_OFF".equals(action)) {
                // The reference is null once the activity has been collected, and a finishing
                // activity is skipped so its window is left alone; setFlags with value 0 clears
                // only the bits in the mask.
                if (addAlarmActivity != null && !addAlarmActivity.isFinishing()) {
                    // clear FLAG_SHOW_WHEN_LOCKED once the screen goes off
                    addAlarmActivity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                }
            } else if ("android.intent.action.TIME_TICK".equals(action)) {
                // Each link of the chain is checked because the fragment, its content fragment and
                // the controller may not exist yet, for example before the posted setupPanel task
                // has run.
                if (getAlarmFragment(AddAlarmActivity.this) != null && getAlarmFragment(AddAlarmActivity.this).getContentFragment() != null && getAlarmFragment(AddAlarmActivity.this).getContentFragment().controller != null) {
                    getAlarmFragment(AddAlarmActivity.this).getContentFragment().controller.onTimeTick();
                }
            } else if (("android.intent.action.TIME_SET".equals(action) || "android.intent.action.TIMEZONE_CHANGED".equals(action)) && getAlarmFragment(AddAlarmActivity.this) != null && getAlarmFragment(AddAlarmActivity.this).getContentFragment() != null && getAlarmFragment(AddAlarmActivity.this).getContentFragment().controller != null) {
                getAlarmFragment(AddAlarmActivity.this).getContentFragment().controller.onTimeChanged();
            }
        }
    }

    /**
     * Reads the field with no null check, so callers must test the result, which stays null until
     * setupPanel has run.
     */
    public static AlarmEditFragment getAlarmFragment(AddAlarmActivity addAlarmActivity) {
        return addAlarmActivity.alarmFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the window is built with the translucent,
        // title-less style.
        setTheme(R.style.AppNoTitleThemeTranslucent);
        // An almost fully transparent navigation bar color (alpha 0x01 in ARGB form).
        getWindow().setNavigationBarColor(Color.parseColor("#01ffffff"));
        super.onCreate(savedInstanceState);
        setSupportActionBar(null);
        Logger.debug(TAG, "onCreate savedInstanceState is null ?" + (savedInstanceState == null) + " intent :" + (getIntent() == null));
        // The saved bundle is captured by the lambda so that setupPanel can rebuild the edit
        // fragment from it once the posted task runs.
        getWindow().getDecorView().post(() -> AddAlarmActivity.this.setupPanel(savedInstanceState));
    }

    @Override
    public void onPostCreate() {
        super.onPostCreate();
    }

    @Override
    public void onFinishTransition() {
        super.onFinishTransition();
        overridePendingTransition(0, 0);
    }

    /**
     * Builds the panel and its fragment, shows it, starts listening for time events, and then
     * replays any activity result that arrived before the fragment existed.
     */
    private void setupPanel(Bundle savedInstanceState) {
        panelFragment = new COUIBottomSheetDialogFragment();
        if (savedInstanceState == null) {
            alarmFragment = new AlarmEditFragment();
        } else {
            alarmFragment = AlarmEditFragment.factory.newInstance(savedInstanceState);
        }
        // On large screens the panel gets a fixed height from a dimension resource; on other
        // screens it opens at its maximum height.
        if (DeviceUtils.isLargeScreen(this)) {
            panelFragment.setHeight(getResources().getDimensionPixelOffset(R.dimen.layout_dp_800));
        } else {
            panelFragment.setIsShowInMaxHeight(true);
        }
        panelFragment.setMainPanelFragment(alarmFragment);
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.remove(this.panelFragment);
        // The commit runs synchronously and is allowed even after state has been saved, so the
        // panel is attached before the receiver and the result replay below.
        beginTransaction.add(panelFragment, "add_alarm_panel").commitNowAllowingStateLoss();
        registerTimeReceiver();
        // Replays the buffered result through onActivityResult, which now finds alarmFragment set,
        // and then clears it so the same result is not delivered twice.
        if (pendingRequestCode != -1) {
            onActivityResult(pendingRequestCode, pendingResultCode, pendingResultData);
            clearPendingResult();
        }
    }

    public void clearPendingResult() {
        pendingRequestCode = -1;
        pendingResultCode = -1;
        pendingResultData = null;
    }

    /**
     * Delivery is limited to broadcasters that hold the given permission; the null scheduler means
     * onReceive runs on the main thread.
     */
    public final void registerTimeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        intentFilter.addAction("android.intent.action.TIME_TICK");
        intentFilter.addAction("android.intent.action.TIMEZONE_CHANGED");
        intentFilter.addAction("android.intent.action.TIME_SET");
        AlarmEventReceiver alarmEventReceiver = new AlarmEventReceiver(this);
        // Stored so that onDestroy can unregister this exact instance.
        timeReceiver = alarmEventReceiver;
        registerReceiver(alarmEventReceiver, intentFilter, "oppo.permission.OPPO_COMPONENT_SAFE", null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAfterResume() {
        super.onAfterResume();
    }

    /**
     * super is not called; the grant results go only to the content fragment, and when that
     * fragment does not exist yet they are logged and dropped.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissions != null) {
            Logger.info(TAG, "onRequestPermissionsResult  permissions.length = " + permissions.length);
        }
        if (grantResults != null) {
            Logger.info(TAG, "onRequestPermissionsResult  grantResults.length = " + grantResults.length);
        }
        if (this.alarmFragment != null && this.alarmFragment.getContentFragment() != null) {
            this.alarmFragment.getContentFragment().handlePermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the panel synchronously, calls its onDestroy directly, and nulls the field so it
        // cannot be reused.
        if (panelFragment != null) {
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            beginTransaction.remove(this.panelFragment).commitNowAllowingStateLoss();
            this.panelFragment.onDestroy();
            panelFragment = null;
        }
        // timeReceiver stays null if the posted setupPanel task never ran, so this check avoids
        // unregistering a receiver that was never registered.
        if (this.timeReceiver != null) {
            unregisterReceiver(this.timeReceiver);
            timeReceiver = null;
        }
    }

    /**
     * Finishes directly instead of letting the default back handling act on the panel.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * super is not called, so the bundle holds only the controller's state, which onCreate passes
     * back to setupPanel for AlarmEditFragment.factory.newInstance.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void onSaveInstanceState(@NonNull Bundle outState) {
        AlarmEditFragment alarmEditFragment = this.alarmFragment;
        if (alarmEditFragment != null && alarmEditFragment.getContentFragment() != null
                && alarmEditFragment.getContentFragment().controller != null) {
            outState.putAll(this.alarmFragment.getContentFragment().controller.saveInstanceState());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that arrives before setupPanel is buffered; when several arrive, each
        // overwrites the previous one, so only the last is replayed.
        if (alarmFragment == null) {
            Logger.debug(TAG, "onActivityResult requestCode:" + requestCode + "resultCode:" + resultCode);
            pendingRequestCode = requestCode;
            pendingResultCode = resultCode;
            pendingResultData = data;
            return;
        }
        // Results are forwarded only when the content fragment implements PanelResultHandler;
        // otherwise they are ignored.
        if (this.alarmFragment.getContentFragment() != null && (this.alarmFragment.getContentFragment() instanceof PanelResultHandler)) {
            this.alarmFragment.getContentFragment().onActivityResult(requestCode, resultCode, data);
        }
    }
}
