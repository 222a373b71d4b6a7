/*
 * Keeps the links between memos and tags in memo_tag_association through Room. The constructor
 * builds an insertion adapter, a delete adapter and an update adapter, each binding memo_guid,
 * tag_id and tag_name by position, plus a shared statement that deletes by memo. The public
 * methods pass entities or arguments to these objects and wrap each call in a transaction that
 * opens and closes on the calling thread. Every method calls assertNotSuspendingTransaction before
 * it opens its transaction.
 */
package app.memo.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evernote.android.room.entity.BelvoRoAssociation;

import java.util.List;

/**
 * Room DAO for memo_tag_association, the table linking memos to tags. Each write runs in its own
 * transaction and blocks the calling thread.
 */
@SuppressWarnings("unchecked")
public final class BelvoRoAssociationDaoImpl implements BelvoRoAssociationDao {
    /**
     * Every adapter and shared statement is built on this same database, and each method begins
     * and ends its transaction on it.
     */
    private final RoomDatabase db;

    private final EntityInsertionAdapter<BelvoRoAssociation> insertionAdapter;

    private final SharedSQLiteStatement deleteByMemoStatement;

    private final EntityDeletionOrUpdateAdapter<BelvoRoAssociation> deletionAdapter;

    private final EntityDeletionOrUpdateAdapter<BelvoRoAssociation> updateAdapter;

    public BelvoRoAssociationDaoImpl(RoomDatabase __db) {
        this.db = __db;
        this.insertionAdapter = new EntityInsertionAdapter<BelvoRoAssociation>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE makes re-inserting a link that collides with an existing
                // unique or primary key overwrite it instead of failing. tag_id is always bound;
                // memo_guid and tag_name become NULL when null.
                return "INSERT OR REPLACE INTO `memo_tag_association` (`memo_guid`,`tag_id`,`tag_name`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, BelvoRoAssociation value) {
                // Positions 1 to 3 follow the column order of createQuery (memo_guid, tag_id,
                // tag_name), so the two must change together.
                if (value.getMemoGuid() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getMemoGuid());
                }
                statement.bindLong(2, value.getTagId());
                if (value.getTagName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getTagName());
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<BelvoRoAssociation>(__db) {
            @Override
            public String createQuery() {
                // A row matches only when all three columns are equal, and a comparison with NULL
                // is never true, so an association with a null memo_guid or tag_name deletes
                // nothing.
                return "DELETE FROM `memo_tag_association` WHERE `memo_guid` = ? AND `tag_id` = ? AND `tag_name` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, BelvoRoAssociation value) {
                if (value.getMemoGuid() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getMemoGuid());
                }
                statement.bindLong(2, value.getTagId());
                if (value.getTagName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getTagName());
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<BelvoRoAssociation>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR REPLACE `memo_tag_association` SET `memo_guid` = ?,`tag_id` = ?,`tag_name` = ? WHERE `memo_guid` = ? AND `tag_id` = ? AND `tag_name` = ?";
            }

            // Positions 1 to 3 fill the SET list and 4 to 6 fill the WHERE clause, all from the
            // same object, so the row it matches is rewritten with the values it already holds; a
            // null memo_guid or tag_name matches no row.
            @Override
            public void bind(SupportSQLiteStatement statement, BelvoRoAssociation value) {
                if (value.getMemoGuid() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getMemoGuid());
                }
                statement.bindLong(2, value.getTagId());
                if (value.getTagName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getTagName());
                }
                if (value.getMemoGuid() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getMemoGuid());
                }
                statement.bindLong(5, value.getTagId());
                if (value.getTagName() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getTagName());
                }
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "delete FROM memo_tag_association where memo_guid =? and tag_id=?";
                return _query;
            }
        };
        // Removes every tag link of one memo in a single statement. deleteByMemoGuid uses it.
        this.deleteByMemoStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "delete FROM memo_tag_association where memo_guid =?";
                return _query;
            }
        };
    }

    @Override
    public void insertAll(final List<? extends BelvoRoAssociation> belvoRoAssociation) {
        // The check runs before beginTransaction, so a call made inside a suspending transaction
        // fails before any transaction is opened.
        db.assertNotSuspendingTransaction();
        // The whole list is written in one transaction, so either every link is stored or none is.
        db.beginTransaction();
        try {
            insertionAdapter.insert(belvoRoAssociation);
            db.setTransactionSuccessful();
        } finally {
            // Without setTransactionSuccessful, which is skipped when insert throws,
            // endTransaction rolls back.
            db.endTransaction();
        }
    }

    /**
     * The single row still gets its own transaction, so a failing insert leaves the table as it
     * was.
     */
    @Override
    public void insert(final BelvoRoAssociation belvoRoAssociation) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            insertionAdapter.insert(belvoRoAssociation);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void deleteByMemoGuid(final String memoGuid) {
        db.assertNotSuspendingTransaction();
        // acquire lends out the one compiled statement shared by all calls, so it is bound fresh
        // here and must go back through release before another call can reuse it.
        final SupportSQLiteStatement _stmt = deleteByMemoStatement.acquire();
        int _argIndex = 1;
        // memo_guid = NULL is never true in SQL, so a null memoGuid deletes nothing.
        if (memoGuid == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, memoGuid);
        }
        db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // Released after endTransaction, so the shared statement is returned even when the
            // delete throws.
            deleteByMemoStatement.release(_stmt);
        }
    }

    /**
     * Each association is matched and deleted separately, all inside one transaction; one that
     * matches no row is skipped without error, and a throw rolls back those already removed in
     * this call.
     */
    @Override
    public void delete(final BelvoRoAssociation... associations) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            deletionAdapter.handleMultiple(associations);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The single association is updated inside its own transaction, so a failing update leaves the
     * table unchanged; if nothing matches, no row changes and no error is raised.
     */
    @Override
    public void update(final BelvoRoAssociation association) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            updateAdapter.handle(association);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
