/*
 * Seeds a date picker and a time picker from the given millisecond value, and on Done turns the
 * pickers back into milliseconds with pickedDate. Cancel closes without setting a result, so the
 * caller gets the activity's default cancelled result.
 */
package com.evernote.ui.datetimepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.lightnote.R;

import java.util.Calendar;

/**
 * Picks a reminder's day and time. EXTRA_DATE is the date to start from (now when absent or 0);
 * Done returns EXTRA_RESULT_DATE, the picked time in milliseconds, beside
 * EXTRA_RESULT_ORIGINAL_DATE, the one given.
 */
public class DateTimePickerActivity extends EvernoteFragmentActivity {
    private long originalDate;
    private DatePicker datePicker;
    private TimePicker timePicker;

    @Override
    protected int getLayoutId() {
        return R.layout.date_time_picker_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 is both the default and "no date": such an intent starts the pickers at the current
        // time.
        originalDate = getIntent().getLongExtra("EXTRA_DATE", 0L);
        Calendar start = Calendar.getInstance();
        if (originalDate != 0L) {
            start.setTimeInMillis(originalDate);
        }
        datePicker = findViewById(R.id.date_picker);
        timePicker = findViewById(R.id.time_picker);
        // Calendar and DatePicker both count months from 0, so the month passes through unchanged.
        datePicker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        timePicker.setHour(start.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(start.get(Calendar.MINUTE));
        findViewById(R.id.cancel).setOnClickListener(v -> finish());
        findViewById(R.id.done).setOnClickListener(v -> {
            // The original date goes back unchanged, and it is 0 when none was given.
            setResult(Activity.RESULT_OK, new Intent()
                    .putExtra("EXTRA_RESULT_DATE", pickedDate())
                    .putExtra("EXTRA_RESULT_ORIGINAL_DATE", originalDate));
            finish();
        });
    }

    /** The picked day and time, to the minute. */
    long pickedDate() {
        Calendar picked = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so picking 14:05 gives a time ending in
        // :05:00.000 in the default time zone.
        picked.clear();
        picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getHour(), timePicker.getMinute());
        return picked.getTimeInMillis();
    }
}
