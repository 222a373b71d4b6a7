package com.obnevio.promotion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;

import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;

/**
 * Opened by a promotion's link (obnevio://addCalendarEvent?from=calendar): puts a reminder of the
 * promotion in the user's calendar through the calendar app's new-event screen; the event links
 * back to the app (obnevio://allNotes?_from=calendar).
 */
public class AddCalendarEventActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent event = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, getString(R.string.calendar_event_title))
                .putExtra(CalendarContract.Events.DESCRIPTION, "obnevio://allNotes?_from=calendar");
        if (event.resolveActivity(getPackageManager()) != null) {
            startActivity(event);
        } else {
            ToastUtils.showToast(R.string.no_activity_found);
        }
        finish();
    }
}
