/*
 * Loads the note at noteUri for NoteInfoFragment in two steps. runInBackground builds a
 * NoteListCache into the fragment's noteHelper field, and onResult reads row 0 of it. onResult
 * first settles the guid, permissions and editable flag, then title, author, dates, location and
 * source URL. It ends by handing the cache and both intents to the header view. onCancelled does
 * nothing.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import com.evernote.asynctask.BackgroundTaskCallback;
import com.evernote.location.Address;
import com.evernote.location.Position;
import com.evernote.ui.helper.NotePermissions;
import com.evernote.ui.helper.NoteListCache;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.util.BundleUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

class NoteInfoLoadCallback implements BackgroundTaskCallback {
    final NoteInfoFragment noteInfoFragment;

    NoteInfoLoadCallback(NoteInfoFragment noteInfoFragment) {
        this.noteInfoFragment = noteInfoFragment;
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public Object runInBackground() throws Exception {
        // Returns null, so the cache reaches onResult only through the noteHelper field set here.
        NoteInfoFragment noteInfoFragment = this.noteInfoFragment;
        noteInfoFragment.noteHelper = NoteListCache.create(noteInfoFragment.getAccount(), this.noteInfoFragment.noteUri);
        return null;
    }

    @Override
    public void onResult(Exception arg0, Object obj) {
        // A missing cache or a detached fragment finishes the activity, so every later step can
        // assume both. The exception argument is not read.
        if (this.noteInfoFragment.noteHelper == null || !this.noteInfoFragment.isAttachedToActivity()) {
            NoteInfoFragment.LOG.logError("createEntityHelper()::Some problem in DB creation", null);
            this.noteInfoFragment.mActivity.finish();
            return;
        }
        // A guid supplied at launch is kept; otherwise it is read from row 0.
        if (this.noteInfoFragment.noteGuid == null) {
            this.noteInfoFragment.noteGuid = this.noteInfoFragment.noteHelper.getGuid(0);
        }
        // Permissions already cached in the launch intent are reused before any lookup.
        if (this.noteInfoFragment.launchIntent.hasExtra("PERMISSIONS")) {
            this.noteInfoFragment.tagHelper = NotePermissions.fromBundle(this.noteInfoFragment.launchIntent.getBundleExtra("PERMISSIONS"));
        }
        // Without cached permissions, they are looked up by guid. Defaults are used when there is
        // no guid or the lookup throws, and the result is written back into the launch intent so a
        // later load reuses it.
        if (this.noteInfoFragment.tagHelper == null) {
            String guid = this.noteInfoFragment.noteGuid;
            try {
                if (guid == null) {
                    this.noteInfoFragment.tagHelper = NotePermissionHelper.getDefaultPermissions();
                } else {
                    this.noteInfoFragment.tagHelper = NotePermissionHelper.getNotePermissions(this.noteInfoFragment.mActivity.getAccount(), guid);
                }
            } catch (Exception e) {
                this.noteInfoFragment.tagHelper = NotePermissionHelper.getDefaultPermissions();
            }
            NotePermissions noteInfo2 = this.noteInfoFragment.tagHelper;
            if (noteInfo2 != null) {
                this.noteInfoFragment.launchIntent.putExtra("PERMISSIONS", NotePermissions.toBundle(noteInfo2));
            }
        }
        // flag means editable. It is the inverse of readOnly, or the cache's own row-0 answer when
        // no permissions exist.
        if (this.noteInfoFragment.tagHelper != null) {
            this.noteInfoFragment.flag = !this.noteInfoFragment.tagHelper.readOnly;
        } else {
            this.noteInfoFragment.flag = this.noteInfoFragment.noteHelper.isEditable(0);
        }
        // An EXTRA_READ_ONLY launch marks the header read-only and forces flag to false, whatever
        // the permissions say.
        if (this.noteInfoFragment.launchIntent != null && this.noteInfoFragment.launchIntent.getBooleanExtra("EXTRA_READ_ONLY", false)) {
            this.noteInfoFragment.headerView.setReadOnly(true);
            this.noteInfoFragment.flag = false;
        }
        // While editing, the title comes from the NOTE_TITLE extra instead of the stored row.
        if (this.noteInfoFragment.isEditing) {
            this.noteInfoFragment.sourceGuid = this.noteInfoFragment.launchIntent.getStringExtra("NOTE_TITLE");
        } else {
            this.noteInfoFragment.sourceGuid = this.noteInfoFragment.noteHelper.getTitle(0);
        }
        String source = this.noteInfoFragment.noteHelper.getStringColumn(0, 8);
        // The author row is hidden when column 8 is empty.
        if (TextUtils.isEmpty(source)) {
            this.noteInfoFragment.authorLayout.setVisibility(View.GONE);
            this.noteInfoFragment.authorDivider.setVisibility(View.GONE);
        } else {
            this.noteInfoFragment.authorLayout.setVisibility(View.VISIBLE);
            this.noteInfoFragment.authorDivider.setVisibility(View.VISIBLE);
            this.noteInfoFragment.authorText.setText(source);
        }
        long updateDate = this.noteInfoFragment.noteHelper.getLong(0, 3);
        // A timestamp of 0 means unset, and the date view is hidden. Dates use the MEDIUM style
        // in the default locale.
        if (updateDate == 0) {
            this.noteInfoFragment.updatedDateText.setVisibility(View.GONE);
        } else {
            this.noteInfoFragment.updatedDateText.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault()).format(new Date(updateDate)));
            this.noteInfoFragment.updatedDateText.setVisibility(View.VISIBLE);
        }
        // The created date in column 2 follows the same rule as the updated date in column 3.
        long createDate = this.noteInfoFragment.noteHelper.getLong(0, 2);
        if (createDate == 0) {
            this.noteInfoFragment.createdDateText.setVisibility(View.GONE);
        } else {
            this.noteInfoFragment.createdDateText.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault()).format(new Date(createDate)));
            this.noteInfoFragment.createdDateText.setVisibility(View.VISIBLE);
        }
        if (this.noteInfoFragment.isEditing) {
            // While editing, location comes from the POSITION and ADDRESS extras, with the EMPTY
            // values as defaults.
            this.noteInfoFragment.position = BundleUtils.getExtra(this.noteInfoFragment.launchIntent, "POSITION", Position.EMPTY);
            this.noteInfoFragment.address = BundleUtils.getExtra(this.noteInfoFragment.launchIntent, "ADDRESS", Address.EMPTY);
        } else {
            NoteListCache noteHelper = this.noteInfoFragment.noteHelper;
            Double latitude = noteHelper.getNullableDouble(0, 4);
            Double longitude = noteHelper.getNullableDouble(0, 5);
            Double altitude = noteHelper.getNullableDouble(0, 6);
            // A position is built only when both latitude and longitude are non-null, while
            // altitude may be null. For example, latitude 40.0 with a null longitude gives
            // Position.EMPTY.
            this.noteInfoFragment.position = latitude != null && longitude != null
                    ? new Position(latitude.doubleValue(), longitude.doubleValue(), altitude) : Position.EMPTY;
            NoteListCache addressHelper = this.noteInfoFragment.noteHelper;
            // The address parts are read from columns 9, 13 and 10, in that order.
            this.noteInfoFragment.address = new Address(addressHelper.getStringColumn(0, 9), addressHelper.getStringColumn(0, 13), addressHelper.getStringColumn(0, 10));
        }
        if (this.noteInfoFragment.position.isValid()) {
            this.noteInfoFragment.hasLocation = true;
            if (!this.noteInfoFragment.address.isValid()) {
                // A valid position with an invalid address starts a reverse geocode on AsyncTask's
                // shared thread pool.
                new NoteInfoFragment.ReverseGeocodeTask(this.noteInfoFragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        } else {
            this.noteInfoFragment.hasLocation = false;
        }
        // After a location change, the result intent carries LOCATION_CHANGED with the position
        // and address, and the activity's result becomes RESULT_OK while the activity exists.
        if (this.noteInfoFragment.locationChanged) {
            this.noteInfoFragment.locationChanged = true;
            this.noteInfoFragment.resultIntent.putExtra("LOCATION_CHANGED", true);
            this.noteInfoFragment.resultIntent.putExtra("POSITION", this.noteInfoFragment.position);
            this.noteInfoFragment.resultIntent.putExtra("ADDRESS", this.noteInfoFragment.address);
            BetterFragmentActivity activity = this.noteInfoFragment.mActivity;
            if (activity != null) {
                ((EvernoteFragmentActivity) activity).setResult(Activity.RESULT_OK, this.noteInfoFragment.resultIntent);
            }
        }
        this.noteInfoFragment.updateLocationInfo();
        this.noteInfoFragment.sourceUrl = this.noteInfoFragment.noteHelper.getSourceUrl(0);
        // The source URL row and its divider show only for a non-null value that matches
        // Patterns.WEB_URL.
        if (this.noteInfoFragment.sourceUrl == null || !Patterns.WEB_URL.matcher(this.noteInfoFragment.sourceUrl).matches()) {
            this.noteInfoFragment.sourceUrlDivider.setVisibility(View.GONE);
            this.noteInfoFragment.sourceUrlButton.setVisibility(View.GONE);
        } else {
            this.noteInfoFragment.sourceUrlButton.setVisibility(View.VISIBLE);
            this.noteInfoFragment.sourceUrlDivider.setVisibility(View.VISIBLE);
            this.noteInfoFragment.sourceUrlText.setText(this.noteInfoFragment.sourceUrl);
        }
        // The container loses any click listener and, for a non-editable note, its clickability.
        this.noteInfoFragment.infoContainer.setOnClickListener(null);
        if (!this.noteInfoFragment.flag) {
            this.noteInfoFragment.infoContainer.setClickable(false);
        }
        this.noteInfoFragment.locationButton.setOnClickListener(new NoteInfoMapClickListener(noteInfoFragment));
        // The header is set up last, after flag, location and the result intent are settled.
        this.noteInfoFragment.headerView.initFromIntent(this.noteInfoFragment.noteHelper, this.noteInfoFragment.launchIntent, this.noteInfoFragment.resultIntent);
    }
}
