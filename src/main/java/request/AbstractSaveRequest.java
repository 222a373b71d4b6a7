package request;

import android.net.Uri;

import com.evernote.note.composer.draft.DraftNoteEditor2;
import com.evernote.note.composer.draft.DraftResource;

import java.io.IOException;
import java.util.List;

import app.note.Note;
import drafts.DraftListener;

/**
 * A save request with the plain answers: save, keep the draft's content, resources and tags, and
 * ignore the notifications. Requests override what they supply.
 */
public abstract class AbstractSaveRequest implements DraftListener {

    @Override
    public boolean onSaveStart() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public String getContent() throws IOException {
        return null;
    }

    @Override
    public Uri getContentUri() throws IOException {
        return null;
    }

    @Override
    public List<DraftResource> getResources() {
        return null;
    }

    @Override
    public List<String> getTags() {
        return null;
    }

    @Override
    public int getSaveMode(Note note) {
        return 0;
    }

    @Override
    public void getMetaInfo(DraftNoteEditor2 metaInfo) {
    }

    @Override
    public void onMetaInfoSaved(DraftNoteEditor2 metaInfo) {
    }

    @Override
    public void onSyncChanged(boolean syncPending) {
    }

    @Override
    public void setBusinessOrLinked(boolean isBusinessOrLinked) {
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void onSaveFinished(String error, String noteGuid, boolean newNote) {
    }
}
