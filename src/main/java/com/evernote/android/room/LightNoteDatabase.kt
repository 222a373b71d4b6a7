/*
 * Room database holding memos, memo resources and the two BelvoRo tables, plus one shared Gson.
 * getInstance builds the database with three migrations that together step a file from any version
 * 1, 2 or 3 up to 4. When no path exists, fallbackToDestructiveMigration lets Room drop and
 * rebuild the tables instead of failing.
 */
package com.evernote.android.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.evernote.android.room.entity.MemoClientType
import com.evernote.android.room.entity.Memo
import com.evernote.android.room.entity.MemoRes
import com.evernote.android.room.entity.BelvoRo
import com.evernote.android.room.entity.BelvoRoAssociation
import com.google.gson.Gson
import app.memo.dao.MemoDao
import app.memo.dao.MemoResDao
import app.memo.dao.BelvoRoAssociationDao
import app.memo.dao.BelvoRoDao

/**
 * exportSchema writes each version's schema to JSON, so bumping the version needs a matching
 * migration added to getInstance.
 */
@Database(
        entities = [Memo::class, MemoRes::class, BelvoRo::class, BelvoRoAssociation::class],
        version = 4,
        exportSchema = true
)
abstract class LightNoteDatabase : RoomDatabase() {

    abstract val memoDao: MemoDao
    abstract val memoResDao: MemoResDao
    abstract val belvoRoDao: BelvoRoDao
    abstract val belvoRoAssociationDao: BelvoRoAssociationDao

    companion object {
        /**
         * Gson is created on first read of gson and then reused.
         */
        private val gsonLazy = lazy { Gson() }
        val gson: Gson
            get() = gsonLazy.value

        /**
         * Each call builds a new database object; the lock only serializes the building.
         */
        @Synchronized
        fun getInstance(context: Context, name: String): LightNoteDatabase {
            return Room.databaseBuilder(context.applicationContext, LightNoteDatabase::class.java, name)
                .addMigrations(migration_1_to_2, migration_2_to_3, migration_3_to_4)
                .fallbackToDestructiveMigration()
                .build()
        }

        // failures in this migration propagate
        private val migration_1_to_2 = object : Migration(1, 2) {
            // Every memo gets last_sync_time 0, and existing rows get an empty reference.
            override fun migrate(database: SupportSQLiteDatabase) {
                run {
                    database.execSQL("UPDATE 'memo' SET last_sync_time = 0")
                    database.execSQL("ALTER TABLE 'memo' ADD COLUMN 'reference' TEXT DEFAULT ''")
                }
            }
        }

        /**
         * SQLite cannot change column types or constraints in place, so memo is rebuilt: create
         * the new shape, copy, drop, rename.
         */
        private val migration_2_to_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                run {
                    database.execSQL(
                            "CREATE TABLE IF NOT EXISTS `temp_memo` " +
                                    "(`replenish` INTEGER NOT NULL, " +
                                    "`guid` TEXT NOT NULL, " +
                                    "`create_time` INTEGER NOT NULL, " +
                                    "`update_time` INTEGER NOT NULL, " +
                                    "`tags` TEXT, " +
                                    "`source` TEXT, " +
                                    "`deleted` INTEGER NOT NULL, " +
                                    "`summary` TEXT, " +
                                    "`content_size` INTEGER NOT NULL, " +
                                    "`content_hash` TEXT, " +
                                    "`content_path` TEXT, " +
                                    "`content_dirty` INTEGER NOT NULL, " +
                                    "`last_sync_time` INTEGER NOT NULL, " +
                                    "`is_dirty` INTEGER NOT NULL, " +
                                    "`reference` TEXT, " +
                                    "PRIMARY KEY(`guid`))"
                    )

                    // Columns are named in the same order on both sides, so each value lands in
                    // its own column.
                    database.execSQL(
                            "INSERT INTO `temp_memo` " +
                                    "(replenish,guid,create_time,update_time,tags,source,deleted," +
                                    "summary,content_size,content_hash,content_path,content_dirty," +
                                    "last_sync_time,is_dirty,reference)" +
                                    "SELECT " +
                                    "replenish,guid,create_time,update_time,tags,source,deleted," +
                                    "summary,content_size,content_hash,content_path,content_dirty," +
                                    "last_sync_time,is_dirty,reference " +
                                    "FROM memo"
                    )

                    // The old table must be dropped before the rename, since the name memo has to
                    // be free.
                    database.execSQL("DROP TABLE memo")

                    database.execSQL("ALTER TABLE temp_memo RENAME TO memo")

                    // Each enum constant rewrites rows whose source equals its value to its name,
                    // so a constant with value 2 turns source 2 into that constant's name.
                    for (type in MemoClientType.values()) {
                        database.execSQL("update memo set source = '${type.name}' where source = ${type.value}")
                    }
                }
            }
        }

        private val migration_3_to_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Errors from these statements are kept in the unused Result of runCatching, so
                // they never reach Room and the version still moves to 4.
                runCatching {
                    database.execSQL(
                            "CREATE TABLE IF NOT EXISTS memo_tag_association " +
                                    "(memo_guid TEXT NOT NULL, " +
                                    "tag_id INTEGER NOT NULL, " +
                                    "tag_name TEXT NOT NULL, " +
                                    "PRIMARY KEY(memo_guid,tag_id,tag_name))"
                    )

                    // Without IF NOT EXISTS this statement throws if the index already exists, and
                    // runCatching holds that error as well.
                    database.execSQL("CREATE INDEX tag_name_index ON memo_tag_association (tag_name)")
                }
            }
        }
    }

}
