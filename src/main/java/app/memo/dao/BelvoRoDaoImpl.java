/*
 * Reads and writes rows of the `memo_tag` table and maps each row to a BelvoRo with twelve
 * columns. The constructor builds three statement adapters on the shared RoomDatabase:
 * insert-or-replace, delete by tag_id and update-or-replace. Each write method runs its adapter
 * inside a transaction, so a failure rolls back the whole call. Each read method acquires a
 * RoomSQLiteQuery, binds its arguments, maps cursor rows by column name, and closes the cursor and
 * releases the statement in `finally`. searchTagsByName makes two passes over its cursor. It first
 * collects parent and root ids, then has loadTagsByIds fill them in batches of at most 999 ids,
 * and then builds one BelvoRoRelations per row.
 */
package app.memo.dao;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evernote.android.room.entity.BelvoRo;
import com.evernote.android.room.entity.BelvoRoRelations;

import java.util.ArrayList;
import java.util.List;

/**
 * memo_tag 表的数据库操作实现
 */
public final class BelvoRoDaoImpl implements BelvoRoDao{
    /**
     * Shared by the three adapters and by every query below. Each DAO method calls
     * assertNotSuspendingTransaction on it before it touches the database.
     */
    private final RoomDatabase database;
    /**
     * This adapter is shared by insertTags, insertAll and insert, so all three use the same
     * INSERT OR REPLACE statement and bind order.
     */
    private final EntityInsertionAdapter<BelvoRo> belvoRoInsertionAdapter;

    /**
     * Deletes by `tag_id` alone, so every other field of the passed BelvoRo is ignored when a row
     * is removed.
     */
    private final EntityDeletionOrUpdateAdapter<BelvoRo> deletionAdapter;

    /**
     * Rewrites all twelve columns of the row found by the object's own `tag_id`. Its statement has
     * thirteen parameters because the key is bound a second time for the WHERE clause.
     */
    private final EntityDeletionOrUpdateAdapter<BelvoRo> updateAdapter;

    // 按 tag_id 批量查询标签并回填到 map 中，超过 999 个时分批查询
    private void loadTagsByIds (LongSparseArray<BelvoRo> tagMap) {
        // Filled only on the non-batched path below. The batched path recurses instead and never
        // queries directly.
        Cursor cursor;
        // An empty map would produce `IN ()` with zero bound arguments, so the method returns
        // early and no query is run.
        if (tagMap.isEmpty()) {
            return;
        }

        // Keeps each IN list at no more than 999 bound parameters, SQLite's long-standing default
        // limit on host parameters. For example, 2100 keys are loaded as chunks of 999, 999 and
        // 102, and each chunk goes through the non-batched branch on recursion.
        if (tagMap.size() > 999) {
            LongSparseArray<BelvoRo> tempMap = new LongSparseArray<>(999);
            int tmpIdx = 0;
            int mapIdx = 0;
            final int limit = tagMap.size();
            while (mapIdx < limit) {
                // Only the key is copied, with a null placeholder. The recursive call replaces the
                // placeholder with a loaded BelvoRo when a row exists.
                tempMap.put(tagMap.keyAt(mapIdx), null);
                ++mapIdx;
                tmpIdx++;
                if (tmpIdx == 999) {
                    loadTagsByIds(tempMap);
                    // putAll writes back only keys that tagMap already holds, so its size and key
                    // order stay the same and keyAt(mapIdx) on later iterations still points at
                    // the next unread key. Keys with no matching row are copied back as null.
                    tagMap.putAll(tempMap);
                    // A fresh map starts each chunk, so rows from earlier chunks are not queried
                    // again.
                    tempMap = new LongSparseArray<>(999);
                    tmpIdx = 0;
                }
            }
            // Loads the last partial chunk. With 2100 keys this is the final 102, since the loop
            // only flushes on exact multiples of 999.
            if (tmpIdx > 0) {
                loadTagsByIds(tempMap);
                tagMap.putAll(tempMap);
            }
            // Without this return the code below would build one IN list over every key and go
            // past the chunk limit.
            return;
        }

        // Builds `... IN (?,?,?)` with one placeholder per key. Three keys give three `?` marks
        // and three bindings.
        StringBuilder stringBuilder = StringUtil.newStringBuilder();
        stringBuilder.append("SELECT `tag_id`,`parent_id`,`root_id`,`tag_emoji`,`tag_name`,`level`,`is_stick`,`item_total`,`create_time`,`stick_date`,`update_time`,`is_deleted` FROM `memo_tag` WHERE `tag_id` IN (");
        final int size = tagMap.size();
        StringUtil.appendPlaceholders(stringBuilder, size);
        stringBuilder.append(")");
        final String sql = stringBuilder.toString();
        final int itemCount = 0 + size;
        final RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire(sql, itemCount);
        // SQLite parameters are numbered from 1, so the first key binds at index 1 and key i binds
        // at i + 1.
        int stringIndex = 1;
        for (int i = 0; i < tagMap.size(); i++) {
            long item = tagMap.keyAt(i);
            roomSQLiteQuery.bindLong(stringIndex, item);
            stringIndex++;
        }
        cursor = DBUtil.query(database, roomSQLiteQuery, false, null);
        try {
            // If the cursor has no `tag_id` column, the method returns with every value still
            // null, so callers see every related tag as missing.
            final int cursorItemTagIndex = CursorUtil.getColumnIndex(cursor, "tag_id");
            if (cursorItemTagIndex == -1) {
                return;
            }
            // These positions follow the explicit column order of the SELECT above. Reordering
            // that column list without changing these indices would put values into the wrong
            // fields. Index 0 is `tag_id`, the same column as cursorItemTagIndex.
            final int cursorItemIdIndex = 0;
            final int cursorItemParentIndex = 1;
            final int cursorItemRootIndex = 2;
            final int cursorItemEmojiIndex = 3;
            final int cursorItemNameIndex = 4;
            final int cursorItemLevelIndex = 5;
            final int cursorItemStickIndex = 6;
            final int cursorItemTotalIndex = 7;
            final int cursorItemCreateTimeIndex = 8;
            final int cursorItemStickDateIndex = 9;
            final int cursorItemUpdateTimeIndex = 10;
            final int cursorItemIsDeletedIndex = 11;
            while(cursor.moveToNext()) {
                // Rows with a null `tag_id` have no key to match and are skipped.
                if (!cursor.isNull(cursorItemTagIndex)) {
                    long key = cursor.getLong(cursorItemTagIndex);
                    // Only ids that the caller placed in the map are filled. A row for any other
                    // id is ignored.
                    if (tagMap.containsKey(key)) {
                        long _item1 = cursor.getLong(cursorItemIdIndex);
                        long _item2 = cursor.getLong(cursorItemParentIndex);
                        long _item3 = cursor.getLong(cursorItemRootIndex);
                        // Emoji and name are the only columns read as nullable. The other ten are
                        // read straight as numbers.
                        String _item4 = null;
                        if(false == cursor.isNull(cursorItemEmojiIndex)) {
                            _item4 = cursor.getString(cursorItemEmojiIndex);
                        }
                        String _item5 = null;
                        if(false == cursor.isNull(cursorItemNameIndex)) {
                            _item5 = cursor.getString(cursorItemNameIndex);
                        }
                        int _item6 = cursor.getInt(cursorItemLevelIndex);
                        int _item7 = cursor.getInt(cursorItemStickIndex);
                        int _item8 = cursor.getInt(cursorItemTotalIndex);
                        long _item9 = cursor.getLong(cursorItemCreateTimeIndex);
                        long _item10 = cursor.getLong(cursorItemStickDateIndex);
                        long _item11 = cursor.getLong(cursorItemUpdateTimeIndex);
                        int _item12 = cursor.getInt(cursorItemIsDeletedIndex);
                        // The arguments follow the same column order as the SELECT and the insert
                        // statement: ids, emoji, name, level, stick flag, total, the three time
                        // fields, and the deleted flag.
                        BelvoRo _item = new BelvoRo(_item1, _item2, _item3, _item4, _item5, _item6, _item7, _item8, _item9, _item10, _item11, _item12);

                        // 将构建好的对象key值刷新回去
                        tagMap.put(key, _item);
                    }
                }
            }
        } finally {
            // The cursor is closed even if building a BelvoRo throws.
            cursor.close();
        }
    }

    /**
     * Stores the database and builds each adapter, which pairs an SQL string with a bind method
     * that fills its placeholders from a BelvoRo.
     */
    public BelvoRoDaoImpl(RoomDatabase __db) {
        this.database = __db;
        this.belvoRoInsertionAdapter = new EntityInsertionAdapter<BelvoRo>(__db) {
            @Override
            public String createQuery() {
                // Twelve placeholders, in the same order as the bind calls below. A new row that
                // conflicts with an existing row on a unique constraint replaces that row instead
                // of failing.
                return "INSERT OR REPLACE INTO `memo_tag` (`tag_id`,`parent_id`,`root_id`,`tag_emoji`,`tag_name`,`level`,`is_stick`,`item_total`,`create_time`,`stick_date`,`update_time`,`is_deleted`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }
            @Override
            public void bind (SupportSQLiteStatement stmt, BelvoRo value) {
                // Positions 1 to 12 must match the column list in createQuery. Emoji and name are
                // bound as SQL NULL when they are null, because bindString takes a non-null value.
                stmt.bindLong(1, value.getTagId());
                stmt.bindLong(2, value.getParentId());
                stmt.bindLong(3, value.getRootId());
                if (value.getTagEmoji() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getTagEmoji());
                }
                if (value.getTagName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getTagName());
                }
                stmt.bindLong(6, value.getLevel());
                stmt.bindLong(7, value.isStick());
                stmt.bindLong(8, value.getItemTotal());
                stmt.bindLong(9, value.getCreated());
                stmt.bindLong(10, value.getStickDate());
                stmt.bindLong(11, value.getUpdated());
                stmt.bindLong(12, value.isDeleted());

            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<BelvoRo>(__db) {
            @Override
            public String createQuery() {
                // The match is on the primary identifying column only, so a BelvoRo with a stale
                // name or flags still deletes the right row.
                return "DELETE FROM `memo_tag` WHERE `tag_id` = ?";
            }
            @Override
            public void bind(SupportSQLiteStatement stmt, BelvoRo value) {
                stmt.bindLong(1, value.getTagId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<BelvoRo>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR REPLACE `memo_tag` SET `tag_id` = ?,`parent_id` = ?,`root_id` = ?,`tag_emoji` = ?,`tag_name` = ?,`level` = ?,`is_stick` = ?,`item_total` = ?,`create_time` = ?,`stick_date` = ?,`update_time` = ?,`is_deleted` = ? WHERE `tag_id` = ?";
            }
            @Override
            public void bind(SupportSQLiteStatement stmt, BelvoRo value) {
                // Positions 1 to 12 set every column in the same order as the insert adapter.
                // Position 13 is the WHERE key.
                stmt.bindLong(1, value.getTagId());
                stmt.bindLong(2, value.getParentId());
                stmt.bindLong(3, value.getRootId());
                if (value.getTagEmoji() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getTagEmoji());
                }
                if (value.getTagName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getTagName());
                }
                stmt.bindLong(6, value.getLevel());
                stmt.bindLong(7, value.isStick());
                stmt.bindLong(8, value.getItemTotal());
                stmt.bindLong(9, value.getCreated());
                stmt.bindLong(10, value.getStickDate());
                stmt.bindLong(11, value.getUpdated());
                stmt.bindLong(12, value.isDeleted());
                // The WHERE key comes from the same getTagId() as position 1. As a result, the
                // update only reaches the row whose `tag_id` equals the object's current id, and
                // it cannot move a row to a new id.
                stmt.bindLong(13, value.getTagId());
            }
        };
    }

    /**
     * The whole list is inserted in one transaction. If any row throws, setTransactionSuccessful
     * is skipped and endTransaction rolls back the rows already written.
     */
    @Override
    public void insertTags(List<BelvoRo> memoTags) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            belvoRoInsertionAdapter.insert(memoTags);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * 批量插入数据
     */
    @Override
    public void insertAll(List<? extends BelvoRo> memoTags) {
        // Same transaction rule as insertTags, but this method also accepts lists of BelvoRo
        // subtypes.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            belvoRoInsertionAdapter.insert(memoTags);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * A single-row version of insertTags with the same rollback on failure.
     */
    @Override
    public void insert(BelvoRo belvoRo) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            belvoRoInsertionAdapter.insert(belvoRo);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Returns the largest `update_time` across the table, including rows with a nonzero
     * `is_deleted`, because the query has no filter on that column.
     */
    @Override
    public long getLatestUpdateTime() {
        // Descending order with LIMIT 1 picks the maximum value. The query has no arguments, so
        // the statement is acquired with a count of 0.
        final String sql = "SELECT update_time FROM memo_tag order by update_time desc limit 1";
        final RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire(sql, 0);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, roomSQLiteQuery, false, null);
        try {
            // An empty table leaves the cursor with no rows, so the method returns 0.
            long date = 0;
            if (cursor.moveToFirst()) {
                date = cursor.getLong(0);
            }
            return date;
        } finally {
            cursor.close();
            roomSQLiteQuery.release();
        }
    }

    /**
     * Returns null both when no row has this id and when the row exists but its `is_deleted` is
     * not 0.
     */
    @Override
    public BelvoRo findById(long id) {
        final String _sql = "select * from memo_tag where tag_id = ? and is_deleted = 0 limit 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // `select *` returns columns by name, and getColumnIndexOrThrow fails fast if a column
            // expected by BelvoRo is missing from the table.
            final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_id");
            final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
            final int _cursorIndexOfRootId = CursorUtil.getColumnIndexOrThrow(_cursor, "root_id");
            final int _cursorIndexOfTagEmoji = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_emoji");
            final int _cursorIndexOfTagName = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_name");
            final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
            final int _cursorIndexOfIsStick = CursorUtil.getColumnIndexOrThrow(_cursor, "is_stick");
            final int _cursorIndexOfItemTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "item_total");
            final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
            final int _cursorIndexOfStickDate = CursorUtil.getColumnIndexOrThrow(_cursor, "stick_date");
            final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
            final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
            final BelvoRo _result;
            // LIMIT 1 means at most one row, so only the first row is read.
            if(_cursor.moveToFirst()) {
                final long _tmpTagId;
                _tmpTagId = _cursor.getLong(_cursorIndexOfTagId);
                final long _tmpParentId;
                _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
                final long _tmpRootId;
                _tmpRootId = _cursor.getLong(_cursorIndexOfRootId);
                final String _tmpTagEmoji;
                if (_cursor.isNull(_cursorIndexOfTagEmoji)) {
                    _tmpTagEmoji = null;
                } else {
                    _tmpTagEmoji = _cursor.getString(_cursorIndexOfTagEmoji);
                }
                final String _tmpTagName;
                if (_cursor.isNull(_cursorIndexOfTagName)) {
                    _tmpTagName = null;
                } else {
                    _tmpTagName = _cursor.getString(_cursorIndexOfTagName);
                }
                final int _tmpLevel;
                _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
                final int _tmpIsStick;
                _tmpIsStick = _cursor.getInt(_cursorIndexOfIsStick);
                final int _tmpItemTotal;
                _tmpItemTotal = _cursor.getInt(_cursorIndexOfItemTotal);
                final long _tmpCreated;
                _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
                final long _tmpStickDate;
                _tmpStickDate = _cursor.getLong(_cursorIndexOfStickDate);
                final long _tmpUpdated;
                _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
                final int _tmpIsDeleted;
                _tmpIsDeleted = _cursor.getInt(_cursorIndexOfIsDeleted);
                _result = new BelvoRo(_tmpTagId,_tmpParentId,_tmpRootId,_tmpTagEmoji,_tmpTagName,_tmpLevel,_tmpIsStick,_tmpItemTotal,_tmpCreated,_tmpStickDate,_tmpUpdated,_tmpIsDeleted);
            } else {
                // 找不到当前tag信息
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Finds tags at the given level whose name contains the keyword, newest `create_time` first,
     * and attaches each match's parent and root tags. A null keyword is bound as NULL, and `LIKE`
     * against NULL is never true, so the result is empty. `%` and `_` inside the keyword are not
     * escaped and act as LIKE wildcards.
     */
    @Override
    public List<BelvoRoRelations> searchTagsByName(String keyword, int level) {
        // Keys are the ids to load, with null values until loadTagsByIds fills them. Many matches
        // that share one parent collapse into a single key.
        LongSparseArray<BelvoRo> _collectionParentTag = new LongSparseArray<BelvoRo>();
        LongSparseArray<BelvoRo> _collectionRootTag = new LongSparseArray<BelvoRo>();
        // `'%' || ? || '%'` wraps the bound keyword in wildcards. For example, "wor" matches
        // "work" and "homework".
        final String _sql = "select * from memo_tag where tag_name like '%' || ? || '%' and is_deleted=0 and level= ?  order by create_time desc ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (keyword == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, keyword);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex,level);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, true, null);
        try {
            final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_id");
            final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
            final int _cursorIndexOfRootId = CursorUtil.getColumnIndexOrThrow(_cursor, "root_id");
            final int _cursorIndexOfTagEmoji = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_emoji");
            final int _cursorIndexOfTagName = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_name");
            final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
            final int _cursorIndexOfIsStick = CursorUtil.getColumnIndexOrThrow(_cursor, "is_stick");
            final int _cursorIndexOfItemTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "item_total");
            final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
            final int _cursorIndexOfStickDate = CursorUtil.getColumnIndexOrThrow(_cursor, "stick_date");
            final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
            final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
            // First pass: it only gathers ids, so the related tags can be loaded with batched IN
            // queries instead of one query per row.
            while(_cursor.moveToNext()) {
                // A null parent or root id adds no key. The second pass then gives that relation a
                // null parent or root tag.
                if (!_cursor.isNull(_cursorIndexOfParentId)) {
                    _collectionParentTag.put(_cursor.getLong(_cursorIndexOfParentId),null);
                }
                if (!_cursor.isNull(_cursorIndexOfRootId)) {
                    _collectionRootTag.put(_cursor.getLong(_cursorIndexOfRootId),null);
                }
            }
            // Rewinds to before the first row. Without this, the second while loop would start
            // past the end and return an empty list.
            _cursor.moveToPosition(-1);
            // Both maps must be filled before the second pass, because that pass only reads from
            // them. The search cursor stays open while these extra queries run.
            loadTagsByIds(_collectionParentTag);
            loadTagsByIds(_collectionRootTag);
            // The capacity comes from the row count, since every row yields exactly one relation,
            // even when all of its tags are null.
            final List<BelvoRoRelations> _result = new ArrayList<BelvoRoRelations>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final BelvoRoRelations _item;
                final BelvoRo _tmpCurrentTag;
                // The current tag is null only when all twelve columns are null. Any non-null
                // column is enough to build a BelvoRo.
                if (!(_cursor.isNull(_cursorIndexOfTagId) && _cursor.isNull(_cursorIndexOfParentId) && _cursor.isNull(_cursorIndexOfRootId) && _cursor.isNull(_cursorIndexOfTagEmoji) && _cursor.isNull(_cursorIndexOfTagName) && _cursor.isNull(_cursorIndexOfLevel) && _cursor.isNull(_cursorIndexOfIsStick) && _cursor.isNull(_cursorIndexOfItemTotal) && _cursor.isNull(_cursorIndexOfCreated) && _cursor.isNull(_cursorIndexOfStickDate) && _cursor.isNull(_cursorIndexOfUpdated) && _cursor.isNull(_cursorIndexOfIsDeleted))) {
                    final long _tmpTagId;
                    _tmpTagId = _cursor.getLong(_cursorIndexOfTagId);
                    final long _tmpParentId;
                    _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
                    final long _tmpRootId;
                    _tmpRootId = _cursor.getLong(_cursorIndexOfRootId);
                    final String _tmpTagEmoji;
                    if (_cursor.isNull(_cursorIndexOfTagEmoji)) {
                        _tmpTagEmoji = null;
                    } else {
                        _tmpTagEmoji = _cursor.getString(_cursorIndexOfTagEmoji);
                    }
                    final String _tmpTagName;
                    if (_cursor.isNull(_cursorIndexOfTagName)) {
                        _tmpTagName = null;
                    } else {
                        _tmpTagName = _cursor.getString(_cursorIndexOfTagName);
                    }
                    final int _tmpLevel;
                    _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
                    final int _tmpIsStick;
                    _tmpIsStick = _cursor.getInt(_cursorIndexOfIsStick);
                    final int _tmpItemTotal;
                    _tmpItemTotal = _cursor.getInt(_cursorIndexOfItemTotal);
                    final long _tmpCreated;
                    _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
                    final long _tmpStickDate;
                    _tmpStickDate = _cursor.getLong(_cursorIndexOfStickDate);
                    final long _tmpUpdated;
                    _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
                    final int _tmpIsDeleted;
                    _tmpIsDeleted = _cursor.getInt(_cursorIndexOfIsDeleted);
                    _tmpCurrentTag = new BelvoRo(_tmpTagId,_tmpParentId,_tmpRootId,_tmpTagEmoji,_tmpTagName,_tmpLevel,_tmpIsStick,_tmpItemTotal,_tmpCreated,_tmpStickDate,_tmpUpdated,_tmpIsDeleted);
                }  else  {
                    _tmpCurrentTag = null;
                }
                final BelvoRo _tmpParentTag;
                // A parent id with no matching row yields null from the map. One loaded BelvoRo
                // instance can be shared by several relations that point at the same parent, and
                // the same applies to root tags below.
                if (_cursor.isNull(_cursorIndexOfParentId)) {
                    _tmpParentTag = null;
                } else {
                    _tmpParentTag = _collectionParentTag.get(_cursor.getLong(_cursorIndexOfParentId));
                }
                final BelvoRo _tmpRootTag;
                if (_cursor.isNull(_cursorIndexOfRootId)) {
                    _tmpRootTag = null;
                } else {
                    _tmpRootTag = _collectionRootTag.get(_cursor.getLong(_cursorIndexOfRootId));
                }
                // A new relation object is made for each row. Only the tag objects inside it may
                // be shared, as noted above.
                _item = new BelvoRoRelations();
                _item.setCurrentTag(_tmpCurrentTag);
                _item.setParentTag(_tmpParentTag);
                _item.setRootTag(_tmpRootTag);
                _result.add(_item);
            }
            // The list keeps the query order, newest `create_time` first.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }


    /**
     * Returns the direct children of tagId whose `is_deleted` equals the given flag, oldest
     * `create_time` first. If no child matches, the list is empty.
     */
    @Override
    public List<BelvoRo> findChildrenAll(long tagId, int isDeleted) {
        final String _sql = "select * from memo_tag where parent_id = ? and is_deleted =? order by create_time asc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, tagId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, isDeleted);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_id");
            final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
            final int _cursorIndexOfRootId = CursorUtil.getColumnIndexOrThrow(_cursor, "root_id");
            final int _cursorIndexOfTagEmoji = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_emoji");
            final int _cursorIndexOfTagName = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_name");
            final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
            final int _cursorIndexOfIsStick = CursorUtil.getColumnIndexOrThrow(_cursor, "is_stick");
            final int _cursorIndexOfItemTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "item_total");
            final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
            final int _cursorIndexOfStickDate = CursorUtil.getColumnIndexOrThrow(_cursor, "stick_date");
            final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
            final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
            // Sized to the row count so that adding one BelvoRo per row never resizes the list.
            final List<BelvoRo> _result = new ArrayList<BelvoRo>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final BelvoRo _item;
                final long _tmpTagId;
                _tmpTagId = _cursor.getLong(_cursorIndexOfTagId);
                final long _tmpParentId;
                _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
                final long _tmpRootId;
                _tmpRootId = _cursor.getLong(_cursorIndexOfRootId);
                final String _tmpTagEmoji;
                if (_cursor.isNull(_cursorIndexOfTagEmoji)) {
                    _tmpTagEmoji = null;
                } else {
                    _tmpTagEmoji = _cursor.getString(_cursorIndexOfTagEmoji);
                }
                final String _tmpTagName;
                if (_cursor.isNull(_cursorIndexOfTagName)) {
                    _tmpTagName = null;
                } else {
                    _tmpTagName = _cursor.getString(_cursorIndexOfTagName);
                }
                final int _tmpLevel;
                _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
                final int _tmpIsStick;
                _tmpIsStick = _cursor.getInt(_cursorIndexOfIsStick);
                final int _tmpItemTotal;
                _tmpItemTotal = _cursor.getInt(_cursorIndexOfItemTotal);
                final long _tmpCreated;
                _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
                final long _tmpStickDate;
                _tmpStickDate = _cursor.getLong(_cursorIndexOfStickDate);
                final long _tmpUpdated;
                _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
                final int _tmpIsDeleted;
                _tmpIsDeleted = _cursor.getInt(_cursorIndexOfIsDeleted);
                _item = new BelvoRo(_tmpTagId,_tmpParentId,_tmpRootId,_tmpTagEmoji,_tmpTagName,_tmpLevel,_tmpIsStick,_tmpItemTotal,_tmpCreated,_tmpStickDate,_tmpUpdated,_tmpIsDeleted);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns tags with `is_stick` = 1 and the given deleted flag, with the largest `stick_date`
     * first. Only the deleted flag is a parameter. The stick condition is fixed in the SQL.
     */
    @Override
    public List<BelvoRo> findStickyTags(int isDeleted) {
        final String _sql = "select * from memo_tag where is_deleted =? and is_stick = 1 order by stick_date desc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex,isDeleted);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_id");
            final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
            final int _cursorIndexOfRootId = CursorUtil.getColumnIndexOrThrow(_cursor, "root_id");
            final int _cursorIndexOfTagEmoji = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_emoji");
            final int _cursorIndexOfTagName = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_name");
            final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
            final int _cursorIndexOfIsStick = CursorUtil.getColumnIndexOrThrow(_cursor, "is_stick");
            final int _cursorIndexOfItemTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "item_total");
            final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
            final int _cursorIndexOfStickDate = CursorUtil.getColumnIndexOrThrow(_cursor, "stick_date");
            final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
            final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
            final List<BelvoRo> _result = new ArrayList<BelvoRo>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final BelvoRo _item;
                final long _tmpTagId;
                _tmpTagId = _cursor.getLong(_cursorIndexOfTagId);
                final long _tmpParentId;
                _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
                final long _tmpRootId;
                _tmpRootId = _cursor.getLong(_cursorIndexOfRootId);
                final String _tmpTagEmoji;
                if (_cursor.isNull(_cursorIndexOfTagEmoji)) {
                    _tmpTagEmoji = null;
                } else {
                    _tmpTagEmoji = _cursor.getString(_cursorIndexOfTagEmoji);
                }
                final String _tmpTagName;
                if (_cursor.isNull(_cursorIndexOfTagName)) {
                    _tmpTagName = null;
                } else {
                    _tmpTagName = _cursor.getString(_cursorIndexOfTagName);
                }
                final int _tmpLevel;
                _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
                final int _tmpIsStick;
                _tmpIsStick = _cursor.getInt(_cursorIndexOfIsStick);
                final int _tmpItemTotal;
                _tmpItemTotal = _cursor.getInt(_cursorIndexOfItemTotal);
                final long _tmpCreated;
                _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
                final long _tmpStickDate;
                _tmpStickDate = _cursor.getLong(_cursorIndexOfStickDate);
                final long _tmpUpdated;
                _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
                final int _tmpIsDeleted;
                _tmpIsDeleted = _cursor.getInt(_cursorIndexOfIsDeleted);
                _item = new BelvoRo(_tmpTagId,_tmpParentId,_tmpRootId,_tmpTagEmoji,_tmpTagName,_tmpLevel,_tmpIsStick,_tmpItemTotal,_tmpCreated,_tmpStickDate,_tmpUpdated,_tmpIsDeleted);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns up to `limit` ids of non-deleted tags, newest `create_time` first. SQLite treats a
     * negative LIMIT as no limit, so a negative value returns every id.
     */
    @Override
    public List<Long> findRecentIds(int limit) {
        final String _sql = "select tag_id from memo_tag where is_deleted=0 order by create_time desc  limit ? ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, limit);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Long _item;
                // A null `tag_id` is kept as a null entry, so the list length always equals the
                // row count.
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getLong(0);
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
     * Like findChildrenAll, but it leaves out pinned children (`is_stick` = 1) and sorts newest
     * `create_time` first instead of oldest.
     */
    @Override
    public List<BelvoRo> findUnpinnedChildren(long parentId, int isDeleted) {
        final String _sql = "select * from memo_tag where parent_id = ? and is_deleted =? and is_stick = 0 order by create_time desc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex,parentId);
        _argIndex = 2;
        _statement.bindLong(_argIndex,isDeleted);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_id");
            final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
            final int _cursorIndexOfRootId = CursorUtil.getColumnIndexOrThrow(_cursor, "root_id");
            final int _cursorIndexOfTagEmoji = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_emoji");
            final int _cursorIndexOfTagName = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_name");
            final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
            final int _cursorIndexOfIsStick = CursorUtil.getColumnIndexOrThrow(_cursor, "is_stick");
            final int _cursorIndexOfItemTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "item_total");
            final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
            final int _cursorIndexOfStickDate = CursorUtil.getColumnIndexOrThrow(_cursor, "stick_date");
            final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
            final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
            final List<BelvoRo> _result = new ArrayList<BelvoRo>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final BelvoRo _item;
                final long _tmpTagId;
                _tmpTagId = _cursor.getLong(_cursorIndexOfTagId);
                final long _tmpParentId;
                _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
                final long _tmpRootId;
                _tmpRootId = _cursor.getLong(_cursorIndexOfRootId);
                final String _tmpTagEmoji;
                if (_cursor.isNull(_cursorIndexOfTagEmoji)) {
                    _tmpTagEmoji = null;
                } else {
                    _tmpTagEmoji = _cursor.getString(_cursorIndexOfTagEmoji);
                }
                final String _tmpTagName;
                if (_cursor.isNull(_cursorIndexOfTagName)) {
                    _tmpTagName = null;
                } else {
                    _tmpTagName = _cursor.getString(_cursorIndexOfTagName);
                }
                final int _tmpLevel;
                _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
                final int _tmpIsStick;
                _tmpIsStick = _cursor.getInt(_cursorIndexOfIsStick);
                final int _tmpItemTotal;
                _tmpItemTotal = _cursor.getInt(_cursorIndexOfItemTotal);
                final long _tmpCreated;
                _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
                final long _tmpStickDate;
                _tmpStickDate = _cursor.getLong(_cursorIndexOfStickDate);
                final long _tmpUpdated;
                _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
                final int _tmpIsDeleted;
                _tmpIsDeleted = _cursor.getInt(_cursorIndexOfIsDeleted);
                _item = new BelvoRo(_tmpTagId,_tmpParentId,_tmpRootId,_tmpTagEmoji,_tmpTagName,_tmpLevel,_tmpIsStick,_tmpItemTotal,_tmpCreated,_tmpStickDate,_tmpUpdated,_tmpIsDeleted);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Counts the non-deleted children of each given parent id. Only parents with at least one such
     * child get a CountResult. For example, ids [4, 9] where only 4 has two live children give a
     * single result: parent 4 with count 2.
     */
    @Override
    public List<BelvoRoDao.CountResult> countChildren(List<Long> parentIds) {
        final StringBuilder query = StringUtil.newStringBuilder();
        // The aliases name the columns, but the code below reads them by position: 0 is the parent
        // id and 1 is the count.
        query.append("select parent_id as parentId,count(tag_id) as childCount from memo_tag where parent_id in(");
        final int countIds = parentIds.size();
        StringUtil.appendPlaceholders(query, countIds);
        // Grouping by `parent_id` gives one row per matched parent. Deleted children are left out
        // of the count.
        query.append(") and is_deleted = 0 group by parent_id");
        final String _sql = query.toString();
        final int areCounts = countIds + 0;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, areCounts);
        int _argIndex = 1;
        for (Long _item : parentIds) {
            // A null id is bound as SQL NULL, and `parent_id IN (NULL)` never matches, so that
            // entry adds no result. Each id still uses one placeholder, so _argIndex keeps in step
            // with the placeholder count.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex ++;
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final List<BelvoRoDao.CountResult> _result = new ArrayList<BelvoRoDao.CountResult>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final BelvoRoDao.CountResult _item_1;
                final long _tmpParentId;
                _tmpParentId = _cursor.getLong(0);
                final int _tmpChildCount;
                _tmpChildCount = _cursor.getInt(1);
                // The constructor takes the count first and then the parent id, which is the
                // reverse of the column order.
                _item_1 = new BelvoRoDao.CountResult(_tmpChildCount,_tmpParentId);
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Collects the tag_name of tagId and then of each ancestor by following `parent_id` upward.
     * The walk ends when a parent id matches no row. Deleted tags are not filtered, so they appear
     * in the path too. For example, tag 7 with parent 3, whose parent 0 has no row, yields two
     * names: the names of 7 and 3.
     */
    @Override
    public List<String> findTagNamePath(long tagId) {
        // The CTE's `level` column counts steps, starting at 1 for tagId itself. The `level < 200`
        // guard stops the recursion even when `parent_id` links form a cycle, which UNION ALL
        // would otherwise repeat without end. The outer LIMIT also caps the output at 2000 rows.
        final String _sql = "WITH cte(tag_id,parent_id,tag_name,level) as ( select t.tag_id,t.parent_id,t.tag_name,1 from memo_tag as t where t.tag_id =? union all select t.tag_id,t.parent_id,t.tag_name,cte.level+1 from memo_tag as t inner join cte on t.tag_id = cte.parent_id and cte.level < 200) select tag_name from cte limit 2000";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, tagId);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // A null `tag_name` is kept as a null entry, so each step of the walk stays one list
            // element.
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final String _item;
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
     * Deletes each given tag by its `tag_id` in one transaction. If any delete throws, all of them
     * roll back. The affected-row count from handleMultiple is not returned.
     */
    @Override
    public void delete(final BelvoRo... tags) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            deletionAdapter.handleMultiple(tags);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Writes every column of the tag onto the row that has its `tag_id`. If no row has that id,
     * the statement changes nothing and no error is raised. A failure rolls back through
     * endTransaction.
     */
    @Override
    public void update(final BelvoRo tag) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            updateAdapter.handle(tag);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
