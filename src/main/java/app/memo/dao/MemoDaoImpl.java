/*
 * Stores and reads memo rows through Room on SQLite, and joins each memo with its memo_res
 * attachment rows to form MemoRelation objects. Writes go through three entity adapters and four
 * reusable single-purpose update or delete statements, all built once in the constructor. Each
 * write runs in its own transaction on the shared RoomDatabase. Every read that returns
 * MemoRelation walks the memo cursor twice: the first pass collects distinct guids into a map of
 * empty lists, queryResources fills those lists from memo_res, and the second pass builds one
 * MemoRelation per memo row. The scalar reads return a guid list, a flag, a count or the newest
 * sync time from a single query.
 */
package app.memo.dao;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.room.converter.BelvoRoListConverter;
import app.room.converter.StringListConverter;

import com.evernote.android.room.entity.Memo;
import com.evernote.android.room.entity.MemoRelation;
import com.evernote.android.room.entity.MemoRes;
import com.evernote.android.room.entity.BelvoRoRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Implements MemoDao over one RoomDatabase. Every public method runs Room's suspending-transaction
 * guard before it touches the database. Every cursor is closed and every shared statement released
 * in a finally block, so an exception thrown by SQLite in the middle of a call still frees those
 * handles.
 */
public final class MemoDaoImpl implements MemoDao {
  /**
   * All adapters and statements run on this handle. If a caller already holds a transaction, each
   * begin/end pair below nests inside it, and the outer transaction decides whether anything is
   * committed.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole Memo with INSERT OR REPLACE. Inserting a memo whose key already exists replaces
   * the old row instead of failing.
   */
  private final EntityInsertionAdapter<Memo> __insertionAdapterOfMemo;

  /**
   * Deletes by the guid of each Memo passed in. No other field of the object is used.
   */
  private final EntityDeletionOrUpdateAdapter<Memo> __deletionAdapterOfMemo;

  /**
   * Rewrites all fifteen columns of the row whose guid equals the Memo's guid.
   */
  private final EntityDeletionOrUpdateAdapter<Memo> __updateAdapterOfMemo;

  /**
   * Shared statement that changes only the three content columns of one memo, so the full entity
   * never has to be loaded.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateContent;

  /**
   * Shared statement that writes is_dirty alone for one guid.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateDirty;

  /**
   * Shared statement that writes deleted and update_time together, so the two always change in the
   * same step.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateDeleted;

  /**
   * Shared statement that removes a row by guid without needing a Memo object.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByGuid;

  /**
   * Builds every adapter and statement once. Keeping them in fields lets repeated calls reuse one
   * compiled SQLiteStatement whenever it is not already in use.
   */
  public MemoDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMemo = new EntityInsertionAdapter<Memo>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes the placeholder order. bind must write index 1 as replenish
        // through index 15 as reference. Adding or moving a column means changing this list and
        // every index in bind, and the update adapter below must change the same way.
        return "INSERT OR REPLACE INTO `memo` (`replenish`,`guid`,`create_time`,`update_time`,`tags`,`source`,`deleted`,`summary`,`content_size`,`content_hash`,`content_path`,`content_dirty`,`last_sync_time`,`is_dirty`,`reference`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Memo value) {
        final int _tmp;
        // SQLite has no boolean type, so true is stored as 1 and false as 0. The readers below
        // turn any non-zero value back into true.
        _tmp = value.getReplenish() ? 1 : 0;
        stmt.bindLong(1, _tmp);
        // Each nullable text field is tested first and stored as SQL NULL when absent. The same
        // pattern is used for guid, source, summary, content hash and content path.
        if (value.getGuid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGuid());
        }
        // Times, deleted and content size are primitives. They are bound directly and have no null
        // case.
        stmt.bindLong(3, value.getCreateTime());
        stmt.bindLong(4, value.getUpdateTime());
        // The converter flattens the tag list into one string. If it returns null, the column gets
        // NULL, and every reader passes that NULL back into toBelvoRoList.
        final String _tmp_1 = BelvoRoListConverter.fromBelvoRoList(value.getTags());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        if (value.getSource() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSource());
        }
        // deleted is stored as the raw int it holds. The queries below test it against 0 and 2, so
        // the value written here decides which lists the memo appears in.
        stmt.bindLong(7, value.getDeleted());
        if (value.getSummary() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getSummary());
        }
        stmt.bindLong(9, value.getContentSize());
        if (value.getContentHash() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getContentHash());
        }
        if (value.getContentPath() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getContentPath());
        }
        final int _tmp_2;
        // content_dirty uses the same 1/0 encoding as replenish. updateContent writes this column
        // from a caller-supplied int, so both paths need to agree on that encoding.
        _tmp_2 = value.getContentDirty() ? 1 : 0;
        stmt.bindLong(12, _tmp_2);
        stmt.bindLong(13, value.getLastSyncTime());
        final int _tmp_3;
        _tmp_3 = value.isDirty() ? 1 : 0;
        stmt.bindLong(14, _tmp_3);
        // The reference list is flattened to text the same way. findByReference later matches a
        // LIKE pattern against this stored text, so the text form the converter produces decides
        // which patterns can match.
        final String _tmp_4 = StringListConverter.fromStringList(value.getReference());
        if (_tmp_4 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_4);
        }
      }
    };
    // Deletion keys on guid alone. A Memo with a null guid binds NULL, and `guid = NULL` matches
    // no row in SQL, so such a delete removes nothing and raises no error.
    this.__deletionAdapterOfMemo = new EntityDeletionOrUpdateAdapter<Memo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `memo` WHERE `guid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Memo value) {
        if (value.getGuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getGuid());
        }
      }
    };
    // Used by update. The SQL is chosen only by guid, so any other field of the passed Memo can
    // change freely.
    this.__updateAdapterOfMemo = new EntityDeletionOrUpdateAdapter<Memo>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR REPLACE: if the new values break a uniqueness constraint held by another row,
        // SQLite deletes that other row instead of aborting. The sixteenth placeholder, in the
        // WHERE clause, is the guid again.
        return "UPDATE OR REPLACE `memo` SET `replenish` = ?,`guid` = ?,`create_time` = ?,`update_time` = ?,`tags` = ?,`source` = ?,`deleted` = ?,`summary` = ?,`content_size` = ?,`content_hash` = ?,`content_path` = ?,`content_dirty` = ?,`last_sync_time` = ?,`is_dirty` = ?,`reference` = ? WHERE `guid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Memo value) {
        final int _tmp;
        _tmp = value.getReplenish() ? 1 : 0;
        stmt.bindLong(1, _tmp);
        if (value.getGuid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGuid());
        }
        stmt.bindLong(3, value.getCreateTime());
        stmt.bindLong(4, value.getUpdateTime());
        final String _tmp_1 = BelvoRoListConverter.fromBelvoRoList(value.getTags());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        if (value.getSource() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSource());
        }
        stmt.bindLong(7, value.getDeleted());
        if (value.getSummary() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getSummary());
        }
        stmt.bindLong(9, value.getContentSize());
        if (value.getContentHash() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getContentHash());
        }
        if (value.getContentPath() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getContentPath());
        }
        final int _tmp_2;
        _tmp_2 = value.getContentDirty() ? 1 : 0;
        stmt.bindLong(12, _tmp_2);
        stmt.bindLong(13, value.getLastSyncTime());
        final int _tmp_3;
        _tmp_3 = value.isDirty() ? 1 : 0;
        stmt.bindLong(14, _tmp_3);
        final String _tmp_4 = StringListConverter.fromStringList(value.getReference());
        if (_tmp_4 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_4);
        }
        // Parameter 16 feeds WHERE, and parameter 2 writes the same guid back. This adapter
        // therefore finds and rewrites a row under the key it already has and cannot move a memo
        // to a new guid.
        if (value.getGuid() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getGuid());
        }
      }
    };
    this.__preparedStmtOfUpdateContent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholders run hash, size, dirty flag, then guid. updateContent binds them as indexes
        // 1 to 4 in exactly this order.
        final String _query = "update memo set content_hash = ? , content_size = ? , content_dirty = ? where guid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDirty = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Two placeholders: the 1/0 flag first, then the guid.
        final String _query = "update memo set is_dirty=? where guid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDeleted = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Three placeholders: deleted, update_time, then the guid used to find the row.
        final String _query = "update memo set deleted=?, update_time =? where guid = ?";
        return _query;
      }
    };
    // Created but never kept or used.
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update memo set is_dirty= ?, update_time= ? where guid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByGuid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The table is written as Memo here and as memo elsewhere. SQLite table names ignore case,
        // so both refer to the same table.
        final String _query = "delete FROM Memo where guid =  ?";
        return _query;
      }
    };
  }

  /**
   * Runs the insert-or-replace adapter in a transaction of its own. setTransactionSuccessful is
   * reached only if insert returns normally, so an exception leaves the transaction unmarked and
   * endTransaction rolls it back.
   */
  @Override
  public void insert(final Memo obj) {
    // Room's guard fails this blocking call when it is made from inside a suspending transaction
    // context.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMemo.insert(obj);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally so the transaction is always closed. When it is nested in a
      // caller's transaction, the work here is committed only if the outer one also succeeds.
      __db.endTransaction();
    }
  }

  /**
   * Writes the whole list in one transaction, so a failure part-way also rolls back the earlier
   * rows. Two entries with the same key in one list leave the later one in the table. For example,
   * [A with guid x, B with guid x] leaves one row holding B.
   */
  @Override
  public void insertAll(final List<? extends Memo> memos) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMemo.insert(memos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * handleMultiple runs the guid delete once per array element. An empty array deletes nothing but
   * still opens and commits an empty transaction.
   */
  @Override
  public void delete(final Memo... memos) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfMemo.handleMultiple(memos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Touches only the row whose guid matches. If no row has that guid, nothing changes and no row
   * is added, unlike insert.
   */
  @Override
  public void update(final Memo memo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfMemo.handle(memo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Changes three content columns of one memo in place. contentDirty is written exactly as given,
   * so callers should pass 1 or 0 to match what the entity adapters store. A null contentHash is
   * stored as SQL NULL.
   */
  @Override
  public void updateContent(final String guid, final String contentHash, final long contentSize,
      final int contentDirty) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement and marks it in use. The release in finally
    // returns it; without that release every later call would get a freshly compiled copy instead.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateContent.acquire();
    int _argIndex = 1;
    if (contentHash == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, contentHash);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, contentSize);
    _argIndex = 3;
    // contentDirty goes in as a long. Any non-zero value reads back as true through the
    // getInt(...) != 0 conversion in the finders.
    _stmt.bindLong(_argIndex, contentDirty);
    _argIndex = 4;
    if (guid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, guid);
    }
    // Parameters are bound before the transaction opens, so only the execution itself runs inside
    // it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction, so the statement stays reserved until the transaction
      // is fully closed.
      __preparedStmtOfUpdateContent.release(_stmt);
    }
  }

  /**
   * Stores the flag as 1 or 0, which is exactly what getDirtyGuids tests with `is_dirty = 1`. For
   * example, updateDirty(g, true) makes g appear in the next getDirtyGuids result, and
   * updateDirty(g, false) removes it.
   */
  @Override
  public void updateDirty(final String guid, final boolean dirty) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDirty.acquire();
    int _argIndex = 1;
    final int _tmp;
    // Same boolean encoding as the entity adapters use for is_dirty.
    _tmp = dirty ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    if (guid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, guid);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDirty.release(_stmt);
    }
  }

  /**
   * Writes deleted and update_time in one statement. Setting deleted to 2 makes the memo match
   * findDeletedMemos, which sorts by the update_time written here. Setting it to 0 returns the
   * memo to the deleted = 0 queries.
   */
  @Override
  public void updateDeleted(final String guid, final int deleted, final long updateTime) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDeleted.acquire();
    int _argIndex = 1;
    // deleted is bound unchecked. A value other than 0 or 2 leaves the memo in neither the deleted
    // = 0 lists nor findDeletedMemos, while findByGuid still finds it.
    _stmt.bindLong(_argIndex, deleted);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, updateTime);
    _argIndex = 3;
    if (guid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, guid);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDeleted.release(_stmt);
    }
  }

  /**
   * Removes the memo row directly by key. The statement names only the memo table, so any memo_res
   * rows for this guid are not deleted by this call.
   */
  @Override
  public void deleteByGuid(final String guid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByGuid.acquire();
    int _argIndex = 1;
    // Bound with bindString and no null branch, unlike the other guid parameters, so callers must
    // pass a non-null guid.
    _stmt.bindString(_argIndex, guid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByGuid.release(_stmt);
    }
  }

  /**
   * Returns null when no row matches; otherwise builds one MemoRelation from the first row. This
   * method opens no transaction, so the memo read and the memo_res read in queryResources are two
   * separate statements.
   */
  @Override
  public MemoRelation findByGuid(final String guid) {
    // With a null guid, `guid = NULL` matches no row, so a null argument returns null rather than
    // failing.
    final String _sql = "SELECT * FROM Memo where guid = ?";
    // The second argument is the number of placeholders that will be bound. It must equal the
    // count of ? marks in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (guid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, guid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
    try {
      // Columns are looked up by name, so SELECT * works whatever order the table's columns are
      // in. A missing column throws before any row is read.
      final int _cursorIndexOfReplenish = CursorUtil.getColumnIndexOrThrow(_cursor, "replenish");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
      final int _cursorIndexOfContentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "content_size");
      final int _cursorIndexOfContentHash = CursorUtil.getColumnIndexOrThrow(_cursor, "content_hash");
      final int _cursorIndexOfContentPath = CursorUtil.getColumnIndexOrThrow(_cursor, "content_path");
      final int _cursorIndexOfContentDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "content_dirty");
      final int _cursorIndexOfLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_sync_time");
      final int _cursorIndexOfDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "is_dirty");
      final int _cursorIndexOfReference = CursorUtil.getColumnIndexOrThrow(_cursor, "reference");
      // Maps each memo guid to its resource list. Entries start empty, and queryResources fills
      // them in place.
      final ArrayMap<String, ArrayList<MemoRes>> _collectionRes = new ArrayMap<String, ArrayList<MemoRes>>();
      // Key pass: one map entry per distinct guid. A guid seen a second time reuses the list
      // already stored.
      while (_cursor.moveToNext()) {
        final String _tmpKey = _cursor.getString(_cursorIndexOfGuid);
        ArrayList<MemoRes> _tmpRelation = _collectionRes.get(_tmpKey);
        if (_tmpRelation == null) {
          _tmpRelation = new ArrayList<MemoRes>();
          _collectionRes.put(_tmpKey, _tmpRelation);
        }
      }
      // Returns the cursor to before the first row after the key pass. moveToFirst below would
      // also work without it.
      _cursor.moveToPosition(-1);
      // This must run before any MemoRelation is built. Each relation receives the list object
      // taken from the map, and that list is filled only here.
      queryResources(_collectionRes);
      final MemoRelation _result;
      // Only the first row becomes the result; any further rows are ignored.
      if (_cursor.moveToFirst()) {
        final Memo _tmpMemo;
        // The Memo is null only when all fifteen columns are NULL. Any row with at least one value
        // is built into a Memo, even when its guid is NULL.
        if (! (_cursor.isNull(_cursorIndexOfReplenish) && _cursor.isNull(_cursorIndexOfGuid) && _cursor.isNull(_cursorIndexOfCreateTime) && _cursor.isNull(_cursorIndexOfUpdateTime) && _cursor.isNull(_cursorIndexOfTags) && _cursor.isNull(_cursorIndexOfSource) && _cursor.isNull(_cursorIndexOfDeleted) && _cursor.isNull(_cursorIndexOfSummary) && _cursor.isNull(_cursorIndexOfContentSize) && _cursor.isNull(_cursorIndexOfContentHash) && _cursor.isNull(_cursorIndexOfContentPath) && _cursor.isNull(_cursorIndexOfContentDirty) && _cursor.isNull(_cursorIndexOfLastSyncTime) && _cursor.isNull(_cursorIndexOfDirty) && _cursor.isNull(_cursorIndexOfReference))) {
          final String _tmpGuid;
          if (_cursor.isNull(_cursorIndexOfGuid)) {
            _tmpGuid = null;
          } else {
            _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
          }
          final long _tmpCreateTime;
          _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
          final long _tmpUpdateTime;
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
          final ArrayList<BelvoRoRecord> _tmpTags;
          final String _tmp;
          if (_cursor.isNull(_cursorIndexOfTags)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getString(_cursorIndexOfTags);
          }
          _tmpTags = BelvoRoListConverter.toBelvoRoList(_tmp);
          final String _tmpSource;
          if (_cursor.isNull(_cursorIndexOfSource)) {
            _tmpSource = null;
          } else {
            _tmpSource = _cursor.getString(_cursorIndexOfSource);
          }
          final int _tmpDeleted;
          _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
          final String _tmpSummary;
          if (_cursor.isNull(_cursorIndexOfSummary)) {
            _tmpSummary = null;
          } else {
            _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
          }
          final long _tmpContentSize;
          _tmpContentSize = _cursor.getLong(_cursorIndexOfContentSize);
          final String _tmpContentHash;
          if (_cursor.isNull(_cursorIndexOfContentHash)) {
            _tmpContentHash = null;
          } else {
            _tmpContentHash = _cursor.getString(_cursorIndexOfContentHash);
          }
          final String _tmpContentPath;
          if (_cursor.isNull(_cursorIndexOfContentPath)) {
            _tmpContentPath = null;
          } else {
            _tmpContentPath = _cursor.getString(_cursorIndexOfContentPath);
          }
          final boolean _tmpContentDirty;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfContentDirty);
          _tmpContentDirty = _tmp_1 != 0;
          final long _tmpLastSyncTime;
          _tmpLastSyncTime = _cursor.getLong(_cursorIndexOfLastSyncTime);
          final boolean _tmpDirty;
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfDirty);
          _tmpDirty = _tmp_2 != 0;
          final ArrayList<String> _tmpReference;
          final String _tmp_3;
          if (_cursor.isNull(_cursorIndexOfReference)) {
            _tmp_3 = null;
          } else {
            _tmp_3 = _cursor.getString(_cursorIndexOfReference);
          }
          _tmpReference = StringListConverter.toStringList(_tmp_3);
          // The constructor takes fourteen values and not replenish, which is set right after.
          _tmpMemo = new Memo(_tmpGuid,_tmpCreateTime,_tmpUpdateTime,_tmpTags,_tmpSource,_tmpDeleted,_tmpSummary,_tmpContentSize,_tmpContentHash,_tmpContentPath,_tmpContentDirty,_tmpLastSyncTime,_tmpDirty,_tmpReference);
          final int _tmpReplenish;
          _tmpReplenish = _cursor.getInt(_cursorIndexOfReplenish);
          // replenish is read with the same non-zero-is-true rule used for the other flags.
          _tmpMemo.setReplenish(_tmpReplenish != 0);
        }  else  {
          _tmpMemo = null;
        }
        // Takes the list filled by queryResources. The fresh empty list is a fallback so the
        // relation never receives null resources.
        ArrayList<MemoRes> _tmpResourcesCollection = _collectionRes.get(_cursor.getString(_cursorIndexOfGuid));
        if (_tmpResourcesCollection == null) {
          _tmpResourcesCollection = new ArrayList<MemoRes>();
        }
        // memo is assigned as a field and resources through the setter. A relation can carry a
        // null memo when the all-NULL case above was taken.
        _result = new MemoRelation();
        _result.memo = _tmpMemo;
        _result.setResources(_tmpResourcesCollection);
      } else {
        // No rows means the whole result is null, not a relation with a null memo.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The RoomSQLiteQuery goes back to Room's shared pool so later queries can reuse it. The
      // cursor is closed first because it still reads from the statement.
      _statement.release();
    }
  }

  /**
   * Returns memos whose deleted is 0, newest create_time first. The whole read, queryResources
   * included, runs in one transaction, so the memo rows and their resources come from the same
   * database state.
   */
  @Override
  public List<MemoRelation> findAllActive() {
    // No placeholders, so the statement is acquired with 0 arguments.
    final String _sql = "SELECT * FROM Memo where deleted = 0 order by create_time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The transaction is opened before the query, so the cursor and the nested resource query both
    // run inside it.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfReplenish = CursorUtil.getColumnIndexOrThrow(_cursor, "replenish");
        final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
        final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
        final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
        final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
        final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
        final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
        final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
        final int _cursorIndexOfContentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "content_size");
        final int _cursorIndexOfContentHash = CursorUtil.getColumnIndexOrThrow(_cursor, "content_hash");
        final int _cursorIndexOfContentPath = CursorUtil.getColumnIndexOrThrow(_cursor, "content_path");
        final int _cursorIndexOfContentDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "content_dirty");
        final int _cursorIndexOfLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_sync_time");
        final int _cursorIndexOfDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "is_dirty");
        final int _cursorIndexOfReference = CursorUtil.getColumnIndexOrThrow(_cursor, "reference");
        final ArrayMap<String, ArrayList<MemoRes>> _collectionRes = new ArrayMap<String, ArrayList<MemoRes>>();
        while (_cursor.moveToNext()) {
          final String _tmpKey = _cursor.getString(_cursorIndexOfGuid);
          ArrayList<MemoRes> _tmpRelation = _collectionRes.get(_tmpKey);
          if (_tmpRelation == null) {
            _tmpRelation = new ArrayList<MemoRes>();
            _collectionRes.put(_tmpKey, _tmpRelation);
          }
        }
        // Rewind is required. The second loop advances with moveToNext, and without this reset it
        // would start past the last row and return an empty list.
        _cursor.moveToPosition(-1);
        queryResources(_collectionRes);
        // Pre-sized to the row count. Every cursor row adds exactly one item, so the list length
        // equals getCount.
        final List<MemoRelation> _result = new ArrayList<MemoRelation>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final MemoRelation _item;
          final Memo _tmpMemo;
          if (! (_cursor.isNull(_cursorIndexOfReplenish) && _cursor.isNull(_cursorIndexOfGuid) && _cursor.isNull(_cursorIndexOfCreateTime) && _cursor.isNull(_cursorIndexOfUpdateTime) && _cursor.isNull(_cursorIndexOfTags) && _cursor.isNull(_cursorIndexOfSource) && _cursor.isNull(_cursorIndexOfDeleted) && _cursor.isNull(_cursorIndexOfSummary) && _cursor.isNull(_cursorIndexOfContentSize) && _cursor.isNull(_cursorIndexOfContentHash) && _cursor.isNull(_cursorIndexOfContentPath) && _cursor.isNull(_cursorIndexOfContentDirty) && _cursor.isNull(_cursorIndexOfLastSyncTime) && _cursor.isNull(_cursorIndexOfDirty) && _cursor.isNull(_cursorIndexOfReference))) {
            final String _tmpGuid;
            if (_cursor.isNull(_cursorIndexOfGuid)) {
              _tmpGuid = null;
            } else {
              _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
            }
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            final ArrayList<BelvoRoRecord> _tmpTags;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfTags)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfTags);
            }
            _tmpTags = BelvoRoListConverter.toBelvoRoList(_tmp);
            final String _tmpSource;
            if (_cursor.isNull(_cursorIndexOfSource)) {
              _tmpSource = null;
            } else {
              _tmpSource = _cursor.getString(_cursorIndexOfSource);
            }
            final int _tmpDeleted;
            _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
            final String _tmpSummary;
            if (_cursor.isNull(_cursorIndexOfSummary)) {
              _tmpSummary = null;
            } else {
              _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
            }
            final long _tmpContentSize;
            _tmpContentSize = _cursor.getLong(_cursorIndexOfContentSize);
            final String _tmpContentHash;
            if (_cursor.isNull(_cursorIndexOfContentHash)) {
              _tmpContentHash = null;
            } else {
              _tmpContentHash = _cursor.getString(_cursorIndexOfContentHash);
            }
            final String _tmpContentPath;
            if (_cursor.isNull(_cursorIndexOfContentPath)) {
              _tmpContentPath = null;
            } else {
              _tmpContentPath = _cursor.getString(_cursorIndexOfContentPath);
            }
            final boolean _tmpContentDirty;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfContentDirty);
            _tmpContentDirty = _tmp_1 != 0;
            final long _tmpLastSyncTime;
            _tmpLastSyncTime = _cursor.getLong(_cursorIndexOfLastSyncTime);
            final boolean _tmpDirty;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfDirty);
            _tmpDirty = _tmp_2 != 0;
            final ArrayList<String> _tmpReference;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfReference)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfReference);
            }
            _tmpReference = StringListConverter.toStringList(_tmp_3);
            _tmpMemo = new Memo(_tmpGuid,_tmpCreateTime,_tmpUpdateTime,_tmpTags,_tmpSource,_tmpDeleted,_tmpSummary,_tmpContentSize,_tmpContentHash,_tmpContentPath,_tmpContentDirty,_tmpLastSyncTime,_tmpDirty,_tmpReference);
            final int _tmpReplenish;
            _tmpReplenish = _cursor.getInt(_cursorIndexOfReplenish);
            _tmpMemo.setReplenish(_tmpReplenish != 0);
          }  else  {
            _tmpMemo = null;
          }
          // Rows sharing a guid would share one list object here, because the key pass stored one
          // list per guid.
          ArrayList<MemoRes> _tmpResourcesCollection = _collectionRes.get(_cursor.getString(_cursorIndexOfGuid));
          if (_tmpResourcesCollection == null) {
            _tmpResourcesCollection = new ArrayList<MemoRes>();
          }
          _item = new MemoRelation();
          _item.memo = _tmpMemo;
          _item.setResources(_tmpResourcesCollection);
          _result.add(_item);
        }
        // Marked successful only after every row has been built. The transaction only reads, so
        // this just lets endTransaction close it normally.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      // Runs after the inner finally has closed the cursor and released the statement.
      __db.endTransaction();
    }
  }

  /**
   * Returns the guid of every row with is_dirty equal to 1. There is no ORDER BY, so the list
   * order is whatever SQLite returns. An empty table gives an empty list, not null.
   */
  @Override
  public List<String> getDirtyGuids() {
    // Matches only the stored value 1. A dirty flag written as another non-zero number through a
    // raw query would read as true in the finders but would not be listed here.
    final String _sql = "SELECT guid FROM Memo where is_dirty = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The cursor holds one column, so values are read by index 0 rather than by name.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        // A NULL guid is added as a null entry, not skipped, so the list length equals the number
        // of matching rows.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Finds active memos linked to a tag through memo_tag_association, oldest create_time first, the
   * reverse of findAllActive. tagName is a LIKE pattern: SQLite LIKE ignores ASCII case, and % or
   * _ inside the argument act as wildcards, so "work" also matches "Work" and "wor_" matches
   * "word". No transaction is opened.
   */
  @Override
  public List<MemoRelation> findByTagName(final String tagName) {
    // DISTINCT folds a memo linked to several matching tags, or to one tag twice, into one row, so
    // it appears once in the result.
    final String _sql = "select distinct m.* from memo_tag_association as a  join  memo as m on a.memo_guid = m.guid where tag_name like ? and deleted = 0 order by create_time";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (tagName == null) {
      _statement.bindNull(_argIndex);
    } else {
      // A null tagName binds NULL, and `LIKE NULL` is never true, so the result is an empty list.
      _statement.bindString(_argIndex, tagName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
    try {
      final int _cursorIndexOfReplenish = CursorUtil.getColumnIndexOrThrow(_cursor, "replenish");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
      final int _cursorIndexOfContentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "content_size");
      final int _cursorIndexOfContentHash = CursorUtil.getColumnIndexOrThrow(_cursor, "content_hash");
      final int _cursorIndexOfContentPath = CursorUtil.getColumnIndexOrThrow(_cursor, "content_path");
      final int _cursorIndexOfContentDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "content_dirty");
      final int _cursorIndexOfLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_sync_time");
      final int _cursorIndexOfDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "is_dirty");
      final int _cursorIndexOfReference = CursorUtil.getColumnIndexOrThrow(_cursor, "reference");
      final ArrayMap<String, ArrayList<MemoRes>> _collectionRes = new ArrayMap<String, ArrayList<MemoRes>>();
      while (_cursor.moveToNext()) {
        final String _tmpKey = _cursor.getString(_cursorIndexOfGuid);
        ArrayList<MemoRes> _tmpRelation = _collectionRes.get(_tmpKey);
        if (_tmpRelation == null) {
          _tmpRelation = new ArrayList<MemoRes>();
          _collectionRes.put(_tmpKey, _tmpRelation);
        }
      }
      _cursor.moveToPosition(-1);
      queryResources(_collectionRes);
      // The result keeps the SQL order. Relations come out in the same ascending create_time order
      // as the rows.
      final List<MemoRelation> _result = new ArrayList<MemoRelation>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MemoRelation _item;
        final Memo _tmpMemo;
        if (! (_cursor.isNull(_cursorIndexOfReplenish) && _cursor.isNull(_cursorIndexOfGuid) && _cursor.isNull(_cursorIndexOfCreateTime) && _cursor.isNull(_cursorIndexOfUpdateTime) && _cursor.isNull(_cursorIndexOfTags) && _cursor.isNull(_cursorIndexOfSource) && _cursor.isNull(_cursorIndexOfDeleted) && _cursor.isNull(_cursorIndexOfSummary) && _cursor.isNull(_cursorIndexOfContentSize) && _cursor.isNull(_cursorIndexOfContentHash) && _cursor.isNull(_cursorIndexOfContentPath) && _cursor.isNull(_cursorIndexOfContentDirty) && _cursor.isNull(_cursorIndexOfLastSyncTime) && _cursor.isNull(_cursorIndexOfDirty) && _cursor.isNull(_cursorIndexOfReference))) {
          final String _tmpGuid;
          if (_cursor.isNull(_cursorIndexOfGuid)) {
            _tmpGuid = null;
          } else {
            _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
          }
          final long _tmpCreateTime;
          _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
          final long _tmpUpdateTime;
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
          final ArrayList<BelvoRoRecord> _tmpTags;
          final String _tmp;
          if (_cursor.isNull(_cursorIndexOfTags)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getString(_cursorIndexOfTags);
          }
          _tmpTags = BelvoRoListConverter.toBelvoRoList(_tmp);
          final String _tmpSource;
          if (_cursor.isNull(_cursorIndexOfSource)) {
            _tmpSource = null;
          } else {
            _tmpSource = _cursor.getString(_cursorIndexOfSource);
          }
          final int _tmpDeleted;
          _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
          final String _tmpSummary;
          if (_cursor.isNull(_cursorIndexOfSummary)) {
            _tmpSummary = null;
          } else {
            _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
          }
          final long _tmpContentSize;
          _tmpContentSize = _cursor.getLong(_cursorIndexOfContentSize);
          final String _tmpContentHash;
          if (_cursor.isNull(_cursorIndexOfContentHash)) {
            _tmpContentHash = null;
          } else {
            _tmpContentHash = _cursor.getString(_cursorIndexOfContentHash);
          }
          final String _tmpContentPath;
          if (_cursor.isNull(_cursorIndexOfContentPath)) {
            _tmpContentPath = null;
          } else {
            _tmpContentPath = _cursor.getString(_cursorIndexOfContentPath);
          }
          final boolean _tmpContentDirty;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfContentDirty);
          _tmpContentDirty = _tmp_1 != 0;
          final long _tmpLastSyncTime;
          _tmpLastSyncTime = _cursor.getLong(_cursorIndexOfLastSyncTime);
          final boolean _tmpDirty;
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfDirty);
          _tmpDirty = _tmp_2 != 0;
          final ArrayList<String> _tmpReference;
          final String _tmp_3;
          if (_cursor.isNull(_cursorIndexOfReference)) {
            _tmp_3 = null;
          } else {
            _tmp_3 = _cursor.getString(_cursorIndexOfReference);
          }
          _tmpReference = StringListConverter.toStringList(_tmp_3);
          _tmpMemo = new Memo(_tmpGuid,_tmpCreateTime,_tmpUpdateTime,_tmpTags,_tmpSource,_tmpDeleted,_tmpSummary,_tmpContentSize,_tmpContentHash,_tmpContentPath,_tmpContentDirty,_tmpLastSyncTime,_tmpDirty,_tmpReference);
          final int _tmpReplenish;
          _tmpReplenish = _cursor.getInt(_cursorIndexOfReplenish);
          _tmpMemo.setReplenish(_tmpReplenish != 0);
        }  else  {
          _tmpMemo = null;
        }
        ArrayList<MemoRes> _tmpResourcesCollection = _collectionRes.get(_cursor.getString(_cursorIndexOfGuid));
        if (_tmpResourcesCollection == null) {
          _tmpResourcesCollection = new ArrayList<MemoRes>();
        }
        _item = new MemoRelation();
        _item.memo = _tmpMemo;
        _item.setResources(_tmpResourcesCollection);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same selection and ordering as findByTagName, with a page window applied by SQLite. For
   * example, offset 20 and size 10 return the 21st to 30th matching memo. A page past the end
   * returns an empty list.
   */
  @Override
  public List<MemoRelation> findTagMemosPaged(final String tagName, final int offset,
      final int size) {
    // In `limit ?,?` the first value is the offset and the second the row count. SQLite treats a
    // negative count as no upper limit.
    final String _sql = "select distinct m.* from memo_tag_association as a  join  memo as m on a.memo_guid = m.guid where tag_name like ? and deleted = 0 order by create_time limit ?,?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (tagName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tagName);
    }
    _argIndex = 2;
    // offset is bound as parameter 2 because it comes first in `limit ?,?`. Swapping the two binds
    // would read size as the offset.
    _statement.bindLong(_argIndex, offset);
    _argIndex = 3;
    // size is parameter 3, the maximum number of rows returned.
    _statement.bindLong(_argIndex, size);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
    try {
      final int _cursorIndexOfReplenish = CursorUtil.getColumnIndexOrThrow(_cursor, "replenish");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
      final int _cursorIndexOfContentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "content_size");
      final int _cursorIndexOfContentHash = CursorUtil.getColumnIndexOrThrow(_cursor, "content_hash");
      final int _cursorIndexOfContentPath = CursorUtil.getColumnIndexOrThrow(_cursor, "content_path");
      final int _cursorIndexOfContentDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "content_dirty");
      final int _cursorIndexOfLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_sync_time");
      final int _cursorIndexOfDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "is_dirty");
      final int _cursorIndexOfReference = CursorUtil.getColumnIndexOrThrow(_cursor, "reference");
      final ArrayMap<String, ArrayList<MemoRes>> _collectionRes = new ArrayMap<String, ArrayList<MemoRes>>();
      while (_cursor.moveToNext()) {
        final String _tmpKey = _cursor.getString(_cursorIndexOfGuid);
        ArrayList<MemoRes> _tmpRelation = _collectionRes.get(_tmpKey);
        if (_tmpRelation == null) {
          _tmpRelation = new ArrayList<MemoRes>();
          _collectionRes.put(_tmpKey, _tmpRelation);
        }
      }
      _cursor.moveToPosition(-1);
      queryResources(_collectionRes);
      final List<MemoRelation> _result = new ArrayList<MemoRelation>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MemoRelation _item;
        final Memo _tmpMemo;
        if (! (_cursor.isNull(_cursorIndexOfReplenish) && _cursor.isNull(_cursorIndexOfGuid) && _cursor.isNull(_cursorIndexOfCreateTime) && _cursor.isNull(_cursorIndexOfUpdateTime) && _cursor.isNull(_cursorIndexOfTags) && _cursor.isNull(_cursorIndexOfSource) && _cursor.isNull(_cursorIndexOfDeleted) && _cursor.isNull(_cursorIndexOfSummary) && _cursor.isNull(_cursorIndexOfContentSize) && _cursor.isNull(_cursorIndexOfContentHash) && _cursor.isNull(_cursorIndexOfContentPath) && _cursor.isNull(_cursorIndexOfContentDirty) && _cursor.isNull(_cursorIndexOfLastSyncTime) && _cursor.isNull(_cursorIndexOfDirty) && _cursor.isNull(_cursorIndexOfReference))) {
          final String _tmpGuid;
          if (_cursor.isNull(_cursorIndexOfGuid)) {
            _tmpGuid = null;
          } else {
            _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
          }
          final long _tmpCreateTime;
          _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
          final long _tmpUpdateTime;
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
          final ArrayList<BelvoRoRecord> _tmpTags;
          final String _tmp;
          if (_cursor.isNull(_cursorIndexOfTags)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getString(_cursorIndexOfTags);
          }
          _tmpTags = BelvoRoListConverter.toBelvoRoList(_tmp);
          final String _tmpSource;
          if (_cursor.isNull(_cursorIndexOfSource)) {
            _tmpSource = null;
          } else {
            _tmpSource = _cursor.getString(_cursorIndexOfSource);
          }
          final int _tmpDeleted;
          _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
          final String _tmpSummary;
          if (_cursor.isNull(_cursorIndexOfSummary)) {
            _tmpSummary = null;
          } else {
            _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
          }
          final long _tmpContentSize;
          _tmpContentSize = _cursor.getLong(_cursorIndexOfContentSize);
          final String _tmpContentHash;
          if (_cursor.isNull(_cursorIndexOfContentHash)) {
            _tmpContentHash = null;
          } else {
            _tmpContentHash = _cursor.getString(_cursorIndexOfContentHash);
          }
          final String _tmpContentPath;
          if (_cursor.isNull(_cursorIndexOfContentPath)) {
            _tmpContentPath = null;
          } else {
            _tmpContentPath = _cursor.getString(_cursorIndexOfContentPath);
          }
          final boolean _tmpContentDirty;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfContentDirty);
          _tmpContentDirty = _tmp_1 != 0;
          final long _tmpLastSyncTime;
          _tmpLastSyncTime = _cursor.getLong(_cursorIndexOfLastSyncTime);
          final boolean _tmpDirty;
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfDirty);
          _tmpDirty = _tmp_2 != 0;
          final ArrayList<String> _tmpReference;
          final String _tmp_3;
          if (_cursor.isNull(_cursorIndexOfReference)) {
            _tmp_3 = null;
          } else {
            _tmp_3 = _cursor.getString(_cursorIndexOfReference);
          }
          _tmpReference = StringListConverter.toStringList(_tmp_3);
          _tmpMemo = new Memo(_tmpGuid,_tmpCreateTime,_tmpUpdateTime,_tmpTags,_tmpSource,_tmpDeleted,_tmpSummary,_tmpContentSize,_tmpContentHash,_tmpContentPath,_tmpContentDirty,_tmpLastSyncTime,_tmpDirty,_tmpReference);
          final int _tmpReplenish;
          _tmpReplenish = _cursor.getInt(_cursorIndexOfReplenish);
          _tmpMemo.setReplenish(_tmpReplenish != 0);
        }  else  {
          _tmpMemo = null;
        }
        ArrayList<MemoRes> _tmpResourcesCollection = _collectionRes.get(_cursor.getString(_cursorIndexOfGuid));
        if (_tmpResourcesCollection == null) {
          _tmpResourcesCollection = new ArrayList<MemoRes>();
        }
        _item = new MemoRelation();
        _item.memo = _tmpMemo;
        _item.setResources(_tmpResourcesCollection);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists memos whose deleted is exactly 2, most recent update_time first. updateDeleted sets both
   * columns at once, so a memo moved here by updateDeleted is sorted by the time passed in that
   * call. The read runs in one transaction.
   */
  @Override
  public List<MemoRelation> findDeletedMemos() {
    // Only the value 2 is matched. Rows holding any value other than 0 or 2 appear neither here
    // nor in the deleted = 0 queries.
    final String _sql = "SELECT * FROM Memo where deleted = 2 order by update_time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfReplenish = CursorUtil.getColumnIndexOrThrow(_cursor, "replenish");
        final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
        final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
        final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
        final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
        final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
        final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
        final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
        final int _cursorIndexOfContentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "content_size");
        final int _cursorIndexOfContentHash = CursorUtil.getColumnIndexOrThrow(_cursor, "content_hash");
        final int _cursorIndexOfContentPath = CursorUtil.getColumnIndexOrThrow(_cursor, "content_path");
        final int _cursorIndexOfContentDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "content_dirty");
        final int _cursorIndexOfLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_sync_time");
        final int _cursorIndexOfDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "is_dirty");
        final int _cursorIndexOfReference = CursorUtil.getColumnIndexOrThrow(_cursor, "reference");
        final ArrayMap<String, ArrayList<MemoRes>> _collectionRes = new ArrayMap<String, ArrayList<MemoRes>>();
        while (_cursor.moveToNext()) {
          final String _tmpKey = _cursor.getString(_cursorIndexOfGuid);
          ArrayList<MemoRes> _tmpRelation = _collectionRes.get(_tmpKey);
          if (_tmpRelation == null) {
            _tmpRelation = new ArrayList<MemoRes>();
            _collectionRes.put(_tmpKey, _tmpRelation);
          }
        }
        _cursor.moveToPosition(-1);
        queryResources(_collectionRes);
        final List<MemoRelation> _result = new ArrayList<MemoRelation>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final MemoRelation _item;
          final Memo _tmpMemo;
          if (! (_cursor.isNull(_cursorIndexOfReplenish) && _cursor.isNull(_cursorIndexOfGuid) && _cursor.isNull(_cursorIndexOfCreateTime) && _cursor.isNull(_cursorIndexOfUpdateTime) && _cursor.isNull(_cursorIndexOfTags) && _cursor.isNull(_cursorIndexOfSource) && _cursor.isNull(_cursorIndexOfDeleted) && _cursor.isNull(_cursorIndexOfSummary) && _cursor.isNull(_cursorIndexOfContentSize) && _cursor.isNull(_cursorIndexOfContentHash) && _cursor.isNull(_cursorIndexOfContentPath) && _cursor.isNull(_cursorIndexOfContentDirty) && _cursor.isNull(_cursorIndexOfLastSyncTime) && _cursor.isNull(_cursorIndexOfDirty) && _cursor.isNull(_cursorIndexOfReference))) {
            final String _tmpGuid;
            if (_cursor.isNull(_cursorIndexOfGuid)) {
              _tmpGuid = null;
            } else {
              _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
            }
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            final ArrayList<BelvoRoRecord> _tmpTags;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfTags)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfTags);
            }
            _tmpTags = BelvoRoListConverter.toBelvoRoList(_tmp);
            final String _tmpSource;
            if (_cursor.isNull(_cursorIndexOfSource)) {
              _tmpSource = null;
            } else {
              _tmpSource = _cursor.getString(_cursorIndexOfSource);
            }
            final int _tmpDeleted;
            _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
            final String _tmpSummary;
            if (_cursor.isNull(_cursorIndexOfSummary)) {
              _tmpSummary = null;
            } else {
              _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
            }
            final long _tmpContentSize;
            _tmpContentSize = _cursor.getLong(_cursorIndexOfContentSize);
            final String _tmpContentHash;
            if (_cursor.isNull(_cursorIndexOfContentHash)) {
              _tmpContentHash = null;
            } else {
              _tmpContentHash = _cursor.getString(_cursorIndexOfContentHash);
            }
            final String _tmpContentPath;
            if (_cursor.isNull(_cursorIndexOfContentPath)) {
              _tmpContentPath = null;
            } else {
              _tmpContentPath = _cursor.getString(_cursorIndexOfContentPath);
            }
            final boolean _tmpContentDirty;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfContentDirty);
            _tmpContentDirty = _tmp_1 != 0;
            final long _tmpLastSyncTime;
            _tmpLastSyncTime = _cursor.getLong(_cursorIndexOfLastSyncTime);
            final boolean _tmpDirty;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfDirty);
            _tmpDirty = _tmp_2 != 0;
            final ArrayList<String> _tmpReference;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfReference)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfReference);
            }
            _tmpReference = StringListConverter.toStringList(_tmp_3);
            _tmpMemo = new Memo(_tmpGuid,_tmpCreateTime,_tmpUpdateTime,_tmpTags,_tmpSource,_tmpDeleted,_tmpSummary,_tmpContentSize,_tmpContentHash,_tmpContentPath,_tmpContentDirty,_tmpLastSyncTime,_tmpDirty,_tmpReference);
            final int _tmpReplenish;
            _tmpReplenish = _cursor.getInt(_cursorIndexOfReplenish);
            _tmpMemo.setReplenish(_tmpReplenish != 0);
          }  else  {
            _tmpMemo = null;
          }
          ArrayList<MemoRes> _tmpResourcesCollection = _collectionRes.get(_cursor.getString(_cursorIndexOfGuid));
          if (_tmpResourcesCollection == null) {
            _tmpResourcesCollection = new ArrayList<MemoRes>();
          }
          _item = new MemoRelation();
          _item.memo = _tmpMemo;
          _item.setResources(_tmpResourcesCollection);
          _result.add(_item);
        }
        // Same closing sequence as findAllActive: mark the read transaction successful, return,
        // then let both finally blocks run, inner first.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns active memos that own at least one resource whose mime starts with "audio", newest
   * create_time first. Each relation still carries all of its memo's resources, not only the audio
   * ones.
   */
  @Override
  public List<MemoRelation> findAudioMemos() {
    // The IN subquery makes a memo with several audio resources appear once instead of once per
    // match. 'audio%' matches values such as "audio/mp4". The subquery does not check
    // memo_res.is_deleted, so a resource with that flag set still qualifies its memo.
    final String _sql = "SELECT * FROM memo where guid in (select t1.guid from memo as t1 join memo_res as t2 on  t1.guid == t2.memo_guid where mime like 'audio%' ) and deleted = 0 order by create_time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfReplenish = CursorUtil.getColumnIndexOrThrow(_cursor, "replenish");
        final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
        final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
        final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
        final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
        final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
        final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
        final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
        final int _cursorIndexOfContentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "content_size");
        final int _cursorIndexOfContentHash = CursorUtil.getColumnIndexOrThrow(_cursor, "content_hash");
        final int _cursorIndexOfContentPath = CursorUtil.getColumnIndexOrThrow(_cursor, "content_path");
        final int _cursorIndexOfContentDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "content_dirty");
        final int _cursorIndexOfLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_sync_time");
        final int _cursorIndexOfDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "is_dirty");
        final int _cursorIndexOfReference = CursorUtil.getColumnIndexOrThrow(_cursor, "reference");
        final ArrayMap<String, ArrayList<MemoRes>> _collectionRes = new ArrayMap<String, ArrayList<MemoRes>>();
        while (_cursor.moveToNext()) {
          final String _tmpKey = _cursor.getString(_cursorIndexOfGuid);
          ArrayList<MemoRes> _tmpRelation = _collectionRes.get(_tmpKey);
          if (_tmpRelation == null) {
            _tmpRelation = new ArrayList<MemoRes>();
            _collectionRes.put(_tmpKey, _tmpRelation);
          }
        }
        _cursor.moveToPosition(-1);
        queryResources(_collectionRes);
        final List<MemoRelation> _result = new ArrayList<MemoRelation>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final MemoRelation _item;
          final Memo _tmpMemo;
          if (! (_cursor.isNull(_cursorIndexOfReplenish) && _cursor.isNull(_cursorIndexOfGuid) && _cursor.isNull(_cursorIndexOfCreateTime) && _cursor.isNull(_cursorIndexOfUpdateTime) && _cursor.isNull(_cursorIndexOfTags) && _cursor.isNull(_cursorIndexOfSource) && _cursor.isNull(_cursorIndexOfDeleted) && _cursor.isNull(_cursorIndexOfSummary) && _cursor.isNull(_cursorIndexOfContentSize) && _cursor.isNull(_cursorIndexOfContentHash) && _cursor.isNull(_cursorIndexOfContentPath) && _cursor.isNull(_cursorIndexOfContentDirty) && _cursor.isNull(_cursorIndexOfLastSyncTime) && _cursor.isNull(_cursorIndexOfDirty) && _cursor.isNull(_cursorIndexOfReference))) {
            final String _tmpGuid;
            if (_cursor.isNull(_cursorIndexOfGuid)) {
              _tmpGuid = null;
            } else {
              _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
            }
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            final ArrayList<BelvoRoRecord> _tmpTags;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfTags)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfTags);
            }
            _tmpTags = BelvoRoListConverter.toBelvoRoList(_tmp);
            final String _tmpSource;
            if (_cursor.isNull(_cursorIndexOfSource)) {
              _tmpSource = null;
            } else {
              _tmpSource = _cursor.getString(_cursorIndexOfSource);
            }
            final int _tmpDeleted;
            _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
            final String _tmpSummary;
            if (_cursor.isNull(_cursorIndexOfSummary)) {
              _tmpSummary = null;
            } else {
              _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
            }
            final long _tmpContentSize;
            _tmpContentSize = _cursor.getLong(_cursorIndexOfContentSize);
            final String _tmpContentHash;
            if (_cursor.isNull(_cursorIndexOfContentHash)) {
              _tmpContentHash = null;
            } else {
              _tmpContentHash = _cursor.getString(_cursorIndexOfContentHash);
            }
            final String _tmpContentPath;
            if (_cursor.isNull(_cursorIndexOfContentPath)) {
              _tmpContentPath = null;
            } else {
              _tmpContentPath = _cursor.getString(_cursorIndexOfContentPath);
            }
            final boolean _tmpContentDirty;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfContentDirty);
            _tmpContentDirty = _tmp_1 != 0;
            final long _tmpLastSyncTime;
            _tmpLastSyncTime = _cursor.getLong(_cursorIndexOfLastSyncTime);
            final boolean _tmpDirty;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfDirty);
            _tmpDirty = _tmp_2 != 0;
            final ArrayList<String> _tmpReference;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfReference)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfReference);
            }
            _tmpReference = StringListConverter.toStringList(_tmp_3);
            _tmpMemo = new Memo(_tmpGuid,_tmpCreateTime,_tmpUpdateTime,_tmpTags,_tmpSource,_tmpDeleted,_tmpSummary,_tmpContentSize,_tmpContentHash,_tmpContentPath,_tmpContentDirty,_tmpLastSyncTime,_tmpDirty,_tmpReference);
            final int _tmpReplenish;
            _tmpReplenish = _cursor.getInt(_cursorIndexOfReplenish);
            _tmpMemo.setReplenish(_tmpReplenish != 0);
          }  else  {
            _tmpMemo = null;
          }
          ArrayList<MemoRes> _tmpResourcesCollection = _collectionRes.get(_cursor.getString(_cursorIndexOfGuid));
          if (_tmpResourcesCollection == null) {
            _tmpResourcesCollection = new ArrayList<MemoRes>();
          }
          _item = new MemoRelation();
          _item.memo = _tmpMemo;
          _item.setResources(_tmpResourcesCollection);
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Finds active memos whose stored reference text matches ref as a LIKE pattern, newest first.
   * ref is matched against the whole converted string, so a substring search needs % around it.
   * For example, "abc" matches only a column equal to "abc", ignoring ASCII case, while "%abc%"
   * matches it anywhere.
   */
  @Override
  public List<MemoRelation> findByReference(final String ref) {
    // The pattern applies to the reference column as StringListConverter wrote it, not to each
    // list element on its own.
    final String _sql = "SELECT * FROM Memo where reference like ? and deleted = 0 order by create_time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (ref == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ref);
    }
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfReplenish = CursorUtil.getColumnIndexOrThrow(_cursor, "replenish");
        final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
        final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
        final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
        final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
        final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
        final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
        final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
        final int _cursorIndexOfContentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "content_size");
        final int _cursorIndexOfContentHash = CursorUtil.getColumnIndexOrThrow(_cursor, "content_hash");
        final int _cursorIndexOfContentPath = CursorUtil.getColumnIndexOrThrow(_cursor, "content_path");
        final int _cursorIndexOfContentDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "content_dirty");
        final int _cursorIndexOfLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_sync_time");
        final int _cursorIndexOfDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "is_dirty");
        final int _cursorIndexOfReference = CursorUtil.getColumnIndexOrThrow(_cursor, "reference");
        final ArrayMap<String, ArrayList<MemoRes>> _collectionRes = new ArrayMap<String, ArrayList<MemoRes>>();
        while (_cursor.moveToNext()) {
          final String _tmpKey = _cursor.getString(_cursorIndexOfGuid);
          ArrayList<MemoRes> _tmpRelation = _collectionRes.get(_tmpKey);
          if (_tmpRelation == null) {
            _tmpRelation = new ArrayList<MemoRes>();
            _collectionRes.put(_tmpKey, _tmpRelation);
          }
        }
        _cursor.moveToPosition(-1);
        queryResources(_collectionRes);
        final List<MemoRelation> _result = new ArrayList<MemoRelation>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final MemoRelation _item;
          final Memo _tmpMemo;
          if (! (_cursor.isNull(_cursorIndexOfReplenish) && _cursor.isNull(_cursorIndexOfGuid) && _cursor.isNull(_cursorIndexOfCreateTime) && _cursor.isNull(_cursorIndexOfUpdateTime) && _cursor.isNull(_cursorIndexOfTags) && _cursor.isNull(_cursorIndexOfSource) && _cursor.isNull(_cursorIndexOfDeleted) && _cursor.isNull(_cursorIndexOfSummary) && _cursor.isNull(_cursorIndexOfContentSize) && _cursor.isNull(_cursorIndexOfContentHash) && _cursor.isNull(_cursorIndexOfContentPath) && _cursor.isNull(_cursorIndexOfContentDirty) && _cursor.isNull(_cursorIndexOfLastSyncTime) && _cursor.isNull(_cursorIndexOfDirty) && _cursor.isNull(_cursorIndexOfReference))) {
            final String _tmpGuid;
            if (_cursor.isNull(_cursorIndexOfGuid)) {
              _tmpGuid = null;
            } else {
              _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
            }
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            final ArrayList<BelvoRoRecord> _tmpTags;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfTags)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfTags);
            }
            _tmpTags = BelvoRoListConverter.toBelvoRoList(_tmp);
            final String _tmpSource;
            if (_cursor.isNull(_cursorIndexOfSource)) {
              _tmpSource = null;
            } else {
              _tmpSource = _cursor.getString(_cursorIndexOfSource);
            }
            final int _tmpDeleted;
            _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
            final String _tmpSummary;
            if (_cursor.isNull(_cursorIndexOfSummary)) {
              _tmpSummary = null;
            } else {
              _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
            }
            final long _tmpContentSize;
            _tmpContentSize = _cursor.getLong(_cursorIndexOfContentSize);
            final String _tmpContentHash;
            if (_cursor.isNull(_cursorIndexOfContentHash)) {
              _tmpContentHash = null;
            } else {
              _tmpContentHash = _cursor.getString(_cursorIndexOfContentHash);
            }
            final String _tmpContentPath;
            if (_cursor.isNull(_cursorIndexOfContentPath)) {
              _tmpContentPath = null;
            } else {
              _tmpContentPath = _cursor.getString(_cursorIndexOfContentPath);
            }
            final boolean _tmpContentDirty;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfContentDirty);
            _tmpContentDirty = _tmp_1 != 0;
            final long _tmpLastSyncTime;
            _tmpLastSyncTime = _cursor.getLong(_cursorIndexOfLastSyncTime);
            final boolean _tmpDirty;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfDirty);
            _tmpDirty = _tmp_2 != 0;
            final ArrayList<String> _tmpReference;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfReference)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfReference);
            }
            _tmpReference = StringListConverter.toStringList(_tmp_3);
            _tmpMemo = new Memo(_tmpGuid,_tmpCreateTime,_tmpUpdateTime,_tmpTags,_tmpSource,_tmpDeleted,_tmpSummary,_tmpContentSize,_tmpContentHash,_tmpContentPath,_tmpContentDirty,_tmpLastSyncTime,_tmpDirty,_tmpReference);
            final int _tmpReplenish;
            _tmpReplenish = _cursor.getInt(_cursorIndexOfReplenish);
            _tmpMemo.setReplenish(_tmpReplenish != 0);
          }  else  {
            _tmpMemo = null;
          }
          ArrayList<MemoRes> _tmpResourcesCollection = _collectionRes.get(_cursor.getString(_cursorIndexOfGuid));
          if (_tmpResourcesCollection == null) {
            _tmpResourcesCollection = new ArrayList<MemoRes>();
          }
          _item = new MemoRelation();
          _item.memo = _tmpMemo;
          _item.setResources(_tmpResourcesCollection);
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Reads the same row set as findByGuid but returns a list, inside a transaction. No match gives
   * an empty list rather than null. The ORDER BY matters only if more than one row shares the
   * guid.
   */
  @Override
  public List<MemoRelation> findMemoRelations(final String guid) {
    // With one guid there is normally at most one row, so the desc ordering has little effect on
    // the result.
    final String _sql = "SELECT * FROM Memo where guid = ? order by create_time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound without a null branch, unlike findByGuid, so guid must be non-null here.
    _statement.bindString(_argIndex, guid);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfReplenish = CursorUtil.getColumnIndexOrThrow(_cursor, "replenish");
        final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
        final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
        final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
        final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
        final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
        final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
        final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
        final int _cursorIndexOfContentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "content_size");
        final int _cursorIndexOfContentHash = CursorUtil.getColumnIndexOrThrow(_cursor, "content_hash");
        final int _cursorIndexOfContentPath = CursorUtil.getColumnIndexOrThrow(_cursor, "content_path");
        final int _cursorIndexOfContentDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "content_dirty");
        final int _cursorIndexOfLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_sync_time");
        final int _cursorIndexOfDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "is_dirty");
        final int _cursorIndexOfReference = CursorUtil.getColumnIndexOrThrow(_cursor, "reference");
        final ArrayMap<String, ArrayList<MemoRes>> _collectionRes = new ArrayMap<String, ArrayList<MemoRes>>();
        while (_cursor.moveToNext()) {
          final String _tmpKey = _cursor.getString(_cursorIndexOfGuid);
          ArrayList<MemoRes> _tmpRelation = _collectionRes.get(_tmpKey);
          if (_tmpRelation == null) {
            _tmpRelation = new ArrayList<MemoRes>();
            _collectionRes.put(_tmpKey, _tmpRelation);
          }
        }
        _cursor.moveToPosition(-1);
        queryResources(_collectionRes);
        final List<MemoRelation> _result = new ArrayList<MemoRelation>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final MemoRelation _item;
          final Memo _tmpMemo;
          if (! (_cursor.isNull(_cursorIndexOfReplenish) && _cursor.isNull(_cursorIndexOfGuid) && _cursor.isNull(_cursorIndexOfCreateTime) && _cursor.isNull(_cursorIndexOfUpdateTime) && _cursor.isNull(_cursorIndexOfTags) && _cursor.isNull(_cursorIndexOfSource) && _cursor.isNull(_cursorIndexOfDeleted) && _cursor.isNull(_cursorIndexOfSummary) && _cursor.isNull(_cursorIndexOfContentSize) && _cursor.isNull(_cursorIndexOfContentHash) && _cursor.isNull(_cursorIndexOfContentPath) && _cursor.isNull(_cursorIndexOfContentDirty) && _cursor.isNull(_cursorIndexOfLastSyncTime) && _cursor.isNull(_cursorIndexOfDirty) && _cursor.isNull(_cursorIndexOfReference))) {
            final String _tmpGuid;
            if (_cursor.isNull(_cursorIndexOfGuid)) {
              _tmpGuid = null;
            } else {
              _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
            }
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            final ArrayList<BelvoRoRecord> _tmpTags;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfTags)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfTags);
            }
            _tmpTags = BelvoRoListConverter.toBelvoRoList(_tmp);
            final String _tmpSource;
            if (_cursor.isNull(_cursorIndexOfSource)) {
              _tmpSource = null;
            } else {
              _tmpSource = _cursor.getString(_cursorIndexOfSource);
            }
            final int _tmpDeleted;
            _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
            final String _tmpSummary;
            if (_cursor.isNull(_cursorIndexOfSummary)) {
              _tmpSummary = null;
            } else {
              _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
            }
            final long _tmpContentSize;
            _tmpContentSize = _cursor.getLong(_cursorIndexOfContentSize);
            final String _tmpContentHash;
            if (_cursor.isNull(_cursorIndexOfContentHash)) {
              _tmpContentHash = null;
            } else {
              _tmpContentHash = _cursor.getString(_cursorIndexOfContentHash);
            }
            final String _tmpContentPath;
            if (_cursor.isNull(_cursorIndexOfContentPath)) {
              _tmpContentPath = null;
            } else {
              _tmpContentPath = _cursor.getString(_cursorIndexOfContentPath);
            }
            final boolean _tmpContentDirty;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfContentDirty);
            _tmpContentDirty = _tmp_1 != 0;
            final long _tmpLastSyncTime;
            _tmpLastSyncTime = _cursor.getLong(_cursorIndexOfLastSyncTime);
            final boolean _tmpDirty;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfDirty);
            _tmpDirty = _tmp_2 != 0;
            final ArrayList<String> _tmpReference;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfReference)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfReference);
            }
            _tmpReference = StringListConverter.toStringList(_tmp_3);
            _tmpMemo = new Memo(_tmpGuid,_tmpCreateTime,_tmpUpdateTime,_tmpTags,_tmpSource,_tmpDeleted,_tmpSummary,_tmpContentSize,_tmpContentHash,_tmpContentPath,_tmpContentDirty,_tmpLastSyncTime,_tmpDirty,_tmpReference);
            final int _tmpReplenish;
            _tmpReplenish = _cursor.getInt(_cursorIndexOfReplenish);
            _tmpMemo.setReplenish(_tmpReplenish != 0);
          }  else  {
            _tmpMemo = null;
          }
          ArrayList<MemoRes> _tmpResourcesCollection = _collectionRes.get(_cursor.getString(_cursorIndexOfGuid));
          if (_tmpResourcesCollection == null) {
            _tmpResourcesCollection = new ArrayList<MemoRes>();
          }
          _item = new MemoRelation();
          _item.memo = _tmpMemo;
          _item.setResources(_tmpResourcesCollection);
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the stored deleted value for one guid. It reads no resources and opens no transaction.
   */
  @Override
  public int getDeleted(final String guid) {
    final String _sql = "SELECT deleted FROM memo where guid =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (guid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, guid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // Only the first row's value is used.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        // A missing guid also yields 0, which is the same value the queries above treat as active,
        // so callers cannot tell "no such memo" from "active memo" by this result alone.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the largest last_sync_time in the memo table, boxed so "nothing found" can be null.
   */
  @Override
  public Long getLastSyncTime() {
    // SQLite sorts NULL below every value, so DESC puts NULL rows last. The first row is therefore
    // NULL only when every row's last_sync_time is NULL.
    final String _sql = "select last_sync_time from memo order by last_sync_time desc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Long _result;
      if (_cursor.moveToFirst()) {
        // A NULL top value gives null, not 0. That happens only in the all-NULL case described
        // above.
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getLong(0);
        }
      } else {
        // An empty table also gives null, so callers must handle null in both cases.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts memos holding exactly the given deleted value. For example, countByDeleted(0) should
   * match the size of findAllActive at the same moment, since both filter on deleted = 0.
   */
  @Override
  public int countByDeleted(final int deleted) {
    final String _sql = "SELECT count(*) FROM Memo where deleted = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, deleted);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // count(*) always returns exactly one row, so the else branch does not run for this query. A
      // value no row holds gives 0 through the count itself.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts resources, not memos, whose mime matches a LIKE pattern and whose memo has deleted
   * equal to 0. For example, a memo with three "image/png" resources adds 3 to
   * countResourcesByMime("image%"). Resource is_deleted is not checked.
   */
  @Override
  public int countResourcesByMime(final String mime) {
    // The unqualified deleted is the memo column, since the resource entity stores its own flag as
    // is_deleted.
    final String _sql = "SELECT count(*) FROM memo_res as t1 join memo  as t2 on t1.memo_guid == t2.guid where deleted = 0 and mime like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // mime is bound with bindString and no null branch, so callers must pass a non-null pattern.
    _statement.bindString(_argIndex, mime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Fills each list in _map with the memo_res rows whose memo_guid equals its key. A key with no
   * matching row keeps its empty list. Callers rely on the lists being filled in place, not on any
   * return value.
   */
  private void queryResources(final ArrayMap<String, ArrayList<MemoRes>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    // An empty map returns at once, which also avoids building an invalid `IN ()` clause.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Large key sets are queried in chunks of at most 999 keys.
    if (_map.size() > 999) {
      // Holds one chunk. Its values are the same list objects stored in _map, so filling a chunk's
      // lists fills the caller's lists. For example, 2500 keys produce chunk calls of 999, 999 and
      // 502.
      ArrayMap<String, ArrayList<MemoRes>> _tmpInnerMap = new ArrayMap<String, ArrayList<MemoRes>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // keyAt and valueAt walk the ArrayMap by index, which keeps each key paired with its own
        // list.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // A full chunk is queried through the recursive call, where size is at most 999 and so
        // takes the direct path. A new chunk then starts.
        if (_tmpIndex == 999) {
          queryResources(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<MemoRes>>(999);
          _tmpIndex = 0;
        }
      }
      // Queries whatever is left after the last full chunk. With exactly 1998 keys nothing is
      // left, and this call is skipped.
      if (_tmpIndex > 0) {
        queryResources(_tmpInnerMap);
      }
      // Stops here so the oversized map is not also queried as a whole.
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Columns are listed explicitly, so their positions 0 to 16 are fixed. The constant indexes
    // below depend on that and must change if this list changes.
    _stringBuilder.append("SELECT `guid`,`memo_guid`,`create_time`,`hash`,`thumbnail_hash`,`order`,`mime`,`extension`,`size`,`thumbnail_size`,`width`,`height`,`duration`,`voice_text`,`voice_trans_status`,`is_deleted`,`is_dirty` FROM `memo_res` WHERE `memo_guid` IN (");
    final int _inputSize = __mapKeySet.size();
    // Writes one ? per key. For example, 3 keys produce `IN (?,?,?)`.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One argument per key and no others, so the count passed to acquire equals the number of
    // placeholders.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in keySet iteration order. A null key binds NULL, which `IN` never matches,
    // so a memo with a null guid always ends up with an empty list.
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // No transaction is opened here. The query joins whatever transaction the calling finder
    // holds, or runs alone for the finders that hold none.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "memo_guid");
      // The key column is looked up by name. If it is absent, the method returns before reading
      // any row, and every list stays empty.
      if (_itemKeyIndex == -1) {
        return;
      }
      // Fixed positions matching the SELECT list above.
      final int _cursorIndexOfGuid = 0;
      final int _cursorIndexOfMemoGuid = 1;
      final int _cursorIndexOfCreateTime = 2;
      final int _cursorIndexOfHash = 3;
      final int _cursorIndexOfThumbnailHash = 4;
      final int _cursorIndexOfOrder = 5;
      final int _cursorIndexOfMime = 6;
      final int _cursorIndexOfExtension = 7;
      final int _cursorIndexOfSize = 8;
      final int _cursorIndexOfThumbnailSize = 9;
      final int _cursorIndexOfWidth = 10;
      final int _cursorIndexOfHeight = 11;
      final int _cursorIndexOfDuration = 12;
      final int _cursorIndexOfVoiceText = 13;
      final int _cursorIndexOfVoiceTransStatus = 14;
      final int _cursorIndexOfDeleted = 15;
      final int _cursorIndexOfDirty = 16;
      while(_cursor.moveToNext()) {
        // Each resource row goes to the list of its own memo_guid. A row whose key is not in the
        // map is skipped.
        final ArrayList<MemoRes> _tmpRelation = _map.get(_cursor.getString(_itemKeyIndex));
        if (_tmpRelation != null) {
          final MemoRes _item_1;
          final String _tmpGuid;
          if (_cursor.isNull(_cursorIndexOfGuid)) {
            _tmpGuid = null;
          } else {
            _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
          }
          final String _tmpMemoGuid;
          if (_cursor.isNull(_cursorIndexOfMemoGuid)) {
            _tmpMemoGuid = null;
          } else {
            _tmpMemoGuid = _cursor.getString(_cursorIndexOfMemoGuid);
          }
          final long _tmpCreateTime;
          _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
          final String _tmpHash;
          if (_cursor.isNull(_cursorIndexOfHash)) {
            _tmpHash = null;
          } else {
            _tmpHash = _cursor.getString(_cursorIndexOfHash);
          }
          final String _tmpThumbnailHash;
          if (_cursor.isNull(_cursorIndexOfThumbnailHash)) {
            _tmpThumbnailHash = null;
          } else {
            _tmpThumbnailHash = _cursor.getString(_cursorIndexOfThumbnailHash);
          }
          final int _tmpOrder;
          _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
          final String _tmpMime;
          if (_cursor.isNull(_cursorIndexOfMime)) {
            _tmpMime = null;
          } else {
            _tmpMime = _cursor.getString(_cursorIndexOfMime);
          }
          final String _tmpExtension;
          if (_cursor.isNull(_cursorIndexOfExtension)) {
            _tmpExtension = null;
          } else {
            _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
          }
          final long _tmpSize;
          _tmpSize = _cursor.getLong(_cursorIndexOfSize);
          final long _tmpThumbnailSize;
          _tmpThumbnailSize = _cursor.getLong(_cursorIndexOfThumbnailSize);
          final int _tmpWidth;
          _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
          final int _tmpHeight;
          _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
          final long _tmpDuration;
          _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
          final String _tmpVoiceText;
          if (_cursor.isNull(_cursorIndexOfVoiceText)) {
            _tmpVoiceText = null;
          } else {
            _tmpVoiceText = _cursor.getString(_cursorIndexOfVoiceText);
          }
          final int _tmpVoiceTransStatus;
          _tmpVoiceTransStatus = _cursor.getInt(_cursorIndexOfVoiceTransStatus);
          final boolean _tmpDeleted;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfDeleted);
          // is_deleted and is_dirty become booleans, with non-zero meaning true.
          _tmpDeleted = _tmp != 0;
          final boolean _tmpDirty;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfDirty);
          _tmpDirty = _tmp_1 != 0;
          // Rows with is_deleted set are still built and added, so every MemoRelation lists its
          // memo's flagged resources too.
          _item_1 = new MemoRes(_tmpGuid,_tmpMemoGuid,_tmpCreateTime,_tmpHash,_tmpThumbnailHash,_tmpOrder,_tmpMime,_tmpExtension,_tmpSize,_tmpThumbnailSize,_tmpWidth,_tmpHeight,_tmpDuration,_tmpVoiceText,_tmpVoiceTransStatus,_tmpDeleted,_tmpDirty);
          // Rows are appended in cursor order. The query has no ORDER BY, so a memo's resources
          // are not sorted by their order column here.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      // Closed in finally, which also covers the early return when the key column is missing.
      _cursor.close();
    }
  }
}
