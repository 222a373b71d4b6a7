/*
 * Creates a placeholder web-clip note in the background. A ClipBuilder gathers the target
 * notebook, the URL or local content, and the metadata. Its setUrl or setLocalContent call starts
 * a ClipDraftThread at once, so every other setter must be called before them. The thread saves a
 * draft, either into a named notebook through DraftNoteEditor or as a new note through
 * DraftNoteTask, and hands both a DraftCallback. The callback reads the same builder the thread
 * reads. It supplies a pending body, metadata, tags and an illustration, and when the save ends it
 * reports an error on the main thread or opens the share screen.
 */
package com.evernote.clipper;

import content.ContentClasses;
import app.log.AppLogger;
import app.note.Note;
import request.AbstractSaveRequest;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import android.view.Gravity;
import android.widget.Toast;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.note.composer.QuickSendFragment;
import com.evernote.note.composer.draft.DraftNoteEditor;
import com.evernote.note.composer.draft.DraftMeta;
import com.evernote.note.composer.draft.DraftNoteTask;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.ui.ShareDialogActivity;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Runs one draft save off the caller's thread. It keeps a reference to the builder rather than a
 * copy, so changes made to the builder after start are seen by the save.
 */
public class ClipDraftThread extends Thread {

    protected static final AppLogger LOG = new AppLogger(ClipDraftThread.class.getSimpleName(), null);

    private final ClipBuilder builder;

    protected ClipDraftThread(ClipBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void run() {
        try {
            // One callback per run. It keeps the builder so that it can fill metadata and open the
            // share screen after the save.
            DraftCallback callback = new DraftCallback(builder);

            // A notebook name selects the reclip path. Without one, the clip goes into
            // builder.notebook, which startDraft fills with the account default when unset.
            if (this.builder.notebookName != null) {
                // The guid is looked up by name: among linked notebooks when linkedNotebook is
                // set, otherwise among the account's own notebooks.
                String notebookGuid = builder.linkedNotebook ? builder.account.getUiHelper().getLinkedNotebookGuid(builder.notebookName) : builder.account.getUiHelper().getNotebookGuid(builder.notebookName, false);

                // The default is written back into the builder, so later reads of source see it
                // too.
                if (this.builder.source == null) {
                    this.builder.source = "reclip_other";
                }
                AnalyticsTracker.trackReclip(this.builder.source, EditAction.getUrlHash(builder.url));
                new DraftNoteEditor(this.builder.activity.get(), this.builder.notebookName, notebookGuid, this.builder.linkedNotebook, callback, this.builder.account).saveNow();
            } else {
                // A new clip is tracked as a new_webclip event and saved with source web.clip into
                // the chosen notebook's guid, linked or not.
                AnalyticsTracker.trackEvent("new_note", "new_webclip", "android_webclipper", EditAction.getUrlHash(builder.url), true);
                DraftNoteTask draftNoteTask = new DraftNoteTask(this.builder.activity.get(), null, this.builder.notebook.getNotebookGuid(), this.builder.notebook.isLinked(), false, callback, this.builder.account);
                draftNoteTask.setSource("web.clip");
                draftNoteTask.saveNow();
            }
        } catch (Exception e) {
            // Any failure while starting the save is logged and shown as a short failure toast. A
            // failure of the toast itself is dropped, so the thread ends quietly.
            try {
                LOG.logDebug("Create clip draft error: " + e, null);
                ToastUtils.showToastWithGravity(R.string.operation_failed, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Supplies the draft's content, metadata, tags and resources to the save request, and reacts
     * to its outcome. Its handler is bound to the main looper, so UI work from onSaveFinish is
     * posted to the main thread.
     */
    private static class DraftCallback extends AbstractSaveRequest {

        private final ClipBuilder builder;
        private final Handler handler;

        public DraftCallback(ClipBuilder builder) {
            this.builder = builder;
            this.handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public boolean onSaveStart() {
            try {
                ClipDraftThread.LOG.logDebug("ClipActivity:onSaveStart", null);
            } catch (Exception e) {
                ClipDraftThread.LOG.logDebug("ClipActivity:" + e, null);
            }
            return true;
        }

        @Override
        public String getNoteContent() throws IOException {
            return null;
        }

        @Override
        public Uri getNoteContentUri() throws IOException {
            // The pending body is built by EditAction from the markup of clip icon 0 and the
            // clip_pending string.
            String data = EditAction.buildNoteContent(ClipNoteHelper.illustrationMarkup(ClipIcons.getIcon(Evernote.getAppContext(), 0)), Evernote.getAppContext().getString(R.string.clip_pending));
            // The file name in the temp dir is fixed, so each draft overwrites the previous
            // placeholder file.
            File clipdraft = new File(Global.file().getTempDir(), "clipdraft.xml");
            FileUtils.writeFile(clipdraft.getAbsolutePath(), data);
            return Uri.fromFile(clipdraft);
        }

        @Override
        public void getMetaInfo(DraftMeta editor) {
            editor.setSourceApplication(this.builder.sourceApp);
            editor.setContentClass(ContentClasses.WEB_CLIP).setClipStatus(3);

            ClipDraftThread.LOG.logDebug("getMetaInfo: noteGuid = " + editor.getNoteGuid() + ", contentClass = " + editor.getContentClass(), null);

            if (!TextUtils.isEmpty(this.builder.getcIdNoteGuid())) {
                editor.setCidNoteGuid(this.builder.getcIdNoteGuid());
            }
            if (!TextUtils.isEmpty(this.builder.description)) {
                editor.setDescription(this.builder.description);
            }

            // Source URL precedence: an explicit sourceUrl comes first, otherwise the page URL for
            // non-local clips. A local clip without a sourceUrl gets no source URL.
            if (this.builder.sourceUrl != null) {
                ClipDraftThread.LOG.logDebug("mBuilder mSourceUrl is "+this.builder.sourceUrl, null);
                editor.setSourceUrl(this.builder.sourceUrl);
            } else if (!this.builder.isLocal) {
                editor.setSourceUrl(this.builder.url);
                ClipDraftThread.LOG.logDebug("mBuilder mUrl is "+this.builder.url, null);
            }

            // Clip type: a reclip into a named notebook is always FULL_PAGE, local content is
            // LOCAL, and anything else uses the builder's clipMode, which stays FULL_PAGE unless
            // changed.
            ClipAttempt.ClipType type = this.builder.clipMode;
            if (this.builder.notebookName != null) {
                type = ClipAttempt.ClipType.FULL_PAGE;
            } else if (this.builder.isLocal) {
                type = ClipAttempt.ClipType.LOCAL;
                // A fresh UUID names the local HTML file written by LocalClipper and is stored in
                // the note's app data. It is the id that LocalClipper.getLocalFile turns back into
                // that file's path.
                String uuid = UUID.randomUUID().toString();
                LocalClipper.writeLocalClip(uuid, this.builder.title, this.builder.text);
                editor.putApplicationData("APP_DATA_ANDROID_CLIP_LOCAL_UUID", uuid);
            }

            editor.putApplicationData("comObnevioClipboardWebclip", "false");

            // The clip type's database value is stored with the note, together with an attempt
            // counter that starts at zero.
            editor.putApplicationData("ANDROID_CLIP_TYPE", type.getDbValue());
            editor.putApplicationData("ANDROID_CLIP_ATTEMPT", "0");
            Context context = Evernote.getAppContext();
            ContentResolver cr = context.getContentResolver();
            int clipVersion = EditAction.clipVersion;
            editor.putApplicationData("ANDROID_CLIP_DEVICE_ID", NetworkUtils.getDeviceId());
        }

        @Override
        public void onMetaInfoSaved(DraftMeta editor) {
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void onSaveFinish(String error, String noteGuid, boolean forceLocalResource) {
            try {
                ClipDraftThread.LOG.logDebug("onSaveFinish: noteGuid = " + noteGuid + ", error = " + (error == null ? "null" : error), null);

                // An empty or null error means success. An error is reported on the main thread,
                // and the share screen is then not opened.
                if (!TextUtils.isEmpty(error)) {
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ClipDraftThread.LOG.logDebug("onSaveFinish: error occurred in draft.", null);
                            ToastUtils.showToastWithGravity(R.string.operation_failed, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
                        }
                    });
                }
                if(this.builder.notebookName == null) {
                    ClipDraftThread.LOG.logDebug("onSaveFinish: done", null);
                } else {
                    ClipDraftThread.LOG.logDebug("onSaveFinish: nbname is null", null);
                }
                Activity activity = this.builder.activity.get();
                // Opens the share screen at most once per builder, because the flag is cleared
                // after starting it. It is skipped if the activity has been collected or the save failed.
                if (this.builder.openShareDialog && activity != null && TextUtils.isEmpty(error)) {
                    Intent intent = new Intent(activity, ShareDialogActivity.class);
                    intent.putExtra("EXTRA_SHARE_TYPE", 1);
                    intent.putExtra("GUID", noteGuid);
                    // LINKED_NB carries the linked notebook's guid. On the reclip path it is
                    // looked up by name; on the new-clip path it comes from the notebook info. A
                    // personal notebook adds no extra.
                    if (this.builder.notebookName != null) {
                        if (this.builder.linkedNotebook) {
                            intent.putExtra("LINKED_NB", this.builder.account.getUiHelper().getLinkedNotebookGuid(this.builder.notebookName));
                        }
                    } else if (this.builder.notebook.isLinked()) {
                        intent.putExtra("LINKED_NB", this.builder.notebook.getNotebookGuid());
                    }
                    activity.startActivity(intent);
                    this.builder.openShareDialog = false;
                }
            } catch (Exception e) {
                // Any exception here, including one from starting the activity, is only logged.
                ClipDraftThread.LOG.logDebug("onSaveFinish", e);
            }
        }

        @Override
        public void setBusinessOrLinked(boolean isBusinessOrLinked) {
        }

        @Override
        public List<String> getTags() {
            // Returns the builder's own list, which is null when setTags was never called.
            return this.builder.tags;
        }

        @Override
        public List<DraftResource> getDraftResources() {
            // A single resource: the same illustration used in the pending body, none when it
            // couldn't be made.
            DraftResource icon = ClipIcons.getDraftIcon(Evernote.getAppContext(), 0);
            return icon == null ? Collections.<DraftResource>emptyList() : Collections.singletonList(icon);
        }

        @Override
        public int getSaveMode(Note clip) {
            return 1;
        }
    }

    /**
     * Fluent holder of the clip's settings. setUrl and setLocalContent end the chain by starting
     * the draft, and they return nothing.
     */
    public static class ClipBuilder {

        protected final Account account;
        /**
         * Held weakly so a pending draft does not keep the activity alive. It can be null by the
         * time the callback runs.
         */
        protected final WeakReference<Activity> activity;
        protected String notebookName;
        protected QuickSendFragment.NotebookInfo notebook;
        protected boolean linkedNotebook;
        protected String url;
        protected String source;
        protected ClipAttempt.ClipType clipMode;
        private String sourceUrl;
        private String description;
        private String title;
        private CharSequence text;
        private boolean isLocal;
        private boolean openShareDialog;
        private List<String> tags;
        private String sourceApp;

        public ClipBuilder(Activity activity, Account account) {
            // FULL_PAGE is the clip type used when the target is neither a named notebook nor
            // local content.
            this.clipMode = ClipAttempt.ClipType.FULL_PAGE;
            this.activity = new WeakReference<>(activity);
            this.account = account;
        }

        /**
         * Resolves the default notebook on the calling thread when none was set, then starts the
         * draft thread. Each call starts a new thread, and so a new draft.
         */
        private void startDraft() {
            if (this.notebook == null) {
                this.notebook = QuickSendFragment.NotebookInfo.fetch(this.account.getInfo().getDefaultNotebookGuid(), this.account);
            }
            new ClipDraftThread(this).start();
        }

        public ClipBuilder setNotebook(QuickSendFragment.NotebookInfo notebook) {
            this.notebook = notebook;
            return this;
        }

        /**
         * Setting a non-null name switches the draft to the reclip path, and source becomes its
         * analytics source. A null name keeps the new-clip path.
         */
        public ClipBuilder setNotebookTarget(String notebookName, boolean linkedNotebook, String source) {
            this.notebookName = notebookName;
            this.linkedNotebook = linkedNotebook;
            this.source = source;
            return this;
        }

        /**
         * When set, the share screen opens after a successful save, and onSaveFinish clears the
         * flag afterwards.
         */
        public ClipBuilder setOpenShareDialog(boolean shouldSetSharedDialog) {
            this.openShareDialog = shouldSetSharedDialog;
            return this;
        }

        public ClipBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public ClipBuilder setSourceUrl(String sourceUrl) {
            this.sourceUrl = sourceUrl;
            return this;
        }

        public ClipBuilder setTags(List<String> tags) {
            this.tags = tags;
            return this;
        }

        public ClipBuilder setSourceApp(String sourceApp) {
            this.sourceApp = sourceApp;
            return this;
        }

        @Nullable
        public String getcIdNoteGuid() {
            return null;
        }

        /**
         * Marks the clip as local and starts the draft right away. The content and title become
         * the local HTML file written in getMetaInfo.
         */
        public void setLocalContent(CharSequence content, String title) {
            this.text = content;
            this.title = title;
            this.isLocal = true;
            startDraft();
        }

        /**
         * Marks the clip as a web page and starts the draft right away. The url is tracked,
         * hashed, and used as the source URL unless setSourceUrl was given.
         */
        public void setUrl(String url) {
            this.url = url;
            this.isLocal = false;
            startDraft();
        }
    }
}
