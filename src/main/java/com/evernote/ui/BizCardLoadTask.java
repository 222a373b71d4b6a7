/*
 * Loads a business-card note for a NoteViewFragment as a background task. runInBackground makes
 * sure the note content is cached, builds a DraftNoteEditor, and fills the attachments map and
 * noteContent fields from it. onFinished reads those two fields and hands them to the card view,
 * so it relies on runInBackground having set them. An error is reported, and the activity is
 * closed unless the fragment has already exited.
 */
package com.evernote.ui;

import android.view.Gravity;
import android.widget.Toast;

import com.evernote.asynctask.BackgroundTaskCallback;
import com.evernote.cardscan.CardscanBizCardView;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftNoteEditor;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.Attachment;
import com.evernote.provider.ProviderCacheUtils;
import com.evernote.util.ErrorReporter;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;
import drafts.DraftManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class BizCardLoadTask implements BackgroundTaskCallback {
    final NoteViewFragment fragment;
    Map<String, Attachment> attachments;
    String noteContent;

    BizCardLoadTask(NoteViewFragment fragment) {
        this.fragment = fragment;
        this.attachments = new HashMap<String, Attachment>();
        this.noteContent = null;
    }

    @Override
    public Object runInBackground() throws Exception {
        // Content is fetched only when it is missing. The draft lock on the note GUID is released
        // in finally, so a failing fetch still unlocks it.
        if (!fragment.getAccount().getNoteHelper().hasNoteContent(fragment.getNoteGuid(), fragment.isLinked)) {
            try {
                DraftManager.getInstance().lock(fragment.getNoteGuid());
                ProviderCacheUtils.fetchNoteContent(fragment.getAccount(), fragment.getNoteGuid(), fragment.isLinked);
            } finally {
                DraftManager.getInstance().unlock(fragment.getNoteGuid());
            }
        }

        Draft draft = new DraftNoteEditor(fragment.mActivity,
                fragment.getNoteGuid(), fragment.notebookGuid, fragment.isLinked, 0, null, fragment.getAccount(), -1,
                fragment.getNoteSource(), fragment.editorMode, false);

        try {
            // The map is recreated on each run, so a rerun does not keep attachments from an
            // earlier load.
            attachments = new HashMap<String, Attachment>();
            ArrayList<DraftResource> resources = draft.getResources(false);

            for (DraftResource resource : resources) {
                Attachment attachment = new Attachment(fragment.mActivity, 0, null, resource, true);

                // Attachments are keyed by hash. When two resources share a hash, the first one is
                // kept and the later ones are dropped.
                String resourceId = attachment.getHash();
                if (attachments.get(resourceId) == null) {
                    attachments.put(resourceId, attachment);
                }
            }

            // This is set only after all resources load. If getResources throws IOException,
            // noteContent stays null, and the exception is logged and rethrown to reach
            // onFinished.
            noteContent = draft.takeSimpleText();
            return draft;
        } catch (IOException e) {
            NoteViewFragment.LOG.error("Error loading biz card note content", e);
            throw e;
        }
    }

    @Override
    public void onCancelled() {
        fragment.setLoading(false);
    }

    @Override
    public void onFinished(Exception error, Object result) {
        DraftNoteEditor note = (DraftNoteEditor) result;

        // A missing result, a missing text or an exited fragment skips rendering. Only an actual
        // error is reported; a null result without an error leads to no further action.
        if (error != null || note == null || noteContent == null || fragment.mbIsExited) {
            if (error != null) {
                ErrorReporter.report(error);
                NoteViewFragment.LOG.error("loadBizCardNoteView(): error:", error);
                // The toast and the activity finish happen only while the fragment has not exited.
                if (!fragment.mbIsExited) {
                    ToastUtils.showToastWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.CENTER);
                    fragment.finishActivity();
                }
            }
        } else {
            // just load the specific contents
            ((CardscanBizCardView) fragment.bizCardView).setRichText(noteContent, attachments, null, true);
            // The note is marked loaded, then the edit control, the loading state and the notebook
            // info are refreshed.
            fragment.isNoteLoaded = true;
            fragment.updateEditSkittle();

            fragment.setLoading(false);
            fragment.updateNotebookInfo();
        }
    }
}
