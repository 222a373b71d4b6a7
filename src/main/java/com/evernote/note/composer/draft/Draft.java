package com.evernote.note.composer.draft;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Xml;

import com.evernote.Evernote;
import com.evernote.android.edam.HashUtils;
import com.evernote.client.Account;
import com.evernote.provider.NotebookProvider;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.FileUtils;
import com.evernote.util.MimeTypeUtil;
import com.obnevio.lightnote.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.log.AppLogger;
import app.note.Note;
import drafts.DraftListener;
import drafts.DraftManager;

/**
 * The save engine of a note being written: it keeps the note's ENML in the note's draft directory
 * and, on save, writes the content, the resources, the tags and the note row to the account's
 * store, marked dirty for the next sync. A {@link DraftListener} supplies what the caller changed.
 */
public abstract class Draft {

    protected static final AppLogger LOG = new AppLogger("Draft", null);

    /** Told once a save of the draft has succeeded. */
    public interface DoneCallback {
        void onComplete();
    }

    protected final Context context;
    protected final Account account;
    protected final DraftListener listener;
    protected final DraftMeta metaInfo = new DraftMeta();
    public final String templateGuid;
    protected final boolean isContentRequired;
    /** Whether the note may still be edited after a save; the draft stays open then. */
    protected final boolean editable;
    protected List<DraftResource> resources = new ArrayList<>();
    protected List<String> tags = new ArrayList<>();
    /** The ENML of a note the editor shows as simple rich text; null for complex notes. */
    protected String simpleText;
    protected boolean simpleRichText = true;
    /** Whether the ENML names its resources by the app's own resource paths. */
    protected boolean usesEvernotePaths = true;
    protected int usn;
    protected volatile boolean exited;
    protected volatile boolean initialized;
    protected String draftPath;
    protected final AutoSave autoSaveCallback = new AutoSave();
    private boolean newNote;
    String targetNotebookGuid;
    boolean targetLinked;
    Account linkedAccount;
    private final java.util.Map<String, ContentValues> pendingResourceValues = new java.util.HashMap<>();

    /** Whether edits are saved as they are written; off while content is being replaced. */
    public static final class AutoSave {
        private volatile boolean enabled = true;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    /** What checking a draft's ENML found: the file to keep and whether it had to be given up. */
    public static final class RepairResult {
        public final String path;
        public final boolean repairFailed;

        public RepairResult(String path, boolean repairFailed) {
            this.path = path;
            this.repairFailed = repairFailed;
        }
    }

    protected Draft(Context context, String notebookGuid, boolean isLinked, boolean editable, DraftListener listener,
                    Account account, String templateGuid, boolean isContentRequired) {
        this.context = context;
        this.account = account;
        this.listener = listener;
        this.editable = editable;
        this.templateGuid = templateGuid;
        this.isContentRequired = isContentRequired;
        metaInfo.setAccount(account);
        metaInfo.setNotebook(notebookGuid, isLinked);
    }

    /** Loads the stored note into the draft; a new note has nothing to load. */
    public void ensureLoaded() throws IOException {
    }

    /** Called once the note is loaded, before the draft is used. */
    protected void initDraft() {
        if (listener != null) {
            listener.setBusinessOrLinked(isLinked());
        }
    }

    /** Called when the draft is ready: it has a guid and its directory exists. */
    protected void finishDraft() throws IOException {
        if (metaInfo.getNoteGuid() == null) {
            metaInfo.setNoteGuid(Evernote.generateUuid());
            newNote = true;
        }
        getDraftPath();
    }

    public DraftListener getListener() {
        return listener;
    }

    public DraftMeta getMetaInfo() {
        return metaInfo;
    }

    public boolean isSimpleRichText() {
        return simpleRichText;
    }

    public boolean isLinked() {
        return metaInfo.isLinked();
    }

    public void setNoteGuid(String guid) {
        metaInfo.setNoteGuid(guid);
        draftPath = null;
    }

    public void setNotebook(String notebookGuid, boolean isLinked) {
        metaInfo.setNotebook(notebookGuid, isLinked);
    }

    public void setSource(String source) {
        metaInfo.setSource(source);
    }

    public List<String> getTags() {
        return tags;
    }

    /** The draft's resources; refresh asks the listener for its current list first. */
    public ArrayList<DraftResource> getResources(boolean refresh) {
        if (refresh && listener != null && listener.getDraftResources() != null) {
            resources = new ArrayList<>(listener.getDraftResources());
        }
        return new ArrayList<>(resources);
    }

    /** Hands the simple text over to the caller; the draft keeps none after this. */
    public String takeSimpleText() {
        String text = simpleText;
        simpleText = null;
        return text;
    }

    /** The note's draft directory, made when missing. */
    protected String getDraftPath() throws IOException {
        if (draftPath == null) {
            draftPath = account.getFileHelper().getDraftDirectory(metaInfo.getNoteGuid(), isLinked(), true);
            new File(draftPath).mkdirs();
        }
        return draftPath;
    }

    /** Makes sure the draft has a content file, copying the stored note's when there is one. */
    protected void ensureContentPath() throws IOException {
        File content = new File(getDraftPath(), "content.enml");
        if (!content.exists()) {
            File stored = new File(account.getFileHelper().getNotePath(metaInfo.getNoteGuid(), isLinked(), true), "content.enml");
            if (stored.exists()) {
                java.nio.file.Files.copy(stored.toPath(), content.toPath());
            } else {
                writeFile(content, emptyEnml());
            }
        }
    }

    /**
     * The draft's ENML. With current set, the edit not yet committed (unsaved_content.enml) is read
     * when there is one.
     */
    public Reader openEnmlReader(boolean current) throws IOException {
        ensureContentPath();
        File unsaved = new File(getDraftPath(), "unsaved_content.enml");
        File file = current && unsaved.exists() ? unsaved : new File(getDraftPath(), "content.enml");
        return new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
    }

    /** Where the draft's ENML is. */
    public synchronized Uri getSourceUri(Context context) throws IOException {
        ensureContentPath();
        return Uri.fromFile(new File(getDraftPath(), "content.enml"));
    }

    /** Adds a resource to the draft; with copy set, its bytes are copied into the note first. */
    protected void addResource(Context context, DraftResource res, boolean copy) throws IOException {
        if (res.mResourceHash == null) {
            res.mResourceHash = HashUtils.computeHash(metaInfo.getNoteGuid(), context, res.uri);
        }
        if (TextUtils.isEmpty(res.mMime)) {
            res.mMime = MimeTypeUtil.getMimeTypeFromUri(res.uri, context);
        }
        if (copy) {
            copyResource(res);
        }
        resources.add(res);
    }

    /**
     * Drops a resource from the draft and its row, and its file when deleteFile is set. With
     * collectValues set, the row's attributes (file name, size in pixels, app data...) are returned
     * so that a replacement can carry them.
     */
    public ContentValues removeResource(DraftResource res, boolean deleteFile, boolean collectValues) throws IOException {
        for (int i = resources.size() - 1; i >= 0; i--) {
            if (java.util.Arrays.equals(resources.get(i).mResourceHash, res.mResourceHash)) {
                resources.remove(i);
            }
        }
        ContentValues carried = new ContentValues();
        Uri table = isLinked() ? ProviderUris.LinkedResources.contentUri : ProviderUris.Resources2.contentUri;
        String[] args = {metaInfo.getNoteGuid(), res.getHash()};
        if (collectValues) {
            try (Cursor c = account.getNoteProvider().query(table, null, "note_guid=? AND lower(hex(hash))=?", args, null)) {
                if (c != null && c.moveToFirst()) {
                    android.database.DatabaseUtils.cursorRowToContentValues(c, carried);
                    for (String key : new String[]{"guid", "note_guid", "hash", "mime", "length", "cached", "dirty", "usn"}) {
                        carried.remove(key);
                    }
                }
            }
        }
        account.getTimer().delete(table, "note_guid=? AND lower(hex(hash))=?", args);
        if (deleteFile && res.mResourceHash != null) {
            new File(account.getFileHelper().getResourcePath(metaInfo.getNoteGuid(), res.getHash(), isLinked(), false)).delete();
        }
        return carried;
    }

    /** Values to write into the row of the resource with this hash when it is saved. */
    protected void updateResource(byte[] hash, ContentValues values) {
        pendingResourceValues.put(HashUtils.bytesToHex(hash), values);
    }

    /** The notebook that createLinkedNote moves the note into; the draft itself stays where it is. */
    public void setTargetNotebook(String notebookGuid, boolean isLinked) {
        targetNotebookGuid = notebookGuid;
        targetLinked = isLinked;
    }

    /** The account that createLinkedNote moves the note into. */
    public void setLinkedAccount(Account linkedAccount) {
        this.linkedAccount = linkedAccount;
    }

    /** The service level the note is kept at, as the account it comes from had it. */
    public void setServiceLevel(int serviceLevel) {
        metaInfo.setFormerServiceLevel(serviceLevel);
    }

    /**
     * How the draft takes a server version of its note that came while it is edited: the
     * listener's save mode for it (3 keeps the draft as it is, 2 and 4 take the server note, 6 also
     * drops the draft); 0, the normal merge, when the draft has no listener.
     */
    public int mergeServerNote(Context context, Note serverNote) {
        return listener == null ? 0 : listener.getSaveMode(serverNote);
    }

    /**
     * Moves the draft's note into the target notebook (setTargetNotebook) of the target account
     * (the draft's linked account, else linkedAccount): a note with a new guid gets the draft's
     * content, the note's files, row, resource rows and tags, marked dirty with usn 0 so that the
     * next sync makes it; the source note goes to the trash. Returns the new guid.
     */
    public static String createLinkedNote(Context context, DraftNoteEditor draft, Account account, Account linkedAccount)
            throws Exception {
        Account target = draft.linkedAccount != null ? draft.linkedAccount : linkedAccount;
        String guid = draft.metaInfo.getNoteGuid();
        boolean linked = draft.isLinked();
        boolean toLinked = draft.targetLinked;
        String newGuid = Evernote.generateUuid();
        DraftManager.getInstance().lockAll(guid, newGuid);
        try {
            String enml;
            try (Reader in = draft.openEnmlReader(true)) {
                enml = FileUtils.readAll(in).toString();
            }
            File newDir = new File(target.getFileHelper().getNotePath(newGuid, toLinked, true));
            FileUtils.copyDirectory(new File(account.getFileHelper().getNotePath(guid, linked, false)), newDir);
            HashUtils.saveToFile(newGuid, new File(newDir, "content.enml"), enml);
            byte[] bytes = enml.getBytes(StandardCharsets.UTF_8);

            ContentValues place = new ContentValues();
            if (toLinked) {
                NotebookProvider.NotebookInfo info = target.getProviderHelper().getNotebookInfo(draft.targetNotebookGuid);
                place.put("linked_notebook_guid", info.guid);
                place.put("notebook_guid", info.notebookGuid);
            } else {
                place.put("notebook_guid", draft.targetNotebookGuid);
            }
            ContentValues note = new ContentValues(draft.metaInfo.values);
            note.remove("linked_notebook_guid");
            note.putAll(place);
            note.put("guid", newGuid);
            note.put("content_length", bytes.length);
            note.put("content_hash", com.evernote.android.edam.EDAMUtil.md5(bytes));
            note.put("usn", 0);
            note.put("dirty", 1);
            note.put("cached", 1);
            note.put("is_active", 1);
            insertRow(target, toLinked ? "linked_notes" : "notes", note);

            try (Cursor c = account.getDatabaseHelper().getReadableDatabase().query(linked ? "linked_resources" : "resources",
                    null, "note_guid=?", new String[]{guid}, null, null, null)) {
                while (c.moveToNext()) {
                    ContentValues res = new ContentValues();
                    com.evernote.ui.helper.NetworkUtils.copyRowToValues(c, res);
                    res.remove("linked_notebook_guid");
                    if (toLinked) {
                        res.put("linked_notebook_guid", place.getAsString("linked_notebook_guid"));
                    }
                    res.put("guid", Evernote.generateUuid());
                    res.put("note_guid", newGuid);
                    res.put("usn", 0);
                    res.put("dirty", 1);
                    insertRow(target, toLinked ? "linked_resources" : "resources", res);
                }
            }
            if (!toLinked) {
                saveTags(target, newGuid, draft.tags);
            }

            ContentValues trashed = new ContentValues();
            trashed.put("is_active", 0);
            trashed.put("dirty", 1);
            account.getTimer().update(linked ? ProviderUris.LinkedNotes.linkedNotesUri : ProviderUris.Notes.notesUri,
                    trashed, "guid=?", new String[]{guid});
            return newGuid;
        } finally {
            DraftManager.getInstance().unlock(guid);
            DraftManager.getInstance().unlock(newGuid);
        }
    }

    /** Inserts a row into the account's table, with those of the values that the table has columns for. */
    private static void insertRow(Account account, String table, ContentValues values) throws IOException {
        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        try (Cursor c = db.query(table, null, null, null, null, null, null, "0")) {
            List<String> columns = java.util.Arrays.asList(c.getColumnNames());
            for (String key : new ArrayList<>(values.keySet())) {
                if (!columns.contains(key)) {
                    values.remove(key);
                }
            }
        }
        db.insertOrThrow(table, null, values);
    }

    /** Moves the draft directory of one note over to another note. */
    protected static void moveDirectory(String fromGuid, String toGuid) throws IOException {
        Account account = com.evernote.util.Global.accountManager().getAccount();
        File from = new File(account.getFileHelper().getDraftDirectory(fromGuid, false, false));
        if (from.isDirectory()) {
            File to = new File(account.getFileHelper().getDraftDirectory(toGuid, false, true));
            FileUtils.deleteDirectory(to.getPath());
            if (!from.renameTo(to)) {
                throw new IOException("cannot move draft of " + fromGuid + " to " + toGuid);
            }
        }
    }

    /** Checks that the ENML at path is well-formed XML; a file that is not is given up. */
    protected RepairResult validateAndRepairEnml(String path) {
        try (Reader in = new FileReader(path)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_DOCDECL, false);
            parser.setInput(in);
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                // read to the end
            }
            return new RepairResult(path, false);
        } catch (Exception e) {
            LOG.logError("invalid ENML in " + path, e);
            return new RepairResult(path, true);
        }
    }

    /** Saves the note on a thread of its own; the outcome goes to the listener. */
    public void start() {
        new Thread(this::saveNow, "DraftSave").start();
    }

    /** Saves the note; a failure goes to the listener as the error. */
    public void saveNow() {
        try {
            save();
        } catch (Exception e) {
            LOG.logError("save failed", e);
            if (listener != null) {
                listener.onSaveFinish(e.toString(), metaInfo.getNoteGuid(), newNote);
            }
        }
    }

    /**
     * Writes the note: its ENML (from the listener, else the draft's), its resources and tags, and
     * its row, marked dirty. A note that has no row yet is inserted.
     */
    public void save() throws Exception {
        if (exited || (listener != null && (!listener.isEnabled() || !listener.onSaveStart()))) {
            return;
        }
        if (metaInfo.getNoteGuid() == null) {
            finishDraft();
        }
        String guid = metaInfo.getNoteGuid();
        DraftManager.getInstance().lock(guid);
        try {
            String enml = readContent();
            if (isContentRequired && TextUtils.isEmpty(enml)) {
                throw new IOException("note has no content");
            }
            boolean listed = false;
            if (listener != null) {
                if (listener.getDraftResources() != null) {
                    resources = new ArrayList<>(listener.getDraftResources());
                    listed = true;
                }
                if (listener.getTags() != null) {
                    tags = new ArrayList<>(listener.getTags());
                }
                listener.getMetaInfo(metaInfo);
            }
            boolean linked = isLinked();
            String notePath = account.getFileHelper().getNotePath(guid, linked, true);
            new File(notePath).mkdirs();
            HashUtils.saveToFile(guid, new File(notePath, "content.enml"), enml);
            byte[] hash = com.evernote.android.edam.EDAMUtil.md5(enml.getBytes(StandardCharsets.UTF_8));
            writeFile(new File(getDraftPath(), "content.enml"), enml);
            for (DraftResource res : resources) {
                saveResource(res);
            }
            if (listed) {
                removeUnlistedResources();
            }
            boolean inserted = writeNoteRow(enml, hash);
            newNote |= inserted;
            if (!isLinked()) {
                saveTags(account, guid, tags);
            }
            if (listener != null) {
                listener.onMetaInfoSaved(metaInfo);
                listener.onSaveFinish(null, guid, newNote);
            }
        } finally {
            DraftManager.getInstance().unlock(guid);
        }
    }

    /** Frees the note text the draft holds in memory; the draft's files stay. */
    public void release() {
        simpleText = null;
    }

    /** Drops the draft: its directory goes, and the listener is told. */
    public void discard() throws IOException {
        exited = true;
        if (metaInfo.getNoteGuid() != null) {
            FileUtils.deleteDirectory(getDraftPath());
        }
        if (listener != null) {
            listener.cleanup();
        }
    }

    private String readContent() throws IOException {
        String enml = listener == null ? null : listener.getNoteContent();
        if (enml == null && listener != null) {
            Uri uri = listener.getNoteContentUri();
            if (uri != null) {
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    enml = in == null ? null : FileUtils.readAll(new InputStreamReader(in, StandardCharsets.UTF_8)).toString();
                }
            }
        }
        if (enml == null && simpleText != null) {
            enml = simpleText;
        }
        if (enml == null) {
            try (Reader in = openEnmlReader(true)) {
                enml = FileUtils.readAll(in).toString();
            }
        }
        return enml;
    }

    private void copyResource(DraftResource res) throws IOException {
        String path = account.getFileHelper().getResourcePath(metaInfo.getNoteGuid(), res.getHash(), isLinked(), true);
        File target = new File(path);
        if (res.uri != null && !target.exists()) {
            try (InputStream in = context.getContentResolver().openInputStream(res.uri)) {
                if (in == null) {
                    throw new IOException("cannot read " + res.uri);
                }
                FileUtils.copyStream(in, target);
            }
        }
        if (res.mLength < 0) {
            res.mLength = target.length();
        }
    }

    /** Copies the resource into the note and writes its row, unless the row is there already. */
    private void saveResource(DraftResource res) throws IOException {
        if (res.mResourceHash == null) {
            res.mResourceHash = HashUtils.computeHash(metaInfo.getNoteGuid(), context, res.uri);
        }
        if (TextUtils.isEmpty(res.mMime)) {
            res.mMime = MimeTypeUtil.getMimeTypeFromUri(res.uri, context);
        }
        copyResource(res);
        Uri table = isLinked() ? ProviderUris.LinkedResources.contentUri : ProviderUris.Resources2.contentUri;
        try (Cursor c = account.getNoteProvider().query(table, new String[]{"guid"}, "note_guid=? AND lower(hex(hash))=?",
                new String[]{metaInfo.getNoteGuid(), res.getHash()}, null)) {
            if (c != null && c.moveToFirst()) {
                res.mGuid = c.getString(0);
                return;
            }
        }
        if (res.mGuid == null) {
            res.mGuid = Evernote.generateUuid();
        }
        res.mNoteGuid = metaInfo.getNoteGuid();
        ContentValues values = new ContentValues();
        values.put("guid", res.mGuid);
        values.put("note_guid", res.mNoteGuid);
        values.put("mime", res.mMime);
        values.put("hash", res.mResourceHash);
        values.put("length", res.mLength);
        values.put("filename", res.mFileName);
        values.put("width", res.mWidth);
        values.put("height", res.mHeight);
        values.put("cached", 1);
        values.put("dirty", 1);
        values.put("usn", 0);
        values.put("has_recognition", 0);
        values.put("reco_cached", 0);
        ContentValues carried = pendingResourceValues.remove(res.getHash());
        if (carried != null) {
            values.putAll(carried);
        }
        account.getTimer().insert(table, values);
    }

    /** Removes the note's resource rows and files that the listener's list no longer holds. */
    private void removeUnlistedResources() throws IOException {
        List<String> kept = new ArrayList<>();
        for (DraftResource res : resources) {
            kept.add(res.getHash());
        }
        List<DraftResource> unlisted = new ArrayList<>();
        Uri table = isLinked() ? ProviderUris.LinkedResources.contentUri : ProviderUris.Resources2.contentUri;
        try (Cursor c = account.getNoteProvider().query(table, new String[]{"hash"}, "note_guid=?", new String[]{metaInfo.getNoteGuid()}, null)) {
            while (c != null && c.moveToNext()) {
                DraftResource row = new DraftResource(c, isLinked());
                if (!kept.contains(row.getHash())) {
                    unlisted.add(row);
                }
            }
        }
        for (DraftResource row : unlisted) {
            removeResource(row, true, false);
        }
    }

    /** Writes the note row; true when the note had none and it was inserted. */
    private boolean writeNoteRow(String enml, byte[] hash) {
        boolean linked = isLinked();
        Uri table = linked ? ProviderUris.LinkedNotes.linkedNotesUri : ProviderUris.Notes.notesUri;
        String guid = metaInfo.getNoteGuid();
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues(metaInfo.values);
        values.put("content_length", enml.getBytes(StandardCharsets.UTF_8).length);
        values.put("content_hash", hash);
        values.put("updated", now);
        values.put("dirty", 1);
        values.put("cached", 1);
        values.put("is_active", 1);
        if (TextUtils.isEmpty(values.getAsString("title"))) {
            values.put("title", context.getString(R.string.untitled_note));
        }
        if (!linked && TextUtils.isEmpty(values.getAsString("notebook_guid"))) {
            values.put("notebook_guid", account.getInfo().getDefaultNotebookGuid());
        }
        int updated = account.getTimer().update(Uri.withAppendedPath(table, guid), values, null, null);
        if (updated > 0) {
            return false;
        }
        values.put("guid", guid);
        if (values.getAsLong("created") == null) {
            values.put("created", now);
        }
        values.put("usn", 0);
        account.getTimer().insert(table, values);
        return true;
    }

    /** Links the note to its tags by name, making the tags that do not exist yet. */
    private static void saveTags(Account account, String guid, List<String> tags) {
        account.getTimer().delete(ProviderUris.NoteTags.contentUri, "note_guid=?", new String[]{guid});
        for (String name : tags) {
            String tagGuid = null;
            try (Cursor c = account.getNoteProvider().query(ProviderUris.Tags.contentUri, new String[]{"guid"}, "name=?",
                    new String[]{name}, null)) {
                if (c != null && c.moveToFirst()) {
                    tagGuid = c.getString(0);
                }
            }
            if (tagGuid == null) {
                tagGuid = Evernote.generateUuid();
                ContentValues tag = new ContentValues();
                tag.put("guid", tagGuid);
                tag.put("name", name);
                tag.put("dirty", 1);
                tag.put("usn", 0);
                account.getTimer().insert(ProviderUris.Tags.contentUri, tag);
            }
            ContentValues link = new ContentValues();
            link.put("note_guid", guid);
            link.put("tag_guid", tagGuid);
            account.getTimer().insert(ProviderUris.NoteTags.contentUri, link);
        }
    }

    private static String emptyEnml() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note></en-note>";
    }

    protected static void writeFile(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        HashUtils.saveToFile(null, file, text);
    }
}
