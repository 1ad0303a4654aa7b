/*
 * Base fragment for world-clock tab pages that keeps a subclass's city list in step with the city
 * database, the system clock and widget events. onCreate adds the default city once and registers
 * a time receiver, a content observer on the cities table and a local broadcast receiver;
 * onDestroy unregisters all three. Cities are reloaded through LoadCitiesTask on resume, when the
 * database's city count differs from getCityCount, and on a data-changed broadcast, and each
 * result reaches onCitiesLoaded. Subclasses supply getCityCount and fill in the empty hooks called
 * by the menu and the receivers.
 */
package app.clock.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oplus.alarmclock.AlarmClock;
import com.oplus.alarmclock.globalclock.AddCityManager;
import com.oplus.statistics.OplusTrack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import base.DataBindingFragment;

import alarm.util.ActionGuard;
import alarm.util.FeatureConfig;
import alarm.util.PrefUtils;
import alarm.util.ToastHelper;

import app.alarm.data.AlarmContract;

import worldclock.WidgetCheckUtils;

import com.oplus.alarmclock.R;
import app.spotify.EventTracker;

import log.Logger;

public abstract class WorldClockBaseFragment<T extends ViewDataBinding>
        extends DataBindingFragment<T> implements AlarmClock.TabPage {

    /**
     * The add-city dialog while it exists. It is cleared on dismiss, so the next showAddCityDialog
     * builds a fresh one with the current city count.
     */
    public WorldClockDialog addCityDialog;

    public ContentObserver cityObserver;

    /**
     * True only when the last broadcast was a time or time-zone change; each minute tick sets it
     * back to false before onTimeChanged runs.
     */
    public boolean isTimeChanged = false;

    public ActionGuard actionGuard = new ActionGuard();

    /**
     * Runs for every minute tick as well as for time and zone changes, so onTimeChanged is called
     * at least once a minute while the receiver is registered.
     */
    public final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.debug("WorldClockBaseFragment", "Receive Action: " + action);
            isTimeChanged = Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                    || Intent.ACTION_TIME_CHANGED.equals(action);
            onTimeChanged();
        }
    };

    /**
     * Widget-deletion actions refresh the widgets and stop there. The data-changed action arrives
     * only if shouldListenDataChanges allowed it at registration. Its extra lets the sender have
     * the load run without calling onCitiesLoaded.
     */
    public BroadcastReceiver dataReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.debug("WorldClockBaseFragment", "LocalBroadcastReceiver Action: " + action);
            if ("com.oplus.alarmclock.DELETE_WORLD_CLOCK_WIDGET".equals(action)
                    || "com.coloros.alarmclock.DELETE_WORLD_CLOCK_WIDGET".equals(action)) {
                refreshAlarmWidgets();
                return;
            }

            if ("com.oplus.alarmclock.WORLD_CLOCK_DATA_CHANGED".equals(action)) {
                Activity act = getActivity();
                if (act != null && !act.isFinishing()) {
                    boolean skipUpdate = intent.getBooleanExtra(
                              "is_not_need_update_city_list", false);
                    loadCities(WorldClockBaseFragment.this, skipUpdate);
                }
            }
        }
    };

    /**
     * Holds the fragment through a weak reference, so the registered observer doesn't keep it
     * alive. A change reloads the cities only when the database count isn't -1 and differs from
     * the count the page shows; changes that leave the count unchanged cause no reload.
     */
    public static class CityObserver extends ContentObserver {

        public WeakReference<WorldClockBaseFragment> fragmentRef;

        public CityObserver(Handler handler, WorldClockBaseFragment fragment) {
            super(handler);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Logger.debug("WorldClockBaseFragment", "---onChange: " + selfChange);
            WorldClockBaseFragment wcf = fragmentRef.get();
            if (wcf != null && wcf.getActivity() != null && !wcf.getActivity().isFinishing()) {
                int citiesDBSize = CityUtils.getCityCount(getHostContext(wcf));
                Logger.debug("WorldClockBaseFragment", "onChange: citiesDBSize = " + citiesDBSize +
                        " CurrentCitiesCount = " + wcf.getCityCount());
                if (citiesDBSize != -1 && citiesDBSize != wcf.getCityCount()) {
                    loadCities(wcf, false);
                }
            }
        }

    }

    /**
     * Update current city list after data changed.
     */
    public static void loadCities(WorldClockBaseFragment worldClockFragment, boolean skipUpdate) {
        // A new task is made on each call, because an AsyncTask can be executed only once.
        LoadCitiesTask task = new LoadCitiesTask(worldClockFragment, skipUpdate);
        task.execute();
    }

    /**
     * Load cities into a worker thread.
     */
    public static class LoadCitiesTask extends AsyncTask<Void, Void, ArrayList<CityInfo>> {

        /**
         * When true, the loaded list is still used for the widget count check, but onCitiesLoaded
         * is not called.
         */
        public boolean skipUpdate;
        public WeakReference<WorldClockBaseFragment> fragmentRef;

        public LoadCitiesTask(WorldClockBaseFragment worldClockFragment, boolean skipUpdate) {
            super();
            this.skipUpdate = skipUpdate;
            fragmentRef = new WeakReference<WorldClockBaseFragment>(worldClockFragment);
        }

        /**
         * Returns null when the fragment is gone or no longer added. The query uses the
         * application context, so no activity is held while it runs.
         */
        @Override
        public ArrayList<CityInfo> doInBackground(Void... params) {
            WorldClockBaseFragment fragment = fragmentRef.get();
            // The activity is read once, as the fragment may detach on the UI thread meanwhile.
            Activity activity = fragment != null ? fragment.getActivity() : null;
            if (activity != null && fragment.isAdded()) {
                Context hostContext = activity.getApplicationContext();
                return CityUtils.getAllCities(hostContext);
            }
            return null;
        }

        @Override
        public void onPostExecute(ArrayList<CityInfo> citiesList) {
            super.onPostExecute(citiesList);
            // As this task runs in worker thread, the WorldClockFragment may
            // have been destroyed before the UI thread get here.
            WorldClockBaseFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            Logger.debug("WorldClockBaseFragment",
                    "AsyncLoadTask: isAdded: " + fragment.isAdded() + ", isRemoving: "
                            + fragment.isRemoving() + ", isDetached: "
                            + fragment.isDetached());
            if (!fragment.isAdded() || fragment.isRemoving() || fragment.isDetached()) {
                return;
            }

            Context context = fragment.getActivity().getApplicationContext();
            // Passes the count the page showed before this load and the freshly loaded count, with
            // a null list counting as 0.
            WidgetCheckUtils.checkCityCount(context,
                    fragment.getCityCount(),
                    citiesList != null ? citiesList.size() : 0);

            // onCitiesLoaded can receive null when doInBackground found the fragment gone or not
            // added.
            if (!skipUpdate) {
                fragment.onCitiesLoaded(context, citiesList);
            }
        }
    }

    /**
     * Reads the hostContext field the fragment inherits; CityObserver uses it to count the cities
     * in the database.
     */
    public static Context getHostContext(WorldClockBaseFragment instance) {
        return instance.hostContext;
    }

    /**
     * Width of the text laid out on one line by a default TextPaint at the given size; null or
     * empty text gives 0.
     */
    public static float measureTextWidth(String text, float textSize) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        TextPaint paint = new TextPaint();
        paint.setTextSize(textSize);
        return Layout.getDesiredWidth(text, paint);
    }

    /**
     * Returns null unless the add-city dialog is showing; in that case the bundle carries
     * have_add_city_panel set to true.
     */
    @Nullable
    public Bundle saveDialogState() {
        Bundle result = null;
        // Save dialog instance
        if (addCityDialog != null && addCityDialog.isShowing()) {
            result = new Bundle();
            result.putBoolean("have_add_city_panel", true);
        }
        return result;
    }

    /**
     * Subclasses return true here to make onOptionsItemSelected ignore presses.
     */
    public boolean isAnimating() {
        return false;
    }

    @Override
    public void reloadOnShow() {
        super.reloadOnShow();
        loadCities(this, false);
    }

    /**
     * Reuses an existing dialog. The dismiss listener, set after show, clears the field through
     * onDialogDismissed.
     */
    public void showAddCityDialog() {
        if (getActivity()==null) {
            return;
        }
        if (this.addCityDialog == null) {	
            this.addCityDialog = new WorldClockDialog(getActivity(), getDialogAnchor(), getCityCount(), AlarmClock.dialogMode);
        }
        this.addCityDialog.show();
        this.addCityDialog.setOnDismissListener(this::onDialogDismissed);
    }

    public final void onDialogDismissed(DialogInterface dialog) {
        this.addCityDialog = null;
    }

    /** The view the add-city dialog opens over: this page. */
    public View getDialogAnchor() {
        return getView();
    }

    /** Opens the system date and time settings. */
    public void openSettings() {
        // The settings screen is started only when an activity is attached and some activity
        // resolves the intent.
        Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
        if (getActivity() != null && intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Called when current cities have been loaded.
     * @param context The application context.
     * @param cities The list of current cities.
     */
    public void onCitiesLoaded(Context context, ArrayList<CityInfo> cities) {

    }

    /**
     * cityObserver must be created before registerCityObserver hands it to the content resolver.
     * The default city is added before any receiver or observer is registered.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cityObserver = new CityObserver(new Handler(), this);
        setHasOptionsMenu(true);
        addDefaultCityIfNeeded();
        registerTimeReceiver();
        registerCityObserver();
        registerLocalReceiver();
    }

    /**
     * A showing dialog is dismissed here; the receivers and the observer are unregistered after
     * super.onDestroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (addCityDialog != null && addCityDialog.isShowing()) {
            addCityDialog.dismiss();
            addCityDialog = null;
        }
        unregisterTimeReceiver();
        unregisterCityObserver();
        unregisterLocalReceiver();
    }

    /**
     * Every item is reported as handled, including presses ignored during animation. Edit,
     * settings and select-all go through actionGuard.shouldTrigger, and edit also needs
     * FeatureConfig.Companion.shouldTrigger before onEditRequested runs. Home and cancel_select
     * both call onEditCancelled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (isAnimating()) {
            // Ignore menu press during animating
            Logger.debug("WorldClockBaseFragment", "onOptionsItemSelected list is animating");
            return true;
        }
        final int id = item.getItemId();
        if (id == R.id.edit) {
            Logger.debug("WorldClockBaseFragment", "onOptionsItemSelected clicked edit");
            if (actionGuard.shouldTrigger()) {
                if(FeatureConfig.Companion.shouldTrigger()){
                    EventTracker.logEvent(getActivity(), "tab_gloabl_delete");
                    onEditRequested();
                }
            }
        } else if (id == R.id.settings) {
            Logger.debug("WorldClockBaseFragment", "onOptionsItemSelected clicked settings");
            if (actionGuard.shouldTrigger()) {
                openSettings();
                EventTracker.logEvent(getActivity(), "setting_from_global_clock");
            }
        } else if (id == android.R.id.home) {
            Logger.debug("WorldClockBaseFragment", "onOptionsItemSelected clicked cancel");
            onEditCancelled();
        } else if (id == R.id.cancel_select) {
            onEditCancelled();
        } else if (id == R.id.select_all_clock) {
            if (actionGuard.shouldTrigger()) {
                onSelectAll();
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        OplusTrack.onPause(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        OplusTrack.onResume(getActivity());
        // Widgets are refreshed on each resume, before the city list is reloaded.
        refreshAlarmWidgets();
        // The page is on screen again: its cities are loaded afresh.
        reloadOnShow();
    }

    /**
     * Adds the default city once if it hasn't been added yet and the city limit isn't reached.
     */
    public final void addDefaultCityIfNeeded() {
        FragmentActivity act = getActivity();
        boolean hasInitDefaultCity = PrefUtils.isDefaultCityInited(act);
        Logger.debug("WorldClockBaseFragment", "addDefaultCityIfNeeded: hasInitDefaultCity: " + hasInitDefaultCity);
        if (!hasInitDefaultCity) {
            int cityCounts = CityUtils.getAllCities(act).size();
            if (cityCounts < AddCityManager.MAX_CITIES) {
                CityUtils.addDefaultCity(act);
                // Flags are updated after the insert, and the world clock widget is refreshed only
                // when one has been placed.
                CityUtils.updateCityFlags(act);
                boolean hasAddWorldClockWidget = WidgetCheckUtils.hasWorldClockWidget(act);
                Logger.debug("WorldClockBaseFragment", "hasAddWorldClockWidget: " + hasAddWorldClockWidget);
                if (hasAddWorldClockWidget) {
                    WidgetCheckUtils.refreshWorldClockWidget(act);
                }
            }
        }
    }

    /**
     * Below MAX_CITIES the add dialog opens; at or above the limit a toast tells the user the
     * limit is reached.
     */
    public void onAddCityClicked() {
        if (getCityCount() < AddCityManager.MAX_CITIES) {
            EventTracker.logEvent(getActivity(), "tab_gloabl_add");
            showAddCityDialog();
        } else {
            Logger.debug("WorldClockBaseFragment", "onOptionsItemSelected " + " add world city reach upper limmit, toast tips user");
            ToastHelper.showToast(getString(R.string.add_world_clock_limit),
                    Toast.LENGTH_SHORT);
        }
    }

    public void onEditCancelled() {

    }

    public void onEditRequested() {

    }

    public void onSelectAll() {

    }

    public void onTimeChanged() {

    }

    /**
     * Nothing is registered when no activity is attached. Registration passes a permission that
     * senders must hold, together with the exported flag.
     */
    private void registerTimeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        if (getActivity() != null) {
            getActivity().registerReceiver(timeReceiver, filter,
                    "oppo.permission.OPPO_COMPONENT_SAFE", null, Context.RECEIVER_EXPORTED);
        }
    }

    /**
     * Read only once, at registration in onCreate, so an override should return the same value for
     * the page's lifetime.
     */
    public boolean shouldListenDataChanges() {
        return false;
    }

    /**
     *  Register content observer to listen city db changes.
     */
    public final void registerCityObserver() {
        // Passing true also delivers changes to URIs below newCitiesUri.
        getContext().getContentResolver().registerContentObserver(AlarmContract.NewCitiesColumns.newCitiesUri, true, cityObserver);
    }

    public final void registerLocalReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.oplus.alarmclock.DELETE_WORLD_CLOCK_WIDGET");
        filter.addAction("com.coloros.alarmclock.DELETE_WORLD_CLOCK_WIDGET");
        if (shouldListenDataChanges()) {
            filter.addAction("com.oplus.alarmclock.WORLD_CLOCK_DATA_CHANGED");
        }
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataReceiver, filter);
        }
    }

    public final void unregisterCityObserver() {
        if (getContext() != null) {
            getContext().getContentResolver().unregisterContentObserver(cityObserver);
        }
    }

    public final void unregisterLocalReceiver() {
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataReceiver);
            dataReceiver = null;
        }
    }

    public final void unregisterTimeReceiver() {
        if (getActivity() != null) {
            getActivity().unregisterReceiver(timeReceiver);
        }
    }

    public void refreshAlarmWidgets() {
        AlarmClock.refresh(getActivity());
    }

    /**
     * The number of cities the page currently shows. CityObserver compares it with the database
     * count, and it is also passed to the add dialog and the widget count check.
     */
    public abstract int getCityCount();
}
