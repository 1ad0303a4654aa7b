/*
 * Ties the page's lifecycle to the controller. The view and controller are created in
 * onCreateView, the timer service is started and bound from onStart to onStop, and resume, pause
 * and view destruction are passed on. Once the binding arrives, the controller gets the service
 * and its time listener, and its buttons are refreshed; a lost connection only clears the
 * controller's service. Edit mode lives here: entering it shows the edit bar and hides the edit
 * menu, and the delete label tracks the controller's checked count. The other public methods
 * supply layout style, drawables and views.
 */
package com.oplus.alarmclock.timer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.oplus.alarmclock.AlarmClock;
import com.oplus.alarmclock.R;
import com.oplus.alarmclock.timer.ui.TimerController;

import alarm.util.DeviceUtils;
import data.TimerCallback;
import log.Logger;

/**
 * The timer page (tab 3): holds the TimerController, binds the timer engine TimerService and gives
 * the controller the page's edit mode and buttons.
 */
public class TimerFragment extends Fragment implements AlarmClock.TabPage {
    private static final String TAG = "TimerFragment";

    /** What the page's list and controller tell each other. */
    public interface TimerFragmentListener {
        void onItemLongClick(View view, int index);

        void onItemClicked(TimerCallback timer);

        void onCheckChanged(TimerCallback timer);
    }

    public TimerController controller;
    private View rootView;
    private View editMenu;
    private View editBar;
    private boolean editMode;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Acts only when both the controller and the view exist and the binder is
            // TimerService's local one; in every other case the connection is ignored.
            if (controller != null && rootView != null && service instanceof TimerService.LocalBinder) {
                controller.onServiceConnected(((TimerService.LocalBinder) service).getService());
                controller.setTimeChangedListener();
                controller.refreshButtons(false);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (controller != null) {
                // Only the service reference is dropped; the controller keeps the rest of its
                // state until the next connection.
                controller.timerService = null;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Inflated through a themed clone of the inflater, so the page theme applies to these
        // views without changing the activity's theme.
        rootView = inflater.cloneInContext(new android.view.ContextThemeWrapper(inflater.getContext(),
                R.style.TimerPageTheme)).inflate(R.layout.timer_main_view, container, false);
        editMenu = rootView.findViewById(R.id.timer_edit);
        editBar = rootView.findViewById(R.id.timer_edit_bar);
        editMenu.setOnClickListener(v -> setEditMode(true));
        rootView.findViewById(R.id.timer_edit_done).setOnClickListener(v -> setEditMode(false));
        rootView.findViewById(R.id.timer_delete).setOnClickListener(v -> doAfterClickTrashbin());
        // A new controller comes with each new view, and onDestroyView releases it.
        controller = new TimerController(0, this);
        controller.inflate(rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Context context = requireContext();
        Intent intent = new Intent(context, TimerService.class);
        // Started as well as bound, so the service can keep running after the unbind in onStop.
        context.startService(intent);
        // The result is kept so that onStop unbinds only after a successful bind, because
        // unbinding a connection that was never bound throws.
        bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onResume() {
        super.onResume();
        controller.onResume();
    }

    @Override
    public void onPause() {
        controller.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        if (bound) {
            requireContext().unbindService(connection);
            bound = false;
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        controller.release();
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (controller.resultHelper != null) {
            controller.resultHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The edit screen saved a preset: the list is read again from the store. */
    public void onResultIntent(Intent intent) {
        Logger.debug(TAG, "onResultIntent " + intent);
        // The list is reloaded before the notify so the adapter sees the new data. The add button,
        // the scroll to the last entry and the visibility refresh then follow from the new list.
        controller.reloadTimerList(getContext());
        controller.notifyTimerListChanged();
        controller.updateAddButtonState();
        controller.scrollToLast();
        controller.refreshVisible();
    }

    public DeviceUtils.LayoutStyle getLayoutStyle() {
        return DeviceUtils.getLayoutStyle(requireContext());
    }

    public Drawable getFabDrawable(Context context, boolean isStart) {
        if (isStart) {
            return context.getDrawable(R.drawable.button_start);
        } else {
            return context.getDrawable(R.drawable.button_pause);
        }
    }

    public View getFabContainer() {
        return controller.bottomLayout;
    }

    public void initTimerTitle() {
    }

    public void initIndexView() {
        if (controller.indexText != null) {
            controller.indexText.setVisibility(View.GONE);
        }
    }

    public void updateViewLayout() {
    }

    public void onInflateFinished() {
        Logger.debug(TAG, "onInflateFinished");
    }

    public void onTimerStateChanged(boolean isRunning, boolean isPaused) {
        // A running or paused timer hides the edit menu; nothing here shows it again when the
        // timer stops.
        if (isRunning || isPaused) {
            setEditMenuVisible(false);
        }
    }

    public void setEditMenuVisible(boolean visible) {
        if (editMenu != null) {
            // Edit mode always wins: the menu stays hidden while editing, even when asked to show.
            editMenu.setVisibility(visible && !editMode ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    /** Edit mode: the list shows check boxes, the bottom bar gives way to delete and done. */
    public void setEditMode(boolean edit) {
        // A call with the current mode does nothing, so the enter or exit steps never run twice in
        // a row.
        if (editMode == edit) {
            return;
        }
        editMode = edit;
        if (edit) {
            controller.onEditModeEnter();
        } else {
            // Checks are cleared before the controller leaves edit mode, so the next entry starts
            // with nothing selected.
            controller.setAllChecked(false);
            controller.onEditModeExit();
        }
        editBar.setVisibility(edit ? View.VISIBLE : View.GONE);
        // On exit the menu returns only when there are presets to edit.
        setEditMenuVisible(!edit && controller.getTimerList() != null && !controller.getTimerList().isEmpty());
        controller.refreshButtons(false);
        refreshSelectedCount();
    }

    public void refreshSelectedCount() {
        if (editBar != null) {
            TextView delete = editBar.findViewById(R.id.timer_delete);
            int count = controller.getCheckedCount();
            delete.setEnabled(count > 0);
            // With 2 checked, the label reads the selected-count text for 2, a middle dot and the
            // delete word. With none it shows only the delete word and is disabled.
            delete.setText(count > 0 ? getString(R.string.timer_selected_count, count) + " · "
                    + getString(R.string.timer_delete) : getString(R.string.timer_delete));
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Leaving the tab ends edit mode, which also clears the checks.
        if (!visible && editMode) {
            setEditMode(false);
        }
    }

    @Override
    public int getSelectableCount() {
        return controller.getCheckedCount();
    }

    /** Deletes the checked presets and leaves edit mode. */
    @Override
    public void doAfterClickTrashbin() {
        // The number of presets left is only logged. Leaving edit mode afterwards clears the
        // checks and resets the label.
        int left = controller.deleteSelectedTimers();
        Logger.debug(TAG, "deleted, left " + left);
        controller.updateAddButtonState();
        setEditMode(false);
    }
}
