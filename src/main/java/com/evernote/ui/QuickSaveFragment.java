/*
 * A view-less note fragment that acts straight on an incoming intent and then finishes its
 * activity. It can import ENEX files, swap a note's resource, create a note or update one.
 * onCreate, on first creation, or an account change calls handleSilentUpload. That method checks
 * login and sync, sets the window's fullscreen flags and starts a background thread that runs
 * startSilentUpload. startSilentUpload checks edit rights and dispatches on MIME type and action.
 * Create and update build a draft around a BaseDraftCallback subclass and call saveNow.
 * onSaveFinish later posts to the main handler to show a toast, set the result, clear the draft
 * under draftLock and finish.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import app.log.AppLogger;
import app.note.Note;

import com.evernote.Evernote;
import com.evernote.android.multishotcamera.util.IoUtil;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionHelper;
import com.evernote.android.permission.PermissionManager;
import com.evernote.client.Account;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.note.composer.NoteSizeUpgradeException;
import com.evernote.note.composer.NoteSizeException;
import com.evernote.note.composer.draft.DraftNoteEditor;
import com.evernote.note.composer.draft.DraftMeta;
import com.evernote.note.composer.draft.DraftNoteTask;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.DraftSwapper;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.provider.NotebookProvider;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.note.NativeEditorNoteFragment;
import com.evernote.util.NoteXmlParser;
import com.evernote.util.QuickSendNoteSaver;
import com.evernote.util.ToastUtils;
import com.evernote.util.UpdateGuidManager;
import com.obnevio.lightnote.R;

import request.AbstractSaveRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QuickSaveFragment extends NativeEditorNoteFragment {

    /**
     * Also used by the draft callback classes in this package, which log through
     * QuickSaveFragment.LOG.
     */
    protected static final AppLogger LOG = AppLogger.forClass(QuickSaveFragment.class);
    /**
     * Title for a new note. createNewNoteFromIntent sets it before saving, and
     * NewNoteDraftCallback.getMetaInfo reads it and then sets it back to null.
     */
    protected String title = null;
    /**
     * Bound to the thread that constructs the fragment. The background upload and the save
     * callback post their toast, result and finish steps through it.
     */
    protected Handler handler = new Handler();
    /**
     * Taken from the NOTIFY extra, default true. When false, a successful save shows no toast.
     */
    protected boolean shouldNotify = true;
    /**
     * When true (KEY_MANUAL_UPLOAD in the arguments), onCreate does not start the upload itself.
     */
    private boolean manualUpload;
    /** Guards the draft, which the upload thread sets and the save callback clears. */
    private final Object draftLock = new Object();
    /** The account's notebook lookup, taken when the new note is made. */
    protected NotebookProvider lookup;

    /**
     * Overridable hook. Its result is stored in lookup at the end of createNewNoteFromIntent, just
     * before the save starts.
     */
    protected NotebookProvider createLookup(Account account) {
        return account.getProviderHelper();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedState) {
        // No layout is inflated. The fragment only does work and then finishes the activity.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            manualUpload = args.getBoolean("KEY_MANUAL_UPLOAD", false);
        }

        mbIsExited = true;
        // A restored fragment has a non-null savedInstanceState, so the upload is not started a
        // second time after a restore.
        if (savedInstanceState == null && !manualUpload) {
            handleSilentUpload();
        }
    }

    @Override
    public void finishActivity() {
        mActivity.finish();
    }

    @Override
    protected boolean shouldSaveOnExit() {
        return false;
    }

    @Override
    public void onActiveAccountChanged(@NonNull Account newAccount) {
        // An active new account runs the whole upload again. Otherwise the unsaved note is
        // discarded and the activity closes.
        if (newAccount.isActive()) {
            handleSilentUpload();
        } else {
            discardUnsavedNoteAndExit();
            finishActivity();
        }
    }

    public boolean handleSilentUpload() {
        final Intent intent = mActivity.getIntent();
        LOG.logDebug("handleSilentUpload()", null);

        // Copies the lower-case extra under the upper-case key too. The original extra is kept.
        if (intent.hasExtra("linked_notebook_guid")) {
            intent.putExtra("LINKED_NOTEBOOK_GUID", intent.getStringExtra("linked_notebook_guid"));
        }
        mbIsExited = true;

        // Uses request code 104. This method returns true on every path. When login is pending, or
        // continueInitAfterLoginCheck fails, no thread is started.
        if (!NetworkUtils.checkLogin(mActivity, 104,
                mActivity.isInvokefromThirdParty())) {
            LOG.logDebug("handleSilentUpload() - login pending", null);
            return true;
        }
        if (!continueInitAfterLoginCheck()) {
            LOG.logDebug("handleSilentUpload() - not synced yet, can't continue", null);
            return true;
        }

        // Exactly one flag of the pair ends up set: FLAG_FULLSCREEN when FULL_SCREEN is true,
        // FLAG_FORCE_NOT_FULLSCREEN otherwise.
        if (intent.getBooleanExtra("FULL_SCREEN", false)) {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Run the upload off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs with the intent read when handleSilentUpload was called.
                startSilentUpload(intent);
            }
        }).start();
        return true;
    }

    @WorkerThread
    protected void startSilentUpload(final Intent intent) {
        // Any exception thrown below, including from the create and update helpers, ends in the
        // create_error toast, a discarded note and a finished activity.
        try {
            final String mime = intent.getType();
            LOG.logDebug("startSilentUpload() with mime: " + mime, null);
            final String sourceNoteGuid = intent.getStringExtra("note_guid");

            final boolean isSwapResource =
                    "com.obnevio.action.SWAP_RESOURCE".equals(intent.getAction());
            final boolean isUpdateNote =
                    "com.obnevio.action.UPDATE_NOTE".equals(intent.getAction());

            // The first argument is true only for swap and update, the actions that change an
            // existing note. A noEdit result stops the work before anything is read from the
            // intent's content.
            if (fetchPermissions(
                    isSwapResource || isUpdateNote, isLinkedNote(), sourceNoteGuid, notebookGuid).noEdit) {
                ToastUtils.showToastWithGravity(R.string.note_not_editable,
                        Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
                discardUnsavedNoteAndExit();
                finishActivity();
                return;
            }
            shouldNotify = intent.getBooleanExtra("NOTIFY", true);

            // The MIME type is tested before the action. An application/enex intent is imported
            // whatever its action is. DELETE_NOTE only records an event, and an unknown action
            // does nothing here, not even finish the activity.
            if ("application/enex".equals(mime)) {
                AnalyticsTracker.trackEvent("internal_android_show", "QSvFrag", "/enex", 0L);
                importEnexFromIntent(intent);
            } else if (isSwapResource) {
                AnalyticsTracker.trackEvent("internal_android_show", "QSvFrag", "/swapRes", 0L);
                swapResourceFromIntent(intent);
            } else if ("com.obnevio.action.CREATE_NEW_NOTE".equals(intent.getAction())) {
                AnalyticsTracker.trackEvent("internal_android_show", "QSvFrag", "/newnote", 0L);
                createNewNoteFromIntent(intent);
            } else if (isUpdateNote) {
                AnalyticsTracker.trackEvent("internal_android_show", "QSvFrag", "/updatenote", 0L);
                updateNoteFromIntent(intent);
            } else if ("com.obnevio.action.DELETE_NOTE".equals(intent.getAction())) {
                AnalyticsTracker.trackEvent("internal_android_show", "QSvFrag", "/delete", 0L);
            }
        } catch (Exception e) {
            LOG.logError("startSilentUpload()::Failed", e);
            ToastUtils.showToastWithGravity(R.string.create_error,
                    Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
            discardUnsavedNoteAndExit();
            finishActivity();
        }
    }

    private void importEnexFromIntent(Intent intent) {
        // The import is stopped only when requestStoragePermissionIfNeeded returns true and
        // storage permission is not granted. That return leaves the activity open and sets no
        // result.
        if (requestStoragePermissionIfNeeded(intent)
                && PermissionExplanationActivity.checkPermissionWithExplanation(
                this.mActivity,
                Permission.STORAGE,
                PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED)
                != PermissionManager.PermissionResult.GRANTED) {
            LOG.logDebug("Missing read permission for intent " + intent, null);
            return;
        }

        isNewNote = true;
        // Sources are tried in order: the intent data, then a single EXTRA_STREAM Uri, then a list
        // of EXTRA_STREAM Uris. Null entries in the list are skipped by importEnex.
        Uri enexUri = intent.getData();
        if (enexUri == null) {
            enexUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        }

        if (enexUri != null) {
            importEnex(enexUri);
        } else {
            final ArrayList<Uri> enexUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (enexUris != null) {
                for (Uri uri : enexUris) {
                    importEnex(uri);
                }
            }
        }

        // done. kick off a sync and return
        SyncService.triggerSync(
                appContext,
                new SyncService.SyncOptions(false, SyncService.SyncType.BY_APP_IMP),
                "saveENEX," + getClass().getName());
        // RESULT_OK is set even when some files failed to import, because importEnex only logs its
        // errors.
        setActivityResult(Activity.RESULT_OK);
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    /**
     * Base save callback for silent saves. It supplies the note body, tags, resources and content
     * URI from the request intent, and reports the outcome to the activity when the save ends.
     * Each subclass supplies getMetaInfo.
     */
    abstract class BaseDraftCallback extends AbstractSaveRequest {

        private final Intent intent;
        /**
         * Taken once from the intent. Both create and update return before building a callback
         * when the intent has no extras, so it is set whenever a callback exists.
         */
        protected final Bundle extras;
        /**
         * Filled on the first call to getDraftResources and reused afterwards.
         */
        private List<DraftResource> resources;

        protected BaseDraftCallback(final Intent intent) {
            super();
            this.intent = intent;
            extras = intent.getExtras();
        }

        @Override
        public final boolean onSaveStart() {
            return true;
        }

        @Override
        public final String getNoteContent() {
            // A missing EXTRA_TEXT becomes an empty body, so a note of attachments alone still
            // gets content.
            CharSequence body = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
            if (body == null) {
                body = "";
            }

            // Each shared picture or file shows in the note after the text.
            StringBuilder media = new StringBuilder();
            // Each resource becomes a div holding an en-media tag with its hash and MIME type.
            for (DraftResource res : getDraftResources()) {
                media.append("<div><en-media hash=\"").append(res.getHash()).append("\" type=\"").append(res.mMime).append("\"/></div>");
            }
            // The media divs are inserted just before the closing en-note tag. For body "Hi" and
            // one image, the note ends with the text and then the image's div. If toEnml produced
            // no closing tag, the replace finds nothing and no media is added.
            return RichTextComposer.toEnml(body).replace("</en-note>", media + "</en-note>");
        }

        @Override
        public final List<String> getTags() {
            // Returns null when the TAG_NAME_LIST extra is absent.
            return intent.getStringArrayListExtra("TAG_NAME_LIST");
        }

        @Override
        public final List<DraftResource> getDraftResources() {
            // Read once: the note's text and the save both ask for them, and each read hashes the shared file.
            if (resources == null) {
                resources = getIntentResources(extras);
            }
            return resources;
        }

        @Override
        public final Uri getNoteContentUri() {
            return NewNoteFragment.getSourceEnmlUri(extras);
        }

        @Override
        public final void cleanup() {
        }

        @Override
        public final void onSaveFinish(String error, String noteGuid, boolean trash) {
            LOG.logDebug("Quick_send::onSavemActivity.finish()::" + error, null);
            // The save may finish on any thread. Toasts, results and finishing are moved onto the
            // handler's thread. If the fragment is no longer attached, the whole runnable is
            // skipped, so the draft is not cleared and the activity is not finished from here.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAttachedToActivity()) {
                        return;
                    }

                    if (TextUtils.isEmpty(error)) {
                        NewNoteFragment.updateLaunchTime(mActivity.getApplicationContext());
                        if (shouldNotify) {
                            // With a known notebook name the toast names the notebook. Otherwise a
                            // generic saving message is shown. Both skip recording.
                            if (!TextUtils.isEmpty(notebookName)) {
                                String showingString = appContext.getResources().getString(
                                        R.string.saving_note_in_notebook, notebookName);
                                ToastUtils.ToastBuilder toastBuilder =
                                        new ToastUtils.ToastBuilder(showingString,
                                                Toast.LENGTH_LONG);
                                toastBuilder.disableRecording();
                                toastBuilder.show();
                            } else {
                                ToastUtils.ToastBuilder toastBuilder =
                                        new ToastUtils.ToastBuilder(R.string.saving_note,
                                                Toast.LENGTH_LONG);
                                toastBuilder.disableRecording();
                                toastBuilder.show();
                            }
                        }
                        // The caller gets the saved note's guid and the NOTEAPPDATA_VALUE it sent.
                        // NOTEAPPDATA_KEY is not returned.
                        final Intent result = new Intent();
                        result.putExtra("note_guid", noteGuid);
                        result.putExtra("NOTEAPPDATA_VALUE", extras.getString("NOTEAPPDATA_VALUE"));

                        LOG.logDebug("Quick send save successful", null);
                        mActivity.setResult(Activity.RESULT_OK, result);
                    } else {
                        ToastUtils.showToastWithGravity(R.string.create_error,
                                Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
                        LOG.logError("Quick send save failed with error " + error, null);
                        setActivityResult(Activity.RESULT_CANCELED);
                    }

                    // Cleared under the same lock used when createNewNoteFromIntent sets the
                    // draft.
                    synchronized (draftLock) {
                        setNoteDraft(null);
                    }

                    mActivity.finish();
                }
            });
        }

        @Override
        public final int getSaveMode(Note draft) {
            return 3;
        }

        @Override
        public final void setBusinessOrLinked(boolean syncPendingChanges) {
            // ignore
        }

        @Override
        public final boolean isEnabled() {
            return true;
        }

        @Override
        public final void onMetaInfoSaved(DraftMeta mDraft) {
        }
    }

    /**
     * Order matters here. The draft is built first, then the title, source URL, reminder and
     * notebook are set on the fragment, and saveNow runs last. NewNoteDraftCallback.getMetaInfo
     * reads these fields from the fragment during the save.
     */
    private void createNewNoteFromIntent(Intent intent) throws Exception {
        LOG.logDebug("startSilentUpload(): createNewNote()", null);
        isNewNote = true;
        if (intent.getExtras() == null) {
            setActivityResult(Activity.RESULT_CANCELED);
            finishActivity();
            return;
        }

        // Storage permission is asked for only when the intent, or the source ENML Uri, carries a
        // read-URI grant. If it is then refused, the upload is cancelled with RESULT_CANCELED.
        if ((PermissionHelper.hasIntentPermission(
                appContext,
                intent,
                Intent.FLAG_GRANT_READ_URI_PERMISSION) ||
                PermissionHelper.hasUriPermission(
                        appContext,
                        NewNoteFragment.getSourceEnmlUri(intent.getExtras()),
                        Intent.FLAG_GRANT_READ_URI_PERMISSION))
                && PermissionExplanationActivity.checkPermissionWithExplanation(
                        mActivity,
                        Permission.STORAGE,
                        PermissionExplanationActivity.ExplanationType.STORAGE_ATTACHMENT)
                != PermissionManager.PermissionResult.GRANTED) {
            LOG.logError("Storage permission denied, cancel silent upload", null);
            setActivityResult(Activity.RESULT_CANCELED);
            finishActivity();
            return;
        }

        NewNoteDraftCallback callback = new NewNoteDraftCallback(
                this,
                intent, intent);
        // A fresh UUID goes through onTitleChanged before the draft is built. The draft takes its
        // title from getNoteTitle(), not from the title field set below.
        String guid = Evernote.generateUuid();
        onTitleChanged(guid);
        synchronized (draftLock) {
            setNoteDraft(new DraftNoteTask(
                    mActivity.getApplicationContext(),
                    getNoteTitle(),
                    notebookGuid,
                    isLinkedNote(),
                    true,
                    callback,
                    getAccount())
            );
        }

        // SOURCE_URL wins. An empty or missing one falls back to the intent's data string, which
        // may be null.
        sourceUrl = intent.getStringExtra("SOURCE_URL");
        if (TextUtils.isEmpty(sourceUrl)) {
            sourceUrl = intent.getDataString();
        }

        title = intent.getStringExtra(Intent.EXTRA_TITLE);
        if (TextUtils.isEmpty(title)) {
            title = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        }
        if (!TextUtils.isEmpty(title)) {
            title = title.trim();
        }
        // An explicit title that fails TITLE_PATTERN is dropped, so one can be derived from the
        // body instead.
        if (TextUtils.isEmpty(title) || !NewNoteFragment.TITLE_PATTERN.matcher(title).matches()) {
            title = null;
        }

        final CharSequence bodyCode = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        if (bodyCode != null && bodyCode.length() > 0) {
            // Only bodies of at most 128 characters are tried. URI.create accepts anything that
            // parses, including a relative reference such as a single word. Text like "a b" throws
            // and is ignored.
            if (TextUtils.isEmpty(sourceUrl) && bodyCode.length() <= 128) {
                try {
                    // Text that is not a valid URI is ignored
                    sourceUrl = URI.create(bodyCode.toString()).toString();
                } catch (Exception e) {
                }
            }
            if (TextUtils.isEmpty(title)) {
                String text = bodyCode.toString();

                // Limit the title to up to the first newline. Don't look through
                // the entire body of the note
                int startIndex = -1;
                int endIndex = -1;

                // Skips leading empty lines. For "\n\nTitle\nBody" the passes give (start, end) =
                // (0, 0), (1, 1), then (2, 7), so the title is "Title". For "\n" they give (0, 0),
                // then (1, -1), so the end becomes 1 and the title is empty.
                do {
                    startIndex = endIndex + 1;
                    endIndex = text.indexOf('\n', startIndex);
                    LOG.logDebug(
                            "*** found index " +
                                    "startIndex:" +
                                    startIndex +
                                    " endIndex:" +
                                    endIndex, null);

                } while ((startIndex == endIndex) && (endIndex >= 0));

                if (endIndex < 0) {
                    // Found no new lines, just grab the whole text within
                    // the maximum length
                    endIndex = bodyCode.length();
                    LOG.logDebug(
                            "*** overriding endIndex ***" +
                                    " startIndex:" +
                                    startIndex +
                                    " endIndex:" +
                                    endIndex, null);
                }

                // The first non-empty line, or the whole text when there is no newline, is cut to
                // at most 80 characters.
                CharSequence titleCS = bodyCode.subSequence(startIndex, endIndex);
                title = titleCS.toString().substring(0,
                        Math.min(titleCS.length(), 80));
            }
            if (!TextUtils.isEmpty(title)) {
                // Every whitespace character becomes a space. For example, "a\tb\r" becomes "a b"
                // after trim. This runs only when the body is non-empty.
                title = title.trim().replaceAll("\\s", " ");
            }
        }

        // A value of 0 means the extra is absent. Non-zero values are epoch milliseconds and set
        // the reminder's order and due date.
        final long reminderOrder = intent.getLongExtra("REMINDER_ORDER", 0);

        if (reminderOrder != 0) {
            getReminder().taskOrder = new Date(reminderOrder);
        }

        final long reminderTime = intent.getLongExtra("REMINDER_TIME", 0);
        if (reminderTime != 0) {
            getReminder().dueDate = new Date(reminderTime);
        }
        // If no title hint, just assign "Untitled"
        if (TextUtils.isEmpty(title)
                || !NewNoteFragment.TITLE_PATTERN.matcher(title).matches()) {
            // The title is checked against TITLE_PATTERN again, because a title taken from the
            // body has not been checked yet.
            title = mActivity.getString(R.string.untitled_note);
        }

        // The notebook may be replaced after the draft was built. getMetaInfo reads notebookGuid
        // at save time, so the replaced guid is the one stored.
        String newGuid = UpdateGuidManager.getInstance().getUpdateGuid(getAccount(), notebookGuid);
        if (!TextUtils.equals(notebookGuid, newGuid)) {
            LOG.logDebug("createNewNote(): Updating notebookGuid to " + newGuid, null);
            notebookGuid = newGuid;
        }

        // Used by onSaveFinish to name the notebook in the success toast.
        notebookName = getAccount().getProviderHelper().getNotebookName(notebookGuid, isLinkedNote());
        lookup = createLookup(getAccount());
        draft.saveNow();
    }

    private void importEnex(Uri uri) {
        InputStream is = null;

        // A null entry is logged and skipped. The remaining files are still imported.
        if (uri == null) {
            LOG.logDebug("Uri to enex file was null", null);
            return;
        }

        try {
            is = appContext.getContentResolver().openInputStream(uri);
            // Each file gets its own saver targeting the current notebookGuid. Parse or read
            // errors are logged and not rethrown, and the stream is closed in finally.
            QuickSendNoteSaver callback = new QuickSendNoteSaver(
                    appContext,
                    getAccount(),
                    notebookGuid);

            NoteXmlParser parser = new NoteXmlParser();
            parser.parseNote(is, callback);
        } catch (Exception e) {
            LOG.logError(e.toString(), e);
        } finally {
            IoUtil.close(is);
        }
    }

    private void updateNoteFromIntent(Intent intent) throws Exception {
        if (intent.getExtras() == null) {
            setActivityResult(Activity.RESULT_CANCELED);
            finishActivity();
            return;
        }
        // The draft edits the existing note with this guid. Its callback only overwrites fields
        // whose extras are present.
        final String sourceNoteGuid = intent.getStringExtra("note_guid");
        UpdateNoteDraftCallback callback = new UpdateNoteDraftCallback(
                this,
                intent, intent);

        setNoteDraft(new DraftNoteEditor(
                mActivity.getApplicationContext(),
                sourceNoteGuid,
                notebookGuid,
                isLinkedNote(),
                callback,
                getAccount())
        );
        // Adopts the note's own notebook before saving, so UpdateNoteDraftCallback's setNotebook
        // keeps the note where it is.
        notebookGuid = draft.getMetaInfo().getNotebookGuid();

        draft.saveNow();
    }

    private void swapResourceFromIntent(final Intent intent) throws Exception {
        final String noteGuid = intent.getStringExtra("note_guid");
        Uri originalUri = null;
        final Parcelable originalParcelable = intent.getParcelableExtra("original_uri");
        // Extras that are not Uri instances are treated as missing.
        if ((originalParcelable instanceof Uri)) {
            originalUri = (Uri) originalParcelable;
        }

        Uri replacementUri = null;
        final Parcelable replacementParcelable = intent.getParcelableExtra("replacement_uri");
        if ((replacementParcelable instanceof Uri)) {
            replacementUri = (Uri) replacementParcelable;
        }

        LOG.logDebug("swap resource request with note: " + noteGuid + ", original uri: " + originalUri
                + ", image to replace uri: " + replacementUri, null);

        // Both Uris are required. Without them the activity is cancelled and finished at once,
        // without the posted finish below.
        if (originalUri == null || replacementUri == null) {
            LOG.logError("requires both the original uri and the uri to swap with.", null);
            setActivityResult(Activity.RESULT_CANCELED);
            finishActivity();
            return;
        }

        try {
            final String uriMaybe = DraftSwapper.swapResource(noteGuid, notebookGuid, originalUri,
                    replacementUri, isLinkedNote(), mActivity, getAccount().getInfo());

            final Uri uri = Uri.parse(uriMaybe);
            LOG.logDebug("swapped resource and got result: " + uriMaybe, null);

            // The second path segment is taken as the note guid. For a path "/x/abc/y" the
            // segments are x, abc and y, so the guid is "abc".
            final String noteGuidFromUri = uri.getPathSegments().get(1);
            LOG.logDebug("note guid after swap: " + noteGuidFromUri, null);

            final Intent result = new Intent();
            // Returns the new resource Uri with an image type and a read grant, plus the same Uri
            // and the note guid as extras.
            result.setDataAndType(uri, "image/*");
            result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            result.putExtra("updated_resource_uri", uri);
            result.putExtra("guid", noteGuidFromUri);
            mActivity.setResult(Activity.RESULT_OK, result);

        } catch (IOException e) {
            LOG.logError("startSilentUpload() swap resource IO Exception: ", e);
            // Each handled failure posts its toast, which is skipped if the fragment has detached,
            // and sets RESULT_CANCELED. Other exceptions go up to startSilentUpload's catch.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAttachedToActivity()) {
                        return;
                    }
                    ToastUtils.showToastWithGravity(R.string.create_error,
                            Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
                }
            });
            setActivityResult(Activity.RESULT_CANCELED);
        } catch (NoteSizeUpgradeException nsee) {
            LOG.logError("note size requires premium,", nsee);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAttachedToActivity()) {
                        return;
                    }
                    ToastUtils.showToastWithGravity(R.string.note_size_exceeded,
                            Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
                }
            });
            setActivityResult(Activity.RESULT_CANCELED);
        } catch (NoteSizeException exception) {
            LOG.logError("note size would exceed max length,", exception);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAttachedToActivity()) {
                        return;
                    }
                    ToastUtils.showToastWithGravity(R.string.note_size_exceeded,
                            Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
                }
            });
            setActivityResult(Activity.RESULT_CANCELED);
        } finally {
            // Posted on every path, success included, so the activity finishes after any queued
            // toast.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finishActivity();
                }
            });
        }
    }
}
