/*
 * Cursor converter used by EditorDraftSource.loadResources. It builds one DraftResource from each
 * row and fills in a note resource URI when the row gives none.
 */
package app.draft;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.note.composer.draft.DraftResource;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.helper.LinkedNoteHelper;
import com.evernote.ui.helper.NoteListCache;

import converter.CursorConverter;

class ResourceConverter implements CursorConverter {

  final EditorDraftSource owner;

  ResourceConverter(EditorDraftSource owner) {
    this.owner = owner;
  }

  @Override
  @Nullable
  public Object convert(@NonNull Cursor cursor) {
    NoteListCache noteListCache = owner.mEditor;
    // Both this flag and owner.isLinked come from the same LinkedNoteHelper test in the owner's
    // constructor, so they agree.
    boolean isLinked = noteListCache instanceof LinkedNoteHelper;
    DraftResource r = new DraftResource(cursor, isLinked);
    if (r.getUri() == null) {
      // The URI is built from the account's user id, the linked flag, the resource's note guid and
      // its hash.
      r.setUri(ProviderUris.ResourceUris.noteResourceUri(noteListCache.getAccount().getUserId(),
          owner.isLinked, r.mNoteGuid, r.getHash()));
    }
    return r;
  }
}
