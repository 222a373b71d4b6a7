/*
 * Draft source backed by row 0 of a NoteListCache. The guid comes from column 0 of that row, and
 * the note counts as linked when the cache is a LinkedNoteHelper. Content is streamed from the
 * account's file helper. Resources are found by parsing media guids out of that content, querying
 * them, and turning each row into a DraftResource through ResourceConverter. The resulting list is
 * kept until a refresh is requested.
 */
package app.draft;

import android.content.Context;

import app.log.AppLogger;

import com.evernote.client.Account;
import com.evernote.note.composer.draft.DraftMeta;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.ui.helper.AttachmentQueries;
import com.evernote.ui.helper.LinkedNoteHelper;
import com.evernote.ui.helper.NoteListCache;
import com.evernote.util.ErrorReporter;
import com.evernote.util.TextHighlightUtil;

import content.ContentClasses;
import drafts.DraftMetaLoader;
import intents.NoteListIntents;
import parser.MediaGuidParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class EditorDraftSource extends DraftSource {

  protected static final AppLogger LOG = AppLogger.forClass(EditorDraftSource.class);

  protected final NoteListCache mEditor;
  private List<DraftResource> resources;

  private DraftMeta draft;

  public EditorDraftSource(Context context, NoteListCache editor, boolean isSharing) {
    super(context, editor.getStringColumn(0, 0), editor instanceof LinkedNoteHelper);
    mEditor = editor;
    // The loaded meta may be null, so later uses check it first.
    draft = DraftMetaLoader.load(editor.getAccount(), guid, isLinked, isSharing, false);

    Account account = editor.getAccount();

    // The account id is set only when an account exists, meta was loaded, and it names a non-empty
    // note guid. A null lookup result leaves the meta's account id as loaded.
    if (account != null && draft != null && !TextHighlightUtil.isEmpty(draft.getNoteGuid())) {
      Integer accountId = editor.getAccount().getUiHelper().getAccountIdForNote(draft.getNoteGuid(), isLinked);
      if (accountId != null) {
        draft.setAccountId(accountId);
      }
    }
  }

  @Override
  public List<DraftResource> loadResources(boolean refresh) throws IOException {
    // The first call always loads because resources starts null. Later calls reuse the list unless
    // refresh is true.
    if (resources == null || refresh) {
      List<String> guids;
      List<DraftResource> loaded;
      Reader reader = null;
      try {
        reader = openReader();
        MediaGuidParser parser = new MediaGuidParser();
        // Gives the media guids referenced in the note markup. These limit which resource rows the
        // query returns.
        guids = parser.parse(reader);
        loaded = AttachmentQueries.queryResources(mEditor.getAccount(), guid, mEditor instanceof LinkedNoteHelper, guids, new ResourceConverter
            (this));
      } finally {
        if (reader != null) {
          reader.close();
        }
      }
      // The list is stored only after the reader closed without error. A failing reload leaves the
      // earlier list in place.
      resources = loaded;
    }
    return resources;
  }

  @Override
  protected Reader openReader() throws IOException {
    // InputStreamReader without a charset decodes with the platform default charset.
    return new InputStreamReader(mEditor.getAccount().getFileHelper().openContentStream(guid, isLinked));
  }

  @Override
  public ContentClasses getSourceInfo() {
    // An empty content class falls back to one derived from the source app of row 0.
    ContentClasses contentClass = mEditor.getContentClassType(0);
    if (contentClass.isEmpty()) {
      return ContentClasses.fromSourceApp(mEditor.getSourceApp(0));
    }
    return contentClass;
  }

  @Override
  public String getTitle() {
    return mEditor.getTitle(0);
  }

  @Override
  public ArrayList<String> getTagNames() {
    return mEditor.getTagsForNote(0);
  }

  @Override
  public boolean isEditable() {
    // The check only logs and reports. The method returns true whether or not the common editor is
    // enabled.
    if (!NoteListIntents.isCommonEditorEnabled()) {
      String msg = "Something's wrong, we should use this only for Common editor";
      LOG.logError(msg, null);
      ErrorReporter.report(new RuntimeException("We should use this only for CE"));
    }
    return true;
  }

  @Override
  public DraftMeta getDraftMeta() {
    return draft;
  }
}
