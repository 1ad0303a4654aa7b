/*
 * A controller holds the alarm being edited; this fragment binds it to the time picker,
 * remaining-time text and repeat summary, and the controller calls back through the View methods.
 * The repeat screen and the permission request are started on the activity, so their answers reach
 * this fragment only when the activity passes them to onActivityResult and
 * handlePermissionsResult.
 */
package com.oplus.alarmclock.alarmclock;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.oplus.alarmclock.R;

import alarm.RepeatUtils;
import panel.PanelResultHandler;

/**
 * The editor's content: a time picker, the repeat row (opens AlarmCycleActivity for a result,
 * which AddAlarmActivity hands back here), and cancel / save. Save writes and schedules the alarm,
 * asks once for the notification permission the alert needs, and closes the editor.
 */
public class AlarmEditContentFragment extends Fragment implements PanelResultHandler, AlarmEditController.View {
    public static final int REQUEST_REPEAT = 1001;
    public static final int REQUEST_NOTIFICATION = 1002;

    public AlarmEditController controller;
    private TimePicker mTimePicker;
    private TextView mRemainText;
    private TextView mRepeatSummary;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound before the view exists, so its callbacks must cope with null view fields, as
        // showRemainText and showTimeFormat do.
        controller = new AlarmEditController(requireContext(), getArguments());
        controller.setView(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alarm_edit_content, container, false);
        mRemainText = view.findViewById(R.id.alarm_edit_remain);
        mRepeatSummary = view.findViewById(R.id.alarm_edit_repeat_summary);
        mTimePicker = view.findViewById(R.id.alarm_edit_time_picker);
        // Follows the system 12/24 hour setting; the picker starts at the alarm's stored hour and
        // minute.
        mTimePicker.setIs24HourView(DateFormat.is24HourFormat(requireContext()));
        mTimePicker.setHour(controller.getAlarm().getHour());
        mTimePicker.setMinute(controller.getAlarm().getMinutes());
        // Each wheel change updates the controller's time at once.
        mTimePicker.setOnTimeChangedListener((picker, hour, minute) -> controller.setTime(hour, minute));
        view.findViewById(R.id.alarm_edit_repeat_row).setOnClickListener(v -> openRepeat());
        view.findViewById(R.id.alarm_edit_cancel).setOnClickListener(v -> requireActivity().finish());
        view.findViewById(R.id.alarm_edit_save).setOnClickListener(v -> save());
        showRepeat();
        // Runs once the view fields are bound, so view callbacks it triggers are not dropped by
        // their null checks.
        controller.onTimeTick();
        return view;
    }

    private void showRepeat() {
        mRepeatSummary.setText(RepeatUtils.getRepeatText(requireContext(), controller.getAlarm().getDaysOfWeek(), true));
    }

    /** The repeat days are picked in AlarmCycleActivity, started by the activity so that its result reaches it. */
    private void openRepeat() {
        // The current days and holiday switch go out under the same keys the result is read back
        // with.
        Intent intent = new Intent(requireContext(), AlarmCycleActivity.class)
                .putExtra("day_ring_frequence", controller.getAlarm().getDaysOfWeek())
                .putExtra("holiday_switch_preference", controller.getAlarm().getHolidaySwitch());
        requireActivity().startActivityForResult(intent, REQUEST_REPEAT);
    }

    public void save() {
        controller.save();
        Activity activity = requireActivity();
        // RESULT_OK tells the caller the alarm was saved; AlarmClock marks a trip alarm done only
        // on this result.
        activity.setResult(Activity.RESULT_OK);
        // Without the Android 13 notification permission the editor stays open until the dialog is
        // answered; otherwise it closes at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            // Requested on the activity, so the answer goes to the activity's permission callback,
            // not to this fragment.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    REQUEST_NOTIFICATION);
        } else {
            activity.finish();
        }
    }

    /** The notification permission was answered after a save: the editor closes either way. */
    public void handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // getActivity is null once the fragment is detached; then nothing is finished.
        if (requestCode == REQUEST_NOTIFICATION && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results keep the current repeat; missing extras read as 0.
        if (requestCode == REQUEST_REPEAT && resultCode == Activity.RESULT_OK && data != null) {
            controller.setRepeat(data.getIntExtra("day_ring_frequence", 0),
                    data.getIntExtra("holiday_switch_preference", 0));
            // The result can arrive before onCreateView has run, while the summary does not exist;
            // it is then shown when the view is built.
            if (mRepeatSummary != null) {
                showRepeat();
            }
        }
    }

    @Override
    public void showRemainText(String text) {
        if (mRemainText != null) {
            mRemainText.setText(text);
        }
    }

    @Override
    public void showTimeFormat(boolean is24Hour) {
        if (mTimePicker != null) {
            mTimePicker.setIs24HourView(is24Hour);
        }
    }
}
