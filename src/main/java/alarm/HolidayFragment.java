/*
 * Shows one switch whose first state comes from the fragment arguments, and reports every change
 * to the hosting activity, but only when that activity is an AlarmCycleActivity. updateSwitchState
 * may be called before or after the view exists: it stores the flag, and applyState applies it
 * once mSwitch is set.
 */
package alarm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.oplus.alarmclock.R;
import com.oplus.alarmclock.alarmclock.AlarmCycleActivity;

/**
 * The "skip holidays" switch under the repeat days (argument holiday_switch_preference, 1 = on). It
 * is off and disabled while no day is picked. Changes go to AlarmCycleActivity.setHolidaySwitch.
 */
public class HolidayFragment extends Fragment {
    public static final String ARG_HOLIDAY_SWITCH = "holiday_switch_preference";

    private CompoundButton mSwitch;
    private boolean mNoDayChecked;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alarm_holiday_fragment, container, false);
        mSwitch = view.findViewById(R.id.holiday_switch);
        int value = getArguments() == null ? 0 : getArguments().getInt(ARG_HOLIDAY_SWITCH, 0);
        // Set before the listener is attached, so the initial value from the arguments is not
        // reported back.
        mSwitch.setChecked(value == 1);
        mSwitch.setOnCheckedChangeListener((button, checked) -> report(checked));
        // Tapping anywhere in the row toggles the switch, but only while it is enabled, so a
        // disabled switch cannot be changed this way.
        view.findViewById(R.id.holiday_row).setOnClickListener(v -> {
            if (mSwitch.isEnabled()) {
                mSwitch.toggle();
            }
        });
        applyState();
        return view;
    }

    private void report(boolean checked) {
        if (getActivity() instanceof AlarmCycleActivity) {
            ((AlarmCycleActivity) getActivity()).setHolidaySwitch(checked ? 1 : 0);
        }
    }

    /** With no day picked the switch turns off and cannot be used. */
    public void updateSwitchState(boolean noDayChecked) {
        mNoDayChecked = noDayChecked;
        applyState();
    }

    private void applyState() {
        // There is no switch before onCreateView; the stored flag is applied when the view is
        // created.
        if (mSwitch == null) {
            return;
        }
        if (mNoDayChecked && mSwitch.isChecked()) {
            // Unchecking fires the change listener, so the activity also receives 0.
            mSwitch.setChecked(false);
        }
        mSwitch.setEnabled(!mNoDayChecked);
    }

    public boolean isSwitchChecked() {
        return mSwitch != null && mSwitch.isChecked();
    }
}
