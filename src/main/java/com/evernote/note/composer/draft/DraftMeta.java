package com.evernote.note.composer.draft;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.evernote.client.Account;
import com.evernote.location.Address;
import com.evernote.location.Position;
import com.evernote.note.Reminder;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.IOUtil;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

import content.ContentClasses;

/**
 * The meta information of a note being saved: the columns of its row in the notes (or
 * linked_notes) table, and its application data. Save listeners fill it in before a save; the
 * draft writes it to the row.
 */
public class DraftMeta {

    /** The values of the note row, keyed by column name. */
    final ContentValues values = new ContentValues();
    private final Map<String, String> applicationData = new LinkedHashMap<>();
    private Account account;
    private boolean linked;
    private Integer accountId;
    private String contentVersion;

    /** One application-data entry: the key the note already has, if any. */
    public static final class AppDataInfo {
        private final String key;

        AppDataInfo(String key) {
            this.key = key;
        }

        public boolean isEmpty() {
            return key == null;
        }

        public String getKey() {
            return key;
        }
    }

    public DraftMeta() {
    }

    public DraftMeta setNoteGuid(String guid) {
        values.put("guid", guid);
        return this;
    }

    public String getNoteGuid() {
        return values.getAsString("guid");
    }

    public DraftMeta setAccount(Account account) {
        this.account = account;
        return this;
    }

    public Account getAccount() {
        return account;
    }

    public DraftMeta setAccountId(Integer accountId) {
        this.accountId = accountId;
        return this;
    }

    /** Puts the note in a notebook: a personal one, or a linked (shared) one. */
    public DraftMeta setNotebook(String notebookGuid, boolean isLinked) {
        linked = isLinked;
        values.put(isLinked ? "linked_notebook_guid" : "notebook_guid", notebookGuid);
        if (isLinked) {
            values.remove("notebook_guid");
        } else {
            values.remove("linked_notebook_guid");
        }
        return this;
    }

    public String getNotebookGuid() {
        return values.getAsString(linked ? "linked_notebook_guid" : "notebook_guid");
    }

    public String getLinkedNotebookGuid() {
        return linked ? values.getAsString("linked_notebook_guid") : null;
    }

    public boolean isLinked() {
        return linked;
    }

    public void setTitle(String title) {
        values.put("title", title);
    }

    public String getTitle() {
        return values.getAsString("title");
    }

    public DraftMeta setAuthor(String author) {
        values.put("author", author);
        return this;
    }

    public String getAuthor() {
        return values.getAsString("author");
    }

    public DraftMeta setSource(String source) {
        values.put("source", source);
        return this;
    }

    /** Where the note came from, such as "web.clip". */
    public String getSource() {
        return values.getAsString("source");
    }

    public DraftMeta setSourceUrl(String sourceUrl) {
        values.put("source_url", sourceUrl);
        return this;
    }

    public String getSourceUrl() {
        return values.getAsString("source_url");
    }

    /** The editor version the note's content was written with. */
    public void setContentVersion(String version) {
        contentVersion = version;
    }

    public String getContentVersion() {
        return contentVersion;
    }

    public DraftMeta setSourceApplication(String sourceApp) {
        values.put("source_app", sourceApp);
        return this;
    }

    public String getSourceApplication() {
        return values.getAsString("source_app");
    }

    /** The key that tells where the note came from, for the sync settings: its source app. */
    public String getSourceKey() {
        String app = getSourceApplication();
        return app != null ? app : values.getAsString("source");
    }

    public DraftMeta setContentClass(ContentClasses contentClass) {
        values.put("content_class", contentClass == null ? null : contentClass.getValue());
        return this;
    }

    public ContentClasses getContentClass() {
        return ContentClasses.fromValue(values.getAsString("content_class"));
    }

    public DraftMeta setCreated(long created) {
        values.put("created", created);
        return this;
    }

    public DraftMeta setUpdated(long updated) {
        values.put("updated", updated);
        return this;
    }

    public DraftMeta setSubjectDate(long subjectDate) {
        values.put("subject_date", subjectDate);
        return this;
    }

    public DraftMeta setContentHash(byte[] hash) {
        values.put("content_hash", hash);
        return this;
    }

    public DraftMeta setContentLength(int length) {
        values.put("content_length", length);
        return this;
    }

    public DraftMeta setUpdateSequenceNum(int usn) {
        values.put("usn", usn);
        return this;
    }

    public int getLatestUsn() {
        Integer usn = values.getAsInteger("usn");
        return usn == null ? 0 : usn;
    }

    /** The size of the note as stored before this edit. */
    public long getBaseSize() {
        Long length = values.getAsLong("content_length");
        return length == null ? 0 : length;
    }

    /** The note's ENML as it is stored; empty when it has none yet. */
    public String getContent() {
        String guid = getNoteGuid();
        if (account == null || guid == null) {
            return "";
        }
        try (Reader reader = new InputStreamReader(account.getFileHelper().openEnmlStream(guid, linked))) {
            return IOUtil.readFully(reader).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Where the note was written: its place name. */
    public String getLocation() {
        return values.getAsString("place_name");
    }

    /** The highest service level the note was written at; 0 when it is not known. */
    public int getNoteServiceLevel() {
        Integer level = values.getAsInteger("highest_service_level");
        return level == null ? 0 : level;
    }

    public DraftMeta setPlaceName(String placeName) {
        values.put("place_name", placeName);
        return this;
    }

    public DraftMeta setPosition(Position position) {
        values.put("latitude", position.isValid() ? position.getLatitude() : null);
        values.put("longitude", position.isValid() ? position.getLongitude() : null);
        values.put("altitude", position.isValid() ? position.getAltitude() : null);
        return this;
    }

    public DraftMeta setAddress(Address address) {
        values.put("city", address.mCity);
        values.put("state", address.mState);
        values.put("country", address.mCountry);
        return this;
    }

    public DraftMeta setReminder(Reminder reminder) {
        if (reminder != null) {
            values.put("task_date", reminder.taskOrder == null ? null : reminder.taskOrder.getTime());
            values.put("task_due_date", reminder.dueDate == null ? null : reminder.dueDate.getTime());
            values.put("task_complete_date", reminder.completionDate == null ? null : reminder.completionDate.getTime());
        }
        return this;
    }

    public DraftMeta setConflictSourceNoteGuid(String guid) {
        values.put("conflict_guid", guid);
        return this;
    }

    public DraftMeta setNoteTitleQuality(int quality) {
        values.put("title_quality", quality);
        return this;
    }

    public DraftMeta setFormerServiceLevel(int level) {
        values.put("former_service_level", level);
        return this;
    }

    public DraftMeta setCidNoteGuid(String guid) {
        applicationData.put("cidNoteGuid", guid);
        return this;
    }

    /** How far the web clip of the note has got; kept with the note's application data. */
    public DraftMeta setClipStatus(int status) {
        applicationData.put("clipStatus", String.valueOf(status));
        return this;
    }

    public DraftMeta setDescription(String description) {
        applicationData.put("description", description);
        return this;
    }

    public DraftMeta putApplicationData(String key, String value) {
        applicationData.put(key, value);
        return this;
    }

    public DraftMeta setApplicationData(Map<String, String> data) {
        applicationData.clear();
        if (data != null) {
            applicationData.putAll(data);
        }
        return this;
    }

    /** The application data of the note, which save listeners read and add to. */
    public Map<String, String> getAttributes() {
        return applicationData;
    }

    /** The key of the note's first application-data entry, if it has one. */
    public AppDataInfo getAppDataInfo() {
        return new AppDataInfo(applicationData.isEmpty() ? null : applicationData.keySet().iterator().next());
    }

    /** Reads the note's current row from the account's database into these values; false when it has none. */
    public boolean refreshMetaInfo() {
        String guid = getNoteGuid();
        if (account == null || guid == null) {
            return false;
        }
        // A note in the trash is read from the inactive notes.
        for (Uri uri : new Uri[]{ProviderUris.selectNotesUri(false, linked), ProviderUris.selectNotesUri(true, linked)}) {
            try (Cursor c = account.getNoteProvider().query(Uri.withAppendedPath(uri, guid), null, null, null, null)) {
                if (c != null && c.moveToFirst()) {
                    ContentValues row = new ContentValues();
                    android.database.DatabaseUtils.cursorRowToContentValues(c, row);
                    // What a listener has set already wins over the stored row.
                    row.putAll(values);
                    values.clear();
                    values.putAll(row);
                    return true;
                }
            }
        }
        return false;
    }
}
