/*
 * Stores and reads memo resource rows in the memo_res table through Room's SQLite layer,
 * converting between MemoRes objects and table columns. Writes go through three entity adapters
 * (insert-or-replace, delete by guid, full update by guid) and three reusable single-purpose
 * UPDATE statements, all built once in the constructor against the same RoomDatabase. Each write
 * method wraps its statement in its own transaction and commits only when the statement finishes
 * without throwing. Reads bind their arguments into a pooled query and walk the cursor column by
 * column into MemoRes constructors. They always close the cursor and release the query, whether or
 * not mapping succeeds.
 */
package app.memo.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evernote.android.room.entity.MemoRes;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements MemoResDao over a single RoomDatabase, so every adapter and statement below shares
 * that database and its transaction state.
 */
@SuppressWarnings("unchecked")
public final class MemoResDaoImpl implements MemoResDao {
    /**
     * Database that every query and write in this class runs against; its transaction methods
     * bracket each write.
     */
    private final RoomDatabase db;

    /**
     * Writes every column of a MemoRes with INSERT OR REPLACE; both insert and insertAll go
     * through it.
     */
    private final EntityInsertionAdapter<MemoRes> insertionAdapter;

    /**
     * Runs only the DELETE-by-guid statement; the delete method drives it.
     */
    private final EntityDeletionOrUpdateAdapter<MemoRes> deletionOrUpdateAdapter;

    /**
     * Rewrites every column of the row whose guid matches the entity's own guid; the update method
     * drives it.
     */
    private final EntityDeletionOrUpdateAdapter<MemoRes> updateAdapter;

    /**
     * Reusable statement that changes the hash, size and dirty flag of one row; updateContent
     * binds it.
     */
    private final SharedSQLiteStatement updateHashSizeDirtyStatement;

    /**
     * Reusable statement that sets is_deleted to 1, a soft delete that leaves the row in place;
     * findByMemoGuid and findImageResources then skip that row.
     */
    private final SharedSQLiteStatement markDeletedStatement;

    /**
     * Reusable statement that sets voice_trans_status to 1 for one guid; updateVoiceTransStatus
     * binds it.
     */
    private final SharedSQLiteStatement markVoiceTransStatement;

    /**
     * Builds each adapter and shared statement once; Room calls createQuery only when a statement
     * is first acquired, and the instances are reused for the life of this DAO.
     */
    public MemoResDaoImpl(RoomDatabase __db) {
        this.db = __db;
        this.insertionAdapter = new EntityInsertionAdapter<MemoRes>(__db) {
            @Override
            public String createQuery() {
                // The 17 placeholders follow the column list, so bind below must use indexes 1 to
                // 17 in the same order, and adding a column means changing both. OR REPLACE
                // removes any row whose unique key conflicts with the new one, so inserting a
                // MemoRes whose key already exists overwrites that row instead of failing.
                return "INSERT OR REPLACE INTO `memo_res` (`guid`,`memo_guid`,`create_time`,`hash`,`thumbnail_hash`,`order`,`mime`,`extension`,`size`,`thumbnail_size`,`width`,`height`,`duration`,`voice_text`,`voice_trans_status`,`is_deleted`,`is_dirty`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, MemoRes value) {
                // Each nullable string field takes the bindNull branch when it is absent, so the
                // column holds SQL NULL and reads back as null in the find methods.
                if (value.getGuid() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getGuid());
                }
                if (value.getMemoGuid() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getMemoGuid());
                }
                // Primitive fields cannot be null, so they are bound directly as longs; int fields
                // such as order (slot 6) and width (slot 11) widen without loss.
                statement.bindLong(3, value.getCreateTime());
                if (value.getHash() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getHash());
                }
                if (value.getThumbnailHash() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getThumbnailHash());
                }
                statement.bindLong(6, value.getOrder());
                if (value.getMime() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getMime());
                }
                if (value.getExtension() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getExtension());
                }
                statement.bindLong(9, value.getSize());
                statement.bindLong(10, value.getThumbnailSize());
                statement.bindLong(11, value.getWidth());
                statement.bindLong(12, value.getHeight());
                statement.bindLong(13, value.getDuration());
                if (value.getVoiceText() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, value.getVoiceText());
                }
                statement.bindLong(15, value.getVoiceTransStatus());
                // SQLite has no boolean type, so flags are stored as 1 or 0; the readers convert
                // them back with != 0, so a stored 2 would also read as true.
                final int _tmp = value.isDeleted() ? 1 : 0;
                statement.bindLong(16, _tmp);
                final int _tmp_1 = value.isDirty() ? 1 : 0;
                statement.bindLong(17, _tmp_1);
            }
        };
        // Deletes by guid only and ignores the other fields of the passed MemoRes; a null guid
        // binds NULL, which matches no row because guid = NULL is never true in SQL.
        this.deletionOrUpdateAdapter = new EntityDeletionOrUpdateAdapter<MemoRes>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `memo_res` WHERE `guid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, MemoRes value) {
                if (value.getGuid() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getGuid());
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<MemoRes>(__db) {
            @Override
            public String createQuery() {
                // UPDATE OR REPLACE sets all 17 columns from the entity and then matches on the
                // guid bound at slot 18. If the new values collide with a unique constraint held
                // by another row, SQLite deletes that other row rather than failing.
                return "UPDATE OR REPLACE `memo_res` SET `guid` = ?,`memo_guid` = ?,`create_time` = ?,`hash` = ?,`thumbnail_hash` = ?,`order` = ?,`mime` = ?,`extension` = ?,`size` = ?,`thumbnail_size` = ?,`width` = ?,`height` = ?,`duration` = ?,`voice_text` = ?,`voice_trans_status` = ?,`is_deleted` = ?,`is_dirty` = ? WHERE `guid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, MemoRes value) {
                if (value.getGuid() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getGuid());
                }
                if (value.getMemoGuid() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getMemoGuid());
                }
                statement.bindLong(3, value.getCreateTime());
                if (value.getHash() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getHash());
                }
                if (value.getThumbnailHash() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getThumbnailHash());
                }
                statement.bindLong(6, value.getOrder());
                if (value.getMime() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getMime());
                }
                if (value.getExtension() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getExtension());
                }
                statement.bindLong(9, value.getSize());
                statement.bindLong(10, value.getThumbnailSize());
                statement.bindLong(11, value.getWidth());
                statement.bindLong(12, value.getHeight());
                statement.bindLong(13, value.getDuration());
                if (value.getVoiceText() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, value.getVoiceText());
                }
                statement.bindLong(15, value.getVoiceTransStatus());
                final int _tmp = value.isDeleted() ? 1 : 0;
                statement.bindLong(16, _tmp);
                final int _tmp_1 = value.isDirty() ? 1 : 0;
                statement.bindLong(17, _tmp_1);
                // Slot 18 is the WHERE guid and reuses the entity's own guid, the same value as
                // slot 1, so an update never moves a row to another guid. An entity whose guid has
                // no row changes nothing.
                if (value.getGuid() == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, value.getGuid());
                }
            }
        };
        this.updateHashSizeDirtyStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Four placeholders in the order hash, size, is_dirty, guid; updateContent binds
                // indexes 1 to 4 to match.
                final String _query = "update memo_res set hash = ? , size = ? , is_dirty = ? where guid = ?";
                return _query;
            }
        };
        this.markDeletedStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Setting the flag instead of removing the row keeps the resource visible to
                // findByGuid, which does not filter on is_deleted.
                final String _query = "update memo_res set is_deleted = 1 where guid = ?";
                return _query;
            }
        };
        this.markVoiceTransStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Only ever sets the status to 1; within this class only a full update or an
                // insert can give it another value.
                final String _query = "update memo_res set voice_trans_status = 1 where guid = ?";
                return _query;
            }
        };
    }

    /**
     * All rows go in within one transaction, so either every resource is stored or, if one insert
     * throws, none are; an empty list opens and commits a transaction that writes nothing.
     */
    @Override
    public void insertAll(final List<? extends MemoRes> resources) {
        // Fails fast when the calling thread is inside a suspending (coroutine) Room transaction,
        // which blocking DAO calls such as this one must not join.
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            insertionAdapter.insert(resources);
            // Marking success before endTransaction is what makes the transaction commit; if the
            // insert throws, this line is skipped and endTransaction rolls back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the row with the given guid, or null when none matches. Soft-deleted rows are
     * included because the query has no is_deleted filter. A null guid binds NULL and so always
     * yields null.
     */
    @Override
    public MemoRes findByGuid(final String guid) {
        final String _sql = "select * from memo_res where guid = ?";
        // Takes a query object sized for one argument from Room's pool; the finally block releases
        // it so that it can be reused.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (guid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, guid);
        }
        db.assertNotSuspendingTransaction();
        // No cancellation signal is passed, so once started the query runs to completion.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            // Columns are looked up by name because select * returns them in table order, which
            // this code does not assume; a missing column throws here, before any row is read.
            final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
            final int _cursorIndexOfMemoGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "memo_guid");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
            final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
            final int _cursorIndexOfThumbnailHash = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_hash");
            final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
            final int _cursorIndexOfMime = CursorUtil.getColumnIndexOrThrow(_cursor, "mime");
            final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final int _cursorIndexOfThumbnailSize = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_size");
            final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
            final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfVoiceText = CursorUtil.getColumnIndexOrThrow(_cursor, "voice_text");
            final int _cursorIndexOfVoiceTransStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "voice_trans_status");
            final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
            final int _cursorIndexOfIsDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "is_dirty");
            final MemoRes _result;
            // Only the first row is mapped; any further rows with the same guid are ignored.
            if (_cursor.moveToFirst()) {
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
                final boolean _tmpIsDeleted;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsDeleted);
                _tmpIsDeleted = _tmp != 0;
                final boolean _tmpIsDirty;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsDirty);
                _tmpIsDirty = _tmp_1 != 0;
                // Argument order must match the MemoRes constructor exactly. Several neighbours
                // share a type (hash and thumbnail hash are strings, size and thumbnail size are
                // longs), so a swap would still compile but put data in the wrong fields.
                _result = new MemoRes(_tmpGuid, _tmpMemoGuid, _tmpCreateTime, _tmpHash, _tmpThumbnailHash, _tmpOrder, _tmpMime, _tmpExtension, _tmpSize, _tmpThumbnailSize, _tmpWidth, _tmpHeight, _tmpDuration, _tmpVoiceText, _tmpVoiceTransStatus, _tmpIsDeleted, _tmpIsDirty);
            } else {
                // No matching row gives null, so callers must check the result before using it.
                _result = null;
            }
            return _result;
        } finally {
            // Runs even when mapping throws, so a bad column never leaves the cursor open or the
            // pooled query unreleased.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Lists every resource of one memo that is not soft-deleted. The query has no ORDER BY, so
     * rows come in whatever order SQLite returns them. When nothing matches, including when
     * memoGuid is null, the result is an empty list, never null.
     */
    @Override
    public List<MemoRes> findByMemoGuid(final String memoGuid) {
        final String _sql = "select * from memo_res where memo_guid = ? and is_deleted=0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (memoGuid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, memoGuid);
        }
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
            final int _cursorIndexOfMemoGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "memo_guid");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
            final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
            final int _cursorIndexOfThumbnailHash = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_hash");
            final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
            final int _cursorIndexOfMime = CursorUtil.getColumnIndexOrThrow(_cursor, "mime");
            final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final int _cursorIndexOfThumbnailSize = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_size");
            final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
            final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfVoiceText = CursorUtil.getColumnIndexOrThrow(_cursor, "voice_text");
            final int _cursorIndexOfVoiceTransStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "voice_trans_status");
            final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
            final int _cursorIndexOfIsDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "is_dirty");
            // Sized from getCount, so the loop adds exactly that many items without the list
            // regrowing.
            final List<MemoRes> _result = new ArrayList<MemoRes>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits each row once and does
            // not enter the loop at all on an empty result.
            while (_cursor.moveToNext()) {
                final MemoRes _item;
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
                final boolean _tmpIsDeleted;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsDeleted);
                _tmpIsDeleted = _tmp != 0;
                final boolean _tmpIsDirty;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsDirty);
                _tmpIsDirty = _tmp_1 != 0;
                _item = new MemoRes(_tmpGuid, _tmpMemoGuid, _tmpCreateTime, _tmpHash, _tmpThumbnailHash, _tmpOrder, _tmpMime, _tmpExtension, _tmpSize, _tmpThumbnailSize, _tmpWidth, _tmpHeight, _tmpDuration, _tmpVoiceText, _tmpVoiceTransStatus, _tmpIsDeleted, _tmpIsDirty);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns image resources (mime starting with image/) that are not soft-deleted and whose
     * parent memo row has deleted = 0. The inner join drops any resource whose memo_guid has no
     * memo row.
     */
    @Override
    public List<MemoRes> findImageResources() {
        // order_time is create_time / 1000, and SQLite divides integer columns integrally. So
        // create_time values 12345 and 12999 both give 12 and are then ordered by order ascending,
        // while 13000 gives 13 and sorts ahead of both. order is quoted because it is an SQL
        // keyword. LIKE is case-insensitive for ASCII in SQLite, so IMAGE/PNG also matches.
        final String _sql = "select t2.create_time/1000 as order_time ,t2.guid,t2.memo_guid,t2.create_time,t2.hash,t2.thumbnail_hash,t2.'order',t2.extension,t2.size,t2.thumbnail_size,t2.width,t2.hash,t2.is_deleted,t2.mime,t2.height,t2.duration,t2.voice_trans_status,t2.is_dirty from memo as t1 join memo_res as t2 on  t1.guid == t2.memo_guid where t2.is_deleted = 0 and t2.mime like 'image/%' and t1.deleted == 0 order by order_time desc , t2.`order` asc";
        // Nothing is bound, so the pooled query is acquired with zero argument slots.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final List<MemoRes> _result = new ArrayList<MemoRes>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final MemoRes _item;
                final String _tmpGuid;
                // Columns are read by fixed position in the select list: order_time at 0 is only
                // for sorting and is never read, guid through width sit at 1 to 10, and
                // is_deleted, mime, height, duration, voice_trans_status and is_dirty sit at 12 to
                // 17. Reordering the select list means renumbering every index below.
                if (_cursor.isNull(1)) {
                    _tmpGuid = null;
                } else {
                    _tmpGuid = _cursor.getString(1);
                }
                final String _tmpMemoGuid;
                if (_cursor.isNull(2)) {
                    _tmpMemoGuid = null;
                } else {
                    _tmpMemoGuid = _cursor.getString(2);
                }
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(3);
                final String _tmpHash;
                if (_cursor.isNull(4)) {
                    _tmpHash = null;
                } else {
                    _tmpHash = _cursor.getString(4);
                }
                final String _tmpThumbnailHash;
                if (_cursor.isNull(5)) {
                    _tmpThumbnailHash = null;
                } else {
                    _tmpThumbnailHash = _cursor.getString(5);
                }
                final int _tmpOrder;
                _tmpOrder = _cursor.getInt(6);
                final String _tmpExtension;
                if (_cursor.isNull(7)) {
                    _tmpExtension = null;
                } else {
                    _tmpExtension = _cursor.getString(7);
                }
                final long _tmpSize;
                _tmpSize = _cursor.getLong(8);
                final long _tmpThumbnailSize;
                _tmpThumbnailSize = _cursor.getLong(9);
                final int _tmpWidth;
                _tmpWidth = _cursor.getInt(10);
                // The hash is read again here but the value is not used
                if (!_cursor.isNull(4)) {
                    _cursor.getString(4);
                }
                final String _tmpVoiceText;
                // The select list has no voice_text column, so every item returned here carries a
                // null voice text even when the stored row has one.
                _tmpVoiceText = null;
                final boolean _tmpIsDeleted;
                final int _tmp;
                // is_deleted comes from position 12 and is always false here, because the query
                // keeps only rows with is_deleted = 0.
                _tmp = _cursor.getInt(12);
                _tmpIsDeleted = _tmp != 0;
                // mime is read late, from position 13, yet it is still passed in the constructor's
                // mime slot ahead of extension, as in the other readers.
                String _tmpMime_1;
                if (_cursor.isNull(13)) {
                    _tmpMime_1 = null;
                } else {
                    _tmpMime_1 = _cursor.getString(13);
                }
                final int _tmpHeight;
                _tmpHeight = _cursor.getInt(14);
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(15);
                final int _tmpVoiceTransStatus;
                _tmpVoiceTransStatus = _cursor.getInt(16);
                final boolean _tmpIsDirty;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(17);
                _tmpIsDirty = _tmp_1 != 0;
                // Items are appended in cursor order, so the list keeps the query's
                // order_time-descending, then order-ascending sort.
                _item = new MemoRes(_tmpGuid,_tmpMemoGuid,_tmpCreateTime,_tmpHash,_tmpThumbnailHash,_tmpOrder,_tmpMime_1,_tmpExtension,_tmpSize,_tmpThumbnailSize,_tmpWidth,_tmpHeight,_tmpDuration,_tmpVoiceText,_tmpVoiceTransStatus,_tmpIsDeleted,_tmpIsDirty);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Changes the hash, size and dirty flag of the row with this guid and leaves every other
     * column as it was; a guid with no row, or a null guid, updates nothing and raises no error.
     */
    @Override
    public void updateContent(final String guid, final String hash, final long size,
            final boolean dirty) {
        db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = updateHashSizeDirtyStatement.acquire();
        // Slots are bound in the SQL's order: hash 1, size 2, is_dirty 3 as 1 or 0, and the WHERE
        // guid 4.
        int _argIndex = 1;
        if (hash == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, hash);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, size);
        _argIndex = 3;
        final int _tmp = dirty ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 4;
        if (guid == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, guid);
        }
        // Binding happens before the transaction starts; only the execute runs inside it.
        db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // Returns the statement to its shared holder after endTransaction, and also on
            // failure, so the next call can reuse it.
            updateHashSizeDirtyStatement.release(_stmt);
        }
    }

    /**
     * Single-row form of insertAll, with the same replace-on-conflict behaviour and its own
     * transaction.
     */
    @Override
    public void insert(final MemoRes memoRes) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            insertionAdapter.insert(memoRes);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    /**
     * Sets voice_trans_status to 1 for the given guid; a missing or null guid updates nothing.
     */
    @Override
    public void updateVoiceTransStatus(String guid) {
        db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = markVoiceTransStatement.acquire();
        int _argIndex = 1;
        if (guid == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, guid);
        }
        db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            markVoiceTransStatement.release(_stmt);
        }
    }

    /**
     * Soft-deletes one resource by guid; calling it twice is harmless because the flag is simply
     * set to 1 again.
     */
    @Override
    public void markDeleted(final String guid) {
        db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = markDeletedStatement.acquire();
        int _argIndex = 1;
        if (guid == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, guid);
        }
        db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            markDeletedStatement.release(_stmt);
        }
    }

    /**
     * Removes each given resource row by guid within one transaction, so a failure on any element
     * rolls back the ones before it; an empty array commits without deleting anything.
     */
    @Override
    public void delete(final MemoRes... resources) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            deletionOrUpdateAdapter.handleMultiple(resources);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Overwrites every column of the row matching the resource's guid in its own transaction; if
     * no row has that guid, nothing is written and no row is inserted.
     */
    @Override
    public void update(final MemoRes resource) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            updateAdapter.handle(resource);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
