/*
 * Builds and runs a world-clock city list page: the main RecyclerView, an optional separate edit
 * list sharing the same adapter, and a dial clock ticker with its shadow animation. City lists
 * arrive through onCitiesLoaded, which reconciles edit-mode selection, diffs the list into the
 * adapter and then refreshes the add button, list visibility and selection UI. The mode field
 * switches between normal (2) and edit (1); switchMode rewires the adapter, toolbar menu, host
 * pager and edit navigation, while selectedIds holds the ids ticked in edit mode and drives the
 * title and delete item. A finished drag renumbers sort positions and saves them on an AsyncTask
 * as one content provider batch, followed by a local broadcast. onCreateContentView must run
 * first, since most methods do nothing or return early while the adapter is null.
 */
package app.clock.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.coui.appcompat.floatingactionbutton.COUIFloatingButton;
import com.coui.appcompat.toolbar.COUIToolbar;
import com.oplus.alarmclock.AlarmClock;
import com.oplus.alarmclock.AlarmClockApplication;
import com.oplus.alarmclock.BaseActivity;
import com.oplus.alarmclock.globalclock.AddCityManager;
import com.oplus.alarmclock.globalclock.view.ScrollGridLayoutManager;
import com.oplus.alarmclock.globalclock.view.ScrollLinearLayoutManager;
import com.oplus.alarmclock.globalclock.view.TalkBackListener;
import com.oplus.alarmclock.mvvm.worldclock.WorldClockViewModel;
import com.oplus.alarmclock.provider.ClockProvider;
import com.oplus.alarmclock.view.GlobalDigitalClock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.alarm.data.AlarmContract;
import app.alarm.dial.ClockDialUpdater;
import app.alarm.dial.DialViewSwitcher;
import app.alarm.dial.ShadowAnimator;
import com.oplus.alarmclock.R;
import app.worldclock.citylist.CityListAdapter;

import alarm.util.AddCityButtonHelper;
import alarm.util.AlarmActionDispatcher;
import alarm.util.DividerDecoration;

import log.Logger;

/**
 * Subclasses supply the recycler views, toolbar, root layout and add button, and may override the
 * empty hooks; the listener interfaces are all answered by this one object.
 */
public abstract class WorldClockBaseFragment2<T extends ViewDataBinding> extends WorldClockBaseFragment<T> implements ItemDragListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener, View.OnLongClickListener, CityListAdapter.ItemClickListener, TopItemListener, TalkBackListener.Listener {
    // 1 = edit mode, 2 = normal mode
    public int mode = 2;
    /**
     * Height of one freshly measured city row; 0 means it has not been measured yet, and
     * initItemHeight only measures while it is 0.
     */
    public int itemHeight = 0;
    public int lastHeight;
    public CityListAdapter myCityAdapter;
    public WorldClockViewModel myWorldClockViewModel;
    public DialScrollController scrollController;
    public ScrollLinearLayoutManager linearLayoutManager;
    public ItemTouchHelper touchHelper;
    public ShadowAnimator shadowAnimator;
    /**
     * Stays true until the shadow is first started with the clock ticker, so the start in
     * startDeferredShadow happens at most once.
     */
    public boolean isFirstShadowStart = true;
    public ClockDialUpdater clockTicker;
    public ValueAnimator scrollAnimator;
    public ScrollGridLayoutManager gridLayoutManager;
    /**
     * Set to R.id.edit by onEditRequested; restoreEditMode enters edit mode only when it still
     * holds that id, then overwrites it.
     */
    public int pendingMenuId;
    public DialViewSwitcher dialSwitcher;
    public AddCityButtonHelper addCityButtonHelper;
    /**
     * Ids of the cities ticked in edit mode; each city's visible flag is kept equal to its
     * membership here by setCitySelected and setAllSelected.
     */
    public final Set<Integer> selectedIds = new HashSet<>();
    public TalkBackListener talkBackListener;
    /**
     * View tag key under which a row stores its CityInfo, read by enterEditModeFromView on long
     * click.
     */
    public static final int cityTagKey = R.id.city_name;
    /**
     * View tag key under which a row's check control stores its city id, read by onClick(View,
     * int).
     */
    public static final int switchTagKey = R.id.select;
    public int listTopMargin;
    /**
     * Set by attachClockTicker when the shadow controller did not exist yet, so startDeferredShadow
     * can start it later.
     */
    public boolean needsAttach;
    public static final Long DELAY_MS = 200L;
    /** Delay before a page re-applies the hover posture after leaving edit mode. */
    public static final int HOVER_DELAY = 200;
    /** The list's top padding that leaves room for the expanded dial (phone page). */
    public int baseTopPadding;
    /** Set when cities are deleted, so the next load returns to normal mode. */
    public boolean pendingResetMode;

    /**
     * Order matters: the adapter must exist before updateAddCityButton reads its cities, and the
     * ticker must exist before the shadow is attached.
     */
    @Override
    public void onCreateContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        super.onCreateContentView(inflater, container);
        // The container's context is preferred; the inflater's context is the fallback when there
        // is no container.
        if (container != null) {
            hostContext = container.getContext();
        } else {
            hostContext = inflater.getContext();
        }
        // The ticker must exist before startDeferredShadow, which hands it to startShadow.
        createClockTicker();
        setupViewModel();
        setupTalkBack();
        applyStatusBarPadding(false);
        // If the recycler view or context is missing here, no adapter is created and
        // onCitiesLoaded later only logs and returns.
        setupRecyclerView();
        updateAddCityButton();
        onSetupHook();
        // Starts the dial's opening animation, which then lets the hour and minute hands tick; a page
        // without that animation lets them tick at once.
        if (shadowAnimator != null) {
            attachClockTicker();
        } else if (clockTicker != null) {
            clockTicker.setHourMinuteEnabled(true);
        }
        startDeferredShadow();
        if (getToolbar() != null) {
            // Toolbar item clicks go through onMenuItemSelected, which forwards them to
            // onOptionsItemSelected.
            getToolbar().setOnMenuItemClickListener(item -> onMenuItemSelected(item));
        }
    }

    public abstract COUIFloatingButton getAddCityButton();

    /**
     * Subclasses may replace the ticker; setClockUpdating and attachClockTicker both skip a null
     * ticker.
     */
    public void createClockTicker() {
        clockTicker = new ClockDialUpdater();
    }

    public void onSetupHook() {
    }

    /** Hover (table-top) posture of a foldable entered or left. */
    public void handleHover(boolean hover) {
    }

    public boolean shouldDisableDrop() {
        return false;
    }

    /** The hover layout stays as it is while the page is in edit mode, where the dial is hidden. */
    public boolean isHoverLayoutLocked() {
        return mode == 1;
    }

    /** A city dragged to the top: the row measured for the filler height is measured again. */
    public void refreshTopItem() {
        if (myCityAdapter != null) {
            myCityAdapter.clearHeader();
        }
    }

    /** Resume-time state checks of a page (night mode, posture). */
    public void onResumeSafe() {
    }

    public void onRefresh() {
    }

    /**
     * Reloads the view model's title, then refreshes the clock of every row currently attached to
     * the main list.
     */
    public void refreshViews() {
        refreshViewModel();
        refreshClockViews(getRecyclerView(), true);
    }

    /**
     * The ViewModel is scoped to this fragment, and the title is observed with the view lifecycle
     * owner so updates stop when the view is destroyed.
     */
    public final void setupViewModel() {
        myWorldClockViewModel = new ViewModelProvider(this).get(WorldClockViewModel.class);
        myWorldClockViewModel.getTitleText().observe(getViewLifecycleOwner(), this::onViewModelUpdate);
    }

    public abstract void onViewModelUpdate(String string);

    /**
     * Acts only when attachClockTicker deferred the start; flipping isFirstShadowStart from true
     * to false and clearing needsAttach make this a one-time start.
     */
    public void startDeferredShadow() {
        if (shadowAnimator != null && AlarmActionDispatcher.isShadowSupported() && isFirstShadowStart && needsAttach) {
            shadowAnimator.startShadow(clockTicker);
            isFirstShadowStart = !isFirstShadowStart;
            needsAttach = false;
        }
    }

    /**
     * The listener is created once; later calls keep the existing instance and its registration.
     */
    public final void setupTalkBack() {
        if (talkBackListener == null) {
            talkBackListener = new TalkBackListener();
            talkBackListener.setListener(this);
        }
    }

    /**
     * One adapter serves both lists; the drag helper goes on the edit list when the page has one,
     * otherwise on the main list, so rows are reordered in whichever list shows editing.
     */
    public void setupRecyclerView() {
        COUIRecyclerView recycler = getRecyclerView();
        Context context = getContext();
        if (recycler != null && context != null) {
            setupLayoutManager(recycler, false, context);
            recycler.addItemDecoration(new DividerDecoration(false));
            myCityAdapter = new CityListAdapter(context, this, getLayoutStyle());
            myCityAdapter.setRecyclerView(recycler);
            myCityAdapter.setLongClickListener(this);
            myCityAdapter.setAnimationEnabled(false);
            configureAdapter();
            recycler.setOnLongClickListener(null);
            // A cache size of 0 keeps no detached rows aside, so a row scrolled back into view is
            // always rebound by the adapter.
            recycler.setItemViewCacheSize(0);
            recycler.setAdapter(myCityAdapter);
            recycler.setNestedScrollingEnabled(true);
            recycler.setLongClickable(true);
            recycler.setClickable(true);
            recycler.setItemAnimator(new FadeRemoveAnimator());
            // CityReorderCallback reports to this fragment as ItemDragListener, which ends in
            // onDragFinished and the saved sort order.
            touchHelper = new ItemTouchHelper(new CityReorderCallback(context, myCityAdapter, this));
            COUIRecyclerView eRecycler = getEditRecyclerView();
            if (eRecycler == null) {
                touchHelper.attachToRecyclerView(recycler);
            } else {
                touchHelper.attachToRecyclerView(eRecycler);
                setupLinearLayout(hostContext);
                eRecycler.setItemViewCacheSize(0);
                eRecycler.setAdapter(myCityAdapter);
                eRecycler.addItemDecoration(new DividerDecoration(false));
            }
        }
    }

    /**
     * With useLinear false the main list gets a new linear manager stored in linearLayoutManager,
     * which computeListHeightOffset needs; with true only the edit list is given a manager.
     */
    public void setupLayoutManager(COUIRecyclerView recycler, boolean useLinear, Context context) {
        if (useLinear) {
            setupLinearLayout(context);
        } else {
            recycler.setLayoutManager(linearLayoutManager = new ScrollLinearLayoutManager(context, RecyclerView.VERTICAL, false));
        }
    }

    public void setupLinearLayout(Context context) {
        COUIRecyclerView editRecycler = getEditRecyclerView();
        if (editRecycler != null) {
            editRecycler.setLayoutManager(new ScrollLinearLayoutManager(context, RecyclerView.VERTICAL, false));
        }
    }

    public abstract COUIRecyclerView getEditRecyclerView();

    /**
     * Defaults for the shared adapter; subclasses override to change filler height, offset display
     * or drop handling.
     */
    public void configureAdapter() {
        myCityAdapter.setHeightFill(true);
        myCityAdapter.setShowOffset(true);
        myCityAdapter.setDropDisabled(false);
    }

    /**
     * Drops the list when there is no adapter, because the diff, selection and button updates
     * below all read adapter state.
     */
    @Override
    public void onCitiesLoaded(Context context, ArrayList<CityInfo> cityList) {
        if (myCityAdapter == null) {
            Logger.error("WorldClockViewFragment", "onCitiesLoadFinished list adapter is not init!");
            return;
        }
        // While select mode is locked the subclass does not receive the list; instead dial
        // scrolling is enabled only when the list is null or empty.
        if (!isSelectModeLocked()) {
            onCityListReceived(cityList);
        } else if (dialSwitcher != null) {
            boolean isEmpty = cityList == null || cityList.size() <= 0;
            dialSwitcher.setScrollEnabled(isEmpty);
        }
        onCitiesUpdatedHook();
        // An empty list resets the dial scroll to the top; a null list does not.
        if (scrollController != null && cityList != null && cityList.isEmpty()) {
            scrollController.resetScrollToTop();
        }
        // In edit mode the visible flag is the check state: with nothing selected every city is
        // unchecked, otherwise only ids still present stay checked and selectedIds shrinks to
        // them, e.g. selected {3, 7} and a list with 3 and 5 leaves 3 checked, 5 unchecked and
        // selectedIds {3}.
        if (mode == 1 && cityList != null) {
            if (selectedIds.isEmpty()) {
                for (CityInfo info : cityList) {
                    info.setVisible(false);
                }
            } else {
                Set<Integer> retainedIds = new HashSet<>();
                for (CityInfo info : cityList) {
                    int id = info.getCityId();
                    boolean keep = selectedIds.contains(id);
                    Logger.debug("WorldClockViewFragment", "onCitiesLoadFinished, contains: " + id + ": " + keep);
                    info.setVisible(keep);
                    if (keep) {
                        retainedIds.add(id);
                    }
                }
                selectedIds.clear();
                selectedIds.addAll(retainedIds);
            }
        }
        if (cityList != null && !cityList.isEmpty()) {
            // Each city's version becomes its index in the new list, 0 upward.
            for (int i = 0; i < cityList.size(); i++) {
                cityList.get(i).setVersion(i);
            }
        }
        // Set by deleteSelectedCities, so the reload that follows a delete leaves edit mode before
        // the new list is bound.
        if (pendingResetMode) {
            pendingResetMode = false;
            switchMode(2, -1, false);
        }
        onCityListUpdated(cityList);
        // The diff compares the adapter's old list with the new one, with move detection on; the
        // new list is installed right after and every row is rebound as well.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(
                new CityDiffCallback(myCityAdapter.getCities(), cityList), true);
        result.dispatchUpdatesTo(myCityAdapter);
        myCityAdapter.setCities(cityList);
        myCityAdapter.notifyDataSetChanged();
        // Done after setCities so later count-based UI sees the new list; the row height is
        // measured only on the first load that reaches here.
        initItemHeight(cityList);
        updateAddCityButton();
        refreshListVisibility();
        updateSelectionUi();
    }

    public void onCityListUpdated(ArrayList<CityInfo> cityList) {
    }

    /**
     * Does nothing unless the fragment is attached and its activity is alive and not finishing.
     */
    public final void refreshListVisibility() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing() && isAdded()) {
            if (getRecyclerView() == null) {
                return;
            }
            if (getCityCount() == 0) {
                // Hiding is posted to the list's message queue and so runs after the current pass;
                // onDestroy clears such pending callbacks.
                getRecyclerView().post(() -> hideRecyclerView());
            } else {
                showListWithFade();
            }
            updateEmptyView();
        }
    }

    /**
     * Only the mode, the selection and the add button are updated when the host is not an
     * AlarmClock; selectedId -1 means enter with nothing selected.
     */
    public final void switchMode(int targetMode, int selectedId, boolean overlyPresent) {
        if (myCityAdapter == null) {
            Logger.error("WorldClockViewFragment", "change model list adapter is null!");
            return;
        }
        mode = targetMode;
        selectedIds.clear();
        if (selectedId != -1) {
            selectedIds.add(selectedId);
        }
        Activity activity = getActivity();
        if (getToolbar() != null) {
            // The current menu is closed and cleared so the mode's own menu can be inflated below
            // without duplicating items.
            getToolbar().getMenu().close();
            getToolbar().getMenu().clear();
        }
        if (!(activity == null || activity.isFinishing() || !(activity instanceof AlarmClock))) {
            myCityAdapter.setSelectedId(selectedId);
            BaseActivity alarm = (AlarmClock) getActivity();
            // Edit mode disables the host pager, wires check and item clicks to this fragment,
            // shows the edit navigation bar and swaps in the edit menu.
            if (targetMode == 1) {
                if (alarm != null) {
                    alarm.viewPager.setEnabled(false);
                }
                myCityAdapter.setDisplayMode(1, overlyPresent);
                myCityAdapter.setCheckedChangeListener(this);
                myCityAdapter.setItemClickListener(this);
                myCityAdapter.setEditing(true);
                ((AlarmClock) activity).showEditNavigation();
                if (getToolbar() != null) {
                    getToolbar().setIsTitleCenterStyle(true);
                    getToolbar().inflateMenu(R.menu.menu_edit_mode);
                }
                updateSelectAllTitle();
            } else {
                // Normal mode re-enables the pager, hides the edit navigation, restores the
                // long-click listener and a blank non-centred title with the standard menu.
                if (alarm != null) {
                    alarm.viewPager.setEnabled(true);
                }
                myCityAdapter.setDisplayMode(2, overlyPresent);
                myCityAdapter.setEditing(false);
                myCityAdapter.setLongClickListener(this);
                ((AlarmClock) activity).hideEditNavigation();
                if (getToolbar() != null) {
                    getToolbar().setIsTitleCenterStyle(false);
                    getToolbar().setTitle(" ");
                    getToolbar().inflateMenu(R.menu.action_menu_icon_all);
                }
            }
            AlarmClock.refreshNavigationBar(activity);
        }
        refreshIfEditing(targetMode);
        if (myCityAdapter.getCities() != null) {
            if (addCityButtonHelper != null) {
                // Passes whether the page is out of edit mode and whether the city count is below
                // AddCityManager.MAX_CITIES.
                addCityButtonHelper.updateButton(hostContext, getAddCityButton(),
                        mode != 1,
                        myCityAdapter.getCities().size() < AddCityManager.MAX_CITIES);
            }
        }
        onModeChanged(targetMode);
    }

    public void onModeChanged(int newMode) {
    }

    private void refreshIfEditing(int targetMode) {
        if (targetMode == 1) {
            updateSelectionUi();
        }
    }

    /**
     * Mode changes from user actions pass true for the adapter's overlay flag; the reset after a
     * delete in onCitiesLoaded passes false.
     */
    public final void setMode(int newMode, int cityId) {
        switchMode(newMode, cityId, true);
    }

    @Override
    public void onVisibilityChanged(boolean isShown) {
        // isCurrentPage also decides whether onTimeChanged reports analytics.
        isCurrentPage = isShown;
        if (isShown) {
            refreshClockViews(getRecyclerView(), true);
        }
    }

    /**
     * Only rows currently attached to listView are visited; each GlobalDigitalClock among them is
     * given its own time zone id again.
     */
    public final void refreshClockViews(ViewGroup listView, boolean force) {
        if (listView != null) {
            int count = listView.getChildCount();
            for (int i = 0; i < count; i++) {
                View itemView = listView.getChildAt(i);
                View timeTv = itemView.findViewById(R.id.global_addcity_time);
                if (timeTv != null && timeTv instanceof GlobalDigitalClock) {
                    GlobalDigitalClock clock = (GlobalDigitalClock) timeTv;
                    clock.setTimeZoneID(clock.getTimeZoneID());
                }
            }
        }
    }

    /**
     * The navigation bar is refreshed in every mode; the title and delete item are updated only in
     * edit mode with an AlarmClock host.
     */
    public final void updateSelectionUi() {
        AlarmClock.refreshNavigationBar(getActivity());
        if (mode != 1) {
            return;
        }
        int selectedCount = selectedIds.size();
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing() && activity instanceof AlarmClock) {
            AlarmClock clock = (AlarmClock) activity;
            updateNavigationMenu(clock, selectedCount);
            if (getToolbar() != null) {
                getToolbar().setTitle(getSelectionTitle(selectedCount));
            }
            // Delete is enabled only while at least one city is selected.
            clock.setNavigationItemEnabled(selectedCount > 0, R.id.navigation_delete);
        }
    }

    public final void hideRecyclerView() {
        getRecyclerView().setVisibility(View.GONE);
    }

    private void showListWithFade() {
        if (getRecyclerView() != null) {
            getRecyclerView().setVisibility(View.VISIBLE);
            getRecyclerView().setAlpha(1.0F);
        }
    }

    public void onCitiesUpdatedHook() {
    }

    @Override
    public int getSelectableCount() {
        return myCityAdapter == null ? 0 : myCityAdapter.getCities().size();
    }

    public abstract COUIRecyclerView getRecyclerView();

    public abstract ConstraintLayout getRootLayout();

    /**
     * Returns 0 when already editing or when the view carries no CityInfo tag; otherwise enters
     * edit mode with that city preselected and returns its id.
     */
    public final int enterEditModeFromView(View view) {
        if (mode == 1) {
            return 0;
        } else {
            Object obj = view.getTag(cityTagKey);
            if (obj != null && obj instanceof CityInfo) {
                CityInfo info = (CityInfo) obj;
                int cityId = info.getCityId();
                setMode(1, info.getCityId());
                return cityId;
            } else {
                return 0;
            }
        }
    }

    /**
     * Shows "unselect all" when the selection covers every city, otherwise "select all"; an empty
     * list with nothing selected counts as covered.
     */
    public final void updateSelectAllTitle() {
        if (getToolbar() != null) {
            MenuItem menuItem = getToolbar().getMenu().findItem(R.id.select_all_clock);
            int cityCount = myCityAdapter.getCities().size();
            if (menuItem != null) {
                if (selectedIds.size() == cityCount) {
                    menuItem.setTitle(getString(R.string.unselect_all_text));
                } else {
                    menuItem.setTitle(getString(R.string.select_all));
                }
            }
        }
    }

    /**
     * Scrolls up by computeListHeightOffset over 200 ms; an offset of 0 means already at the top,
     * and a running animation is cancelled first so two do not scroll at once.
     */
    public void animateScrollToTop() {
        final COUIRecyclerView list = getRecyclerView();
        if (list != null && list.getChildCount() > 0) {
            int offset = computeListHeightOffset();
            if (offset == 0) {
                return;
            }
            if (scrollAnimator != null) {
                scrollAnimator.cancel();
                scrollAnimator = null;
            }
            scrollAnimator = android.animation.ValueAnimator.ofInt(0, -offset);
            scrollAnimator.setDuration(200L);
            scrollAnimator.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
                // The animated value is the distance scrolled so far; each frame scrolls the rest.
                private int scrolled = 0;

                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    if (animator != null) {
                        Object val = animator.getAnimatedValue();
                        if (val != null && val instanceof Integer) {
                            int value = (Integer) val;
                            // Each frame scrolls only the change since the last frame, e.g. an
                            // offset of 300 with values -120 then -300 scrolls by -120 and then
                            // -180.
                            list.scrollBy(0, value - scrolled);
                            scrolled = value;
                        }
                    }
                }
            });
            scrollAnimator.start();
        }
    }

    /**
     * Estimates how far the list sits from its top, returning 0 without a live activity, layout
     * manager or list, or when item 0 is fully visible.
     */
    public final int computeListHeightOffset() {
        FragmentActivity activity = getActivity();
        if (!(activity == null || getActivity().isFinishing() || linearLayoutManager == null)) {
            if (getRecyclerView() == null) {
                return 0;
            } else {
                int firstCompletePos = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                View view0 = getRecyclerView().getChildAt(0);
                if (firstCompletePos == 0) {
                    return 0;
                }
                int offset = 0;
                int count = 0;
                // Adds one measured row height at least once, then while below the list height and
                // until firstCompletePos - 1 rows are counted; with row height 100, position 4,
                // padding 20 and first child top -30 this gives 20 + 300 + 30 = 350.
                do {
                    offset += measureItemHeight();
                    ++count;
                } while (offset < getRecyclerView().getHeight() && count < firstCompletePos - 1);
                int baseTop = view0.getTop();
                return getRecyclerView().getPaddingTop() + offset - baseTop;
            }
        } else {
            return 0;
        }
    }

    /**
     * Inflates a throwaway row and measures it at the list's content width with unbounded height,
     * so the result is the row's natural height; called repeatedly, it inflates each time.
     */
    public final int measureItemHeight() {
        if (getRecyclerView() == null) {
            return 0;
        } else {
            View createView = getLayoutInflater().inflate(R.layout.global_city_list_item_view, getRecyclerView(), false);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int widthSpec = View.MeasureSpec.makeMeasureSpec(getRecyclerView().getWidth() - getRecyclerView().getPaddingStart() - getRecyclerView().getPaddingEnd(), View.MeasureSpec.AT_MOST);
            createView.measure(widthSpec, heightSpec);
            return createView.getMeasuredHeight();
        }
    }

    public final void initItemHeight(ArrayList<CityInfo> originList) {
        if (itemHeight == 0) {
            itemHeight = measureItemHeight();
        }
    }

    /**
     * Sort positions follow the adapter's current order after the drag, e.g. cities [12, 5, 9] get
     * positions 0, 1, 2, which are then saved in the background.
     */
    @Override
    public void onDragFinished() {
        if (myCityAdapter != null) {
            List<CityInfo> cities = myCityAdapter.getCities();
            for (int i = 0; i < cities.size(); i++) {
                myCityAdapter.getCities().get(i).setSortPos(i);
            }
            queuePositionSave(myCityAdapter.getCities());
        }
    }

    public void onDragFinished2() {
    }

    @Override
    public void onTopItemMoved() {
    }

    /**
     * Copies id and position into new CityPosition objects before the task runs, so the background
     * thread does not read CityInfo; a null or empty list saves nothing.
     */
    public final void queuePositionSave(List<CityInfo> cities) {
        if (cities != null && !cities.isEmpty()) {
            List<CityPosition> positions = new ArrayList<>();
            for (CityInfo info : cities) {
                int cityId = info.getCityId();
                int pos = info.getSortPos();
                positions.add(new CityPosition(cityId, pos));
            }
            SavePositionsTask task = new SavePositionsTask(positions);
            task.execute();
        }
    }

    /**
     * Only records the request; restoreEditMode later acts on it.
     */
    @Override
    public void onEditRequested() {
        pendingMenuId = R.id.edit;
    }

    @Override
    public void onEditCancelled() {
        setMode(2, -1);
    }

    public abstract COUIToolbar getToolbar();

    public void applyToolbar() {
        if (getToolbar() != null) {
            setSupportToolbar(getToolbar());
        }
    }

    public void onDeleteClicked() {
        deleteSelectedCities();
    }

    /** The host's delete item in the edit navigation bar. */
    @Override
    public void doAfterClickTrashbin() {
        onDeleteClicked();
    }

    public void updateEmptyView() {
    }

    public void updateNavigationMenu(AlarmClock clock, int selectedCount) {
    }

    /** Toolbar title in edit mode: "Select items", or how many are selected. */
    public String getSelectionTitle(int selectedCount) {
        if (selectedCount == 0) {
            return getString(R.string.world_clock_select_title);
        }
        return getResources().getQuantityString(R.plurals.world_clock_selected_count, selectedCount, selectedCount);
    }

    public String formatSelectionSummary(int selected, int total) {
        // For example 2 of 5 gives "2/5".
        return selected + "/" + total;
    }

    /**
     * pendingResetMode is set before the asynchronous delete so the resulting reload in
     * onCitiesLoaded returns the page to normal mode; the ids are copied to an array first.
     */
    public final void deleteSelectedCities() {
        Integer[] ids = selectedIds.toArray(new Integer[0]);
        pendingResetMode = true;
        CityUtils.asyncDeleteCitiesWithRefresh(AlarmClockApplication.getInstance().getApplicationContext(), ids, true);
    }

    public void dismissDialog() {
        if (addCityDialog != null && addCityDialog.isShowing()) {
            addCityDialog.dismiss();
        }
    }

    /**
     * Selects every city unless all are already selected, in which case it clears the selection,
     * e.g. 2 of 5 selected becomes 5 of 5; the payload 0 asks for a partial rebind of each row.
     */
    public void selectAll() {
        if (myCityAdapter == null) {
            Logger.error("WorldClockViewFragment", "change model list adapter is null!");
            return;
        }
        int total = myCityAdapter.getCities().size();
        boolean selectAll = selectedIds.size() != total;
        setAllSelected(myCityAdapter.getCities(), selectAll);
        myCityAdapter.notifyItemRangeChanged(0, myCityAdapter.getCities().size(), 0);
        updateSelectAllTitle();
    }

    /**
     * The settings item is told to dismiss its menu with the window animation before the click is
     * forwarded; false is returned after forwarding.
     */
    public final boolean onMenuItemSelected(MenuItem clickedItem) {
        if (clickedItem.getItemId() == R.id.settings
                && getToolbar() != null && getToolbar().getMenuView() != null) {
            getToolbar().getMenuView().setDismissMenuWithWindowAnimation(true);
        }
        onOptionsItemSelected(clickedItem);
        return false;
    }

    public void restoreEditMode() {
        if (pendingMenuId == R.id.edit) {
            setMode(1, -1);
        }
        pendingMenuId = 1;
    }

    public void exitEditMode() {
        setMode(2, -1);
    }

    /**
     * If the shadow controller or ticker is missing, the start is deferred through needsAttach to
     * startDeferredShadow.
     */
    public void attachClockTicker() {
        if (shadowAnimator != null && clockTicker != null) {
            shadowAnimator.startShadow(clockTicker);
            // Clearing the flag here keeps startDeferredShadow from starting the shadow a second
            // time.
            if (isFirstShadowStart) {
                isFirstShadowStart = false;
            }
            return;
        }
        needsAttach = true;
    }

    @Override
    public void onLevelChanged(int level) {
        super.onLevelChanged(level);
        // Clock sizes are reset and every row rebound so the new level takes effect on all visible
        // rows.
        if (myCityAdapter != null) {
            myCityAdapter.resetClockSizes();
            myCityAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ticker runs only between onResume and onPause.
        setClockUpdating(true);
        onResumeSafe();
    }

    @Override
    public void onPause() {
        super.onPause();
        setClockUpdating(false);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void reloadOnShow() {
        super.reloadOnShow();
        refreshViewModel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (myCityAdapter != null) {
            myCityAdapter.releaseDragHelper();
        }
        if (dialSwitcher != null) {
            dialSwitcher.release();
            dialSwitcher = null;
        }
        if (shadowAnimator != null) {
            shadowAnimator.resetAll();
            shadowAnimator = null;
        }
        if (clockTicker != null) {
            clockTicker.release();
            clockTicker = null;
        }
        if (getRecyclerView() != null && getRecyclerView().getHandler() != null) {
            // A null token clears every pending callback and message on the list's handler,
            // including a hide posted by refreshListVisibility.
            getRecyclerView().getHandler().removeCallbacksAndMessages(null);
        }
    }

    /**
     * Returns true when the back press is consumed: ignored during a list animation, or used to
     * leave edit mode.
     */
    public boolean handleBackPress() {
        if (isAnimating()) {
            Logger.debug("WorldClockViewFragment", "onBackPressed list is animating");
            return true;
        }
        if (mode == 1) {
            setMode(2, -1);
            return true;
        }
        return false;
    }

    public void exitEditModeIfEditing() {
        if (mode == 1) {
            Logger.info("WorldClockViewFragment", "setModeToNormal");
            setMode(2, -1);
        }
    }

    /**
     * The main list is scrolled when visible, otherwise the edit list; an open add-city dialog is
     * scrolled to its top as well.
     */
    public void resetListPosition() {
        COUIRecyclerView rv = getRecyclerView();
        COUIRecyclerView erv = getEditRecyclerView();
        if (rv != null && rv.getVisibility() == View.VISIBLE) {
            scrollListToTop(rv);
        } else if (erv != null && erv.getVisibility() == View.VISIBLE) {
            scrollListToTop(erv);
        }
        if (addCityDialog != null && addCityDialog.isShowing()) {
            addCityDialog.scrollToTop();
        }
    }

    /**
     * A synthetic ACTION_CANCEL ends any gesture in progress before the smooth scroll, and the
     * vertical nested scroll start lets parents take part in the scroll.
     */
    public final void scrollListToTop(RecyclerView recyclerView) {
        if (recyclerView != null) {
            long time = SystemClock.uptimeMillis();
            MotionEvent cancel = MotionEvent.obtain(time, time, MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0);
            recyclerView.dispatchTouchEvent(cancel);
            cancel.recycle();
            if (recyclerView.getChildCount() > 0) {
                recyclerView.smoothScrollToPosition(0);
            }
            recyclerView.startNestedScroll(View.SCROLL_AXIS_VERTICAL);
        }
    }

    @Override
    public void onSelectAll() {
        if (isAnimating()) {
            Logger.debug("WorldClockViewFragment", "doQuickSelect list is animating");
            return;
        }
        Logger.info("WorldClockViewFragment", "mSelectCheckBox select all by menu");
        selectAll();
    }

    @Override
    public boolean isAnimating() {
        return myCityAdapter != null && myCityAdapter.isAnimationRunning();
    }

    public final void refreshViewModel() {
        if (myWorldClockViewModel != null) {
            myWorldClockViewModel.refresh();
        }
    }

    public void onCityListReceived(ArrayList<CityInfo> list) {
    }

    /**
     * Acts only on accessibility focus while TalkBack is on; with no custom text the description
     * is set to an empty string.
     */
    @Override
    public void onTalkBackEvent(View view, AccessibilityEvent event) {
        boolean isFocusEvent = event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED;
        if (AlarmActionDispatcher.isTalkBackEnabled() && isFocusEvent) {
            String customDesc = getTalkBackDescription();
            if (customDesc != null) {
                view.setContentDescription(customDesc);
            } else {
                view.setContentDescription("");
            }
        }
    }

    public String getTalkBackDescription() {
        return null;
    }

    @Override
    public void onTimeChanged() {
        // The view model is refreshed first; analytics are reported only while this page is the
        // one shown.
        refreshViewModel();
        if (isCurrentPage) {
            Analytics.report(hostContext);
        }
        if (myCityAdapter == null) {
            return;
        }
        int totalCount = myCityAdapter.getCities().size();
        // Child view i is paired with adapter item i; an item with an empty time zone keeps the
        // zone its time view already has.
        for (int i = 0; i < totalCount; i++) {
            View view = getRecyclerView().getChildAt(i);
            if (view != null) {
                RecyclerView.ViewHolder viewHolder = getRecyclerView().getChildViewHolder(view);
                if (viewHolder instanceof CityListAdapter.CityViewHolder) {
                    CityListAdapter.CityViewHolder cityViewHolder = (CityListAdapter.CityViewHolder) viewHolder;
                    String timeZoneId = myCityAdapter.getCities().get(i).getTimezone();
                    if (TextUtils.isEmpty(timeZoneId)) {
                        Logger.debug("WorldClockViewFragment", "get zoneId from list is null");
                        timeZoneId = cityViewHolder.timeView.getTimeZoneID();
                    }
                    cityViewHolder.timeView.setTimeZoneID(timeZoneId);
                }
            }
        }
        // All rows are rebound after the zones are updated.
        myCityAdapter.notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return mode == 1;
    }

    /**
     * Base pages never lock select mode; subclasses return true to route loads and dial taps
     * differently.
     */
    public Boolean isSelectModeLocked() {
        return Boolean.FALSE;
    }

    @Override
    public void onHolderChanged(RecyclerView.ViewHolder viewHolder) {
        // Starts a drag on the given row through the same helper that handles reordering.
        if (touchHelper != null) {
            touchHelper.startDrag(viewHolder);
        }
    }

    /**
     * The row's city id comes from the switchTagKey tag; its selection is flipped from the visible
     * flag and only that row is rebound with payload 0.
     */
    @Override
    public void onClick(View button, int position) {
        if (myCityAdapter == null) {
            return;
        }
        Object obj = button.getTag(switchTagKey);
        if (obj != null && obj instanceof Integer) {
            int cityId = (Integer) obj;
            CityInfo info = findCityById(cityId);
            if (info != null) {
                boolean enabled = !info.isVisible();
                setCitySelected(cityId, enabled);
                myCityAdapter.notifyItemChanged(position, 0);
            }
        } else {
            Logger.error("WorldClockViewFragment", "onCheckedChanged error: No alarm id found in view's tag!");
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Unlike onClick(View, int), the id is read from the button's default tag.
        Object obj = button.getTag();
        if (obj != null && obj instanceof Integer) {
            int id = (Integer) obj;
            setCitySelected(id, isChecked);
        } else {
            Logger.error("WorldClockViewFragment", "onCheckedChanged error: No alarm id found in view's tag!");
        }
    }

    /**
     * Replaces the root's padding with only a top padding equal to the status bar height.
     */
    public void applyStatusBarPadding(boolean hover) {
        View myRootLayout = getRootLayout();
        if (getContext() != null && myRootLayout != null) {
            int statusHeight = AlarmActionDispatcher.getStatusBarHeight(getContext());
            myRootLayout.setPadding(0, statusHeight, 0, 0);
        }
    }

    @Override
    public boolean shouldListenDataChanges() {
        return true;
    }

    public String getSelectedSummary() {
        return formatSelectionSummary(selectedIds.size(), getSelectableCount());
    }

    /**
     * Linear search returning the first city with the id, or null when there is no adapter, no
     * list or no match.
     */
    public CityInfo findCityById(int cityId) {
        if (myCityAdapter == null) {
            return null;
        }
        List<CityInfo> cityList = myCityAdapter.getCities();
        if (cityList != null) {
            for (CityInfo info : cityList) {
                if (info.getCityId() == cityId) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * The id is added to or removed from selectedIds even when no city has it; the title and
     * select-all label are refreshed after.
     */
    public final void setCitySelected(int cityId, boolean selected) {
        CityInfo cityInfo = findCityById(cityId);
        if (cityInfo != null) {
            cityInfo.setVisible(selected);
        }
        if (selected) {
            selectedIds.add(cityId);
        } else {
            selectedIds.remove(cityId);
        }
        updateSelectionUi();
        updateSelectAllTitle();
    }

    @Override
    public int getCityCount() {
        if (myCityAdapter != null) {
            return myCityAdapter.getCities().size();
        }
        return 0;
    }

    /**
     * The set is cleared first, so deselecting leaves it empty and selecting fills it with every
     * city's id.
     */
    public final void setAllSelected(List<CityInfo> cityInfos, boolean selected) {
        selectedIds.clear();
        if (cityInfos != null) {
            for (CityInfo info : cityInfos) {
                info.setVisible(selected);
                if (selected) {
                    selectedIds.add(info.getCityId());
                }
            }
        }
        updateSelectionUi();
    }

    public void updateEditMenuItem() {
        if (getToolbar() != null) {
            MenuItem menuItem = getToolbar().getMenu().findItem(R.id.edit);
            if (menuItem != null) {
                // The edit item is shown only while at least one city exists.
                menuItem.setVisible(myCityAdapter.getCities().size() > 0);
            }
        }
    }

    /**
     * The helper is created once and initialised on every call; its state update needs both a
     * context and a loaded adapter list.
     */
    public final void updateAddCityButton() {
        if (addCityButtonHelper == null) {
            addCityButtonHelper = new AddCityButtonHelper();
        }
        if (getContext() != null) {
            addCityButtonHelper.init(1, getContext(), getAddCityButton(), getString(R.string.global_add_city));
            if (myCityAdapter != null && myCityAdapter.getCities() != null) {
                addCityButtonHelper.updateButton(getContext(), getAddCityButton(),
                        mode != 1,
                        myCityAdapter.getCities().size() < AddCityManager.MAX_CITIES);
            }
        }
    }

    public boolean canEditWhileLocked() {
        return false;
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        int clickId = view.getId();
        if (clickId == R.id.dial_word_time_tv) {
            // Dial taps act while select mode is unlocked, or while locked if the page allows
            // editing then.
            if (scrollController != null &&
                    (canEditWhileLocked() || !isSelectModeLocked())) {
                scrollController.smoothScrollToTop();
            }
        } else if (clickId == R.id.click_view || clickId == R.id.dial_clock_cl || clickId == R.id.dial_clock_big_cl) {
            if (dialSwitcher != null && (canEditWhileLocked() || !isSelectModeLocked())) {
                dialSwitcher.toggleTextModel(getCityCount(), getLayoutStyle());
            }
        } else {
            Logger.debug("WorldClockViewFragment", "onClick: " + view.getId());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Always consumes the long click, even when edit mode was not entered.
        enterEditModeFromView(view);
        return true;
    }

    /**
     * Id and sort position of one city, copied for the background save.
     */
    public static final class CityPosition {
        public int cityId;
        public int sortOrder;

        public CityPosition(int cityId, int sortOrder) {
            this.cityId = cityId;
            this.sortOrder = sortOrder;
        }
    }

    /**
     * Static so the task holds no fragment reference; it saves with the application context, and
     * execute() queues it on AsyncTask's shared serial executor, so saves from successive drags
     * run in order.
     */
    public static class SavePositionsTask extends AsyncTask<Void, Void, Void> {
        public List<CityPosition> cities;

        public SavePositionsTask(List<CityPosition> cities) {
            this.cities = cities;
        }

        @Override
        public Void doInBackground(Void... params) {
            saveCityPositions(AlarmClockApplication.getInstance().getApplicationContext(), cities);
            return null;
        }
    }

    public static void saveCityPositions(Context context, List<WorldClockBaseFragment2.CityPosition> list) {
        WorldClockBaseFragment2.updateCityPositionsInDb(context, list);
    }

    /**
     * Builds one update per city, matching city_id and setting sort_order, and applies them in a
     * single batch, e.g. [(12,0),(5,1)] gives two updates; an empty list does nothing.
     */
    public static void updateCityPositionsInDb(Context context, List<CityPosition> positions) {
        if (!positions.isEmpty()) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            for (CityPosition p : positions) {
                int cityId = p.cityId;
                int sortOrder = p.sortOrder;
                ContentProviderOperation update = ContentProviderOperation.newUpdate(
                                ClockProvider.buildUnNotifyUri(AlarmContract.NewCitiesColumns.newCitiesUri))
                        .withSelection("city_id=" + cityId, null)
                        .withValue("sort_order", sortOrder)
                        .build();
                ops.add(update);
                Logger.debug("WorldClockViewFragment", "city: " + p.cityId +
                        ", sort: " + sortOrder);
            }
            boolean applied = AlarmActionDispatcher.applyBatch(context, ops);
            Logger.debug("WorldClockViewFragment", "updatePos: " + applied);
            // Listeners are notified only when the batch was applied.
            if (applied) {
                notifyWorldClockDataChanged(context);
            }
        }
    }

    /**
     * Sent through LocalBroadcastManager, so it stays within this app's process; the extra is set
     * to true.
     */
    public static void notifyWorldClockDataChanged(Context context) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent("com.oplus.alarmclock.WORLD_CLOCK_DATA_CHANGED");
        intent.putExtra("is_not_need_update_city_list", true);
        manager.sendBroadcast(intent);
    }

    /**
     * A null ticker, as after onDestroy, makes this a no-op.
     */
    public final void setClockUpdating(boolean updating) {
        if (clockTicker != null) {
            if (updating) {
                clockTicker.start();
            } else {
                clockTicker.stop();
            }
        }
    }
}
