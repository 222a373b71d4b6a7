/*
 * Saves a note built elsewhere as a local draft: saveResource writes each resource body to a file
 * in the account's note folder and attaches the resource to the note. saveNote then fills in
 * notebook, sequence number, active flag and title, writes the content to a content.enml file and
 * hands it to a DraftNoteTask. The nested SaveTask gives that task the content URI, draft
 * resources built from the note's resources, the tags, and metadata copied from the note's
 * attributes. Both paths find resource files through getResourceFile, so saveResource has to run
 * for each resource before saveNote for the draft resource URIs to point at written files.
 */
package com.evernote.util;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import app.text.TextJoinHelper;
import androidx.collection.LruCache;

import com.evernote.android.edam.HashUtils;
import com.evernote.android.multishotcamera.util.IoUtil;
import com.evernote.client.Account;
import com.evernote.location.Position;
import com.evernote.note.Reminder;
import com.evernote.note.composer.draft.DraftMeta;
import com.evernote.note.composer.draft.DraftNoteTask;
import com.evernote.note.composer.draft.DraftResource;
import com.obnevio.lightnote.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.log.AppLogger;
import app.note.Note;
import app.note.NoteAttributes;
import app.note.Resource;
import app.note.ResourceAttributes;
import app.note.ResourceData;
import content.ContentClasses;
import request.AbstractSaveRequest;
import drafts.DraftListener;

public class QuickSendNoteSaver implements NoteHandler {

    protected static final AppLogger logger = AppLogger.forClass(QuickSendNoteSaver.class);

    private final Context context;
    private final Account account;
    private final String conflictGuid;
    private final String defaultNotebookGuid;
    private final String sourceApplication;
    /**
     * Maps a resource guid to its file so saveResource and the later createSaveTask share one File
     * per resource; it holds at most 20 entries and evicts the least recently used.
     */
    private final LruCache<String, File> fileCache;

    private final SaveFinishListener listener;

    /**
     * @param context               The current {@link Context}.
     * @param account               Account associated with this upload.
     * @param defaultNotebookGuid  Guid of the notebook used when the {@link Note} has none.
     */
    public QuickSendNoteSaver(Context context, Account account, String defaultNotebookGuid) {
        this.context = context;
        this.account = account;
        conflictGuid = null;
        sourceApplication = null;
        this.defaultNotebookGuid = defaultNotebookGuid;
        fileCache = new LruCache<>(20);
        listener = null;
    }

    /**
     * Returns the cached file for the resource guid, or builds a path from the note's folder and a
     * file name made from the hex of the resource body hash, then caches it.
     */
    private File getResourceFile(Note note, Resource resource) throws FileNotFoundException {
        String guid = resource.getGuid();
        File resFile = fileCache.get(guid);
        if (resFile != null) {
            return resFile;
        }
        final String hash = HashUtils.bytesToHex(resource.getData().getBodyHash());
        String fileName = account.getFileHelper().toResourceFileName(hash);
        String path = account.getFileHelper().getNotePath(note.getGuid(), false, true);
        resFile = new File(path, fileName);
        fileCache.put(guid, resFile);
        return resFile;
    }

    /**
     * Builds one DraftResource per note resource and copies only the fields marked set, so unset
     * ones keep DraftResource's defaults; a note with no resources passes a null list, not an
     * empty one, to SaveTask.
     */
    protected DraftListener createSaveTask(Note note, Uri content) throws FileNotFoundException {
        List<DraftResource> draftResources = null;
        List<Resource> resources = note.getResources();
        if (resources != null && !resources.isEmpty()) {
            draftResources = new ArrayList<>(resources.size());
            for (Resource resource : resources) {
                ResourceData dataElem = resource.getData();
                ResourceAttributes attributes = resource.getAttributes();
                // This is the same file saveResource wrote to, taken from the cache while the guid
                // is still there.
                final Uri resUri = Uri.fromFile(getResourceFile(note, resource));
                final DraftResource res = new DraftResource(resUri, dataElem.getBodyHash(), resource.getMime());
                if (resource.isSetGuid()) {
                    res.mGuid = resource.getGuid();
                }
                if (resource.isSetNoteGuid()) {
                    res.mNoteGuid = resource.getNoteGuid();
                }
                if (resource.isSetWidth()) {
                    res.mWidth = resource.getWidth();
                }
                if (resource.isSetHeight()) {
                    res.mHeight = resource.getHeight();
                }
                if (resource.isSetUpdateSequenceNum()) {
                    res.mUSN = resource.getUpdateSequenceNum();
                }
                if (dataElem.isSetSize()) {
                    res.mLength = dataElem.getSize();
                }
                if (attributes != null) {
                    if (attributes.isSetFileName()) {
                        res.mFileName = attributes.getFileName();
                    }
                    if (attributes.isSetApplicationData()) {
                        // Application data is turned into a Bundle of string extras, one per map
                        // entry.
                        Map<String, String> data = attributes.getApplicationData().getFullMap();
                        res.mAppData = new Bundle();
                        for (final String key : data.keySet()) {
                            res.mAppData.putString(key, data.get(key));
                        }
                    }
                    if (attributes.isSetCameraMake()) {
                        res.mCameraMake = attributes.getCameraMake();
                    }
                    if (attributes.isSetCameraModel()) {
                        res.mCameraModel = attributes.getCameraModel();
                    }
                    if (attributes.isSetAttachment()) {
                        res.mIsAttachment = attributes.isAttachment();
                    }
                }
                draftResources.add(res);
            }
        }

        return new SaveTask(context, note, content, draftResources, listener);
    }

    @Override
    public void saveNote(Note note) {
        // A note without a notebook goes to the notebook given to the constructor; an empty string
        // counts as missing, as null does.
        if (TextUtils.isEmpty(note.getNotebookGuid())) {
            note.setNotebookGuid(defaultNotebookGuid);
        }
        // The sequence number is reset to 0 here, and SaveTask later passes it on to the draft
        // metadata.
        note.setUpdateSequenceNum(0);
        note.setActive(true);

        // The title must be non-empty and match the allowed title pattern
        final String title = note.getTitle().trim();
        // The pattern accepts 1 to 255 characters whose first and last are neither control
        // characters nor separators and whose inner ones exclude control characters and line or
        // paragraph separators; "My list" passes, while "a\nb" or a 300-character title fails and
        // gets the untitled string. Only the trimmed copy is tested, so a passing title is kept as
        // it was, surrounding spaces included.
        final boolean titleGood =
                !TextUtils.isEmpty(title) &&
                        TextJoinHelper.matchesPattern("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$", title);
        if (!titleGood) {
            note.setTitle(context.getString(R.string.untitled_note));
        }

        // Write the note content to a temp file
        try {

            String guid = note.getGuid();
            String content = note.getContent();

            final String tempPath = AppComponents.file().getNamedDir(guid, true);
            File tempFile = new File(tempPath, "content.enml");
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            FileUtils.writeBytes(tempFile.getAbsolutePath(), content.getBytes());
            Uri uri = Uri.fromFile(tempFile);

            // Set up our save task
            DraftListener saveTask = createSaveTask(note, uri);

            DraftNoteTask saveReq;
            if (conflictGuid == null) {
                saveReq = new DraftNoteTask(
                        context,
                        sourceApplication,
                        note.getNotebookGuid(),
                        false,
                        false,
                        saveTask,
                        account);
            } else {
                saveReq = new DraftNoteTask(
                        context,
                        sourceApplication,
                        note.getNotebookGuid(),
                        false,
                        false,
                        saveTask,
                        account,
                        conflictGuid);
            }

            saveReq.saveNow();
        } catch (Exception e) {
            // Any exception from writing the content, building the task or starting the save is
            // logged and passed to the listener when one is set, instead of reaching the caller.
            logger.logError("failed to save content", e);
            if (listener != null) {
                listener.onSaveFinished(e.getLocalizedMessage(), sourceApplication, false);
            }
        }
    }

    @Override
    public void saveResource(Note note, Resource resource) {
        // The resource joins the note before its body is written, so it stays in the note's list
        // even when the write fails; that failure is only logged at info level.
        note.addToResources(resource);
        FileOutputStream fis = null;
        try {
            fis = new FileOutputStream(getResourceFile(note, resource));
            fis.write(resource.getData().getBody());
        } catch (IOException e) {
            logger.logInfo("Failed to save resource", e);
        } finally {
            // Closing in finally releases the stream whether or not the write succeeded.
            IoUtil.close(fis);
        }
    }

    /**
     * Supplies the note's content, resources and attributes to the draft save.
     */
    private static class SaveTask extends AbstractSaveRequest {

        /**
         * Holds what saveNote prepared for one save; the draft task reads content, resources, tags
         * and metadata through these overrides and reports the result through onSaveFinish.
         */
        protected final Note note;
        protected final List<DraftResource> resources;
        protected final Uri contentUri;
        private final SaveFinishListener listener;

        public SaveTask(Context context, Note note, Uri content, List<DraftResource> resources, SaveFinishListener listener) {
            this.note = note;
            this.contentUri = content;
            this.resources = resources;
            this.listener = listener;
        }

        @Override
        public Uri getNoteContentUri() throws IOException {
            return contentUri;
        }

        @Override
        public List<DraftResource> getDraftResources() {
            return resources;
        }

        @Override
        public List<String> getTags() {
            return note.getTagNames();
        }

        @Override
        public void getMetaInfo(DraftMeta editor2) {
            // Each note or attribute value reaches the draft metadata only when it is marked set;
            // unset values are not passed at all.
            NoteAttributes attributes = note.getAttributes();
            if (attributes.isSetAuthor()) {
                editor2.setAuthor(attributes.getAuthor());
            }
            Position shareLocation = Position.EMPTY;
            Position notePosition = null;
            // A position is built only when both latitude and longitude are set, with altitude
            // null when missing; otherwise the draft gets Position.EMPTY.
            if (attributes.isSetLatitude() && attributes.isSetLongitude()) {
                notePosition = new Position(
                        attributes.getLatitude(),
                        attributes.getLongitude(),
                        attributes.isSetAltitude() ? attributes.getAltitude() : null
                );
            }
            if (notePosition != null) {
                shareLocation = notePosition;
            }
            editor2.setPosition(shareLocation);
            // The reminder is always set, built from the whole attribute set.
            editor2.setReminder(new Reminder(attributes));
            if (attributes.isSetSourceURL()) {
                editor2.setSourceUrl(attributes.getSourceURL());
            }

            if (note.isSetTitle()) {
                editor2.setTitle(note.getTitle());
            }

            // saveNote has already set this to 0, so on that path the draft receives 0 either way.
            editor2.setUpdateSequenceNum(note.isSetUpdateSequenceNum() ? note.getUpdateSequenceNum() : 0);

            if (note.isSetNotebookGuid()) {
                editor2.setNotebook(note.getNotebookGuid(), false);
            }
            if (note.isSetCreated()) {
                editor2.setCreated(note.getCreated());
            }
            if (note.isSetUpdated()) {
                editor2.setUpdated(note.getUpdated());
            }
            if (attributes.isSetSource()) {
                editor2.setSource(attributes.getSource());
            }
            if (attributes.isSetSourceApplication()) {
                editor2.setSourceApplication(attributes.getSourceApplication());
            }
            if (attributes.isSetSubjectDate()) {
                editor2.setSubjectDate(attributes.getSubjectDate());
            }
            if (note.isSetContentHash()) {
                editor2.setContentHash(note.getContentHash());
            }
            if (note.isSetContentLength()) {
                editor2.setContentLength(note.getContentLength());
            }
            if (attributes.isSetContentClass()) {
                editor2.setContentClass(ContentClasses.fromString(attributes.getContentClass()));
            }
            if (attributes.isSetNoteTitleQuality()) {
                editor2.setNoteTitleQuality(attributes.getNoteTitleQuality());
            }
            if (attributes.isSetConflictSourceNoteGuid()) {
                editor2.setConflictSourceNoteGuid(attributes.getConflictSourceNoteGuid());
            }
            if (attributes.isSetApplicationData()) {
                editor2.setApplicationData(attributes.getApplicationData().getFullMap());
            }
            if (attributes.isSetPlaceName()) {
                editor2.setPlaceName(attributes.getPlaceName());
            }
            if (attributes.isSetFormerServiceLevel()) {
                editor2.setFormerServiceLevel(attributes.getFormerServiceLevel());
            }
        }

        @Override
        public void onMetaInfoSaved(DraftMeta editor2) {
            // nothing special
        }

        @Override
        public void onSaveFinish(String error, String sourceApplication, boolean success) {
            // A non-empty error shows a short toast with the generic create-error string whatever
            // the success flag says; the error and flag are then forwarded to the listener when
            // one is set.
            logger.logDebug("Quick_send::onSaveFinish()::" + error, null);
            if (!TextUtils.isEmpty(error)) {
                ToastUtils.showToastWithGravity(R.string.create_error, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
            }
            if (listener != null) {
                listener.onSaveFinished(error, sourceApplication, success);
            }
        }

        @Override
        public void setBusinessOrLinked(boolean progress) {
            // nothing here
        }

        @Override
        public int getSaveMode(final Note note) {
            return 3;
        }

        @Override
        public String getNoteContent() throws IOException {
            return null; // use the default
        }

        @Override
        public void cleanup() {
            // nothing here
        }
    }

    /**
     * Receives the error text, source application and success flag, either from saveNote when
     * preparing or starting the save throws, or from SaveTask.onSaveFinish when the draft task
     * reports back.
     */
    public interface SaveFinishListener {
        void onSaveFinished(String error, String sourceApplication, boolean success);
    }
}
