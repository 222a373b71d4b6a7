/*
 * Note-editing fragment for the native rich text composer that adds drag-and-drop attachment, note
 * lock acquisition and inline decryption of encrypted text to its superclass. Drops on the scroll
 * view attach URIs, while drops on the composer append text or attach URIs; URIs go through
 * handleDragAndDropUri either way. Clicking an encrypted span records the span's view and bounds
 * before a decryption dialog opens, and saveEncryptedText later uses those values, which also
 * survive instance-state saving. handleIntent and acquireLockOnResume decide when to try for the
 * lock, and several superclass hooks are answered with fixed values.
 */
package com.evernote.ui.note;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.MenuRes;
import androidx.core.content.ContextCompat;

import dragdrop.DragAndDropHelper;
import dragdrop.DropListener;
import app.log.AppLogger;
import com.evernote.AppPreferences;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.crypto.DecryptionRequest;
import com.evernote.note.composer.richtext.EvernoteEncryptedTextSpan;
import com.evernote.note.composer.richtext.RichTextComposerNative;
import com.evernote.note.composer.richtext.Views.RichTextViewGroup;
import com.evernote.ui.NewNoteFragment;
import com.evernote.util.ErrorReporter;
import com.obnevio.lightnote.R;

import java.util.ArrayList;
import java.util.List;

public class NativeEditorNoteFragment extends NewNoteFragment<RichTextComposerNative> {

    protected static final AppLogger logger = AppLogger.forClass(NativeEditorNoteFragment.class);

    /**
     * Character range of the encrypted span clicked last. EncryptedSpanHandler sets it,
     * saveEncryptedText reads it, and the saved instance state keeps it across recreation.
     */
    protected int encryptedSpanStart, encryptedSpanEnd;

    /**
     * Listener for the scroll view. It attaches each dropped item that carries a URI and returns
     * true if at least one attachment succeeded.
     */
    private final DropListener dragListener = new DropListener() {
        @Override
        public boolean onDropEvent(List<DragAndDropHelper.DropItem> items) {
            logger.logDebug("mDragListener.onDropEvent():: " + items, null);
            boolean result = false;
            for (final DragAndDropHelper.DropItem item : items) {
                if (item.uri != null) {
                    logger.logDebug("mDragListener.onDropEvent():: URI found! attempting to attach " + item.uri, null);
                    String filename = null;
                    if (item.text != null) {
                        filename = item.text.toString();
                    }
                    // Items without text get the current time in milliseconds as their file name,
                    // so every attached item has some name.
                    if (filename == null) {
                        // fall back to the current time as the file name
                        filename = "" + System.currentTimeMillis();
                    }
                    // OR-ing keeps the result true once any item succeeds, and the loop still goes
                    // on to attach the remaining items.
                    result |= handleDragAndDropUri(item.mimeType, filename, item.uri);
                } else {
                    logger.logDebug("mDragListener.onDropEvent():: URI is null, not attaching anything.", null);
                }
            }
            logger.logDebug("mDragListener.onDropEvent():: returning " + result, null);
            // The analytics event is sent once per drop, not once per item.
            if (result) {
                AnalyticsTracker.trackEvent("internal_android", "NewNoteFragment", "MultiWindowDragAndDrop", 0L);
            }
            return result;
        }
    };

    private final DropListener editBoxDragListener = new DropListener() {
        @Override
        public boolean onDropEvent(List<DragAndDropHelper.DropItem> items) {
            logger.logDebug("mEditBoxDragListener.onDropEvent():: " + items, null);

            // Drops into the composer are only accepted while the note is simple rich text;
            // otherwise the drop is refused by returning false.
            if (!NativeEditorNoteFragment.this.isSimpleRichText) {
                logger.logDebug("mEditBoxDragListener.onDropEvent():: editing complex rich text, can't handle drop event.", null);
                return false;
            }

            boolean result = false;
            final List<Uri> uris = new ArrayList<>();
            final List<String> mimeTypes = new ArrayList<>();
            String text = null;
            // Non-blank text and URIs are gathered separately. If several items carry text, the
            // last one wins. mimeTypes and uris stay index-aligned because they are always added
            // together.
            for (final DragAndDropHelper.DropItem item : items) {
                if (item.text != null && !item.text.toString().trim().isEmpty()) {
                    logger.logDebug("mEditBoxDragListener.onDropEvent():: found text", null);
                    text = item.text.toString();
                } else if (item.uri != null) {
                    logger.logDebug("mEditBoxDragListener.onDropEvent():: found URI.", null);
                    mimeTypes.add(item.mimeType);
                    uris.add(item.uri);
                }
            }

            // Text takes priority over URIs: for items [URI A, text "hi", URI B] only "hi" is
            // appended, both URIs are ignored, and the result comes from appendText.
            if (text != null) {
                result = composer.appendText(text);
                logger.logDebug("mEditBoxDragListener.onDropEvent():: attaching text", null);
            } else if (!uris.isEmpty()) {
                for (int i = 0; i < uris.size(); i++) {
                    // Each URI is attached under the fixed name "attachment", unlike the
                    // scroll-view listener, which uses the item's text.
                    result |= handleDragAndDropUri(mimeTypes.get(i), "attachment", uris.get(i));
                    logger.logDebug("mEditBoxDragListener.onDropEvent():: attaching uri", null);
                }
            } else {
                logger.logDebug("mEditBoxDragListener.onDropEvent():: nothing to attach", null);
            }

            if (result) {
                AnalyticsTracker.trackEvent("internal_android", "NewNoteFragment", "MultiWindowDragAndDrop", 0L);
            }

            logger.logDebug("mEditBoxDragListener.onDropEvent():: returning " + result, null);
            return result;
        }
    };

    @Override
    protected void registerDropTargets() {
        // The scroll view may be absent, in which case only the composer is registered. Each
        // listener is registered with its own accepted MIME type.
        if (scrollView != null) {
            DragAndDropHelper.registerDropTarget(scrollView, dragListener, new String[]{"text/uri-list"});
        }
        DragAndDropHelper.registerDropTarget(composer, editBoxDragListener, new String[]{"text/plain"});
    }

    @Override
    protected boolean supportsDragAndDrop() {
        return true;
    }

    @Override
    protected boolean handleIntent(Intent intent) {
        launchIntent = intent;

        // Notebook restrictions are only loaded when requested. A missing notebook record leaves
        // the current flags untouched, and a read-only notebook sets readOnlyNotebook but never
        // clears it here.
        if (checkNotebookPermissions) {
            com.evernote.provider.NotebookProvider.NotebookInfo notebookInfo = getAccount().getProviderHelper().getNotebookInfo(notebookGuid);
            if (notebookInfo != null) {
                if (notebookInfo.readOnly) {
                    readOnlyNotebook = true;
                }
                notebookPermissions = app.util.AppUtils2.notebookRestrictionsToFlags(notebookInfo.sharingRestrictions);
            }
        }

        // On an account mismatch the lock is not attempted. The dialog is posted to the handler
        // and skipped if the fragment is no longer attached when it runs. Both paths return true.
        if (isAccountMismatch()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAttachedToActivity()) {
                        return;
                    }

                    removeProgressDialog();
                    betterShowDialog(3378);
                }
            });
            logger.logDebug("lock: showing user lock dlg", null);
            return true;
        }
        // Passes true here, whereas acquireLockOnResume passes false.
        tryToAcquireLock(true);
        return true;
    }

    @Override
    protected void checkClipperUpsell(final Runnable callback) {
        // The callback is only considered when the note's markup contains something matching a web
        // URL.
        final String enml = composer.getEnml().enml;
        if (!TextUtils.isEmpty(enml) && Patterns.WEB_URL.matcher(enml).find()) {
            // The account check runs on a new thread, and the callback is posted back through
            // mHandler. If the account already has clip notes, the callback never runs and the
            // upsell preference is set instead.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!com.evernote.clipper.ClipperHelper.accountHasClipNotes(getAccount())) {
                        mHandler.post(callback);
                    } else {
                        logger.logDebug("shouldShowClipperUpsell - accountHasClipNotes() returned true", null);
                        AppPreferences.putBoolean("CLIPPER_UPSELL_SHOWN", true);
                    }
                }
            }).start();
        }
    }

    @Override
    protected void acquireLockOnResume() {
        // The lock is only requested once the draft is initialised; before that, resuming just
        // logs.
        if (draftInit) {
            logger.logDebug("lock:onResume() not locked, acquire", null);
            tryToAcquireLock(false);
        } else {
            logger.logDebug("lock:onResume() Draft not initialized yet, don't get the lock", null);
        }
    }

    @Override
    protected void saveEncryptedText(String content) throws Exception {
        // Writes the decrypted content over the range that EncryptedSpanHandler recorded, so a
        // span click must have set navigationView and both bounds first.
        composer.decryptSpan(navigationView, encryptedSpanStart, encryptedSpanEnd, content);
    }

    protected boolean handleDragAndDropUri(final String mimeType, final String filename, final Uri uri) {
        logger.logDebug("handleDragAndDropUri():: attempting to attach " + uri, null);
        boolean result = false;
        // A generic uri-list type is replaced by the type the content resolver reports for the
        // URI; any other MIME type is used as given.
        final String mt = "text/uri-list".equals(mimeType) ? mActivity.getContentResolver().getType(uri) : mimeType;
        // Only URIs accepted by handleLibraryAttachment are posted as attachments; for any other
        // URI nothing is attached and false is returned.
        final boolean isLibraryAttachment = handleLibraryAttachment(uri, mt);
        if (isLibraryAttachment) {
            postAttachment(uri, 0, filename, mt, -1);
            result = true;
            logger.logDebug("mDragListener.onDropEvent():: attach success.", null);
        }
        return result;
    }

    @Override
    public void showNewComment() {
        logger.logWarn("【NativeEditorNoteFragment】【showNewComment】Not implement!", null);
    }

    @Override
    protected boolean handleReadOnlyNote() {
        // Logs the last five call-stack frames before showing the not-editable message, then
        // returns false.
        logger.logDebug("handleReadOnlyNote(): " + ErrorReporter.describeCallStack(5, true), null);
        showErrorMessage(R.string.note_not_editable);
        return false;
    }

    @Override
    protected void discardChangesAndExitMode() {
        logger.logDebug("discardChangesAndExitMode()", null);
        // Edit mode is left before the activity is finished.
        exitEditMode();
        finishActivity();
    }

    @Override
    protected boolean allowsInlineEdit() {
        return false;
    }

    @Override
    protected void disallowedInNativeMode() {
        // Any call ends with an IllegalStateException, so these operations fail at once in the
        // native editor.
        throw new IllegalStateException("This should not be called in native mode");
    }

    @Override
    public void clearFocusAndActiveThreads(List<String> resultGuids) {
        logger.logWarn("【NativeEditorNoteFragment】【clearFocusAndActiveThreads】Not implement!", null);
    }

    @Override
    protected Drawable getCheckmarkDrawable() {
        // Clears materialMenu and supplies a vector checkmark drawable instead.
        materialMenu = null;
        return ContextCompat.getDrawable(mActivity, R.drawable.vd_checkmark);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The span bounds are restored before the superclass builds the view. Without saved state
        // they keep their current values, which are zero on a new instance.
        if (savedInstanceState != null) {
            encryptedSpanStart = savedInstanceState.getInt("SI_ENCRYPTED_SPAN_START");
            encryptedSpanEnd = savedInstanceState.getInt("SI_ENCRYPTED_SPAN_END");
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // These keys must match the ones read back in onCreateView.
        out.putInt("SI_ENCRYPTED_SPAN_START", encryptedSpanStart);
        out.putInt("SI_ENCRYPTED_SPAN_END", encryptedSpanEnd);
    }

    @LayoutRes
    @Override
    protected int getLayoutResId() {
        return R.layout.new_note_layout;
    }

    @Override
    protected String getFragmentName() {
        return "NativeEditorNoteFragment";
    }

    @MenuRes
    @Override
    protected int getMenuResId() {
        return R.menu.note_editor;
    }

    {
        // Instance initializer: replaces attachmentHelper during construction, after the
        // superclass constructor has run, so encrypted-span clicks reach EncryptedSpanHandler.
        attachmentHelper = new EncryptedSpanHandler();
    }

    private final class EncryptedSpanHandler extends AttachmentHelper {
        @Override
        public void onSpanClicked(RichTextViewGroup navigationView, EvernoteEncryptedTextSpan span, int start, int end) {
            // The request holds the span's encrypted text, cipher and hint. The view and range are
            // stored before the dialog opens because saveEncryptedText uses them afterwards.
            decryptionRequest = new DecryptionRequest(span.mEncryptedText, span.mCipher, span.mHint);
            NativeEditorNoteFragment.this.navigationView = navigationView;
            NativeEditorNoteFragment.this.encryptedSpanStart = start;
            NativeEditorNoteFragment.this.encryptedSpanEnd = end;
            showDialog(3410);
        }
    }
}
