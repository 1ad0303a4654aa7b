/*
 * Opens with the name and length from the intent extras, or a default length when none is given.
 * Save writes a new row, or updates the row whose id came in. A zero length does nothing and
 * leaves the screen open. Otherwise the activity finishes, with an OK result carrying the id only
 * when the write succeeded.
 */
package com.oplus.alarmclock.timer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.coloros.alarmclock.widget.OplusTimePickerCustomClock;
import com.oplus.alarmclock.R;

import data.TimerDataHelper;
import utils.ForegroundStateHolder;

/** Adds a preset timer (or edits one): a name and a length, saved to the timers table. */
public class TimerEditActivity extends AppCompatActivity {
    public static final String EXTRA_ID = "timer_id";
    public static final String EXTRA_NAME = "timer_name";
    public static final String EXTRA_DURATION = "timer_duration";

    private EditText nameEdit;
    private OplusTimePickerCustomClock picker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timer_edit_activity);
        nameEdit = findViewById(R.id.timer_edit_name);
        picker = findViewById(R.id.timer_edit_picker);
        picker.setIs24HourView(true);
        picker.setIsCountDown(true);
        Intent intent = getIntent();
        nameEdit.setText(intent.getStringExtra(EXTRA_NAME));
        ForegroundStateHolder.setPickerTime(picker, intent.getLongExtra(EXTRA_DURATION, 5 * 60L));
        findViewById(R.id.timer_edit_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.timer_edit_save).setOnClickListener(v -> save());
    }

    /** A zero length is not saved; an empty name falls back to the timer title. */
    public void save() {
        // Example: 1 h 2 min 3 s gives 3600 + 120 + 3 = 3723 seconds.
        long seconds = picker.getCurrentHour() * 3600L + picker.getCurrentMinute() * 60L + picker.getCurrentSecond();
        if (seconds <= 0) {
            return;
        }
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            name = getString(R.string.timer_title);
        }
        int id = getIntent().getIntExtra(EXTRA_ID, -1);
        // An id of 0 or more means edit, and it is kept only if the update changed at least one
        // row, else -1 is used. With no id a new row is inserted and its returned row id is used.
        long rowId = id >= 0 ? (TimerDataHelper.updateTimer(this, id, name, seconds) > 0 ? id : -1)
                : TimerDataHelper.insertTimer(this, name, seconds, null, null);
        if (rowId >= 0) {
            // Narrowed to int to match the id extra the caller reads.
            setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_ID, (int) rowId));
        }
        finish();
    }
}
