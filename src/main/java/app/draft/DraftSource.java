/*
 * Abstract source of a note draft, where subclasses supply a reader over the note's markup, its
 * resources, title, tags, content class, editability and draft metadata. The guid and linked flag
 * are fixed at construction and shared with subclasses. getContent reads the whole markup into one
 * string while the DraftManager lock for the guid is held. getResources is the non-refreshing form
 * of loadResources.
 */
package app.draft;

import android.content.Context;

import app.log.AppLogger;

import com.evernote.note.composer.draft.DraftMeta;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.util.FileUtils;

import content.ContentClasses;
import drafts.DraftManager;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public abstract class DraftSource {

  private static final AppLogger LOG = AppLogger.forClass(DraftSource.class);

  protected final String guid;
  protected final boolean isLinked;

  protected DraftSource(Context context, String guid, boolean isLinked) {
    this.guid = guid;
    this.isLinked = isLinked;
  }

  protected abstract Reader openReader() throws IOException;

  public abstract List<DraftResource> loadResources(boolean refresh) throws IOException;

  /**
   * Passes refresh as false, so whether a stored list is reused is left to the subclass's
   * loadResources.
   */
  public List<DraftResource> getResources() throws IOException {
    return loadResources(false);
  }

  public String getContent() throws IOException {
    Reader reader = null;
    try {
      // The lock is taken inside the try, so the finally block always runs unlock for this guid,
      // even when opening or reading throws.
      DraftManager.getInstance().lock(guid);
      reader = openReader();
      return FileUtils.readAll(reader).toString();
    } finally {
      // The reader is closed before the unlock, and close errors are swallowed so they cannot hide
      // the result or a read error.
      if(reader != null) {
        try {
          reader.close();
        } catch (Exception ignore) {
        }
      }
      DraftManager.getInstance().unlock(guid);
    }
  }

  public abstract ContentClasses getSourceInfo();

  public abstract String getTitle();

  public abstract ArrayList<String> getTagNames();

  public abstract boolean isEditable();

  public abstract DraftMeta getDraftMeta();

}
