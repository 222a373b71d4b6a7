/*
 * Abstract layout that holds a note's tag list and notebook label and reports edits back through
 * activity results or the account's workspace provider. initFromIntent must run first. It fills
 * the note, notebook, permission and flag fields from the launching intent, falling back to row 0
 * of the note cursor. It then seeds the tags through setTags, refreshes the notebook label and
 * replays pending tag or notebook changes into intentResult. Subclasses supply onTagsUpdated and
 * saveTags; updateTagsIfChanged compares a new list against originalTags and applies it through
 * applyTags.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.evernote.client.Account;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.ui.helper.LinkedNoteHelper;
import com.evernote.ui.helper.NotePermissions;
import com.evernote.ui.helper.NoteListCache;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.util.TextHighlightUtil;
import com.obnevio.lightnote.R;

import app.util.AppUtils2;
import content.ContentClasses;
import app.log.AppLogger;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Set;

/**
 * Base view for showing and editing the tags of a note.
 */
abstract class NoteTagsBaseView extends LinearLayout {

    static {
        AppLogger.forClass(NoteTagsBaseView.class);
    }

    protected Activity activity;
    protected EvernoteFragment fragment;
    protected Account account;

    protected String noteGuid;
    protected String notebookGuid;
    protected String coSpaceId;
    protected String notebookName;
    protected String workspaceName;
    protected String noteTitle;
    protected boolean isLinkedNotebook;
    protected boolean isReadOnly;
    protected boolean isPublicSharedNote;
    /**
     * Reassigned on every initFromIntent call: from the PERMISSIONS bundle, else built from the
     * cursor's first row, else fully restricted.
     */
    protected NotePermissions permissions;
    /**
     * Working tag list; while editing it can be the very list object passed into setTags.
     */
    protected ArrayList<String> tags;
    /**
     * Copy of tags taken at the end of setTags. It is the baseline for change detection in
     * updateTagsIfChanged, the list handed to TagEditActivity and the list returned while editing.
     */
    protected ArrayList<String> originalTags;

    protected NoteListCache noteCursor;
    /**
     * Starts empty and is not filled in this class, so isSingleShareOnly returns false until
     * something adds roles.
     */
    protected Set<NoteListCache.ShareRole> shareRecipientTypes = EnumSet.noneOf(NoteListCache.ShareRole.class);

    protected boolean isEditing = false;
    protected boolean notebookChanged = false;
    protected boolean tagsChanged = false;
    private boolean hasSmartTagFeature;
    protected ContentClasses launchInfo;

    /**
     * Opens TagEditActivity with request code 1, passing originalTags rather than tags, and
     * passing the notebook GUID only for linked notebooks. The result goes to the fragment when
     * one was given, else to the activity.
     */
    protected final View.OnClickListener addTagListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticsTracker.trackEvent("note", "note_action", "add_tag", 0L);
            Intent i = new Intent();
            i.putExtra("GUID", noteGuid);
            i.putExtra("TAG_LIST", originalTags);
            if (isLinkedNotebook) {
                i.putExtra("LINKED_NOTEBOOK_GUID", notebookGuid);
            }
            i.putExtra("HAS_SMART_TAG_FEATURE", hasSmartTagFeature);
            i.setClass(activity, TagEditActivity.class);
            if (fragment != null) {
                fragment.startActivityForResult(i, 1);
            } else {
                activity.startActivityForResult(i, 1);
            }
        }
    };
    /**
     * These views are used by updateNotebookLabel but are not assigned in this class, so they must
     * be set before initFromIntent runs with a non-empty notebook name.
     */
    protected ImageView coSpaceIcon;
    protected ImageView personalIcon;
    protected TextView titleView;

    public NoteTagsBaseView(Activity context, EvernoteFragment fragment, @NonNull Account account) {
        super(context);
        activity = context;
        this.fragment = fragment;
        this.account = account;
    }

    /**
     * Reads the note, notebook and tag info from the intent and the note cursor.
     */
    @CallSuper
    public void initFromIntent(NoteListCache noteCursor, Intent intent, Intent intentResult) {
        this.noteCursor = noteCursor;
        // First guess at the linked flag, taken from the cursor type; an IS_LINKED_NB extra can
        // override it further down.
        isLinkedNotebook = (noteCursor instanceof LinkedNoteHelper);

        if (intent != null) {
            // Left unchanged when the intent is null.
            isPublicSharedNote = intent.getBooleanExtra("EXTRA_IS_PUBLIC_SHARED_NOTE", false)
                    || PublicNoteUrl.isValidUri(intent.getData());
        }

        launchInfo = ContentClasses.fromIntent(intent);

        // Captured before the IS_LINKED_NB override, so permission building follows the cursor
        // type only.
        final boolean fromCursors =
                isLinkedNotebook
                ;

        Bundle bundle;
        // The assignment inside the condition catches an extra that is present but null; that case
        // falls through to the cursor branch.
        if (intent != null && intent.hasExtra("PERMISSIONS")
                && (bundle = intent.getBundleExtra("PERMISSIONS")) != null) {
            permissions = NotePermissions.fromBundle(bundle);
        } else if (this.noteCursor != null && this.noteCursor.getCount() > 0) {
            // Row 0 supplies the notebook. Restriction flags from getBaseOffset(0) are converted
            // only when fromCursors is true; otherwise null is passed.
            permissions = NotePermissionHelper.buildPermissions(
                    this.noteCursor.getNotebook(0),
                    fromCursors ? AppUtils2.notebookRestrictionsFromFlags(this.noteCursor.getBaseOffset(0)) : null, fromCursors);
        } else {
            permissions = NotePermissionHelper.fullyRestricted();
        }

        // Every field in this block keeps its previous value when either the intent or the cursor
        // is null.
        if (intent != null && this.noteCursor != null) {
            if (intent.hasExtra("IS_LINKED_NB")) {
                isLinkedNotebook = intent.getBooleanExtra("IS_LINKED_NB", false);
            }

            // A closed cursor disables every row-0 fallback below, leaving those fields to the
            // intent extras alone.
            boolean useCursor = !this.noteCursor.isClosed();
            String notebookNameOut = intent.getStringExtra("NOTEBOOK_NAME");

            if (notebookNameOut == null && useCursor) {
                notebookNameOut = this.noteCursor.getNotebookName(0);
            }
            // A notebook name that is already set is kept; only an empty one is replaced.
            if (TextUtils.isEmpty(notebookName) && notebookNameOut != null) {
                notebookName = notebookNameOut;
            }

            workspaceName = intent.getStringExtra("WORKSPACE_NAME");
            noteGuid = intent.getStringExtra("NOTE_GUID");
            if (noteGuid == null && useCursor) {
                noteGuid = this.noteCursor.getGuid(0);
            }
            noteTitle = intent.getStringExtra("NOTE_TITLE");
            if (noteTitle == null && useCursor) {
                noteTitle = this.noteCursor.getTitle(0);
            }

            // Lookup order: NOTEBOOK_GUID, then LINKED_NOTEBOOK_GUID for linked notebooks, then
            // the cursor's notebook GUID.
            notebookGuid = intent.getStringExtra("NOTEBOOK_GUID");
            if (notebookGuid == null && isLinkedNotebook) {
                notebookGuid = intent.getStringExtra("LINKED_NOTEBOOK_GUID");
            }
            if (notebookGuid == null && useCursor) {
                notebookGuid = this.noteCursor.getNotebookGuid(0);
            }

            intent.getLongExtra("ExtraThreadId", -1L);
            isEditing = intent.getBooleanExtra("IS_EDITING", false);
            notebookChanged = intent.getBooleanExtra("NB_CHANGED", false);
            tagsChanged = intent.getBooleanExtra("TAGS_CHANGED", false);
            // The current co-space id wins; EXTRA_CO_SPACE_ID is read only when it is empty.
            coSpaceId = intent.getStringExtra("EXTRA_CURRENT_CO_SPACE_ID");
            if (TextHighlightUtil.isEmpty(coSpaceId))
                coSpaceId = intent.getStringExtra("EXTRA_CO_SPACE_ID");
        }

        ArrayList<String> passedInTags;
        // TAGS takes precedence over TAG_NAME_LIST; either may yield null, which setTags handles.
        if (intent == null) {
            passedInTags = null;
        } else if (intent.hasExtra("TAGS")) {
            passedInTags = intent.getStringArrayListExtra("TAGS");
        } else {
            passedInTags = intent.getStringArrayListExtra("TAG_NAME_LIST");
        }

        // Must come before the applyTags replay below, because that replay uses the originalTags
        // set here.
        setTags(passedInTags, false);
        updateNotebookLabel();

        // Replays a tag change carried in the intent. For example, TAGS_CHANGED true with
        // IS_EDITING true writes TAGS_CHANGED and TAGS into intentResult and sets RESULT_OK.
        if (tagsChanged) {
            applyTags(originalTags, intentResult);
        }

        if (notebookChanged) {
            // intentResult must be non-null on this path, since putNotebookResult writes into it
            // without a check.
            putNotebookResult(intentResult);
        }

        onInitComplete();
    }

    /**
     * callback to perform actions once initFromIntent is done processing
     */
    void onInitComplete() {
    }

    /**
     * Called after the tag lists have been set.
     */
    protected abstract void onTagsUpdated();

    /**
     * Set the tags list and save the {@link #tags} copy, the newTags can be null,
     * then calls {@link #onTagsUpdated()}.
     *
     * @param newTags updated tag list
     * @param useNewTags start from an empty list instead of the previous tags when no tags are found
     */
    void setTags(ArrayList<String> newTags, boolean useNewTags) {
        // Passed-in tags are used only while editing; otherwise the cursor's first note supplies
        // them when it has rows. If neither applies, tags keeps its previous value.
        if (isEditing && newTags != null) {
            // for editing existing notes, we get the tag list passed in
            tags = newTags;
        } else if (noteCursor != null && noteCursor.getCount() > 0) {
            tags = noteCursor.getTagsForNote(0);
        }

        // Example of a null result from both sources: with originalTags [a,b] and useNewTags
        // false, tags becomes a fresh copy [a,b]; with useNewTags true it becomes [].
        if (tags == null) {
            if (originalTags == null || useNewTags) {
                tags = new ArrayList<>();
            } else {
                tags = new ArrayList<>(originalTags);
            }
        }

        // A copy, so later changes to tags don't alter the baseline.
        originalTags = new ArrayList<>(tags);
        onTagsUpdated();
    }

    /** Whether the note belongs to a co-space (shared space). */
    public boolean isCoSpaceNote() {
        return !TextUtils.isEmpty(coSpaceId);
    }

    public boolean isSingleShareOnly() {
        // True only when the single-share role is present without the notebook-share role.
        return shareRecipientTypes.contains(NoteListCache.ShareRole.SINGLE_SHARE_RECIPIENT) &&
                !shareRecipientTypes.contains(NoteListCache.ShareRole.NOTEBOOK_SHARE_RECIPIENT);
    }

    /**
     * Updates the tags on the saved note, returning true if the tags have been modified
     *
     * @param tags tags to update
     */
    public boolean updateTagsIfChanged(ArrayList<String> tags, Intent intentResult) {
        // Order-insensitive comparison: [a,b] against [b,a] is unchanged, while [a,b] against [a]
        // is changed. Duplicates are ignored, so [a,a] against [a] also counts as unchanged. Two
        // null lists are unchanged, but a null list against a non-null one is changed.
        tagsChanged = originalTags == null ? tags != null : tags == null || !originalTags.containsAll(tags) ||
                !tags.containsAll(originalTags);
        if (tagsChanged) {
            applyTags(tags, intentResult);
        }
        return tagsChanged;
    }

    /**
     * Saves the given tags.
     */
    abstract void saveTags(ArrayList<String> tags);

    /**
     * Puts the notebook result into the intent and sets it as the activity result
     */
    protected void putNotebookResult(Intent intentResult) {
        // Writes all four notebook extras and sets RESULT_OK, replacing any result set earlier on
        // the activity.
        intentResult.putExtra("NB_CHANGED", notebookChanged);
        intentResult.putExtra("EXTRA_NB_GUID", notebookGuid);
        intentResult.putExtra("EXTRA_IS_LINKED_NB", isLinkedNotebook);
        intentResult.putExtra("EXTRA_NB_TITLE", notebookName);
        activity.setResult(Activity.RESULT_OK, intentResult);
    }

    /**
     * Apply tags to an existing note or return the tags to the calling activity if the note is being edited
     */
    protected void applyTags(ArrayList<String> tags, Intent intentResult) {
        // The subclass saves first; isEditing then chooses the result path.
        saveTags(tags);

        if (isEditing) {
            // While editing, TAGS carries originalTags rather than the tags argument, and
            // RESULT_OK is set even when intentResult is null.
            if (intentResult != null) {
                intentResult.putExtra("TAGS_CHANGED", true);
                intentResult.putStringArrayListExtra("TAGS", originalTags);
            }
            activity.setResult(Activity.RESULT_OK, intentResult);
        } else {
            // When not editing, the field tags is passed as the new list and originalTags as the
            // old one, with the notebook GUID only for linked notebooks.
            account.getWorkspaceProvider().updateNoteTags(activity, noteGuid,
                    this.tags, originalTags, isLinkedNotebook ? notebookGuid : null);
        }
    }

    /**
     * Update the notebook label in the UI
     */
    protected void updateNotebookLabel() {
        // Co-space notes show the co-space icon and other notes the personal icon. With no name,
        // only the title is hidden and the icons keep their previous visibility.
        boolean hasNotebook = !TextHighlightUtil.isEmpty(notebookName);
        if (hasNotebook) {
            titleView.setText(notebookName);
            titleView.setVisibility(VISIBLE);
            personalIcon.setVisibility(TextUtils.isEmpty(coSpaceId) ? VISIBLE : GONE);
            coSpaceIcon.setVisibility(TextUtils.isEmpty(coSpaceId) ? GONE : VISIBLE);
            coSpaceIcon.setImageResource(R.drawable.ic_cospace);
        } else {
            titleView.setVisibility(GONE);
        }
    }

    public void setIsEditing(boolean isEditing) {
        this.isEditing = isEditing;
    }

    /**
     * Read by addTagListener when it builds the tag edit intent.
     */
    public void setSmartTagEnable(boolean enable) {
        this.hasSmartTagFeature = enable;
    }
}
