package deeplink;

import android.os.Handler;
import android.os.Looper;

import app.log.AppLogger;

import com.evernote.Evernote;
import com.evernote.util.FileUtils;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base class for helpers that keep keyed entries in insertion order and can be shut down.
 */
public abstract class BaseCache<T extends BaseCache.Entry> {

  public static String assetUrlPrefix = "file:///android_asset/";

  /**
   * Computed once when the class loads, as the negation of Evernote.needsMigrationCheck().
   */
  protected static final boolean isTestBuild = !Evernote.needsMigrationCheck();
  private static final AppLogger LOG = AppLogger.forClass(BaseCache.class);

  // while true, shutdown is refused.
  protected AtomicBoolean initializationInProgress = new AtomicBoolean(false);

  // keep true when the cache have been initialized.
  protected boolean initialized;

  protected boolean active;

  protected boolean paused;

  // handler used for running code on the main thread
  protected Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * Insertion order is what getItems() returns, so putItem() must keep re-added keys at the end.
   */
  private LinkedHashMap<String, T> entries = new LinkedHashMap<>();

  /**
   * Reads the given asset file as text; returns null if it can't be read.
   */
  public static String loadTestHtml(String path) {
    try {
      InputStreamReader is = new InputStreamReader(Evernote.getAppContext().getAssets().open(path));
      return FileUtils.readText(is, path, 0).toString();
    } catch (Exception e) {
      // Something wrong with the asset html
      LOG.logError("loadTestHtml - error reading test HTML; returning null", null);
    }
    return null;
  }

  /**
   * puts an entry to the cache with the specified uid/key; a null entry removes the key.
   */
  protected void putItem(String uid, T store) {
    // A null entry is never stored; removeItem() relies on this branch to delete a key.
    if (store == null) {
      entries.remove(uid);
      return;
    }
    // remove if exists and put to the end of the map.
    if (entries.containsKey(uid)) {
      // LinkedHashMap.put on an existing key keeps its old slot, so the key is removed first.
      // Putting A, then B, then A again gives the order B, A.
      entries.remove(uid);
    }
    entries.put(uid, store);
  }

  /**
   * returns the entries currently in the cache in a list.
   */
  final protected List<T> getItems() {
    // A copy is returned, so callers cannot change the map and later puts do not affect a list
    // already handed out.
    return new ArrayList<>(entries.values());
  }

  /**
   * returns true if the helper was initialized or not.
   */
  protected boolean isInitialized() {
    return initialized;
  }

  /**
   * true if the cache has no items stored.
   */
  protected boolean isEmpty() {
    // An empty map and a null map both count as empty.
    return entries == null || entries.size() == 0;
  }

  /**
   * removes the item with the specified uid from the cache.
   */
  protected void removeItem(String uid) {
    putItem(uid, null);
  }

  /**
   * the basic function that should be called when the shutdown method of an implementation of the base cache class should be called. It does some
   * essential checks before shutting down.
   *
   * @return true if the cache was able to be shutdown.
   */
  protected boolean shutdown() {
    getLogger().logDebug("shutdown - called", null);
    // This method only checks state and changes nothing. A true result means the caller must do
    // the teardown and reset the flags itself.
    if (!initialized) {
      getLogger().logWarn("shutdown - mInitialized is false already; aborting!", null);
      return false;
    }
    // Checked after initialized, so a cache that was never initialized logs a warning rather than
    // this error.
    if (initializationInProgress != null && initializationInProgress.get()) {
      getLogger().logError("shutdown - mInitializationInProgress is true; aborting!", null);
      return false;
    }
    return true;
  }

  /**
   * Implementations of the base caches should have common debugging logger.
   */
  protected abstract AppLogger getLogger();

  /**
   * Marker interface for the entries kept in the cache.
   */
  public interface Entry {

  }
}
