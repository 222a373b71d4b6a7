/*
 * Shows a note's info screen: location, created and updated dates, author, source URL and a header
 * with notebook, tags and sharing controls. onCreateView inflates the layout, builds a
 * NoteInfoHeaderView tied back to this fragment, reads the note Uri and extras from the host
 * activity's intent, and starts a NoteInfoLoadCallback load on the thread pool. onResume starts
 * that load again while noteHelper is still null, and otherwise requeries it. Activity results for
 * tags, note moves and sharing go to the header view, which records changes in resultIntent.
 * ReverseGeocodeTask resolves the stored position to an address, refreshes the location text and,
 * outside editing, asks EvernoteService to store it on the note.
 */
package com.evernote.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.widget.Toast;
import androidx.annotation.NonNull;

import content.ContentClasses;
import app.log.AppLogger;

import com.evernote.Evernote;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.location.Address;
import com.evernote.location.Position;
import com.evernote.ui.helper.NotePermissions;
import com.evernote.ui.helper.NoteListCache;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;

import java.util.ArrayList;
import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.ui.helper.LinkedNoteHelper;

public class NoteInfoFragment extends EvernoteFragment {

    protected static final AppLogger LOG = AppLogger.forClass(NoteInfoFragment.class);
    /**
     * Set to true by updateLocationInfo whenever a city/country or coordinate text could be built.
     */
    protected boolean hasLocation = true;
    protected boolean flag;
    protected LinearLayout infoContainer;
    protected NoteInfoHeaderView headerView;
    /**
     * The host activity's intent; on recreation the saved state is merged into its extras, so the
     * reads below see the saved values.
     */
    protected Intent launchIntent;
    /**
     * Collects the notebook and tag changes that the header view reports; it is passed to the
     * header's result handlers.
     */
    protected Intent resultIntent;
    protected NoteListCache noteHelper;
    protected NotePermissions tagHelper;

    protected String noteGuid;
    protected String sourceGuid;
    protected Uri noteUri;

    protected TextView locationText;
    protected TextView createdDateText;
    protected TextView updatedDateText;
    protected TextView authorText;

    protected View locationButton;
    protected View authorLayout;
    protected View authorDivider;
    protected View sourceUrlButton;
    protected View sourceUrlDivider;
    protected TextView sourceUrlText;

    protected String sourceUrl;

    /**
     * Kept non-null; Position.EMPTY stands for a note with no coordinates, so isValid can be
     * checked without null tests.
     */
    @NonNull
    protected Position position = Position.EMPTY;

    /**
     * Replaced from a background thread by ReverseGeocodeTask and read afterwards on the UI
     * thread.
     */
    @NonNull
    protected Address address = Address.EMPTY;
    /**
     * Read from the IS_EDITING extra; while true, a resolved location is only shown and is not
     * sent to the service.
     */
    protected boolean isEditing = false;
    protected boolean locationChanged = false;

    @Override
    public String getFragmentName() {
        return "NoteInfoFragment";
    }

    /**
     * Prefers "City, Country" and needs both parts non-null, e.g. city Paris and country France
     * give "Paris, France". Otherwise it falls back to "latitude, longitude" when the position is
     * valid, and else shows no_location. It sets view text, so it must run on the UI thread, as it
     * does from onPostExecute.
     */
    protected void updateLocationInfo() {
        String locationText = null;

        if (this.address.mCity != null && this.address.mCountry != null) {
            locationText = this.address.mCity + ", " + this.address.mCountry;
        } else if (position.isValid()) {
            locationText = position.getLatitude() + ", " + position.getLongitude();
        }

        if (locationText != null) {
            hasLocation = true;
            this.locationText.setText(locationText);
        } else {
            this.locationText.setText(R.string.no_location);
        }

        // The debug trace is skipped while a migration check is still needed.
        if (!Evernote.needsMigrationCheck()) {
            LOG.logDebug("MAP::updateLocationInfo(): Setting location text to " + this.locationText.getText(), null);
        }

    }

    /**
     * Only id 305 yields a dialog: an indeterminate progress dialog that cannot be dismissed by
     * touch or back, which the header uses while moving a note. Any other id returns null.
     */
    @Override
    public Dialog buildDialog(int id) {
        Dialog r = null;
        switch (id) {
            case 305:
                ProgressDialog pd = new ProgressDialog(mActivity);
                pd.setMessage(mActivity.getString(R.string.processing));
                pd.setIndeterminate(true);
                pd.setCanceledOnTouchOutside(false);
                pd.setCancelable(false);
                r = pd;
                break;
        }
        return r;
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 returns the chosen tags under TAGS, 3 is the move-note result, and 8 is
        // the message composer started by the header's permissions button. Other codes are
        // ignored.
        switch (requestCode) {
            case 1:
                LOG.logInfo("onActivityResult()::REQUEST_CODE_ADD_TAG::resultCode=" + resultCode, null);
                if (resultCode == android.app.Activity.RESULT_OK && data != null) {
                    ArrayList<String> newTags = data.getStringArrayListExtra("TAGS");
                    headerView.updateTagsIfChanged(newTags, resultIntent);
                }

                break;
            case 3:
                headerView.onMoveNoteResult(resultCode, data, resultIntent);
                break;
            case 8:
                if (resultCode == android.app.Activity.RESULT_OK && data != null) {
                    // Sharing may have changed the recipients, so the header's share state is
                    // reloaded.
                    headerView.loadNotebookInfo();
                }
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = inflater.inflate(R.layout.note_info_layout, container, false);
        infoContainer = (LinearLayout) v.findViewById(R.id.note_info_container);

        // The header must get this fragment before its permissions button is used, because that
        // click reads the fragment's arguments.
        headerView = new NoteInfoHeaderView(mActivity, getAccount());
        headerView.setFragment(this);
        FrameLayout headerContainer = (FrameLayout) v.findViewById(R.id.note_info_header);
        headerContainer.addView(headerView);


        locationText = (TextView) v.findViewById(R.id.location_text);

        locationButton = v.findViewById(R.id.btn_location);
        authorLayout = v.findViewById(R.id.author_ly);
        authorText = (TextView) v.findViewById(R.id.author_text);
        authorDivider = v.findViewById(R.id.author_bottom_divider);
        updatedDateText = (TextView) v.findViewById(R.id.updated_date);
        createdDateText = (TextView) v.findViewById(R.id.created_date);
        sourceUrlButton = v.findViewById(R.id.btn_source_url);
        sourceUrlText = (TextView) v.findViewById(R.id.source_url_text);
        sourceUrlDivider = v.findViewById(R.id.source_url_bottom_divider);

        // A null sourceUrl makes the click do nothing. Any failure to open the URL, such as a
        // malformed value or no app to handle it, is logged and reported with a url_invalid toast.
        sourceUrlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (sourceUrl != null) {
                        final Intent webIntent = new Intent(Intent.ACTION_VIEW);
                        webIntent.setData(Uri.parse(sourceUrl));
                        startActivity(webIntent);
                    }
                } catch (Throwable th) {
                    LOG.logError("failed to launch URL", th);
                    ToastUtils.showToastWithGravity(R.string.url_invalid, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
                }
            }
        });

        launchIntent = mActivity.getIntent();
        noteUri = launchIntent.getData();

        resultIntent = new Intent();

        // sanity check
        if (noteUri == null) {
            // Without a data Uri there is no note to show, so the activity is finished and the
            // view is returned without starting the load.
            LOG.logInfo("init()::uri is null", null);
            mActivity.finish();
            return v;
        }

        if (savedInstanceState != null) {
            // restore the extras saved in onSaveInstanceState into the launch intent
            launchIntent.putExtras(savedInstanceState);
        }


        // Read after the merge, so values restored from saved state win over the launch extras.
        noteGuid = launchIntent.getStringExtra("NOTE_GUID");
        isEditing = launchIntent.getBooleanExtra("IS_EDITING", false);
        locationChanged = launchIntent.getBooleanExtra("LOCATION_CHANGED", false);

        // The history button shows only for a note whose list type is PERSONAL, whose content
        // class is RTE and that is not deleted. A failed lookup counts as false, so a linked note
        // or an exception hides both the button and its divider.
        if (noteGuid != null) {
            boolean showNoteHistory = true;
            try {
                if (NoteListCache.NoteListType.PERSONAL != getAccount().getUiHelper().getNoteListType(noteGuid)) {
                    showNoteHistory = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                showNoteHistory = false;
            }

            final boolean isDeleted = launchIntent.getBooleanExtra("EXTRA_IS_DELETED_NOTE", false);
            boolean isRteNote;
            try {
                String contentClass = Global.accountManager().getAccount().getUiHelper().getContentClass(noteGuid,
                        Global.accountManager().getAccount().getUiHelper().isLinkedNote(noteGuid));
                AppLogger.log("###### isRteNote contentClass----" + contentClass);
                isRteNote = contentClass != null && TextUtils.equals(contentClass, ContentClasses.RTE.getValue());
            } catch (Exception e) {
                AppLogger.log(app.text.ValueTextHelper.appendThrowable(e, new StringBuilder("###### isRteNote e ----")));
                isRteNote = false;
            }
            if (!isRteNote) {
                showNoteHistory = false;
            }
            if (isDeleted) {
                showNoteHistory = false;
            }
            final LinearLayout btnHistory = (LinearLayout) v.findViewById(R.id.btn_history);
            final View btnHistoryDivider = v.findViewById(R.id.btn_history_divider);
            btnHistory.setVisibility(showNoteHistory ? View.VISIBLE : View.GONE);
            btnHistoryDivider.setVisibility(showNoteHistory ? View.VISIBLE : View.GONE);
            btnHistory.setOnClickListener(new FragmentClickListener(this, 0));
        }

        // Runs whether or not a note guid was given; the callback fills in the rest of the screen
        // off the main thread.
        new GenericAsyncTask(new NoteInfoLoadCallback(this)).executeOn(AsyncTask.THREAD_POOL_EXECUTOR);

        return v;
    }

    @Override
    public void onDestroy() {
        // Releases the helper and the header's broadcast receiver, which its constructor
        // registered on the activity.
        if (noteHelper != null) {
            noteHelper.close();
        }
        if (headerView != null) {
            headerView.unregisterReceivers();
        }
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackPage("/noteInfo");
        // onCreateView has already started a load, so resuming before that load assigns noteHelper
        // starts a second one.
        if (noteHelper == null) {
            new GenericAsyncTask(new NoteInfoLoadCallback(this)).executeOn(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (!noteHelper.isClosed()) {
            noteHelper.requeryAll();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys match the extras read in onCreateView after the merge, so location and header
        // edits survive recreation; NOTE_GUID stays in the launch intent.
        super.onSaveInstanceState(outState);
        outState.putBoolean("LOCATION_CHANGED", locationChanged);

        outState.putSerializable("POSITION", position);
        outState.putSerializable("ADDRESS", address);

        if (headerView != null) {
            outState.putStringArrayList("TAGS", headerView.originalTags);
            outState.putString("NOTEBOOK_GUID", headerView.notebookGuid);
            outState.putBoolean("IS_LINKED_NB", headerView.isLinkedNotebook);
            outState.putString("NOTEBOOK_NAME", headerView.notebookName);
            outState.putBoolean("NB_CHANGED", headerView.notebookChanged);
            outState.putBoolean("TAGS_CHANGED", headerView.tagsChanged);
        }

    }

    /**
     * Holds the fragment directly, writes its address on the background thread and reads the
     * fragment's fields again in onPostExecute.
     */
    static class ReverseGeocodeTask extends AsyncTask<Void, Void, Boolean> {

        final NoteInfoFragment fragment;

        ReverseGeocodeTask(NoteInfoFragment noteinfofragment) {
            fragment = noteinfofragment;
        }

        @Override
        protected Boolean doInBackground(Void as[]) {
            try {
                Position position = fragment.position;
                // An invalid position gives Address.EMPTY without a lookup. If the lookup throws,
                // the assignment does not happen, the previous address stays and the result is
                // false.
                fragment.address = !position.isValid() ? Address.EMPTY
                        : Address.fromLocation(fragment.mActivity, position.getLatitude(), position.getLongitude());
                return Boolean.valueOf(fragment.address.isResolved());
            } catch (Exception exception) {
                NoteInfoFragment.LOG.logError("Failed to reverse geocode the latitude/longitude", exception);
            }
            return Boolean.valueOf(false);
        }

        @Override
        protected void onPostExecute(Boolean boolean1) {
            // Only a resolved address refreshes the text; a failed lookup leaves the screen
            // unchanged.
            if (boolean1.booleanValue()) {
                fragment.updateLocationInfo();
                if (!fragment.isEditing) {
                    // hand the resolved location to the service to update the note
                    Account account = fragment.getAccount();
                    Intent intent = new Intent();
                    intent.putExtra("position", fragment.position);
                    intent.putExtra("address", fragment.address);
                    intent.putExtra("guid", fragment.noteGuid);
                    // The note counts as linked only when noteHelper is a LinkedNoteHelper, so a
                    // null helper gives false.
                    intent.putExtra("is_linked", fragment.noteHelper instanceof LinkedNoteHelper);
                    intent.setAction("com.obnevio.action.UPDATE_NOTE_LOCATION");
                    // The account is attached to the intent so the service updates the note in the
                    // account this screen shows.
                    Global.accountManager().putAccount(intent, account);
                    EvernoteService.startWithIntent(intent);
                }
            }
        }
    }
}
