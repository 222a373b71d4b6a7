/*
 * Draft source that wraps an existing Draft. The guid and linked flag come from the draft's meta
 * info, and every getter delegates to the draft or that meta info. Resource caching and refreshing
 * are left to Draft.getResources.
 */
package app.draft;

import android.content.Context;

import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftMeta;
import com.evernote.note.composer.draft.DraftResource;

import content.ContentClasses;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class NoteDraftSource extends DraftSource {

  private final Draft draft;

  public NoteDraftSource(Context context, Draft draft) {
    super(context, draft.getMetaInfo().getNoteGuid(), draft.getMetaInfo().isLinked());
    this.draft = draft;
  }

  @Override
  public List<DraftResource> loadResources(boolean refresh) throws IOException {
    // The refresh flag is passed through unchanged, so reuse of an earlier list depends on the
    // draft.
    return draft.getResources(refresh);
  }

  @Override
  protected Reader openReader() throws IOException {
    return draft.openEnmlReader(false);
  }

  @Override
  public ContentClasses getSourceInfo() {
    return draft.getMetaInfo().getContentClass();
  }

  @Override
  public String getTitle() {
    return draft.getMetaInfo().getTitle();
  }

  @Override
  public ArrayList<String> getTagNames() {
    // A copy of the draft's tag list.
    return new ArrayList<>(draft.getTags());
  }

  @Override
  public boolean isEditable() {
    // Only drafts in simple rich text count as editable here.
    return draft.isSimpleRichText();
  }

  @Override
  public DraftMeta getDraftMeta() {
    return draft.getMetaInfo();
  }
}
