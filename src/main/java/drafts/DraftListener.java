package drafts;

import android.net.Uri;

import com.evernote.note.composer.draft.DraftNoteEditor2;
import com.evernote.note.composer.draft.DraftResource;

import java.io.IOException;
import java.util.List;

import app.note.Note;

/**
 * What a draft asks of whoever saves through it: the content and its resources and tags, the
 * meta information of the note, and where to report the outcome. A draft calls these on its save
 * thread.
 */
public interface DraftListener {

    /** Called before a save; false cancels it. */
    boolean onSaveStart();

    /** Whether saving is allowed at all. */
    boolean isEnabled();

    /** Whether the note may still change after it is saved (the editor stays open). */
    boolean isEditable();

    /** The note's ENML, or null to use {@link #getContentUri()} or the draft's own content. */
    String getContent() throws IOException;

    /** Where the note's ENML is, or null. */
    Uri getContentUri() throws IOException;

    /** The resources of the note, or null to keep the draft's. */
    List<DraftResource> getResources();

    /** The tag names of the note, or null to keep the draft's. */
    List<String> getTags();

    /** How a conflicting server version is handled: 0 keep the local note, 1 and up save as new. */
    int getSaveMode(Note note);

    /** Fills in the meta information before the note row is written. */
    void getMetaInfo(DraftNoteEditor2 metaInfo);

    /** Called once the note row is written. */
    void onMetaInfoSaved(DraftNoteEditor2 metaInfo);

    /** Called when the note starts or stops having changes that wait for sync. */
    void onSyncChanged(boolean syncPending);

    /** Tells the listener whether the note sits in a business or linked notebook. */
    void setBusinessOrLinked(boolean isBusinessOrLinked);

    /** Called when the draft is discarded. */
    void cleanup();

    /** The outcome: a null error on success, the note's guid, and whether the note is new. */
    void onSaveFinished(String error, String noteGuid, boolean newNote);
}
