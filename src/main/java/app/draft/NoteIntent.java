/*
 * Reads note attributes from the extras of an Intent that may be null. The constructor first
 * rewrites recognised note links in the intent's data URI into GUID, and for web links LINKED_NB,
 * extras. It changes the passed intent itself, so the getters only ever consult extras. Several
 * lookups try a list of alias keys in order. When the intent is null, getters return null, 0,
 * false or an empty position.
 */
package app.draft;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.log.AppLogger;

import com.evernote.location.Position;
import com.evernote.util.TextHighlightUtil;

import space.link.LinkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class NoteIntent {

  protected static final AppLogger LOG = AppLogger.forClass(NoteIntent.class);

  /**
   * Shared instance that from returns for a null intent. Its null intent makes every getter take
   * the empty path.
   */
  private static final NoteIntent EMPTY = new NoteIntent(null);
  /**
   * Keys are tried in this order. The first one holding a non-empty string wins.
   */
  private static final List<String> GUID_KEYS = Arrays.asList("GUID", "guid", "note_guid", "NOTE_GUID", "KEY");
  private static final List<String> NOTEBOOK_GUID_KEYS = Arrays.asList("notebook_guid", "LINKED_NB", "LINKED_NOTEBOOK_GUID", "NOTEBOOK_GUID");
  /**
   * Filled once in the static block. isUpdateNote treats the presence of any of these keys as a
   * sign that the note should be updated.
   */
  private static final List<String> EXTRA_KEYS = new ArrayList<>();

  static {
    EXTRA_KEYS.addAll(NOTEBOOK_GUID_KEYS);
    EXTRA_KEYS.addAll(Arrays.asList("android.intent.extra.STREAM", "android.intent.extra.TITLE", "TAG_NAME_LIST", "SOURCE_URL",
        "LATITUDE", "LONGITUDE"));
  }

  private final Intent intent;

  public NoteIntent(Intent intent) {
    this.intent = intent;
    if (intent != null && intent.getData() != null) {
      Uri data = intent.getData();
      if (LinkUtils.isWebNoteLink(data)) {
        // The guid is the fourth path segment. Fewer than four segments throws, which the outer
        // catch turns into the EXTRA_SHORTCUT_INVALID flag.
        List<String> path = data.getPathSegments();
        try {
          intent.putExtra("GUID", path.get(3));
          // With six or more segments, the last one is taken as the linked notebook id. For
          // segments a,b,c,G,e,L this gives GUID G and LINKED_NB L. Five segments give only the
          // GUID.
          if (path.size() > 5) {
            try {
              String linkedId = path.get(path.size() - 1);
              if (!TextUtils.isEmpty(linkedId)) {
                intent.putExtra("LINKED_NB", linkedId);
              }
            } catch (Exception ex) {
              LOG.logError("Can't parse linked notebook", ex);
            }
          }
          intent.putExtra("EXTRA_SHORTCUT", true);
          // Clearing the data after a successful parse means a later NoteIntent over the same
          // intent skips this rewrite.
          intent.setData(null);
        } catch (Exception ex) {
          LOG.logError("Can't parse note link", ex);
          intent.putExtra("EXTRA_SHORTCUT_INVALID", true);
        }
      } else if (LinkUtils.isAppLink(data)) {
        String guid = LinkUtils.extractNoteGuid(data);
        // When no guid can be extracted, any existing GUID extra is left untouched.
        if (guid != null) {
          intent.putExtra("GUID", guid);
        }
      }
    }
  }

  private String findFirstExtra(Collection<String> keys) {
    if (intent == null) {
      return null;
    }
    for (String key : keys) {
      String value = intent.getStringExtra(key);
      if (!TextUtils.isEmpty(value)) {
        return value;
      }
    }
    return null;
  }

  public static NoteIntent from(Intent intent) {
    return intent == null ? EMPTY : new NoteIntent(intent);
  }

  public CharSequence getUpdatedText() {
    // For the update action, the result is the text, or an empty string when the extra is absent.
    // It is null otherwise, so callers can tell "not an update" from "empty text".
    if (intent != null && "com.obnevio.action.UPDATE_NOTE".equals(intent.getAction())) {
      CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
      return text != null ? text : "";
    }
    return null;
  }

  public String getGuid() {
    return findFirstExtra(GUID_KEYS);
  }

  public int getNoteType() {
    if (intent == null) {
      return 0;
    }
    // Any resolvable guid forces type 4, whatever NOTE_TYPE says. Without one, NOTE_TYPE is used,
    // defaulting to 0.
    if (!TextUtils.isEmpty(getGuid())) {
      return 4;
    }
    return intent.getIntExtra("NOTE_TYPE", 0);
  }

  public String getNotebookGuid() {
    return findFirstExtra(NOTEBOOK_GUID_KEYS);
  }

  @NonNull
  public Position getLocation() {
    // Only LATITUDE is checked. A missing LONGITUDE becomes 0.
    if (intent != null && intent.hasExtra("LATITUDE")) {
      return new Position(intent.getDoubleExtra("LATITUDE", 0), intent.getDoubleExtra("LONGITUDE", 0));
    }
    return Position.EMPTY;
  }

  public ArrayList<String> getTags() {
    return intent == null ? null : intent.getStringArrayListExtra("TAG_NAME_LIST");
  }

  public String getTitle() {
    return intent == null ? null : intent.getStringExtra(Intent.EXTRA_TITLE);
  }

  /**
   * @return true if the Intent contains any attributes of a note that can be updated
   */
  public boolean isUpdateNote() {
    if (intent == null) {
      return false;
    }
    if ("com.obnevio.action.UPDATE_NOTE".equals(intent.getAction())) {
      return true;
    }
    for (String key : EXTRA_KEYS) {
      if (intent.hasExtra(key)) {
        return true;
      }
    }
    return false;
  }

  public boolean hasLinkedNotebook() {
    if (intent == null) {
      return false;
    }
    // LINKED_NB counts by its presence even when empty, while LINKED_NOTEBOOK_GUID must hold a
    // non-empty string.
    return intent.hasExtra("LINKED_NB") || !TextHighlightUtil.isEmpty(intent.getStringExtra("LINKED_NOTEBOOK_GUID"));
  }

}
