/*
 * Turns a PublicNoteComposer's state into a save request: the title goes to the draft meta, the
 * resource list is shared rather than copied, there are no tags, the save mode is fixed at 1, and
 * the content is written to a new temp XML file on each request.
 */
package app.publish;

import android.net.Uri;

import request.AbstractSaveRequest;
import app.note.Note;

import com.evernote.note.composer.draft.DraftMeta;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;

import java.io.File;
import java.io.IOException;
import java.util.List;

class PublicNoteDraft extends AbstractSaveRequest {
    final PublicNoteComposer composer;
    @Override
    public int getSaveMode(Note note) {
        return 1;
    }

    @Override
    public List<DraftResource> getDraftResources() {
        return composer.resources;
    }

    @Override
    public List<String> getTags() {
        return null;
    }

    @Override
    public void getMetaInfo(DraftMeta editor2) {
        // A null meta editor is skipped, leaving the title unset.
        if (editor2 == null) {
            return;
        }
        editor2.setTitle(composer.noteTitle);
    }

    PublicNoteDraft(PublicNoteComposer composer) {
        this.composer = composer;
    }

    @Override
    public Uri getNoteContentUri() throws IOException {
        // The name carries the current time in milliseconds, so each call writes a new file
        // instead of reusing an old one.
        File file = new File(Global.file().getTempDir(), "public_note_" + System.currentTimeMillis()
                + ".xml");
        FileUtils.writeFile(file.getAbsolutePath(), composer.content);
        return Uri.fromFile(file);
    }

}
