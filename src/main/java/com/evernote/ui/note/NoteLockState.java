/*
 * Holds who last edited a lockable note and when, turns that into a localized status message, and
 * saves or restores it through a Bundle. The edit details are only written and read while
 * isLockable is true.
 */
package com.evernote.ui.note;

import android.content.Context;
import android.os.Bundle;

import com.obnevio.lightnote.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NoteLockState {

    public boolean isLockable;
    public boolean updateLaterDismissed;
    public String lastEditedUser;
    public long lastEditedTime;

    /**
     * Both formatters are created on first use and reused by later calls on the same instance.
     */
    private SimpleDateFormat timeFormat;
    private SimpleDateFormat dateFormat;

    public NoteLockState(String key) {
    }

    public String describeLastUpdate(Context context) {
        // Three levels of detail: no user gives a generic message, a user with time 0 gives the
        // user alone, and otherwise a time or a date is added.
        if (lastEditedUser == null) {
            return context.getString(R.string.note_updated);
        } else if (lastEditedTime == 0L) {
            return context.getString(R.string.note_updated_with_user, lastEditedUser);
        } else {
            Calendar now = Calendar.getInstance();
            Calendar lastEdited = Calendar.getInstance();
            lastEdited.setTimeInMillis(lastEditedTime);
            // "Same day" means the same year and day-of-year in the default calendar. For example,
            // an edit at 14:05 today shows as "2:05 PM", while an edit on an earlier day also
            // shows the month, day and year.
            boolean same = (lastEdited.get(Calendar.YEAR) == now.get(Calendar.YEAR)) && (lastEdited.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR));

            if (same) {
                if (timeFormat == null) {
                    timeFormat = new SimpleDateFormat("h:mm a");
                }

                String time = timeFormat.format(new Date(lastEditedTime));
                return context.getString(R.string.note_updated_with_user_time, lastEditedUser, time);
            } else {
                if (dateFormat == null) {
                    dateFormat = new SimpleDateFormat("MMM d yyyy h:mm a");
                }

                String date = dateFormat.format(new Date(lastEditedTime));

                return context.getString(R.string.note_updated_with_user_date, lastEditedUser, date);
            }
        }
    }

    /**
     * Restores state
     */
    public void restoreState(Bundle sis) {
        isLockable = sis.getBoolean("note_lockis_lockable");

        // When isLockable is false, the other fields keep their current values, matching
        // saveState, which writes nothing for them in that case.
        if (isLockable) {
            updateLaterDismissed = sis.getBoolean("note_lockupdate_later_dimissed");
            lastEditedUser = sis.getString("note_locklast_edited_user");
            lastEditedTime = sis.getLong("note_locklast_edited_time");
        }
    }

    /**
     * Saves  state
     */
    public void saveState(Bundle outState) {
        // These keys must stay identical to the ones read in restoreState.
        outState.putBoolean("note_lockis_lockable", isLockable);

        if (isLockable) {
            outState.putBoolean("note_lockupdate_later_dimissed", updateLaterDismissed);
            outState.putString("note_locklast_edited_user", lastEditedUser);
            outState.putLong("note_locklast_edited_time", lastEditedTime);
        }
    }
}
