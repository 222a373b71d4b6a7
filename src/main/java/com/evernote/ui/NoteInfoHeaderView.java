/*
 * Builds the note info header showing the notebook, tags and sharing controls, on top of
 * NoteTagsBaseView, whose fields such as noteGuid, notebookGuid, originalTags and permissions it
 * reads and writes. A note move arrives through onMoveNoteResult: the destination is kept in the
 * pending fields, and applyPendingNotebook copies it into the current notebook fields. Outside
 * editing the move runs at once through the account's UI helper; while editing it is only recorded
 * in the result intent. A receiver registered in the constructor applies the pending notebook once
 * a new note is saved and switches to its new guid; unregisterReceivers must be called to release
 * it. loadNotebookInfo reads share state in the background and posts the view update to the UI
 * thread.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import attachment.AttachmentType;
import app.util.AppUtils2;
import converter.CursorConverter;
import app.note.SharingRestrictions;

import com.evernote.provider.ProviderQuery;
import com.evernote.asynctask.BackgroundTaskCallback;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.messaging.MessageComposerIntent;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.helper.NoteListCache;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.ui.helper.ProgressDialogHelper;
import com.evernote.util.Global;
import com.evernote.util.TextHighlightUtil;
import com.obnevio.lightnote.R;
import com.obnevio.login.LoginGate;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class NoteInfoHeaderView extends NoteTagsBaseView {

    private final View permissionsButton;
    private final View permissionsDivider;
    private final View tagsContainer;
    private final View tagsButton;
    private final View notebookButton;
    private final View notebookDivider;
    private final TextView editTagsText;
    private final ViewGroup tagList;

    /**
     * Set through setReadOnly; when true the tag and notebook buttons are made inert and
     * loadNotebookInfo hides the permissions button without querying.
     */
    private boolean readOnly;
    /** Whether the note has changes not yet synced; read in the background. */
    protected volatile boolean pendingChange;

    /**
     * New notebook values, changed when the user calls Move Note but the
     * change is not saved until save happens
     */
    private String pendingNotebookGuid;
    private String pendingNotebookName;
    private boolean pendingIsLinked;
    /**
     * Pending co-space id, set only in the co-space branch of onMoveNoteResult;
     * applyPendingNotebook moves it into coSpaceId and clears it.
     */
    private String coSpaceId2;

    // used to ensure that a "change notebook" button won't be pressed twice
    protected volatile boolean busy = false;


    /**
     * Reacts only when the saved note matches the current guid and the note_type extra equals 4.
     * It then applies any pending notebook before adopting the new guid, takes the linked flag
     * only when the extra is present, and leaves the screen through onBackPressed when the note
     * was saved under another account.
     */
    private final BroadcastReceiver saveNoteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            final String action = intent.getAction();
            // The intent filter admits only this action, so the check mainly guards a receiver
            // reused for other actions.
            if (action.equals("com.obnevio.action.SAVE_NOTE_DONE")) {
                //回调的保存的noteguid和当前界面的noteguid相同
                final String oldNoteGuid = intent.getStringExtra("old_guid");
                final boolean isEquals = TextHighlightUtil.contentEquals(oldNoteGuid, noteGuid);
                final boolean isNewNote = intent.getIntExtra("note_type", 0) == 4;
                if (isEquals && isNewNote) {

                    applyPendingNotebook();

                    // 保存完成之后改用newguid来打开
                    noteGuid = intent.getStringExtra("note_guid");
                    if (intent.hasExtra("is_linked_flag")) {
                        isLinkedNotebook = intent.getBooleanExtra("is_linked_flag", false);
                    }
                    final Account account = Global.accountManager().getAccount(intent);
                    if (account != null && !NoteInfoHeaderView.this.account.equals(account)) {
                        // 更换帐号保存的处理
                        activity.onBackPressed();
                    }
                }
            }

        }
    };

    @Override
    public void initFromIntent(NoteListCache noteListCache, Intent intent, Intent resultIntent) {
        super.initFromIntent(noteListCache, intent, resultIntent);
        loadNotebookInfo();
    }

    @Override
    protected void onTagsUpdated() {
        boolean showTagsContainerView = !isSingleShareOnly() && !isPublicSharedNote;

        // handle visibility:
        // if it's single share or public share, hide tags, otherwise, show tags.
        if (showTagsContainerView) {
            tagsContainer.setVisibility(View.VISIBLE);

            // handle tag updates.
            if (originalTags != null) {
                // Clearing first keeps repeated updates from stacking duplicate tag rows.
                tagList.removeAllViews();
                final LayoutInflater sharedLayoutInflater = activity.getLayoutInflater();
                for (String tagName : originalTags) {
                    final View tagView = sharedLayoutInflater.inflate(R.layout.note_info_tag, tagList, false);
                    final TextView tagTitle = (TextView) tagView.findViewById(R.id.tag_text_title);
                    tagTitle.setText(tagName);
                    tagList.addView(tagView);
                }
            }
        } else {
            tagsContainer.setVisibility(GONE);
        }

        final boolean canModifyTags = !readOnly && (permissions == null || !permissions.tagsLocked);
        if (canModifyTags) {
            tagsButton.setOnClickListener(this.addTagListener);
            editTagsText.setText(R.string.edit_tags);
        } else {
            tagsButton.setOnClickListener(null);
            // Disabling clicks and making the background transparent also removes the touch
            // ripple.
            tagsButton.setClickable(false);
            tagsButton.setBackgroundResource(R.color.transparent);
            editTagsText.setText(R.string.tags);
        }
    }

    @Override
    protected void saveTags(ArrayList<String> newTags) {
        tagList.removeAllViews();
        originalTags = newTags;
        onTagsUpdated();
    }

    void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Inflates the header layout into this view and registers the save receiver on the activity;
     * that registration lasts until unregisterReceivers. The fragment is set later through
     * setFragment.
     */
    public NoteInfoHeaderView(Activity activity, @NonNull Account account) {
        super(activity, null, account);

        View v = activity.getLayoutInflater().inflate(R.layout.note_info_header_layout, this);

        permissionsButton = v.findViewById(R.id.btn_permissions);
        permissionsDivider = v.findViewById(R.id.btn_permissions_divider);

        permissionsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The composer opens only after the login gate passes, otherwise login is started.
                // It gets the note and notebook ids, linked, restricted and premium flags, and the
                // shared and space flags from the fragment's arguments, and is started with
                // request code 8, the code NoteInfoFragment.onActivityResult answers by reloading
                // notebook info.
                LoginGate.checkLogin(NoteInfoHeaderView.this.activity, new LoginGate.LoginGateCallback() {
                    @Override
                    public void onLoggedIn() {
                        final boolean isPremiumUser = AppUtils2.isPremiumAccount(NoteInfoHeaderView.this.account);
                        final Bundle args = fragment.getArguments();
                        final boolean isSharedNote = args.getBoolean("EXTRA_IS_SHARED");
                        final boolean isSpaceNote = args.getBoolean("EXTRA_IS_SPACE_NOTE");
                        final Activity hostActivity = NoteInfoHeaderView.this.activity;
                        MessageComposerIntent.MessageComposerIntentBuilder builder =
                                new MessageComposerIntent.MessageComposerIntentBuilder(hostActivity);
                        builder.setAttachmentType(AttachmentType.NOTE.getValue());
                        builder.setNoteGuid(noteGuid);
                        builder.setNotebookGuid(notebookGuid);
                        builder.setLinkedNotebook(isLinkedNotebook);
                        builder.setRestricted(NoteInfoHeaderView.this.account.isRestricted());
                        builder.setTitle(noteTitle);
                        builder.setIsPremium(isPremiumUser);
                        builder.setSharedNote(isSharedNote);
                        builder.setSpaceNote(isSpaceNote);
                        hostActivity.startActivityForResult(builder.build(), 8);
                    }

                    @Override
                    public void onLoginRequired() {
                        LoginGate.startLogin(NoteInfoHeaderView.this.activity);
                    }
                });
            }
        });

        tagsContainer = v.findViewById(R.id.tags_container);
        tagsButton = v.findViewById(R.id.btn_tags);
        editTagsText = (TextView) v.findViewById(R.id.tv_edit_tags);
        notebookButton = v.findViewById(R.id.btn_notebook);
        notebookDivider = v.findViewById(R.id.btn_notebook_divider);
        titleView = (TextView) v.findViewById(R.id.notebook_name);
        personalIcon = (ImageView) v.findViewById(R.id.notebook_name_tag);
        coSpaceIcon = (ImageView) v.findViewById(R.id.notebook_name_tag_cospace);
        tagList = (ViewGroup) v.findViewById(R.id.tag_list);

        final IntentFilter saveNoteIntentFilter = new IntentFilter("com.obnevio.action.SAVE_NOTE_DONE");
        activity.registerReceiver(saveNoteReceiver, saveNoteIntentFilter);
    }

    public void unregisterReceivers() {
        activity.unregisterReceiver(saveNoteReceiver);
    }


    public void onMoveNoteResult(int resultCode, Intent intent, Intent resultIntent) {
        // Cleared before any early return, so the change-notebook button works again even after a
        // cancelled or empty result.
        busy = false;

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (intent == null) {
            return;
        }
        String toNotebookGuid = intent.getStringExtra("EXTRA_NB_GUID");
        AnalyticsTracker.trackEventWithParams("SPACE", "move_note", "move_in_success", null);

        // An empty notebook guid means the destination is a co-space. Its id, name and notebook id
        // become the pending values, are applied at once, and are returned with RESULT_OK; the
        // extras read coSpaceId, notebookName and notebookGuid after the apply, so they carry the
        // new values.
        if (TextUtils.isEmpty(toNotebookGuid)) {
            String coSpaceId = intent.getStringExtra("EXTRA_CO_SPACE_ID");
            String coSpaceName = intent.getStringExtra("EXTRA_CO_SPACE_NAME");
            String coSpaceNotebookId = intent.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID");

            this.coSpaceId2 = coSpaceId;
            pendingNotebookName = coSpaceName;
            pendingNotebookGuid = coSpaceNotebookId;
            pendingIsLinked = false;
            notebookChanged = true;
            applyPendingNotebook();
            resultIntent.putExtra("NB_CHANGED", notebookChanged);
            resultIntent.putExtra("EXTRA_CO_SPACE_ID", this.coSpaceId);
            resultIntent.putExtra("EXTRA_CO_SPACE_NAME", notebookName);
            resultIntent.putExtra("EXTRA_CO_SPACE_NOTEBOOK_ID", notebookGuid);
            activity.setResult(Activity.RESULT_OK, resultIntent);
        } else {
            // Moving into the current notebook does nothing, and the share state is not reloaded.
            if ((notebookGuid != null) && notebookGuid.equals(toNotebookGuid)) {
                return;
            }
            pendingNotebookGuid = toNotebookGuid;
            pendingIsLinked = intent.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
            pendingNotebookName = intent.getStringExtra("EXTRA_NB_TITLE");

            final Account intentAccount = Global.accountManager().getAccount(intent);
            if (!isEditing) {
                // Move notebook!
                ProgressDialogHelper helper = new ProgressDialogHelper((EvernoteFragmentActivity) activity, 305);
                // The current notebookGuid is still the source here, because the pending values
                // are not applied in this branch. The title comes from cursor row 0, or is empty
                // without a cursor.
                account.getUiHelper().moveNote(
                        activity,
                        noteGuid,
                        notebookGuid,
                        isLinkedNotebook,
                        pendingNotebookGuid,
                        pendingIsLinked,
                        helper,
                        noteCursor == null ? "" : noteCursor.getTitle(0),
                        pendingNotebookName,
                        intentAccount
                );
            } else {
                // While editing, the move is applied only on screen and recorded in the result
                // intent with the chosen account, to be saved with the note.
                notebookChanged = true;
                applyPendingNotebook();
                if (intentAccount != null) {
                    Global.accountManager().putAccount(resultIntent, intentAccount);
                }
                putNotebookResult(resultIntent);
            }
            // The share state is reloaded for the note after either branch.
            loadNotebookInfo();
        }
    }

    protected void updateTagViews() {
        // The permissions button is shown only while the note has unsynced changes.
        if (pendingChange) {
            setPermissionsVisibility(View.VISIBLE);
        } else {
            setPermissionsVisibility(View.GONE);
        }

        if (isSingleShareOnly() || isPublicSharedNote) {
            findViewById(R.id.tags_container).setVisibility(View.GONE);
            findViewById(R.id.tags_container_divider).setVisibility(View.GONE);
        }
    }

    protected void updateNotebookViews() {
        // Single-share-only and public shared notes hide the notebook row; otherwise it is shown
        // and is clickable only when not read-only and the notebook is not locked.
        if (isSingleShareOnly() || isPublicSharedNote) {
            notebookButton.setVisibility(View.GONE);
            notebookDivider.setVisibility(View.GONE);
        } else {
            notebookButton.setVisibility(View.VISIBLE);
            notebookDivider.setVisibility(View.VISIBLE);

            if (readOnly || permissions != null && permissions.notebookLocked) {
                notebookButton.setOnClickListener(null);

                // remove ripple effect
                notebookButton.setClickable(false);
                notebookButton.setBackgroundResource(R.color.transparent);
            } else {
                notebookButton.setOnClickListener(new ChangeNotebookClickListener());
            }
        }
    }

    /** A load of the header's share state, whose result updates this header's views. */
    abstract class HeaderUpdater implements BackgroundTaskCallback {
        final NoteInfoHeaderView outer = NoteInfoHeaderView.this;
    }

    public void loadNotebookInfo() {
        // Read-only headers skip the query. Otherwise share recipient types and the pending-change
        // flag are read in the background, and on success HeaderViewUpdateRunnable runs on the UI
        // thread; an exception leaves the views unchanged.
        if (readOnly) {
            setPermissionsVisibility(View.GONE);
        } else {
            new GenericAsyncTask<>(new HeaderUpdater() {
                @Override
                public void onResult(Exception exception, Object obj) {
                    if (exception == null && activity != null) {
                        activity.runOnUiThread(new HeaderViewUpdateRunnable(this));
                    }
                }

                @Override
                public void onCancelled() {
                }

                @Override
                public Object runInBackground() throws Exception {
                    shareRecipientTypes = account.getUiHelper().getShareRecipientTypes(noteGuid, notebookGuid, isLinkedNotebook);
                    // pendingChange is volatile because it is written here in the background and
                    // read by the UI thread.
                    pendingChange = account.getUiHelper().hasPendingChange(noteGuid);
                    return null;
                }
            }).executeOn(null);
        }
    }

    protected void setPermissionsVisibility(int visibility) {
        permissionsButton.setVisibility(visibility);
        permissionsDivider.setVisibility(visibility);
    }


    /**
     * Applies the pending notebook values chosen by Move Note
     */
    protected void applyPendingNotebook() {
        // Does nothing when no move is pending, so repeated calls are harmless; the pending fields
        // are cleared after the copy.
        if (pendingNotebookGuid != null) {
            coSpaceId = this.coSpaceId2;
            notebookGuid = pendingNotebookGuid;
            notebookName = pendingNotebookName;
            isLinkedNotebook = pendingIsLinked;
            titleView.setText(notebookName);

            pendingNotebookGuid = null;
            pendingNotebookName = null;
            pendingIsLinked = false;
            this.coSpaceId2 = null;
        }
    }


    /**
     * Listener for the change notebook button
     */
    private class ChangeNotebookClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // busy blocks a second tap until a task ends: an exception or cancellation clears it
            // here, and a successful run leaves it set until onMoveNoteResult clears it.
            if (busy) {
                return;
            }

            AnalyticsTracker.trackEvent("note", "note_action", "change_notebook", 0L);
            busy = true;
            new GenericAsyncTask<>(new BackgroundTaskCallback() {

                @Override
                public Object runInBackground() throws Exception {
                    Integer notebookRestrictions = null;

                    // Only a note that is not being edited and sits in a linked notebook is
                    // refreshed; any other note returns null without touching the provider.
                    final boolean isNewNote = isEditing;
                    if (!isNewNote && isLinkedNotebook) {
                        // Get the updated global identifier
                        noteGuid = EvernoteService.getUpdatedGuid(account, noteGuid, 0);

                        // Reads the note's linked notebook guid from the linked notes provider;
                        // when no row matches, getOrDefault keeps the current guid.
                        notebookGuid = new ProviderQuery.Builder()
                                .uri(ProviderUris.LinkedNotes.linkedNotesUri).columns(
                                        "linked_notebook_guid",
                                        "title")
                                .whereEquals("guid", noteGuid).query(account).convert(CursorConverter.STRING)
                                .getOrDefault(notebookGuid);

                        final SharingRestrictions restrictions = NotePermissionHelper
                                .getNotebookRestrictions(account, notebookGuid).blockingGet();
                        // The notebook's sharing restrictions become flag bits and are passed to
                        // onResult as the task result.
                        notebookRestrictions = AppUtils2.notebookRestrictionsToFlags(restrictions);

                    }
                    return notebookRestrictions;
                }

                @Override
                public void onResult(Exception exception, Object obj) {
                    if (exception == null) {
                        if (TextUtils.isEmpty(coSpaceId)) {
                            boolean linked = isLinkedNotebook;
                        }
                    } else {
                        busy = false;
                    }
                }

                @Override
                public void onCancelled() {
                    busy = false;
                }
            }).executeOn(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Must be called before the permissions button is used, since its click reads this fragment's
     * arguments.
     */
    public void setFragment(EvernoteFragment f) {
        fragment = f;
    }
}
