/*
 * Builds and sends search log requests to the note store, and keeps a persisted map from note GUID
 * to the server's search context bytes. The map is stored in AppPrefs as a Base64 (NO_WRAP) string
 * of a Java-serialized HashMap. saveSearchContextMap reads it, merges in new entries and writes it
 * back. Errors while loading, saving or sending are logged and never thrown to callers.
 */
package com.evernote.util;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.evernote.AppPrefs;
import com.evernote.client.AbstractSyncSession;
import app.log.AppLogger;
import notestore.LogRequest;
import app.notestore.client.NoteFilter;
import notestore.NoteMetadata;
import app.notestore.client.NoteStoreClient;
import notestore.NotesMetadataList;
import notestore.SearchRecord;
import notestore.SearchScope;

public final class SearchLogHelper
{
  protected static final AppLogger LOGGER = new AppLogger(SearchLogHelper.class.getSimpleName(), null);


  private SearchLogHelper()
  {
  }


  /**
   * 创建查询记录
   */
  private static LogRequest buildSearchRecord(@NonNull SearchParams params)
  {
    LogRequest log = new LogRequest();
    SearchRecord record = new SearchRecord();
    // The user query is always left null.
    record.setUserQuery(null);
    record.setNoteFilter(params.noteFilter);
    record.setSearchScope(params.business ? SearchScope.BUSINESS : SearchScope.PERSONAL);
    record.setSearchTime(params.searchTime);
    // noteCount is left unset in the record when the caller did not supply one.
    if (null != params.noteCount)
    {
      record.setNoteCount(params.noteCount);
    }

    // When context bytes are present, the caller's noteFilter is replaced by a new filter that
    // carries only those bytes.
    if (params.searchContextBytes != null) {
      NoteFilter noteFilter = new NoteFilter();
      noteFilter.setSearchContextBytes(params.searchContextBytes);
      record.setNoteFilter(noteFilter);
    }

    log.setSearchRecord(record);
    return log;
  }

  public static class SearchParams
  {
    /**
     * 实际搜索返回的笔记数量
     */
    public Integer noteCount;

    /**
     * 服务端返回的本次搜索上下文产生的字节数组
     */
    public byte[] searchContextBytes;

    /**
     * 搜索的内容
     */
    public NoteFilter noteFilter;

    /**
     * 是否返回器搜索到的内容在工作账户
     */
    public boolean business;

    /**
     * 本次搜索所到的时间
     */
    public long searchTime;
  }

  @NonNull
  @VisibleForTesting
  static Map<String, byte[]> loadSearchContextMap() {
    // Always non-null: a missing preference, a decode failure or a cast failure all produce an
    // empty HashMap.
    Map<String, byte[]> contextMap = null;

    String contextMapString = AppPrefs.SEARCH_CONTEXT_MAP.value();
    if (contextMapString != null) {
      try {
        // Uses NO_WRAP, matching the encoding in saveSearchContextMap. Changing one without the
        // other would break the round trip.
        byte[] byteArray = Base64.decode(contextMapString, Base64.NO_WRAP);
        ByteArrayInputStream bis = new ByteArrayInputStream(byteArray);
        ObjectInputStream ois = new ObjectInputStream(bis);
        contextMap = (Map<String, byte[]>) ois.readObject();
      } catch (Exception e) {
        LOGGER.error("Error while getting map of search context bytes from preferences::error", e);
      }
    }

    // contextMap can be null if the preferences does not have such key or the value does not
    // deserialize into a Map.
    if (contextMap == null) {
      contextMap = new HashMap();
    }

    return contextMap;
  }

  /**
   * Called only from sendSearchLog when debug logging is on. The context bytes are printed in
   * full.
   */
  private static void logSearchRecord(@NonNull LogRequest searchRecord)
  {
    StringBuilder sb = new StringBuilder("*** Sent search log info: ");

    SearchRecord record = searchRecord.getSearchRecord();

    sb.append("query = ").append(record.getUserQuery());

    sb.append("; search scope = ").append(record.getSearchScope());
    sb.append("; noteCount = ").append(record.getNoteCount());
    sb.append("; record.searchTime = ").append(record.getSearchTime());

    if (record.getSelectedNoteGUID() != null)
    {
      sb.append("; selected note guid = ").append(record.getSelectedNoteGUID());
      sb.append("; note rank = ").append(record.getNoteRank());
    }

    NoteFilter filter = record.getNoteFilter();
    if (filter != null)
    {
      sb.append("; Filter: words = ").append(filter.getWords());
      sb.append("; order = ").append(filter.getOrder());
      sb.append("; timezone = ").append(filter.getTimeZone());
      sb.append("; notebook guid =").append(filter.getNotebookGuid());

      if (filter.getSearchContextBytes() != null) {
        sb.append("; searchContextBytes = ").append(Arrays.toString(filter.getSearchContextBytes()));
      }
    }

    LOGGER.info(sb.toString(), null);
  }

  /**
   * Synchronized so that concurrent calls to this method cannot interleave their load, modify and
   * store steps and lose entries.
   */
  public static synchronized void saveSearchContextMap(@Nullable NotesMetadataList notesMetaData) {
      // Nothing is loaded or written when the response carries no context bytes.
      if (notesMetaData == null || notesMetaData.getSearchContextBytes() == null) return;

      Map<String, byte[]> contextMap = loadSearchContextMap();

      byte[] searchContextBytes = notesMetaData.getSearchContextBytes();

      // If a note can be retrieved with multiple searches with different contexts, the context is overridden
      // by the latest retrieved one.
      List<NoteMetadata> notes = notesMetaData.getNotes();
      if (notes != null && !notes.isEmpty()) {
        for (NoteMetadata note : notes) {
          if (!TextHighlightUtil.isEmpty(note.getGuid())) {
            // Every note in the batch maps to the same byte array. Notes with empty GUIDs are
            // skipped, and no entries are removed here, so the map only grows.
            contextMap.put(note.getGuid(), searchContextBytes);
          }
        }
      }

      try {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(contextMap);
        String contextMapString = Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
        // The whole map is rewritten on each call. A serialization failure is logged, and the
        // stored value is left as it was.
        AppPrefs.SEARCH_CONTEXT_MAP.setValue(contextMapString);
      } catch (Exception e) {
        LOGGER.error("Error while saving map of search context bytes to preferences::error", e);
      }
  }

  /**
   * Makes a network call through the session's note store client, so it belongs on a background
   * thread.
   */
  @WorkerThread
  public static void sendSearchLog(@NonNull AbstractSyncSession session, @NonNull SearchParams searchParams)
  {
    try
    {
      NoteStoreClient noteStore = session.getSyncConnection().getNoteStoreClient();

      LogRequest searchLog = buildSearchRecord(searchParams);
      noteStore.sendLogRequest(session.getAuthenticationToken(), searchLog);

      if (Global.features().isDebugLoggingEnabled())
      {
        // Runs only after sendLogRequest returns, so requests that failed are never logged as
        // sent.
        logSearchRecord(searchLog);
      }
    }
    catch (Exception ex)
    {
      LOGGER.error("Error while sending search log request::error", ex);
    }
  }
}
