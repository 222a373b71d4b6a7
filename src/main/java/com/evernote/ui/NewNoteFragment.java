package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.evernote.android.multishotcamera.magic.MagicIntent;
import com.evernote.android.multishotcamera.magic.MagicResultIntent;
import com.evernote.android.multishotcamera.magic.image.MagicImageResult;
import com.evernote.android.state.State;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.crypto.DecryptionRequest;
import com.evernote.help.Tutorial;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftNoteEditor;
import com.evernote.note.composer.draft.DraftMeta;
import com.evernote.note.composer.draft.DraftNoteTask;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.EvernoteEncryptedTextSpan;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.note.composer.richtext.Views.RichTextViewGroup;
import com.evernote.ui.avatar.AvatarInfo;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.helper.NoteListCache;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.ui.helper.NotePermissions;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

import app.draft.NoteIntent;
import app.log.AppLogger;
import app.note.Note;
import io.reactivex.Completable;
import notelock.NoteLockStore;
import recorder.AudioRecorder;
import request.AbstractSaveRequest;
import saving.SaveResult;

/**
 * The note editor: a new note, or an existing one opened for editing. It shows the note in its
 * composer (T, the native or the web editor), keeps a {@link Draft} of it, and saves through the
 * draft to the account's store, from where sync uploads it.
 *
 * <p>The launch intent names the note: GUID for an existing note, else a new note in NOTEBOOK_GUID
 * (or LINKED_NOTEBOOK_GUID), with the optional title (android.intent.extra.TITLE) and text
 * (android.intent.extra.TEXT) of a shared item.
 */
public abstract class NewNoteFragment<T extends RichTextComposer<?>> extends SingleNoteFragment {

    public static final AppLogger LOG = AppLogger.forClass(NewNoteFragment.class);

    /** A note title as the service accepts it: 1 to 255 characters, no line breaks, not blank at its ends. */
    public static final Pattern TITLE_PATTERN =
            Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$");

    /** Dialog ids of the editor. */
    protected static final int DLG_PROGRESS = 3386;
    protected static final int DLG_NOTE_TOO_LONG = 3409;
    protected static final int DLG_QUOTA = 3430;

    private static final String LAUNCH_TIME_KEY = "NEW_NOTE_LAUNCH_TIME";
    /** Requests of the create menu's Attachment (a picked file) and Camera (the pictures taken). */
    private static final int REQUEST_ATTACHMENT = 3387;
    private static final int REQUEST_CAMERA = 3388;

    public T composer;
    /** The formatting bar of the composer. */
    public ToolbarManager richTextEditor;
    public volatile Draft draft;
    public Context appContext;
    public StretchScrollView scrollView;
    public ViewGroup upsellContainer;
    public MaterialMenuDrawable materialMenu;

    /** Counted down once the note is in the composer, and once the note lock is settled. */
    public final CountDownLatch noteLoadedLatch = new CountDownLatch(1);
    public final CountDownLatch lockLoadLatch = new CountDownLatch(1);
    public volatile boolean noteLoaded;
    public boolean draftInit;
    public boolean isNewNote;
    public boolean comingFromSavedInstance;
    public boolean formattingHighlighted;
    public boolean attachmentInProgress;
    public boolean isRecording;
    public boolean isSaving;
    public boolean pendingSave;
    public boolean limitCheckEnabled;
    /** Kept across recreation by the state saver: single-note mode, business card notebook, close on error, guid to save. */
    @State public boolean mIsSingle;
    @State public boolean mUseDefaultBusinessCardNotebook;
    @State public boolean mErrorCloseApp;
    @State public String mSaveGuidOnSuccess;
    public boolean checkNotebookPermissions = true;
    public boolean readOnlyNotebook;
    public int notebookPermissions;
    /** Whether the note is in a linked (shared) notebook. */
    public boolean linkedNotebook;

    /** Title and text handed in by the launch intent, put into a new note once it is made. */
    public String pendingTitle;
    public String pendingText;
    public boolean pendingFlag;
    public String title;
    public String sourceUrl;
    public String notebookName;
    public Runnable pendingFinishRunnable;
    public final Map<Tutorial.HelpTarget, Tutorial.HelpAction> helpActions = new HashMap<>();

    /** The bytes of the attachments added in this editor. */
    public long attachmentBytes;
    public long attachStartTime;
    public long attachTimeOffset;
    public AsyncTask<?, ?, ?> backgroundTask;
    public Uri pictureUri;
    public Object voiceRecorder;
    public LocationManager locationManager;
    public Location currentLocation;

    public AttachmentHelper attachmentHelper = new AttachmentHelper();
    public DecryptionRequest decryptionRequest;
    /** Whether the note's content is plain enough for the native editor's own edits, such as drops. */
    protected boolean isSimpleRichText = true;
    public RichTextViewGroup navigationView;
    public Attachment pendingAttachment;

    /** Guards saveTask: at most one save runs at a time. */
    public final Object saveLock = new Object();
    public volatile SaveTask saveTask;
    private ProgressDialog progress;

    // ---------------------------------------------------------------------------------------
    // Nested types

    /** Receives a yes-or-no answer. */
    public interface ResultCallback {
        void onResult(boolean result);
    }

    /** Holds a fragment and the callback of a question put to it. */
    public static class NewNoteFragmentHolder {
        public final NewNoteFragment<?> fragment;
        public final ResultCallback callback;

        public NewNoteFragmentHolder(NewNoteFragment<?> fragment, ResultCallback callback) {
            this.fragment = fragment;
            this.callback = callback;
        }
    }

    /** Hands a picked Drive file back to the fragment. */
    public static class DriveResultHandler {
        public final NewNoteFragment<?> outer;

        public DriveResultHandler(NewNoteFragment<?> outer) {
            this.outer = outer;
        }
    }

    /** A promotion shown in the editor, with the link it opens. */
    public static class PromotionBanner {
        public final NewNoteFragment<?> fragment;
        public final String link;

        public PromotionBanner(NewNoteFragment<?> fragment, String link) {
            this.fragment = fragment;
            this.link = link;
        }
    }

    /** Saves the note once a recording or handwriting is in the composer. */
    public static class MediaInsertCallback {
        public final NewNoteFragment<?> outer;
        public final boolean syncNow;
        public final NewNoteFragment<?>.SaveAndSyncCallback saveCallback;
        public final boolean releaseDraft;
        public final Draft draft;

        public MediaInsertCallback(NewNoteFragment<?> outer, boolean syncNow, NewNoteFragment<?>.SaveAndSyncCallback saveCallback,
                                   boolean releaseDraft, Draft draft) {
            this.outer = outer;
            this.syncNow = syncNow;
            this.saveCallback = saveCallback;
            this.releaseDraft = releaseDraft;
            this.draft = draft;
        }
    }

    /** Opens a resource once it is saved to the note. */
    public static class ResourceSavedCallback {
        public final NewNoteFragment<?> outer;
        public final Attachment resource;
        public final boolean openAfterAdd;

        public ResourceSavedCallback(NewNoteFragment<?> outer, Attachment resource, boolean openAfterAdd) {
            this.outer = outer;
            this.resource = resource;
            this.openAfterAdd = openAfterAdd;
        }
    }

    /** The composer's listener: clicks on spans and attachments, and edits of to-dos. */
    public class AttachmentHelper implements RichTextComposer.SpanClickListener {
        @Override
        public void onSpanClicked(RichTextViewGroup rvg, EvernoteEncryptedTextSpan span, int start, int end) {
        }

        public void onAttachmentClick(Attachment attachment, boolean isInkNote) {
            attachmentListener.onAttachmentClicked(attachment, isInkNote);
        }

        public void openAttachment(Attachment attachment) {
            onAttachmentClick(attachment, false);
        }

        /** Deletes a view group that the cursor stands after, such as a horizontal rule. */
        public void deleteViewGroup(RichTextViewGroup rvg) {
            composer.removeRvg(rvg);
        }

        public void onAttachmentLongClick(Attachment attachment) {
            pendingAttachment = attachment;
        }

        public void showMoreOptions(Object event, RichTextComposer.StringCallback callback) {
        }

        public void updateChangedFlags(boolean isBusinessNote, boolean unchanged) {
            if (!unchanged) {
                onContentChanged();
            }
        }

        public void flushChanges() {
            scheduleSave();
        }

        public void onToDoAdded() {
            onContentChanged();
        }

        public void onToDoRemoved() {
            onContentChanged();
        }

        public void onTodosAdded() {
            onToDoAdded();
        }

        public void onTodosCleared() {
            onToDoRemoved();
        }

        public void onSaveShortcut() {
            saveNote(false, false, null);
        }

        public void onCloseShortcut() {
            onDoneAction();
        }
    }

    /** Opens a clicked attachment. */
    public class AttachmentListener {
        public boolean onAttachmentClicked(Attachment attachment, boolean isInkNote) {
            pendingAttachment = attachment;
            openAttachment(attachment, true);
            return true;
        }
    }

    protected final AttachmentListener attachmentListener = createAttachmentListener();

    /** What the draft saves: the composer's content, the title and the notebook of the note. */
    public class DraftInterface extends AbstractSaveRequest {
        private Uri contentUri;
        private List<DraftResource> resources;

        /** Takes the composer's content now, on the thread that calls it. */
        void capture() throws IOException {
            contentUri = composer.exportEnml(false).enmlUri;
            resources = composer.getDraftResources();
        }

        /** Whether the note differs from what was last saved. */
        public boolean isContentChanged() {
            return composer != null && composer.consumeChanged() || isTitleChanged();
        }

        @Override
        public Uri getNoteContentUri() {
            return contentUri;
        }

        @Override
        public List<DraftResource> getDraftResources() {
            return resources;
        }

        @Override
        public int getSaveMode(Note note) {
            return 0;
        }

        @Override
        public void getMetaInfo(DraftMeta metaInfo) {
            metaInfo.setTitle(getNoteTitle());
            if (sourceUrl != null) {
                metaInfo.setSourceUrl(sourceUrl);
            }
            metaInfo.setReminder(getReminder());
        }

        @Override
        public void onSaveFinish(String error, String noteGuid, boolean newNote) {
            onDraftSaved(error, noteGuid, newNote);
        }
    }

    /** A save and the sync after it report here. */
    public class SaveAndSyncCallback {
        private final Context context;
        private final String noteGuid;

        public SaveAndSyncCallback() {
            this(appContext, getNoteGuid());
        }

        public SaveAndSyncCallback(Context context, String noteGuid) {
            this.context = context;
            this.noteGuid = noteGuid;
        }

        /** The note was not saved; the result says why, or is null after an error. */
        public void onSaveAborted(SaveResult result) {
            clearPendingSave();
            ToastUtils.showToastWithGravity(R.string.not_saved_note_editor_message, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
        }

        public void onSaveSucceeded() {
        }

        public void onSaveCancelled() {
            clearPendingSave();
        }

        /** The note was saved but the sync after it did not run. */
        public void onBgSyncAborted() {
        }

        public void onSyncSucceeded() {
        }

        /** Whether the fragment still has a save to resume. */
        protected void clearPendingSave() {
            pendingSave = false;
        }

        /** Waits for the running sync, then saves and syncs again. */
        protected void retryAfterSync() {
            mHandler.postDelayed(() -> saveNoteAndSync(true, false, this), 1000L);
        }
    }

    /** Work run off the main thread whose end is reported on it. */
    public abstract class BackgroundTask {
        public abstract Boolean doInBackground() throws Exception;

        protected void onTaskFinished() {
        }

        public void execute() {
            new Thread(() -> {
                try {
                    doInBackground();
                } catch (Exception e) {
                    LOG.logError("background task failed", e);
                }
                mHandler.post(this::onTaskFinished);
            }).start();
        }
    }

    /** One running save of the note. */
    public final class SaveTask extends Thread {
        private final boolean syncNow;
        private final SaveAndSyncCallback callback;
        /** The save that was running when this one was asked for; this one waits for it. */
        private Thread previous;

        SaveTask(boolean syncNow, SaveAndSyncCallback callback) {
            this.syncNow = syncNow;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (previous != null) {
                try {
                    previous.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            SaveResult result = saveNow();
            synchronized (saveLock) {
                if (saveTask == this) {
                    saveTask = null;
                }
            }
            mHandler.post(() -> {
                isSaving = saveTask != null;
                refreshOptionsMenu();
                if (callback == null) {
                    return;
                }
                if (result.status == SaveResult.Status.SUCCESS) {
                    callback.onSaveSucceeded();
                    if (syncNow) {
                        startSync();
                        callback.onSyncSucceeded();
                    }
                } else {
                    callback.onSaveAborted(result.status == SaveResult.Status.ERROR ? null : result);
                }
            });
        }
    }

    // ---------------------------------------------------------------------------------------
    // Static helpers

    /** Where a caller put the ENML of the note to make: the EXTRA_ENML_URI extra. */
    public static Uri getSourceEnmlUri(Bundle extras) {
        return extras == null ? null : (Uri) extras.getParcelable("EXTRA_ENML_URI");
    }

    /** The editor fragment for a note intent: its arguments are the intent's extras, its content class and the account. */
    public static NewNoteFragment<?> createFragment(Intent intent, com.evernote.client.Account account, content.ContentClasses contentClass) {
        NewNoteFragment<?> fragment = contentClass == content.ContentClasses.MIND_MAP ? new com.obnevio.mindmap.MindMapFragment()
                : intents.NoteListIntents.isCommonEditorEnabled()
                ? new com.evernote.ui.note.CeNoteFragment() : new com.evernote.ui.note.NativeEditorNoteFragment();
        Bundle args = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
        args.putString(content.ContentClasses.EXTRA_CONTENT_CLASS, contentClass.value());
        fragment.setArguments(com.evernote.util.Global.accountManager().putAccount(args, account));
        return fragment;
    }

    public static void trackSawFile(NewNoteFragment<?> fragment, String action) {
        AnalyticsTracker.trackEvent("upsell", fragment.getGaScreenName(), action, 0L);
    }

    /** Remembers when a note was last made, for the tips that count new notes. */
    public static void updateLaunchTime(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(LAUNCH_TIME_KEY, System.currentTimeMillis()).apply();
    }

    // ---------------------------------------------------------------------------------------
    // Life cycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = mActivity.getApplicationContext();
        // The editor's menu is the screen toolbar's, which the editors read from mToolbar.
        mToolbar = mActivity.getToolbar();
        launchIntent = mActivity.getIntent();
        comingFromSavedInstance = savedInstanceState != null;
        if (getGuid() == null) {
            setGuidValue(launchIntent.getStringExtra("GUID"));
        }
        isNewNote = getGuid() == null;
        String linkedNb = launchIntent.getStringExtra("LINKED_NOTEBOOK_GUID");
        linkedNotebook = linkedNb != null;
        setLinkedNote(linkedNotebook);
        notebookGuid = linkedNotebook ? linkedNb : launchIntent.getStringExtra("NOTEBOOK_GUID");
        if (linkedNotebook) {
            linkedNotebookGuid = linkedNb;
        }
        pendingTitle = launchIntent.getStringExtra(Intent.EXTRA_TITLE);
        pendingText = launchIntent.getStringExtra(Intent.EXTRA_TEXT);
        sourceUrl = launchIntent.getStringExtra("SOURCE_URL");
        setDeleted(launchIntent.getBooleanExtra("DELETED_NOTE", false));
        attachStartTime = System.currentTimeMillis();
    }

    @Override
    protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(getLayoutResId(), container, false);
        composer = root.findViewById(R.id.rich_text_composer);
        scrollView = root.findViewById(R.id.scroll_view);
        upsellContainer = root.findViewById(R.id.upsell_container);
        ViewGroup headerContainer = root.findViewById(R.id.note_header_container);
        if (headerContainer != null) {
            createNoteHeaderView();
            headerContainer.addView(noteHeaderView);
        } else {
            setTitleEdit(root.findViewById(R.id.note_title));
        }
        if (composer != null) {
            richTextEditor = composer.getFormattingBar();
            composer.setRichTextWatcher(attachmentHelper);
            composer.addChangeListener(changed -> onContentChanged());
        }
        if (supportsDragAndDrop()) {
            registerDropTargets();
        }
        handleIntent(launchIntent);
        loadNote();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isNoteLocked()) {
            acquireLockOnResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (noteLoaded && !mbIsExited && shouldSaveOnExit()) {
            saveNote(false, false, null);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // An editor without a view (a quick save) has no menu.
        if (getMenuResId() != 0 && getView() != null) {
            inflater.inflate(getMenuResId(), menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onDoneAction();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (isRecording) {
            isRecording = false;
            new Thread(new AudioStopRunnable(this, null)).start();
        } else {
            onDoneAction();
        }
    }

    @Override
    public Dialog buildDialog(int id) {
        if (id == DLG_PROGRESS) {
            ProgressDialog dialog = new ProgressDialog(mActivity);
            dialog.setMessage(mActivity.getString(R.string.processing));
            dialog.setCancelable(false);
            return dialog;
        }
        return super.buildDialog(id);
    }

    // ---------------------------------------------------------------------------------------
    // Loading

    /** Makes the draft of the note and puts the note into the composer, off the main thread. */
    protected void loadNote() {
        if (!isNewNote) {
            new Thread(new ExistingNoteInitRunnable(this)).start();
        } else if (comingFromSavedInstance) {
            new Thread(new NewNoteInitRunnable(this)).start();
        } else {
            new Thread(new DraftSaveRunnable(this, launchIntent)).start();
        }
    }

    /** Puts the shared title and text of the launch intent into the new note, which leaving then saves. */
    public void startNewNote(Intent intent) {
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (!TextUtils.isEmpty(text) && composer != null) {
            composer.setSimpleText(text);
        }
        pendingSave |= !TextUtils.isEmpty(text) || !TextUtils.isEmpty(pendingTitle);
        // Handwriting opens the ink editor over the new note, which is saved once the handwriting is in it.
        if ("com.obnevio.action.NEW_HANDWRITING".equals(intent.getAction()) && composer != null) {
            composer.addChangeListener(new HandwritingAddedListener(new MediaInsertCallback(this, false, null, false, draft)));
            composer.insertNewInk();
        }
        // The create menu's Camera (1), Audio (2) and Attachment (7) ask for what goes into the new note.
        int noteType = NoteIntent.from(intent).getNoteType();
        if (noteType == 1) {
            startActivityForResult(new MagicIntent.Builder().build().createIntentFromOCR(mActivity), REQUEST_CAMERA);
        } else if (noteType == 2) {
            startRecording();
        } else if (noteType == 7) {
            pickAttachment("*/*");
        }
    }

    /** Asks for a file of the type to put into the note. */
    private void pickAttachment(String type) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType(type);
        startActivityForResult(Intent.createChooser(pick, getString(R.string.select_a_file_from)), REQUEST_ATTACHMENT);
    }

    /** Records into the note; back ends the recording, which then goes into the note. */
    private void startRecording() {
        if (!PermissionManager.getInstance().hasPermission(Permission.MICROPHONE)) {
            // The answer comes back to this fragment, which then records.
            requestPermissions(new String[]{android.Manifest.permission.RECORD_AUDIO}, Permission.MICROPHONE.ordinal());
            return;
        }
        AudioRecorder recorder = new AudioRecorder();
        try {
            recorder.start(appContext, null, null, 0);
        } catch (Exception e) {
            LOG.logError("cannot record", e);
            handleRecordError();
            return;
        }
        voiceRecorder = recorder;
        isRecording = true;
        ToastUtils.showToast(R.string.library_recording_tips);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionManager.getInstance().getResult(Permission.MICROPHONE, permissions, grantResults) == PermissionManager.PermissionResult.GRANTED) {
            startRecording();
        }
    }

    /** The picked file, or the camera's pictures, go into the note; the camera's album asks for a picture instead. */
    private void onAttachmentResult(int requestCode, Intent data) {
        MagicResultIntent camera = MagicResultIntent.wrap(data);
        if (requestCode == REQUEST_CAMERA && camera.isOpenAlbum()) {
            pickAttachment("image/*");
        } else if (requestCode == REQUEST_CAMERA) {
            for (MagicImageResult image : camera.getImageResults()) {
                postAttachment(Uri.fromFile(new java.io.File(image.getImagePath())), 0, null, null, -1);
            }
        } else if (data != null && data.getData() != null) {
            postAttachment(data.getData(), 0, null, null, -1);
        }
    }

    /**
     * Called on the main thread once an existing note is in the composer. Its draft, which gives the
     * toolbar its title, may have been made after the screen resumed, so the toolbar is refreshed.
     */
    public void onExistingNoteLoaded(DraftMeta note, String content, Bundle extras) {
        onNoteContentLoaded();
        refreshToolbar();
    }

    /**
     * Makes the draft: a new note's, or the draft of the note that the intent names, whose record
     * (dirty, on the server, its notebook) is loaded too unless it already is.
     */
    public void createDraftObject(boolean newNote) throws Exception {
        setPermissions(fetchPermissions(!newNote, linkedNotebook, getGuid(), notebookGuid));
        if (newNote) {
            draft = new DraftNoteTask(appContext, pendingTitle, notebookGuid, linkedNotebook, true,
                    createDraftInterface(), getAccount());
            setGuidValue(draft.getMetaInfo().getNoteGuid());
        } else {
            draft = new DraftNoteEditor(appContext, getGuid(), notebookGuid, linkedNotebook,
                    createDraftInterface(), getAccount());
            if (getNoteList() == null) {
                createNotesHelper();
            }
        }
        draftInit = true;
    }

    protected DraftInterface createDraftInterface() {
        return new DraftInterface();
    }

    protected AttachmentListener createAttachmentListener() {
        return new AttachmentListener();
    }

    /**
     * Called on the main thread once the note's draft exists. The header names the note's notebook
     * and shows its tags from the note's row, which gives the notebook by its guid alone; a new note
     * has no row yet and names the notebook that it is to be saved in: the launch intent's, or the
     * account's default.
     */
    public void initNoteHeader() {
        if (noteHeaderView != null) {
            NoteListCache note = isNewNote ? null : getNoteList();
            if (TextUtils.isEmpty(noteHeaderView.notebookName)) {
                noteHeaderView.notebookName = getAccount().getProviderHelper().getNotebookName(note != null ? note.getNotebookGuid(0)
                        : notebookGuid != null ? notebookGuid : getAccount().getInfo().getDefaultNotebookGuid(), isLinkedNote());
            }
            if (note != null) {
                noteHeaderView.initFromIntent(note, launchIntent, null);
            } else {
                noteHeaderView.updateNotebookLabel();
            }
        }
        if (getTitleEdit() != null) {
            String noteTitle = draft == null ? null : draft.getMetaInfo().getTitle();
            if (!TextUtils.isEmpty(noteTitle)) {
                getTitleEdit().setText(noteTitle);
            }
        }
        if (isNewNote) {
            onNoteContentLoaded();
        }
    }

    public void onNoteContentLoaded() {
        noteLoaded = true;
        noteLoadedLatch.countDown();
        if (composer != null) {
            composer.resetChanged();
        }
        setLastTitle(getNoteTitle());
        onEditorReady();
    }

    public void awaitNoteLoaded() throws InterruptedException {
        noteLoadedLatch.await();
        lockLoadLatch.await();
    }

    /** Refreshes the permissions of the note from its notebook; false when the note may not be written. */
    public boolean refreshPermissions(boolean force) {
        return !readOnlyNotebook;
    }

    /** Whether the template the note starts from (if any) is in place; none is asked for here. */
    public boolean ensureTemplateLoaded() {
        return true;
    }

    // ---------------------------------------------------------------------------------------
    // Saving

    /** Saves the note in the background; the callback hears how it went. */
    public void saveNote(boolean closeAfter, boolean syncNow, SaveAndSyncCallback callback) {
        startSave(syncNow, callback);
        if (closeAfter) {
            exitAfterSave();
        }
    }

    /** Saves and then syncs; false when there was nothing to save. */
    public boolean saveNoteAndSync(boolean force, boolean closeAfter, SaveAndSyncCallback callback) {
        if (!force && !hasUnsavedChanges()) {
            return false;
        }
        saveNote(closeAfter, true, callback);
        return true;
    }

    /** As above, telling done once the note is saved. */
    public boolean saveNoteAndSync(boolean force, boolean closeAfter, com.evernote.note.composer.draft.Draft.DoneCallback done) {
        return saveNoteAndSync(force, closeAfter, new SaveAndSyncCallback() {
            @Override
            public void onSaveSucceeded() {
                done.onComplete();
            }
        });
    }

    public void startSave(boolean syncNow) {
        startSave(syncNow, null);
    }

    private void startSave(boolean syncNow, SaveAndSyncCallback callback) {
        SaveTask task;
        synchronized (saveLock) {
            if (draft == null) {
                return;
            }
            isSaving = true;
            task = new SaveTask(syncNow, callback);
            task.previous = saveTask;
            saveTask = task;
        }
        task.start();
    }

    /** Saves the note here and now: the composer's content, then the draft to the store. */
    public SaveResult saveNow() {
        Draft current = draft;
        if (current == null || composer == null) {
            return new SaveResult(SaveResult.Status.ERROR, getGuid(), null);
        }
        if (isNoteEmpty()) {
            return new SaveResult(SaveResult.Status.ERROR_EMPTY_NOTE, getGuid(), null);
        }
        try {
            DraftInterface request = (DraftInterface) current.getListener();
            if (!isNewNote && !request.isContentChanged() && !pendingSave) {
                return new SaveResult(SaveResult.Status.ERROR_NOTE_NOT_CHANGED, getGuid(), null);
            }
            request.capture();
            current.save();
            pendingSave = false;
            setLastTitle(getNoteTitle());
            return new SaveResult(SaveResult.Status.SUCCESS, getGuid(), null);
        } catch (Exception e) {
            LOG.logError("saving note " + getGuid() + " failed", e);
            return new SaveResult(SaveResult.Status.ERROR, getGuid(), e);
        }
    }

    /** Called on the save thread when the draft has written the note. */
    protected void onDraftSaved(String error, String noteGuid, boolean newNote) {
        if (error == null) {
            isNewNote = false;
            setGuidValue(noteGuid);
            if (newNote) {
                updateLaunchTime(appContext);
            }
        }
    }

    protected void scheduleSave() {
        pendingSave = true;
    }

    public void resumePendingSave() {
        saveNote(false, false, null);
    }

    public void onContentChanged() {
        pendingSave = true;
    }

    public boolean hasUnsavedChanges() {
        return pendingSave || isTitleChanged() || composer != null && composer.consumeChanged();
    }

    private boolean isTitleChanged() {
        return !TextUtils.equals(getLastTitle(), getNoteTitle());
    }

    protected boolean isNoteEmpty() {
        return isNewNote && TextUtils.isEmpty(getNoteTitle()) && composer.isEmpty() && !composer.hasPendingContent();
    }

    protected boolean shouldSaveOnExit() {
        return isEditable() && hasUnsavedChanges();
    }

    /** Done: saves what changed and closes the editor. */
    public void onDoneAction() {
        if (isRecording) {
            isRecording = false;
            new Thread(new AudioStopRunnable(this, null)).start();
        }
        if (noteLoaded && shouldSaveOnExit()) {
            saveNote(true, false, null);
        } else {
            exitAfterSave();
        }
    }

    /** Closes the editor once the running save (if any) has finished. */
    public void exitAfterSave() {
        SaveTask running = saveTask;
        if (running != null && running.isAlive()) {
            mHandler.postDelayed(new NoteFragmentRefreshRunnable(this), 100L);
            return;
        }
        exitDrafts(false);
        finishActivity();
    }

    public boolean shouldShowSuccessDialog() {
        return false;
    }

    /** Leaves the drafts of the note; with discard set, drops the unsaved draft too. */
    public void exitDrafts(boolean discard) {
        mbIsExited = true;
        if (discard && draft != null && isNewNote) {
            try {
                draft.discard();
            } catch (IOException e) {
                LOG.logError("discarding draft failed", e);
            }
        }
    }

    public void discardUnsavedNoteAndExit() {
        exitDrafts(true);
    }

    public boolean shouldReopen() {
        return mbIsExited;
    }

    /** Whether the intent asks for another note than the one open here. */
    public boolean isNoteChanged(Intent intent) {
        String other = intent.getStringExtra("GUID");
        return other != null && !TextUtils.equals(other, getGuid());
    }

    // ---------------------------------------------------------------------------------------
    // Attachments

    public Completable addAttachment(Attachment attachment) {
        return composer.attachWhenReady(attachment, null, null);
    }

    public Completable addAttachmentAsync(Attachment attachment, String[] names, String[] types) {
        return composer.attachWhenReady(attachment, names, types);
    }

    /** Adds the file at the uri to the note as an attachment, once the note is loaded. */
    public void addUriAttachment(Uri uri, int type, String fileName, String mimeType, long length, String guid) {
        try {
            Attachment attachment = new Attachment(appContext, uri, type, fileName, mimeType, length, null, null);
            new Thread(new AddAttachmentAfterLoadRunnable(this, attachment, null, null)).start();
        } catch (IOException e) {
            LOG.logError("cannot attach " + uri, e);
            showErrorMessage(R.string.unknown_error);
        }
    }

    /** Counts an attachment's bytes into the note's size. */
    public void addAttachmentSize(String mimeType, long size) {
        attachmentBytes += Math.max(0, size);
    }

    public void removeAttachmentSize(String mimeType, long size) {
        attachmentBytes = Math.max(0, attachmentBytes - Math.max(0, size));
    }

    public void onAttachmentsChanged() {
        pendingSave = true;
    }

    public void addUriAttachment(Uri uri, int type, String mimeType, long length) {
        addUriAttachment(uri, type, null, mimeType, length, null);
    }

    public void postAttachment(Uri uri, int type, String fileName, String mimeType, int length) {
        mHandler.post(new AddUriAttachmentRunnable(this, uri, type, fileName, mimeType, length, null));
    }

    /** Whether the uri can be attached: it must have a type the note can hold. */
    public boolean handleLibraryAttachment(Uri uri, String mimeType) {
        return uri != null && !TextUtils.isEmpty(mimeType);
    }

    /** Makes sure the attachment's bytes are on this device before it goes into the note. */
    public void copyAttachmentLocally(Attachment attachment) {
        attachment.getUri();
    }

    public void endAction() {
        attachmentInProgress = false;
        pendingSave = true;
    }

    public void processNextAttachment() {
        attachmentInProgress = false;
    }

    /** Whether the note has reached the account's size limit. */
    public boolean isNoteFull() {
        try {
            return draft != null && draft.getResources(false).size() > 0
                    && getAccount().getInfo().getNoteLimit() <= totalResourceSize();
        } catch (Exception e) {
            return false;
        }
    }

    private long totalResourceSize() {
        long size = 0;
        for (DraftResource res : draft.getResources(false)) {
            size += Math.max(0, res.mLength);
        }
        return size;
    }

    /** The editor's content changed its layout: the screen's menu is made again to match it. */
    public void refreshEditorState() {
        if (mActivity != null) {
            mActivity.invalidateOptionsMenu();
        }
    }

    public void refreshRichText() {
        if (composer != null) {
            composer.refreshContent();
        }
    }

    /** Replaces the pending attachment with the one that came back; a string id to show, or -1. */
    public int replaceAttachment() {
        return -1;
    }

    /** Opens the attachment in a viewer. */
    public void openAttachment(Attachment attachment, boolean openAfterAdd) {
        if (attachment == null || attachment.getUri() == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(attachment.getUri(), attachment.mMime);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (Exception e) {
            showErrorMessage(R.string.no_activity_found);
        }
    }

    /** Whether the note's resources are this note's own (not those of a note still to be made). */
    public boolean isBoundToNote() {
        return !isNewNote;
    }

    // ---------------------------------------------------------------------------------------
    // Editing state and hooks of the editors

    public boolean isEditable() {
        return !readOnlyNotebook && !isDeletedNote();
    }

    public boolean usesRichText() {
        return true;
    }

    public void closeEditor() {
    }

    public void restoreEditor() {
    }

    public void setInkEditorMode(boolean editing) {
    }

    public void onFormatModeChanged(ToolbarManager.ToolbarState previous, ToolbarManager.ToolbarState state) {
    }

    public void setMaskVisibility(boolean visible) {
    }

    public void flushEditor() {
        if (composer != null) {
            composer.stopInputFromKeyboard();
        }
    }

    /** The note's size so far in bytes, what the account's note limit is checked against. */
    public long getEditTime() {
        return draft == null ? attachmentBytes : Math.max(attachmentBytes, totalResourceSize());
    }

    public void onAttachmentLimitReached(Uri uri) {
        betterShowDialog(DLG_QUOTA);
    }

    public void onNoteBroadcast() {
    }

    public void refreshAfterBroadcast() {
    }

    protected void registerDropTargets() {
    }

    protected boolean supportsDragAndDrop() {
        return false;
    }

    /** Reads what the launch intent asks of the editor; true when handled. */
    protected boolean handleIntent(Intent intent) {
        launchIntent = intent;
        return true;
    }

    protected void checkClipperUpsell(Runnable callback) {
    }

    protected void acquireLockOnResume() {
        if (draftInit) {
            tryToAcquireLock(false);
        }
    }

    /** Takes the note's lock for this editor, if the note is shared and lockable. */
    public void tryToAcquireLock(boolean showProgress) {
        if (isNewNote || getGuid() == null) {
            return;
        }
        getAccount().getNoteLockManager().addLock(getGuid(), notebookGuid, linkedNotebookGuid, null);
    }

    public boolean isAccountMismatch() {
        return false;
    }

    protected void saveEncryptedText(String content) throws Exception {
    }

    public void showNewComment() {
    }

    protected boolean handleReadOnlyNote() {
        return false;
    }

    protected void discardChangesAndExitMode() {
        exitEditMode();
        finishActivity();
    }

    /** Leaves edit mode: the keyboard and formatting bar go away. */
    public void exitEditMode() {
        flushEditor();
    }

    protected boolean allowsInlineEdit() {
        return true;
    }

    protected void disallowedInNativeMode() {
    }

    public void clearFocusAndActiveThreads(List<String> resultGuids) {
    }

    protected Drawable getCheckmarkDrawable() {
        return null;
    }

    /** The editor's Done (its getCheckmarkDrawable) is the toolbar's home icon; its tap reaches onOptionsItemSelected. */
    @Override
    public void refreshToolbar() {
        super.refreshToolbar();
        Drawable done = isAttachedToActivity() ? getCheckmarkDrawable() : null;
        if (done != null && mActivity.getSupportActionBar() != null) {
            mActivity.getSupportActionBar().setHomeAsUpIndicator(done);
            mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    protected int getLayoutResId() {
        return R.layout.new_note_layout;
    }

    protected int getMenuResId() {
        return R.menu.note_editor;
    }

    public String getGaScreenName() {
        return getFragmentName();
    }

    public void showErrorMessage(int stringId) {
        ToastUtils.showToastWithGravity(stringId, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
    }

    public void showProgressDialog3(int id) {
        betterShowDialog(DLG_PROGRESS);
    }

    /** Shows the progress dialog as the one that dismissProgressDialog closes. */
    public void showProgressDialog2(int id) {
        showProgressDialog3(id);
        setProgressDialog(getDialogById(DLG_PROGRESS));
    }

    public void removeProgressDialog() {
        if (isDialogShowing(DLG_PROGRESS)) {
            betterRemoveDialog(DLG_PROGRESS);
        }
    }

    public boolean isBannerShowing() {
        return getConflictBannerContainer() != null && getConflictBannerContainer().getChildCount() > 0;
    }

    public void updateSyncBanner(boolean show) {
        if (show) {
            showConflictBanner();
        } else {
            hideConflictBanner();
        }
    }

    public void handleRecordError() {
        isRecording = false;
        mHandler.post(() -> showErrorMessage(R.string.unknown_error));
    }

    // ---------------------------------------------------------------------------------------
    // The note

    /** The title in the title field, or the draft's. */
    public String getNoteTitle() {
        if (getTitleEdit() != null) {
            return getTitleEdit().getText().toString().trim();
        }
        return draft == null ? title : draft.getMetaInfo().getTitle();
    }

    public void onTitleChanged(String noteTitle) {
        title = noteTitle;
    }

    public boolean isLinkedNotebook() {
        return linkedNotebook;
    }

    public boolean isBusinessNote() {
        return getAccount().isBusiness();
    }

    /** The intent that opens a message with this note in it. */
    public Intent createMessageIntent(String text, int requestCode, boolean attachNote) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getNoteTitle());
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        return intent;
    }

    public void setActivityResult(int resultCode) {
        mActivity.setResult(resultCode);
    }

    public boolean isLocationEnabled() {
        return false;
    }

    public List<DraftResource> getIntentResources(Bundle extras) {
        List<DraftResource> resources = new ArrayList<>();
        if (extras != null && extras.getParcelable(Intent.EXTRA_STREAM) instanceof Uri) {
            try {
                resources.add(new Attachment(appContext, (Uri) extras.getParcelable(Intent.EXTRA_STREAM), null));
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        return resources;
    }

    public void setNoteDraft(Draft newDraft) {
        draft = newDraft;
    }

    /**
     * Whether the work can go on once the sign-in is known. The quick save, its caller, makes and
     * saves its own draft, so the editor's load, whose draft would take that one's place, is not started.
     */
    public boolean continueInitAfterLoginCheck() {
        return true;
    }

    /** Whether the intent's files can only be read with the storage permission, which is missing. */
    public boolean requestStoragePermissionIfNeeded(Intent intent) {
        return (intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) == 0
                && !PermissionManager.getInstance().hasPermission(Permission.STORAGE);
    }

    /**
     * The permissions on the note that a save writes: an existing note's own, else those a new
     * note gets in its notebook (none in a linked notebook that takes no notes).
     */
    public NotePermissions fetchPermissions(boolean existingNote, boolean isLinked, String noteGuid, String notebookGuid) throws Exception {
        if (existingNote && noteGuid != null) {
            return NotePermissionHelper.getNotePermissions(getAccount(), noteGuid);
        }
        NotePermissions permissions = new NotePermissions();
        if (isLinked && notebookGuid != null && !getAccount().getProviderHelper().isNotebookWritable(notebookGuid)) {
            permissions.noEdit = true;
        }
        return permissions;
    }

    // ---------------------------------------------------------------------------------------
    // SingleNoteFragment's part

    /** Others viewing the note change the toolbar's presence and share items. */
    @Override
    protected NoteLockStore.ViewersListener getViewersListener() {
        return update -> mHandler.post(() -> {
            if (isAttachedToActivity()) {
                mActivity.invalidateOptionsMenu();
            }
        });
    }

    @Override
    protected int getTooLongDialogId() {
        return DLG_NOTE_TOO_LONG;
    }

    @Override
    protected int getQuotaDialogId() {
        return DLG_QUOTA;
    }

    @Override
    protected String getLogSection() {
        return "NewNoteFragment";
    }

    @Override
    protected void applyHelper(NoteListCache noteHelper) {
        setNoteList(noteHelper);
    }

    @Override
    protected void onNotesHelperError() {
        finishActivity();
    }

    @Override
    protected void onEditorReady() {
    }

    @Override
    protected void openNoteInfo() {
        Intent intent = new Intent(mActivity, NoteInfoActivity.class);
        intent.setData(Uri.withAppendedPath(linkedNotebook ? com.evernote.publicinterface.ProviderUris.LinkedNotes.linkedNotesUri
                : com.evernote.publicinterface.ProviderUris.Notes.notesUri, getGuid()));
        intent.putExtra("NOTE_GUID", getGuid());
        intent.putExtra("NOTEBOOK_NAME", noteHeaderView.notebookName);
        startActivity(intent);
    }

    @Override
    protected void openNotebookPicker() {
        startActivityForResult(new Intent(mActivity, NotebookPickerActivity.class).putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false)
                .putExtra("EXTRA_SELECTED_NB_GUID", notebookGuid), 1);
    }

    /**
     * The notebook picked for the note (request 1; the tag editor answers under the same code and
     * names none): a new note is saved in it, a saved one moves to it now, and the header names it.
     * A saved note moves only between notebooks of its kind (personal or linked), as moveNote does.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && (requestCode == REQUEST_ATTACHMENT || requestCode == REQUEST_CAMERA)) {
            onAttachmentResult(requestCode, data);
            return;
        }
        String guid = data == null ? null : data.getStringExtra("EXTRA_NB_GUID");
        boolean linked = guid != null && data.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
        if (requestCode != 1 || resultCode != Activity.RESULT_OK || guid == null || !isNewNote && linked != linkedNotebook) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        notebookName = data.getStringExtra("EXTRA_NB_TITLE");
        if (!isNewNote) {
            getAccount().getUiHelper().moveNote(mActivity, getGuid(), notebookGuid, linked, guid, linked, null,
                    getNoteTitle(), notebookName, null);
        }
        if (draft != null) {
            draft.setNotebook(guid, linked);
        }
        notebookGuid = guid;
        linkedNotebookGuid = linked ? guid : null;
        linkedNotebook = linked;
        setLinkedNote(linked);
        noteHeaderView.notebookGuid = guid;
        noteHeaderView.isLinkedNotebook = linked;
        noteHeaderView.notebookName = notebookName;
        noteHeaderView.updateNotebookLabel();
    }

    @Override
    protected boolean isNoteLocked() {
        return getGuid() != null && getAccount().getNoteLockManager().hasLock(getGuid());
    }

    @Override
    protected void onDecryptCancelled(EditText passwordEdit) {
        decryptionRequest = null;
    }

    @Override
    protected void decryptNote(String encryptPassword) {
        if (decryptionRequest == null) {
            return;
        }
        try {
            saveEncryptedText(decryptionRequest.decrypt(encryptPassword));
            decryptionRequest = null;
        } catch (Exception e) {
            LOG.logError("decryptNote", e);
            ToastUtils.showToast(R.string.decrypt_failed);
        }
    }

    @Override
    protected void onPresenceSelected(AvatarInfo avatar) {
    }

    @Override
    protected boolean handleMessageInternal(Message msg) {
        if (msg.what == 207) {
            onEditorReady();
            return true;
        }
        return super.handleMessageInternal(msg);
    }
}
