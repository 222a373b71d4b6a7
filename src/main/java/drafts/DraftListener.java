package drafts;

import android.net.Uri;

import app.note.Note;

import com.evernote.note.composer.draft.DraftMeta;
import com.evernote.note.composer.draft.DraftResource;

import java.io.IOException;
import java.util.List;

/**
 * What a note draft asks of whoever saves it: whether to save, the body (as ENML text or a file),
 * the tags and resources, the note's meta information, and the outcome.
 */
public interface DraftListener {

    /** Called before the save; false cancels it. */
    boolean onSaveStart();

    boolean isEnabled();

    /** The ENML body, or null to read it from {@link #getNoteContentUri()}. */
    String getNoteContent() throws IOException;

    Uri getNoteContentUri() throws IOException;

    /** Sets title, attributes and the like on the draft before it is written. */
    void getMetaInfo(DraftMeta editor);

    void onMetaInfoSaved(DraftMeta editor);

    void cleanup();

    /** error is null or empty on success; noteGuid is the saved note's guid. */
    void onSaveFinish(String error, String noteGuid, boolean flag);

    void setBusinessOrLinked(boolean isBusinessOrLinked);

    List<String> getTags();

    List<DraftResource> getDraftResources();

    int getSaveMode(Note note);
}
