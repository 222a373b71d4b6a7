package request;

import android.net.Uri;

import app.note.Note;

import com.evernote.note.composer.draft.DraftMeta;
import com.evernote.note.composer.draft.DraftResource;

import java.io.IOException;
import java.util.List;

import drafts.DraftListener;

/**
 * A draft listener whose slots do nothing until overridden: the save goes ahead, the body comes
 * from the content uri, and there are no tags or resources.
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
    public String getNoteContent() throws IOException {
        return null;
    }

    @Override
    public Uri getNoteContentUri() throws IOException {
        return null;
    }

    @Override
    public void getMetaInfo(DraftMeta editor) {
    }

    @Override
    public void onMetaInfoSaved(DraftMeta editor) {
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void onSaveFinish(String error, String noteGuid, boolean flag) {
    }

    @Override
    public void setBusinessOrLinked(boolean isBusinessOrLinked) {
    }

    @Override
    public List<String> getTags() {
        return null;
    }

    @Override
    public List<DraftResource> getDraftResources() {
        return null;
    }

    @Override
    public int getSaveMode(Note note) {
        return 1;
    }
}
