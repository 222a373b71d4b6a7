/*
 * Room opens the database through createOpenHelper. Its delegate creates the four tables and their
 * indices from CREATE_STATEMENTS, records the identity hash in room_master_table, and on each open
 * turns on foreign keys and starts the invalidation tracker. onValidateSchema compares each table
 * on disk with a TableInfo built from the column strings below, and any mismatch fails the open
 * with both definitions. TABLES drives dropping, clearing and change tracking, so a new table must
 * go there, into CREATE_STATEMENTS and into the validation list. Each of the four DAOs is created
 * lazily, only once.
 */
package com.evernote.android.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.memo.dao.BelvoRoAssociationDao;
import app.memo.dao.BelvoRoAssociationDaoImpl;
import app.memo.dao.BelvoRoDao;
import app.memo.dao.BelvoRoDaoImpl;
import app.memo.dao.MemoDao;
import app.memo.dao.MemoDaoImpl;
import app.memo.dao.MemoResDao;
import app.memo.dao.MemoResDaoImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The implementation Room's builder loads by name for LightNoteDatabase, written in the form its
 * annotation processor generates: the schema of the four entities at version 4, its validation,
 * the invalidation tracker and the DAOs of app.memo.dao.
 */
public final class LightNoteDatabase_Impl extends LightNoteDatabase {
    /** The MD5 of CREATE_STATEMENTS; a stored hash that differs means another schema. */
    private static final String IDENTITY_HASH = "b74735e9f546425c989a4150b3e36762";

    /**
     * The names used to drop, clear and track the entity tables; room_master_table is not among
     * them.
     */
    private static final String[] TABLES = {"memo", "memo_res", "memo_tag", "memo_tag_association"};

    /**
     * createAllTables runs these in order. IF NOT EXISTS lets them run on a database that already
     * holds some of the tables. Each CREATE INDEX comes after the CREATE TABLE of its table.
     * memo_res rows point at memo through memo_guid and are deleted with their memo once foreign
     * keys are on.
     */
    private static final String[] CREATE_STATEMENTS = {
            "CREATE TABLE IF NOT EXISTS `memo` (`replenish` INTEGER NOT NULL, `guid` TEXT NOT NULL, `create_time` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `tags` TEXT, `source` TEXT, `deleted` INTEGER NOT NULL, `summary` TEXT, `content_size` INTEGER NOT NULL, `content_hash` TEXT, `content_path` TEXT, `content_dirty` INTEGER NOT NULL, `last_sync_time` INTEGER NOT NULL, `is_dirty` INTEGER NOT NULL, `reference` TEXT, PRIMARY KEY(`guid`))",
            "CREATE TABLE IF NOT EXISTS `memo_res` (`guid` TEXT NOT NULL, `memo_guid` TEXT NOT NULL, `create_time` INTEGER NOT NULL, `hash` TEXT, `thumbnail_hash` TEXT, `order` INTEGER NOT NULL, `mime` TEXT NOT NULL, `extension` TEXT NOT NULL, `size` INTEGER NOT NULL, `thumbnail_size` INTEGER NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `voice_text` TEXT, `voice_trans_status` INTEGER NOT NULL, `is_deleted` INTEGER NOT NULL, `is_dirty` INTEGER NOT NULL, PRIMARY KEY(`guid`), FOREIGN KEY(`memo_guid`) REFERENCES `memo`(`guid`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE INDEX IF NOT EXISTS `index_memo_res_guid` ON `memo_res` (`guid`)",
            "CREATE INDEX IF NOT EXISTS `index_memo_res_memo_guid` ON `memo_res` (`memo_guid`)",
            "CREATE TABLE IF NOT EXISTS `memo_tag` (`tag_id` INTEGER NOT NULL, `parent_id` INTEGER NOT NULL, `root_id` INTEGER NOT NULL, `tag_emoji` TEXT NOT NULL, `tag_name` TEXT NOT NULL, `level` INTEGER NOT NULL, `is_stick` INTEGER NOT NULL, `item_total` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, `stick_date` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `is_deleted` INTEGER NOT NULL, PRIMARY KEY(`tag_id`))",
            "CREATE INDEX IF NOT EXISTS `index_memo_tag_parent_id` ON `memo_tag` (`parent_id`)",
            "CREATE INDEX IF NOT EXISTS `index_memo_tag_root_id` ON `memo_tag` (`root_id`)",
            "CREATE INDEX IF NOT EXISTS `index_memo_tag_tag_name` ON `memo_tag` (`tag_name`)",
            "CREATE TABLE IF NOT EXISTS `memo_tag_association` (`memo_guid` TEXT NOT NULL, `tag_id` INTEGER NOT NULL, `tag_name` TEXT NOT NULL, PRIMARY KEY(`memo_guid`, `tag_id`, `tag_name`))",
            "CREATE INDEX IF NOT EXISTS `tag_name_index` ON `memo_tag_association` (`tag_name`)",
    };

    /**
     * Volatile, so the double-checked getters publish a fully built DAO to other threads.
     */
    private volatile MemoDao memoDao;
    private volatile MemoResDao memoResDao;
    private volatile BelvoRoDao belvoRoDao;
    private volatile BelvoRoAssociationDao belvoRoAssociationDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // 4 is the schema version; Room compares it with the version stored in the file to decide
        // whether to create the tables, run migrations or, when the builder allows it, drop and
        // recreate them.
        final SupportSQLiteOpenHelper.Callback openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                for (String sql : CREATE_STATEMENTS) {
                    db.execSQL(sql);
                }
                // Room later compares the stored hash with IDENTITY_HASH, so a schema changed
                // without a version change is caught on open.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE with the fixed id 42 keeps a single row, so recreating the
                // tables rewrites the hash instead of adding a second one.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Drops only the four entity tables; createAllTables then overwrites the hash row
                // in room_master_table.
                for (String table : TABLES) {
                    db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                }
                // mCallbacks is null when the builder was given no callbacks, hence the check
                // before each loop.
                if (mCallbacks != null) {
                    for (Callback callback : mCallbacks) {
                        callback.onDestructiveMigration(db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                // Runs only for a newly created database, after createAllTables, so callbacks can
                // seed data into the new tables.
                if (mCallbacks != null) {
                    for (Callback callback : mCallbacks) {
                        callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Set first, so the tracker and the callbacks below work on the database that just
                // opened.
                mDatabase = db;
                // SQLite leaves foreign keys off for each new connection; without this, deleting a
                // memo would not cascade to its memo_res rows.
                db.execSQL("PRAGMA foreign_keys = ON");
                // Starts watching the TABLES for writes, which is how observers of queries learn
                // that data changed.
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (Callback callback : mCallbacks) {
                        callback.onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Removes any FTS sync triggers before migrations run.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // The order only decides which mismatch is reported first.
                TableInfo[] expected = {memoTable(), memoResTable(), memoTagTable(), memoTagAssociationTable()};
                for (TableInfo info : expected) {
                    // TableInfo.read builds the same shape from the live database, so columns,
                    // foreign keys and indices must all match, not just the column names.
                    TableInfo existing = TableInfo.read(db, info.name);
                    if (!info.equals(existing)) {
                        // Only the first mismatching table is reported, and the open fails with
                        // this message.
                        return new RoomOpenHelper.ValidationResult(false, info.name
                                + "(com.evernote.android.room.entity).\n Expected:\n" + info + "\n Found:\n" + existing);
                    }
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        // The helper factory from the builder creates the real SQLite open helper, and the Room
        // callback above handles all schema work.
        final SupportSQLiteOpenHelper.Configuration sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(openCallback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(sqliteConfig);
    }

    /**
     * Each definition is "name type notNull [primaryKeyPosition]", as the entity declares it.
     */
    private static void columns(Map<String, TableInfo.Column> map, String definitions) {
        // Splits on commas, then on spaces, so no column name or type may contain either. For
        // example, "guid TEXT true 1" gives column guid, type TEXT, not null, first in the primary
        // key.
        for (String definition : definitions.split(",")) {
            String[] parts = definition.trim().split(" ");
            // Without a fourth part, the column is outside the primary key (position 0). For
            // example, "tag_id INTEGER true 2" makes tag_id the key's second column.
            int primaryKeyPosition = parts.length > 3 ? Integer.parseInt(parts[3]) : 0;
            // Boolean.parseBoolean reads anything but "true" as false, so a typo there makes a
            // column nullable and fails validation.
            map.put(parts[0], new TableInfo.Column(parts[0], parts[1], Boolean.parseBoolean(parts[2]),
                    primaryKeyPosition, null, TableInfo.CREATED_FROM_ENTITY));
        }
    }

    private static TableInfo memoTable() {
        // Capacity 15 matches the fifteen columns in memo's CREATE TABLE.
        Map<String, TableInfo.Column> columns = new HashMap<>(15);
        columns(columns, "replenish INTEGER true, guid TEXT true 1, create_time INTEGER true, update_time INTEGER true,"
                + " tags TEXT false, source TEXT false, deleted INTEGER true, summary TEXT false, content_size INTEGER true,"
                + " content_hash TEXT false, content_path TEXT false, content_dirty INTEGER true, last_sync_time INTEGER true,"
                + " is_dirty INTEGER true, reference TEXT false");
        // memo has no foreign keys or indices, so both sets are empty; an extra index on disk
        // would still fail validation.
        return new TableInfo("memo", columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
    }

    private static TableInfo memoResTable() {
        Map<String, TableInfo.Column> columns = new HashMap<>(17);
        // "order" is an SQL keyword that must stay quoted in the CREATE statement; here it is only
        // a map key.
        columns(columns, "guid TEXT true 1, memo_guid TEXT true, create_time INTEGER true, hash TEXT false, thumbnail_hash TEXT false,"
                + " order INTEGER true, mime TEXT true, extension TEXT true, size INTEGER true, thumbnail_size INTEGER true,"
                + " width INTEGER true, height INTEGER true, duration INTEGER true, voice_text TEXT false,"
                + " voice_trans_status INTEGER true, is_deleted INTEGER true, is_dirty INTEGER true");
        Set<TableInfo.ForeignKey> foreignKeys = new HashSet<>(1);
        // The arguments are the parent table, on-delete action, on-update action, child columns
        // and parent columns, matching the CASCADE and NO ACTION clauses in CREATE_STATEMENTS.
        foreignKeys.add(new TableInfo.ForeignKey("memo", "CASCADE", "NO ACTION",
                Collections.singletonList("memo_guid"), Collections.singletonList("guid")));
        Set<TableInfo.Index> indices = new HashSet<>(2);
        // false marks the index as not unique, matching the plain CREATE INDEX statements.
        indices.add(new TableInfo.Index("index_memo_res_guid", false, Collections.singletonList("guid")));
        indices.add(new TableInfo.Index("index_memo_res_memo_guid", false, Collections.singletonList("memo_guid")));
        return new TableInfo("memo_res", columns, foreignKeys, indices);
    }

    private static TableInfo memoTagTable() {
        // Capacity 12 matches memo_tag's twelve columns.
        Map<String, TableInfo.Column> columns = new HashMap<>(12);
        columns(columns, "tag_id INTEGER true 1, parent_id INTEGER true, root_id INTEGER true, tag_emoji TEXT true,"
                + " tag_name TEXT true, level INTEGER true, is_stick INTEGER true, item_total INTEGER true,"
                + " create_time INTEGER true, stick_date INTEGER true, update_time INTEGER true, is_deleted INTEGER true");
        Set<TableInfo.Index> indices = new HashSet<>(3);
        indices.add(new TableInfo.Index("index_memo_tag_parent_id", false, Collections.singletonList("parent_id")));
        indices.add(new TableInfo.Index("index_memo_tag_root_id", false, Collections.singletonList("root_id")));
        indices.add(new TableInfo.Index("index_memo_tag_tag_name", false, Collections.singletonList("tag_name")));
        return new TableInfo("memo_tag", columns, new HashSet<TableInfo.ForeignKey>(0), indices);
    }

    private static TableInfo memoTagAssociationTable() {
        Map<String, TableInfo.Column> columns = new HashMap<>(3);
        // Key positions 1, 2 and 3 make a composite primary key over all three columns, as in
        // PRIMARY KEY(memo_guid, tag_id, tag_name).
        columns(columns, "memo_guid TEXT true 1, tag_id INTEGER true 2, tag_name TEXT true 3");
        Set<TableInfo.Index> indices = new HashSet<>(1);
        indices.add(new TableInfo.Index("tag_name_index", false, Collections.singletonList("tag_name")));
        return new TableInfo("memo_tag_association", columns, new HashSet<TableInfo.ForeignKey>(0), indices);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The empty maps mean no shadow tables and no views, so only the names in TABLES are
        // tracked.
        return new InvalidationTracker(this, new HashMap<String, String>(0),
                new HashMap<String, Set<String>>(0), TABLES);
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread, since deleting every row and vacuuming can take long.
        super.assertNotMainThread();
        final SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Defers foreign-key checks until commit, so the deletes can run in any order without
            // failing partway.
            db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            for (String table : TABLES) {
                db.execSQL("DELETE FROM `" + table + "`");
            }
            super.setTransactionSuccessful();
        } finally {
            // endTransaction rolls back when setTransactionSuccessful was not reached, e.g. after
            // a failed DELETE.
            super.endTransaction();
            // Runs after the transaction ends, so the write-ahead log is checkpointed into the
            // main file.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction
            // is still open.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // The DAOs call their converters directly, so none has to be provided to the builder.
        final Map<Class<?>, List<Class<?>>> converters = new HashMap<>();
        // Each DAO maps to an empty list, telling the builder that no converter instances are
        // required.
        for (Class<?> dao : Arrays.asList(MemoDao.class, MemoResDao.class, BelvoRoDao.class, BelvoRoAssociationDao.class)) {
            converters.put(dao, Collections.<Class<?>>emptyList());
        }
        return converters;
    }

    @Override
    public MemoDao getMemoDao() {
        // The unlocked read is the fast path, and the second check under the lock keeps two
        // threads from each building a DAO.
        if (memoDao == null) {
            synchronized (this) {
                if (memoDao == null) {
                    memoDao = new MemoDaoImpl(this);
                }
            }
        }
        return memoDao;
    }

    @Override
    public MemoResDao getMemoResDao() {
        // Same lazy, once-only creation as getMemoDao.
        if (memoResDao == null) {
            synchronized (this) {
                if (memoResDao == null) {
                    memoResDao = new MemoResDaoImpl(this);
                }
            }
        }
        return memoResDao;
    }

    @Override
    public BelvoRoDao getBelvoRoDao() {
        // Same lazy, once-only creation as getMemoDao.
        if (belvoRoDao == null) {
            synchronized (this) {
                if (belvoRoDao == null) {
                    belvoRoDao = new BelvoRoDaoImpl(this);
                }
            }
        }
        return belvoRoDao;
    }

    @Override
    public BelvoRoAssociationDao getBelvoRoAssociationDao() {
        // Same lazy, once-only creation as getMemoDao.
        if (belvoRoAssociationDao == null) {
            synchronized (this) {
                if (belvoRoAssociationDao == null) {
                    belvoRoAssociationDao = new BelvoRoAssociationDaoImpl(this);
                }
            }
        }
        return belvoRoAssociationDao;
    }
}
