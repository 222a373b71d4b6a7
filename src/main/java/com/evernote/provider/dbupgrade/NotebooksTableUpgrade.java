/*
 * Creates the SQLite notebooks table and moves it forward one schema version per call. A fresh
 * install goes through the public createTable, which builds the newest schema and then adds the
 * sort-support triggers and index. An upgrade builds notebooks_new with the next schema and copies
 * every row of notebooks into it, filling the added columns. It then drops notebooks, renames the
 * copy and re-adds the triggers and index. The version number passed in picks the schema in
 * createTable, the copy statement in migrateRows and whether triggers and index apply, so all
 * three must agree for each version.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Holds no state: every member is static and works only through the database handed in.
 */
public class NotebooksTableUpgrade {

    /**
     * Installs two row triggers that keep name_string_group, name_num_val, stack_string_group and
     * stack_num_val in step with name and stack. Rows written after migration thus get the same
     * derived values that the 118 migration step computes in bulk.
     */
    private static void addTriggers(SQLiteDatabase db, int version) {
        // The triggers write columns that exist only in the schemas built for version 118 and
        // later, so nothing is created for older versions; an upgrade step from 112, for instance,
        // skips this block.
        if (version >= 118) {
            // CREATE TRIGGER here has no IF NOT EXISTS, so dropping first keeps a repeat call from
            // failing on a trigger that is already there, and it replaces the old body.
            db.execSQL("DROP TRIGGER IF EXISTS notebooks_insert_name_string_group");
            // Each inner UPDATE matches on guid, so a row whose guid is NULL never matches and
            // keeps its column defaults. The group lookup runs before the UPPER fallback, and the
            // fallback fills only rows the lookup left NULL. For example, "apple" with no lookup
            // row gets "A". Multiplying by 1 takes the leading number from the text, so "12 Notes"
            // gives 12 and "Work" gives 0. A NULL name or stack gives NULL in both derived
            // columns. These inner UPDATEs never set name or stack, so they do not fire the update trigger.
            db.execSQL("CREATE TRIGGER notebooks_insert_name_string_group AFTER INSERT ON notebooks FOR EACH ROW BEGIN " +
                    " UPDATE notebooks SET name_string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.name, 1, 1)) WHERE notebooks.guid = NEW.guid; " + 
                    "UPDATE notebooks SET name_string_group=UPPER(substr(NEW.name, 1, 1)) WHERE notebooks.guid = NEW.guid AND name_string_group IS NULL; " + 
                    "UPDATE notebooks SET name_num_val=NEW.name * 1 WHERE notebooks.guid = NEW.guid; " + 
                    "UPDATE notebooks SET stack_num_val=NEW.stack * 1 WHERE notebooks.guid = NEW.guid; " + 
                    "UPDATE notebooks SET stack_string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.stack, 1, 1)) WHERE notebooks.guid = NEW.guid; " + 
                    "UPDATE notebooks SET stack_string_group=UPPER(substr(NEW.stack, 1, 1)) WHERE notebooks.guid = NEW.guid AND stack_string_group IS NULL; " + 
                    "END;");
            // Same drop-before-create step as for the insert trigger; the body below runs the same
            // six statements, with NEW holding the row as it is after the update.
            db.execSQL("DROP TRIGGER IF EXISTS notebooks_update_name_string_group");
            // This fires only when name or stack is among the updated columns. When it fires it
            // recomputes both the name columns and the stack columns.
            db.execSQL("CREATE TRIGGER notebooks_update_name_string_group AFTER UPDATE OF name, stack ON notebooks FOR EACH ROW BEGIN " +
                    " UPDATE notebooks SET name_string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.name, 1, 1)) WHERE notebooks.guid = NEW.guid; " + 
                    "UPDATE notebooks SET name_string_group=UPPER(substr(NEW.name, 1, 1)) WHERE notebooks.guid = NEW.guid AND name_string_group IS NULL; " + 
                    "UPDATE notebooks SET name_num_val=NEW.name * 1 WHERE notebooks.guid = NEW.guid; " + 
                    "UPDATE notebooks SET stack_num_val=NEW.stack * 1 WHERE notebooks.guid = NEW.guid; " + 
                    "UPDATE notebooks SET stack_string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.stack, 1, 1)) WHERE notebooks.guid = NEW.guid; " + 
                    "UPDATE notebooks SET stack_string_group=UPPER(substr(NEW.stack, 1, 1)) WHERE notebooks.guid = NEW.guid AND stack_string_group IS NULL; " + 
                    "END;");
        }
    }

    /**
     * Builds the notebooks_name index over the derived group, the numeric value and the name
     * itself, so an ORDER BY on these columns in this order can be served from the index.
     */
    private static void createIndices(SQLiteDatabase db, int version) {
        // Gated at 118 like the triggers, since name_string_group and name_num_val are missing
        // from earlier schemas.
        if (version >= 118) {
            // With the drop first, the IF NOT EXISTS below never finds an old index, so the index
            // is always rebuilt with the column list given here.
            db.execSQL("DROP INDEX IF EXISTS notebooks_name");
            // LOCALIZED and UNICODE are collations that Android registers on its SQLite
            // connections. Names that are equal under the locale collation still get a fixed order
            // from the second, Unicode key.
            db.execSQL("CREATE INDEX IF NOT EXISTS notebooks_name ON notebooks (" +
                    "name_string_group COLLATE LOCALIZED ASC, " +
                    "name_num_val ASC, " +
                    "name COLLATE LOCALIZED ASC, " +
                    "name COLLATE UNICODE ASC);");
        }
    }

    /**
     * Fresh-install path: builds the newest schema in one step rather than replaying the upgrade
     * chain, then adds triggers and index.
     */
    public static void createTable(SQLiteDatabase db) throws SQLException {
        // 140 is at least 130, so createTable takes its newest branch with is_cooperation_space.
        // It is also at least 118, so triggers and index are created.
        int version = 140;
        createTable(db, "notebooks", version);
        // Triggers and index come after the table because both refer to its columns.
        addTriggers(db, version);
        createIndices(db, version);
    }

    /**
     * Copies every row of notebooks into tableName, which createTable has already built for the
     * same oldVersion. INSERT ... SELECT matches columns by position, not by name, so each SELECT
     * list here must follow exactly the column order of the matching createTable branch, with one
     * expression per new column.
     */
    private static void migrateRows(SQLiteDatabase db, String tableName, int oldVersion) {
        // From 89 the copy gains note_count and nb_order. note_count counts notes whose
        // notebook_guid equals the row's guid and whose is_active is 1, so a notebook with three
        // active notes and one inactive note gets 3. nb_order starts at 0 for every row.
        if (oldVersion == 89) {
            db.execSQL("INSERT INTO " + tableName + " " +
                    "SELECT " +
                    "guid" + ", " +
                    "name" + ", " +
                    "usn" + " , " +
                    "dirty" + ", " +
                    "stack" + ", " +
                    "offline" + ", " +
                    "published" + ", " +
                    "published_uri" + ", " +
                    "published_description" + ", " +
                    "shared_notebook_ids" + ", (" +
                    "SELECT COUNT(*)" + " FROM " +
                    "notes" + " WHERE " +
                    "notes" + "." +
                    "notebook_guid" + "=" +
                    "notebooks" + "." +
                    "guid" + " AND " +
                    "notes" + "." +
                    "is_active" + "=1)  AS " +
                    "note_count" + "," +
                    "0 AS " +
                    "nb_order" + " FROM " +
                    "notebooks");
        } else if (oldVersion == 96) {
            // From 96 nb_order is copied as is and deleted starts at 0. note_count is counted
            // again from notes in the same way rather than copied.
            db.execSQL("INSERT INTO " + tableName + " " +
                    "SELECT " +
                    "guid" + ", " +
                    "name" + ", " +
                    "usn" + " , " +
                    "dirty" + ", " +
                    "stack" + ", " +
                    "offline" + ", " +
                    "published" + ", " +
                    "published_uri" + ", " +
                    "published_description" + ", " +
                    "shared_notebook_ids" + ", (" +
                    "SELECT COUNT(*)" + " FROM " +
                    "notes" + " WHERE " +
                    "notes" + "." +
                    "notebook_guid" + "=" +
                    "notebooks" + "." +
                    "guid" + " AND " +
                    "notes" + "." +
                    "is_active" + "=1)  AS " +
                    "note_count" + "," +
                    "nb_order" + ", 0 AS " +
                    "deleted" + " FROM " +
                    "notebooks");
        } else if (oldVersion == 111) {
            // From 111 every existing column, note_count included, is copied, and only size is
            // new, set to 0.
            db.execSQL("INSERT INTO " + tableName + " " +
                    "SELECT " +
                    "guid" + ", " +
                    "name" + ", " +
                    "usn" + " , " +
                    "dirty" + ", " +
                    "stack" + ", " +
                    "offline" + ", " +
                    "published" + ", " +
                    "published_uri" + ", " +
                    "published_description" + ", " +
                    "shared_notebook_ids" + ", " +
                    "note_count" + ", " +
                    "nb_order" + ", " +
                    "deleted" + ", 0 AS " +
                    "size" + " FROM " +
                    "notebooks");
        } else if (oldVersion == 112) {
            // From 112 the one new column, downloaded, starts at 0.
            db.execSQL("INSERT INTO " + tableName + " " +
                    "SELECT " +
                    "guid" + ", " +
                    "name" + ", " +
                    "usn" + " , " +
                    "dirty" + ", " +
                    "stack" + ", " +
                    "offline" + ", " +
                    "published" + ", " +
                    "published_uri" + ", " +
                    "published_description" + ", " +
                    "shared_notebook_ids" + ", " +
                    "note_count" + ", " +
                    "nb_order" + ", " +
                    "deleted" + ", " +
                    "size" + ", 0 AS " +
                    "downloaded" + " FROM " +
                    "notebooks");
        } else if (oldVersion == 118) {
            // From 118 the four sort columns are first written as NULL or 0. The six table-wide
            // UPDATEs below then fill them, applying the same rules as the triggers to rows that
            // already existed.
            db.execSQL("INSERT INTO " + tableName + " " +
                    "SELECT " +
                    "guid" + ", " +
                    "name" + ", " +
                    "usn" + " , " +
                    "dirty" + ", " +
                    "stack" + ", " +
                    "offline" + ", " +
                    "published" + ", " +
                    "published_uri" + ", " +
                    "published_description" + ", " +
                    "shared_notebook_ids" + ", " +
                    "note_count" + ", " +
                    "nb_order" + ", " +
                    "deleted" + ", " +
                    "size" + ", " +
                    "downloaded" + ", " + 
                    " NULL AS " + "name_string_group" + ", " + 
                    " 0 AS " + "name_num_val" + ", " + 
                    " NULL AS " + "stack_string_group" + ", " + 
                    " 0 AS " + "stack_num_val" + " FROM " +
                    "notebooks");
            // No trigger exists on tableName yet, so these UPDATEs run on their own. This one sets
            // every row, leaving NULL wherever the lookup has no row for the first character of
            // name.
            db.execSQL("UPDATE " + tableName +
                    " SET " + "name_string_group" + "=" +
                    " ( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(name, 1, 1) )");
            // Fills only the rows the lookup left NULL, using the upper-cased first character, so
            // a name "beta" with no lookup row ends up with "B". It must run after the lookup
            // UPDATE, because that UPDATE sets every row and would reset unmatched rows to NULL.
            db.execSQL("UPDATE "+tableName+" SET "+"name_string_group"+"=UPPER(substr(" + "name" + ", 1, 1)) WHERE "+"name_string_group"+" IS NULL ");
            // Multiplying by 1 turns name into a number from its leading digits, so "7 Wonders"
            // gives 7 and a name with no leading digits gives 0.
            db.execSQL(" UPDATE "+tableName+" SET "+"name_num_val"+"="+"name" + " * 1");
            // The stack columns go through the same three steps, in the same order, as the name
            // columns above.
            db.execSQL("UPDATE "+tableName+" SET "+"stack_string_group"+"=" +
                    " ( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(stack, 1, 1) )");
            db.execSQL("UPDATE "+tableName+" SET "+"stack_string_group"+"=UPPER(substr(" + "stack"+ ", 1, 1)) WHERE "+"stack_string_group"+" IS NULL ");
            db.execSQL(" UPDATE "+tableName+" SET "+"stack_num_val"+"="+"stack" + " * 1");
        } else if (oldVersion == 122) {
            // From 122 every earlier column is copied, and service_created and service_updated
            // start at 0.
            db.execSQL("INSERT INTO " + tableName + " " +
                    "SELECT " +
                    "guid" + ", " +
                    "name" + ", " +
                    "usn" + " , " +
                    "dirty" + ", " +
                    "stack" + ", " +
                    "offline" + ", " +
                    "published" + ", " +
                    "published_uri" + ", " +
                    "published_description" + ", " +
                    "shared_notebook_ids" + ", " +
                    "note_count" + ", " +
                    "nb_order" + ", " +
                    "deleted" + ", " +
                    "size" + ", " +
                    "downloaded" + ", " + 
                    "name_string_group" + ", " + 
                    "name_num_val" + ", " + 
                    "stack_string_group" + ", " + 
                    "stack_num_val" + ", 0 AS " +
                    "service_created" + ", 0 AS " +
                    "service_updated" + " FROM " +
                    "notebooks");
        } else if (oldVersion == 130) {
            // From 130 the one new column, is_cooperation_space, starts at 0.
            db.execSQL("INSERT INTO " + tableName + " " +
                    "SELECT " +
                    "guid" + ", " +
                    "name" + ", " +
                    "usn" + " , " +
                    "dirty" + ", " +
                    "stack" + ", " +
                    "offline" + ", " +
                    "published" + ", " +
                    "published_uri" + ", " +
                    "published_description" + ", " +
                    "shared_notebook_ids" + ", " +
                    "note_count" + ", " +
                    "nb_order" + ", " +
                    "deleted" + ", " +
                    "size" + ", " +
                    "downloaded" + ", " + 
                    "name_string_group" + ", " + 
                    "name_num_val" + ", " + 
                    "stack_string_group" + ", " + 
                    "stack_num_val" + ", " +
                    "service_created" + ", " +
                    "service_updated" + ", 0 AS " +
                    "is_cooperation_space" + " FROM " +
                    "notebooks");
        } else {
            // Any oldVersion without its own branch, including 123 through 129 and 140, ends here
            // before any row is copied. The exception leaves upgrade before it drops notebooks.
            throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
        }
        
    }

    /**
     * Moves the notebooks table up one schema step from oldVersion; the 112 step, for example,
     * adds only downloaded. The order matters: build and empty the target, copy the rows, swap the
     * copy in by drop and rename, then re-create triggers and index for the schema now in place.
     */
    public static void upgrade(SQLiteDatabase db, int oldVersion) throws
            SQLException {
        // oldVersion picks the target schema: the branch for 112 builds the table with downloaded,
        // the very column migrateRows(112) fills.
        createTable(db, "notebooks_new", oldVersion);
        // CREATE TABLE IF NOT EXISTS keeps a notebooks_new left over from an earlier run, so
        // emptying it keeps the copied guids from clashing with old rows on the primary key.
        db.execSQL("DELETE FROM notebooks_new;");
         
        migrateRows(db, "notebooks_new", oldVersion);

        // In SQLite, dropping a table also drops the triggers and indices on it, which is why both
        // are built again below.
        db.execSQL("DROP TABLE notebooks");
        // After the rename, the copy carries the name on which the triggers and index below are
        // created.
        db.execSQL("ALTER TABLE notebooks_new RENAME TO notebooks");

        // Re-created on the renamed table with the same oldVersion, so they appear only once the
        // schema has the sort columns, that is from the 118 step on.
        addTriggers(db, oldVersion);
        createIndices(db, oldVersion);
    }

    /**
     * Builds tableName with the column set for oldVersion, each branch adding one group of columns
     * to the one before it. The column order here fixes the order that the matching migrateRows
     * SELECT must follow.
     */
    private static void createTable(SQLiteDatabase db, String tableName, int oldVersion) throws SQLException {
        // Reached by the fresh install with 140 and by the 130 upgrade step; is_cooperation_space
        // comes last.
        if (oldVersion >= 130) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "guid" + " VARCHAR(36) PRIMARY KEY," +
                    "name" + " VARCHAR(100)," +
                    "usn" + " INTEGER NOT NULL," +
                    "dirty" + " INTEGER NOT NULL," +
                    "stack" + " VARCHAR(100)," +
                    "offline" + " INTEGER NOT NULL," +
                    "published" + " INTEGER NOT NULL," +
                    "published_uri" + " TEXT," +
                    "published_description" + " TEXT," +
                    "shared_notebook_ids" + " TEXT," +
                    "note_count" + " INTEGER DEFAULT 0," +
                    "nb_order" + " INTEGER DEFAULT 0," +
                    "deleted"+ " INTEGER NOT NULL DEFAULT 0," +
                    "size" + " INTEGER NOT NULL DEFAULT 0," +
                    "downloaded" + " INTEGER DEFAULT 0, " +
                    "name_string_group" + " TEXT, " +
                    "name_num_val" + " INTEGER DEFAULT 0, " +
                    "stack_string_group" + " TEXT, " +
                    "stack_num_val" + " INTEGER DEFAULT 0, " +
                    "service_created" + " INTEGER DEFAULT 0, " +
                    "service_updated" + " INTEGER DEFAULT 0," +
                    "is_cooperation_space" + " INTEGER DEFAULT 0" +
                    " );");
        } else if (oldVersion >= 123) {
            // Same columns as the 122 branch; oldVersion from 123 to 129 gets this table, but
            // migrateRows then throws for it.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "guid" + " VARCHAR(36) PRIMARY KEY," +
                    "name" + " VARCHAR(100)," +
                    "usn" + " INTEGER NOT NULL," +
                    "dirty" + " INTEGER NOT NULL," +
                    "stack" + " VARCHAR(100)," +
                    "offline" + " INTEGER NOT NULL," +
                    "published" + " INTEGER NOT NULL," +
                    "published_uri" + " TEXT," +
                    "published_description" + " TEXT," +
                    "shared_notebook_ids" + " TEXT," +
                    "note_count" + " INTEGER DEFAULT 0," +
                    "nb_order" + " INTEGER DEFAULT 0," +
                    "deleted"+ " INTEGER NOT NULL DEFAULT 0," +
                    "size" + " INTEGER NOT NULL DEFAULT 0," +
                    "downloaded" + " INTEGER DEFAULT 0, " +
                    "name_string_group" + " TEXT, " +
                    "name_num_val" + " INTEGER DEFAULT 0, " +
                    "stack_string_group" + " TEXT, " +
                    "stack_num_val" + " INTEGER DEFAULT 0, " +
                    "service_created" + " INTEGER DEFAULT 0, " +
                    "service_updated" + " INTEGER DEFAULT 0 );");
        } else if (oldVersion == 89) {
            // Target of the 89 step; the schema ends with note_count and nb_order.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "guid" + " VARCHAR(36) PRIMARY KEY," +
                    "name" + " VARCHAR(100)," +
                    "usn" + " INTEGER NOT NULL," +
                    "dirty" + " INTEGER NOT NULL," +
                    "stack" + " VARCHAR(100)," +
                    "offline" + " INTEGER NOT NULL," +
                    "published" + " INTEGER NOT NULL," +
                    "published_uri" + " TEXT," +
                    "published_description" + " TEXT," +
                    "shared_notebook_ids" + " TEXT," +
                    "note_count" + " INTEGER DEFAULT 0," +
                    "nb_order" + " INTEGER DEFAULT 0);");
        } else if (oldVersion == 96) {
            // Adds deleted, NOT NULL with default 0.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "guid" + " VARCHAR(36) PRIMARY KEY," +
                    "name" + " VARCHAR(100)," +
                    "usn" + " INTEGER NOT NULL," +
                    "dirty" + " INTEGER NOT NULL," +
                    "stack" + " VARCHAR(100)," +
                    "offline" + " INTEGER NOT NULL," +
                    "published" + " INTEGER NOT NULL," +
                    "published_uri" + " TEXT," +
                    "published_description" + " TEXT," +
                    "shared_notebook_ids" + " TEXT," +
                    "note_count" + " INTEGER DEFAULT 0," +
                    "nb_order" + " INTEGER DEFAULT 0," +
                    "deleted"+ " INTEGER NOT NULL DEFAULT 0);");
        } else if (oldVersion == 111) {
            // Adds size, NOT NULL with default 0.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "guid" + " VARCHAR(36) PRIMARY KEY," +
                    "name" + " VARCHAR(100)," +
                    "usn" + " INTEGER NOT NULL," +
                    "dirty" + " INTEGER NOT NULL," +
                    "stack" + " VARCHAR(100)," +
                    "offline" + " INTEGER NOT NULL," +
                    "published" + " INTEGER NOT NULL," +
                    "published_uri" + " TEXT," +
                    "published_description" + " TEXT," +
                    "shared_notebook_ids" + " TEXT," +
                    "note_count" + " INTEGER DEFAULT 0," +
                    "nb_order" + " INTEGER DEFAULT 0," +
                    "deleted"+ " INTEGER NOT NULL DEFAULT 0," +
                    "size" + " INTEGER NOT NULL DEFAULT 0  );");
        } else if (oldVersion == 112) {
            // Adds downloaded.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "guid" + " VARCHAR(36) PRIMARY KEY," +
                    "name" + " VARCHAR(100)," +
                    "usn" + " INTEGER NOT NULL," +
                    "dirty" + " INTEGER NOT NULL," +
                    "stack" + " VARCHAR(100)," +
                    "offline" + " INTEGER NOT NULL," +
                    "published" + " INTEGER NOT NULL," +
                    "published_uri" + " TEXT," +
                    "published_description" + " TEXT," +
                    "shared_notebook_ids" + " TEXT," +
                    "note_count" + " INTEGER DEFAULT 0," +
                    "nb_order" + " INTEGER DEFAULT 0," +
                    "deleted"+ " INTEGER NOT NULL DEFAULT 0," +
                    "size" + " INTEGER NOT NULL DEFAULT 0," +
                    "downloaded" + " INTEGER DEFAULT 0  );");
        } else if (oldVersion == 118) {
            // Adds the four sort columns. name_string_group and stack_string_group have no
            // default, so they stay NULL until the migration or a trigger fills them.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "guid" + " VARCHAR(36) PRIMARY KEY," +
                    "name" + " VARCHAR(100)," +
                    "usn" + " INTEGER NOT NULL," +
                    "dirty" + " INTEGER NOT NULL," +
                    "stack" + " VARCHAR(100)," +
                    "offline" + " INTEGER NOT NULL," +
                    "published" + " INTEGER NOT NULL," +
                    "published_uri" + " TEXT," +
                    "published_description" + " TEXT," +
                    "shared_notebook_ids" + " TEXT," +
                    "note_count" + " INTEGER DEFAULT 0," +
                    "nb_order" + " INTEGER DEFAULT 0," +
                    "deleted"+ " INTEGER NOT NULL DEFAULT 0," +
                    "size" + " INTEGER NOT NULL DEFAULT 0," +
                    "downloaded" + " INTEGER DEFAULT 0, " +
                    "name_string_group" + " TEXT, " +
                    "name_num_val" + " INTEGER DEFAULT 0," +
                    "stack_string_group" + " TEXT, " +
                    "stack_num_val" + " INTEGER DEFAULT 0 );");
        } else if (oldVersion == 122) {
            // Adds service_created and service_updated, both defaulting to 0.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "guid" + " VARCHAR(36) PRIMARY KEY," +
                    "name" + " VARCHAR(100)," +
                    "usn" + " INTEGER NOT NULL," +
                    "dirty" + " INTEGER NOT NULL," +
                    "stack" + " VARCHAR(100)," +
                    "offline" + " INTEGER NOT NULL," +
                    "published" + " INTEGER NOT NULL," +
                    "published_uri" + " TEXT," +
                    "published_description" + " TEXT," +
                    "shared_notebook_ids" + " TEXT," +
                    "note_count" + " INTEGER DEFAULT 0," +
                    "nb_order" + " INTEGER DEFAULT 0," +
                    "deleted"+ " INTEGER NOT NULL DEFAULT 0," +
                    "size" + " INTEGER NOT NULL DEFAULT 0," +
                    "downloaded" + " INTEGER DEFAULT 0, " +
                    "name_string_group" + " TEXT, " +
                    "name_num_val" + " INTEGER DEFAULT 0, " +
                    "stack_string_group" + " TEXT, " +
                    "stack_num_val" + " INTEGER DEFAULT 0, " +
                    "service_created" + " INTEGER DEFAULT 0, " +
                    "service_updated" + " INTEGER DEFAULT 0 );");
        } else {
            // For oldVersion below 89, or an unlisted value below 123 such as 100, no table is
            // created and the upgrade stops here.
            throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
        }

    }
}
