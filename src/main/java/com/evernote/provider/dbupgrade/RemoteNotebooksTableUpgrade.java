/*
 * Builds the SQLite table of remote notebooks fresh at the newest layout, or rebuilds it from an
 * older table by copying its rows. upgrade picks source and target names from the previous schema
 * version, makes a "_new" table with the layout that follows that version, empties it, fills it
 * through migrateRows, drops the source, renames the new table into place, then re-adds triggers
 * and indices. createTable and migrateRows dispatch on exact version numbers, must agree column
 * for column, and throw RuntimeException for any version without a branch. From the version-118
 * layout on, rows carry derived sort keys for name and stack, kept current by triggers and ordered
 * by an index.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

/**
 * This handles all the table schema upgrades for RemoteNotebooks table.
 * This table gets renamed at some point, so upgrades from versions before the rename are handled as well.
 */
public final class RemoteNotebooksTableUpgrade {
    /**
     * Table name that upgrade reads from for every previous version up to and including 122, and
     * also keeps as the target name for versions below 122.
     */
    public static final String TABLE_NAME_VERSION_PRE_8_0 = "linked_notebooks";
    /**
     * Table name used by the public createTable, as the target of the 122 upgrade, and as both
     * source and target for versions above 122.
     */
    public static final String TABLE_NAME_VERSION_8_0 = "remote_notebooks";


    /**
     * Creates the table for a new database at the version-140 layout, with no rows copied. The
     * table must exist first because the trigger and index statements name it. Since 140 is at
     * least 118, both addTriggers and createIndices do real work here.
     */
    public static void createTable(@NonNull final SQLiteDatabase db) throws SQLException {
        // The version-140 branch has the same column list as the version-123 branch, which is the
        // target of the newest upgrade step.
        createTable(db, TABLE_NAME_VERSION_8_0, 140);
        // Triggers are in place before any rows exist, so every later insert gets
        // name_string_group, name_num_val, stack_string_group and stack_num_val filled by the
        // insert trigger.
        addTriggers(db, 140, TABLE_NAME_VERSION_8_0);
        // Builds the notebook_guid index and the sort-key index on the still-empty table, so both
        // grow as rows are inserted.
        createIndices(db, 140, TABLE_NAME_VERSION_8_0);
    }


    /**
     * Creates tableName with the column layout that results from upgrading from dbVersion, so the
     * caller passes the previous version, not the target. The matching migrateRows branch depends
     * on this fixed column order, because its INSERT ... SELECT names no target columns. Each
     * layout is the one in the branch before it plus new columns at the end. Branches test exact
     * equality, so a version with no branch, such as 87, reaches the throw at the bottom.
     */
    private static void createTable(@NonNull final SQLiteDatabase db, @NonNull final String tableName, int dbVersion) throws SQLException {
        // The version-86 layout ends with needs_catch_up. It is the shortest list here, and every
        // later branch starts with these same 21 columns in the same order.
        if (dbVersion == 86) {   // this supports upgrading the previous version to the latest
            // IF NOT EXISTS leaves an existing table of this name as it is, with its structure and
            // rows. That is why upgrade deletes every row from it before copying into it.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "guid VARCHAR(36) PRIMARY KEY," +
                    "usn INTEGER NOT NULL," +
                    "share_name TEXT," +
                    "user_name TEXT," +
                    "shard_id TEXT," +
                    "share_key TEXT," +
                    "uri TEXT," +
                    "uploaded INTEGER NOT NULL," +
                    "sync_mode INTEGER NOT NULL," +
                    "notebook_guid VARCHAR(36)," +
                    "notestore_url TEXT," +
                    "web_prefix_url TEXT," +
                    "stack VARCHAR(100)," +
                    "dirty INTEGER," +
                    "permissions INTEGER," +
                    "business_id INTEGER," +
                    "subscription_settings INTEGER DEFAULT 0," +
                    "are_subscription_settings_dirty INTEGER DEFAULT 0," +
                    "share_id INTEGER," +
                    "user_id INTEGER DEFAULT 0," +
                    "needs_catch_up INTEGER DEFAULT 0" +
                    ");");
        } else if (dbVersion == 89) {   // this supports upgrading the previous version to the latest
            // Adds note_count and nb_order after needs_catch_up, both defaulting to 0. For this
            // version migrateRows computes note_count instead of relying on the default.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "guid VARCHAR(36) PRIMARY KEY," +
                    "usn INTEGER NOT NULL," +
                    "share_name TEXT," +
                    "user_name TEXT," +
                    "shard_id TEXT," +
                    "share_key TEXT," +
                    "uri TEXT," +
                    "uploaded INTEGER NOT NULL," +
                    "sync_mode INTEGER NOT NULL," +
                    "notebook_guid VARCHAR(36)," +
                    "notestore_url TEXT," +
                    "web_prefix_url TEXT," +
                    "stack VARCHAR(100)," +
                    "dirty INTEGER," +
                    "permissions INTEGER," +
                    "business_id INTEGER," +
                    "subscription_settings INTEGER DEFAULT 0," +
                    "are_subscription_settings_dirty INTEGER DEFAULT 0," +
                    "share_id INTEGER," +
                    "user_id INTEGER DEFAULT 0," +
                    "needs_catch_up INTEGER DEFAULT 0," +
                    "note_count INTEGER DEFAULT 0," +
                    "nb_order INTEGER DEFAULT 0" +
                    ");");

            // The index name is the table name plus "_notebook_guid". When upgrade calls this with
            // "linked_notebooks_new", the name becomes "linked_notebooks_new_notebook_guid".
            final String indexName = tableName + "_" + "notebook_guid";
            // Dropping first means an index left over under this name is always rebuilt rather
            // than kept, so the CREATE below always runs.
            db.execSQL("DROP INDEX IF EXISTS " + indexName);
            // The index is built on the still-empty table and grows as migrateRows inserts rows.
            // SQLite keeps an index with its table through ALTER TABLE RENAME, so after upgrade
            // renames the table, the index stays on it under the name given here. Versions below
            // 118 get their notebook_guid index only from this step, because createIndices does
            // nothing for them.
            db.execSQL("CREATE INDEX IF NOT EXISTS " + indexName +
                    " ON " + tableName + " (" + "notebook_guid" + ");");

        } else if (dbVersion == 91) {   // this supports upgrading the previous version to the latest
            // Adds linked_update_count after nb_order. migrateRows fills it from the old usn
            // column.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "guid VARCHAR(36) PRIMARY KEY," +
                    "usn INTEGER NOT NULL," +
                    "share_name TEXT," +
                    "user_name TEXT," +
                    "shard_id TEXT," +
                    "share_key TEXT," +
                    "uri TEXT," +
                    "uploaded INTEGER NOT NULL," +
                    "sync_mode INTEGER NOT NULL," +
                    "notebook_guid VARCHAR(36)," +
                    "notestore_url TEXT," +
                    "web_prefix_url TEXT," +
                    "stack VARCHAR(100)," +
                    "dirty INTEGER," +
                    "permissions INTEGER," +
                    "business_id INTEGER," +
                    "subscription_settings INTEGER DEFAULT 0," +
                    "are_subscription_settings_dirty INTEGER DEFAULT 0," +
                    "share_id INTEGER," +
                    "user_id INTEGER DEFAULT 0," +
                    "needs_catch_up INTEGER DEFAULT 0," +
                    "note_count INTEGER DEFAULT 0," +
                    "nb_order INTEGER DEFAULT 0," +
                    "linked_update_count INTEGER DEFAULT 0" +
                    ");");

            // Same drop-then-create notebook_guid index step as the version-89 branch, named from
            // this call's table name.
            final String indexName = tableName + "_" + "notebook_guid";
            db.execSQL("DROP INDEX IF EXISTS " + indexName);
            db.execSQL("CREATE INDEX IF NOT EXISTS " + indexName +
                    " ON " + tableName + " (" + "notebook_guid" + ");");


        } else if (dbVersion == 92) {   // this supports upgrading the previous version to the latest
            // Adds the nullable text column contact at the end, with no default, so rows copied
            // for this version get NULL there.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "guid VARCHAR(36) PRIMARY KEY," +
                    "usn INTEGER NOT NULL," +
                    "share_name TEXT," +
                    "user_name TEXT," +
                    "shard_id TEXT," +
                    "share_key TEXT," +
                    "uri TEXT," +
                    "uploaded INTEGER NOT NULL," +
                    "sync_mode INTEGER NOT NULL," +
                    "notebook_guid VARCHAR(36)," +
                    "notestore_url TEXT," +
                    "web_prefix_url TEXT," +
                    "stack VARCHAR(100)," +
                    "dirty INTEGER," +
                    "permissions INTEGER," +
                    "business_id INTEGER," +
                    "subscription_settings INTEGER DEFAULT 0," +
                    "are_subscription_settings_dirty INTEGER DEFAULT 0," +
                    "share_id INTEGER," +
                    "user_id INTEGER DEFAULT 0," +
                    "needs_catch_up INTEGER DEFAULT 0," +
                    "note_count INTEGER DEFAULT 0," +
                    "nb_order INTEGER DEFAULT 0," +
                    "linked_update_count INTEGER DEFAULT 0," +
                    "contact TEXT" +
                    ");");

            // Same notebook_guid index step as the earlier branches, built on the still-empty
            // table.
            final String indexName = tableName + "_" + "notebook_guid";
            db.execSQL("DROP INDEX IF EXISTS " + indexName);
            db.execSQL("CREATE INDEX IF NOT EXISTS " + indexName +
                    " ON " + tableName + " (" + "notebook_guid" + ");");


        } else if (dbVersion == 94) {   // this supports upgrading the previous version to the latest
            // Adds user_last_updated after contact, with default 0.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "guid VARCHAR(36) PRIMARY KEY," +
                    "usn INTEGER NOT NULL," +
                    "share_name TEXT," +
                    "user_name TEXT," +
                    "shard_id TEXT," +
                    "share_key TEXT," +
                    "uri TEXT," +
                    "uploaded INTEGER NOT NULL," +
                    "sync_mode INTEGER NOT NULL," +
                    "notebook_guid VARCHAR(36)," +
                    "notestore_url TEXT," +
                    "web_prefix_url TEXT," +
                    "stack VARCHAR(100)," +
                    "dirty INTEGER," +
                    "permissions INTEGER," +
                    "business_id INTEGER," +
                    "subscription_settings INTEGER DEFAULT 0," +
                    "are_subscription_settings_dirty INTEGER DEFAULT 0," +
                    "share_id INTEGER," +
                    "user_id INTEGER DEFAULT 0," +
                    "needs_catch_up INTEGER DEFAULT 0," +
                    "note_count INTEGER DEFAULT 0," +
                    "nb_order INTEGER DEFAULT 0," +
                    "linked_update_count INTEGER DEFAULT 0," +
                    "contact TEXT," +
                    "user_last_updated INTEGER DEFAULT 0" +
                    ");");

            // Same drop-then-create index step, named from this call's table name.
            final String indexName = tableName + "_" + "notebook_guid";
            db.execSQL("DROP INDEX IF EXISTS " + indexName);
            db.execSQL("CREATE INDEX IF NOT EXISTS " + indexName +
                    " ON " + tableName + " (" + "notebook_guid" + ");");


        } else if (dbVersion == 95) {   // this supports upgrading the previous version to the latest
            // Adds published_to_business after user_last_updated, with default 0.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "guid VARCHAR(36) PRIMARY KEY," +
                    "usn INTEGER NOT NULL," +
                    "share_name TEXT," +
                    "user_name TEXT," +
                    "shard_id TEXT," +
                    "share_key TEXT," +
                    "uri TEXT," +
                    "uploaded INTEGER NOT NULL," +
                    "sync_mode INTEGER NOT NULL," +
                    "notebook_guid VARCHAR(36)," +
                    "notestore_url TEXT," +
                    "web_prefix_url TEXT," +
                    "stack VARCHAR(100)," +
                    "dirty INTEGER," +
                    "permissions INTEGER," +
                    "business_id INTEGER," +
                    "subscription_settings INTEGER DEFAULT 0," +
                    "are_subscription_settings_dirty INTEGER DEFAULT 0," +
                    "share_id INTEGER," +
                    "user_id INTEGER DEFAULT 0," +
                    "needs_catch_up INTEGER DEFAULT 0," +
                    "note_count INTEGER DEFAULT 0," +
                    "nb_order INTEGER DEFAULT 0," +
                    "linked_update_count INTEGER DEFAULT 0," +
                    "contact TEXT," +
                    "user_last_updated INTEGER DEFAULT 0," +
                    "published_to_business INTEGER DEFAULT 0" +
                    ");");

            // Same notebook_guid index step as the branches before it.
            final String indexName = tableName + "_" + "notebook_guid";
            db.execSQL("DROP INDEX IF EXISTS " + indexName);
            db.execSQL("CREATE INDEX IF NOT EXISTS " + indexName +
                    " ON " + tableName + " (" + "notebook_guid" + ");");


        } else if (dbVersion == 110) {   // this supports upgrading the previous version to the latest
            // Adds share_name_dirty and stack_dirty as the last two columns, both defaulting to 0.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "guid VARCHAR(36) PRIMARY KEY," +
                    "usn INTEGER NOT NULL," +
                    "share_name TEXT," +
                    "user_name TEXT," +
                    "shard_id TEXT," +
                    "share_key TEXT," +
                    "uri TEXT," +
                    "uploaded INTEGER NOT NULL," +
                    "sync_mode INTEGER NOT NULL," +
                    "notebook_guid VARCHAR(36)," +
                    "notestore_url TEXT," +
                    "web_prefix_url TEXT," +
                    "stack VARCHAR(100)," +
                    "dirty INTEGER," +
                    "permissions INTEGER," +
                    "business_id INTEGER," +
                    "subscription_settings INTEGER DEFAULT 0," +
                    "are_subscription_settings_dirty INTEGER DEFAULT 0," +
                    "share_id INTEGER," +
                    "user_id INTEGER DEFAULT 0," +
                    "needs_catch_up INTEGER DEFAULT 0," +
                    "note_count INTEGER DEFAULT 0," +
                    "nb_order INTEGER DEFAULT 0," +
                    "linked_update_count INTEGER DEFAULT 0," +
                    "contact TEXT," +
                    "user_last_updated INTEGER DEFAULT 0," +
                    "published_to_business INTEGER DEFAULT 0," +
                    "share_name_dirty INTEGER DEFAULT 0," +
                    "stack_dirty INTEGER DEFAULT 0" +
                    ");");

            // Same drop-then-create notebook_guid index step.
            final String indexName = tableName + "_" + "notebook_guid";
            db.execSQL("DROP INDEX IF EXISTS " + indexName);
            db.execSQL("CREATE INDEX IF NOT EXISTS " + indexName +
                    " ON " + tableName + " (" + "notebook_guid" + ");");


        } else if (dbVersion == 112) {   // this supports upgrading the previous version to the latest
            // Adds downloaded at the end, with default 0.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "guid VARCHAR(36) PRIMARY KEY," +
                    "usn INTEGER NOT NULL," +
                    "share_name TEXT," +
                    "user_name TEXT," +
                    "shard_id TEXT," +
                    "share_key TEXT," +
                    "uri TEXT," +
                    "uploaded INTEGER NOT NULL," +
                    "sync_mode INTEGER NOT NULL," +
                    "notebook_guid VARCHAR(36)," +
                    "notestore_url TEXT," +
                    "web_prefix_url TEXT," +
                    "stack VARCHAR(100)," +
                    "dirty INTEGER," +
                    "permissions INTEGER," +
                    "business_id INTEGER," +
                    "subscription_settings INTEGER DEFAULT 0," +
                    "are_subscription_settings_dirty INTEGER DEFAULT 0," +
                    "share_id INTEGER," +
                    "user_id INTEGER DEFAULT 0," +
                    "needs_catch_up INTEGER DEFAULT 0," +
                    "note_count INTEGER DEFAULT 0," +
                    "nb_order INTEGER DEFAULT 0," +
                    "linked_update_count INTEGER DEFAULT 0," +
                    "contact TEXT," +
                    "user_last_updated INTEGER DEFAULT 0," +
                    "published_to_business INTEGER DEFAULT 0," +
                    "share_name_dirty INTEGER DEFAULT 0," +
                    "stack_dirty INTEGER DEFAULT 0," +
                    "downloaded INTEGER DEFAULT 0" +
                    ");");

            // Same index step. This is the last branch that builds the notebook_guid index itself.
            final String indexName = tableName + "_" + "notebook_guid";
            db.execSQL("DROP INDEX IF EXISTS " + indexName);
            db.execSQL("CREATE INDEX IF NOT EXISTS " + indexName +
                    " ON " + tableName + " (" + "notebook_guid" + ");");


        } else if (dbVersion == 118) {   // this supports upgrading the previous version to the latest
            // Adds the four sort-key columns name_string_group, name_num_val, stack_string_group
            // and stack_num_val at the end. Unlike the branches before it, this one builds no
            // index. upgrade calls createIndices with 118, which makes both the notebook_guid
            // index and the sort-key index that needs these columns.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "guid VARCHAR(36) PRIMARY KEY," +
                    "usn INTEGER NOT NULL," +
                    "share_name TEXT," +
                    "user_name TEXT," +
                    "shard_id TEXT," +
                    "share_key TEXT," +
                    "uri TEXT," +
                    "uploaded INTEGER NOT NULL," +
                    "sync_mode INTEGER NOT NULL," +
                    "notebook_guid VARCHAR(36)," +
                    "notestore_url TEXT," +
                    "web_prefix_url TEXT," +
                    "stack VARCHAR(100)," +
                    "dirty INTEGER," +
                    "permissions INTEGER," +
                    "business_id INTEGER," +
                    "subscription_settings INTEGER DEFAULT 0," +
                    "are_subscription_settings_dirty INTEGER DEFAULT 0," +
                    "share_id INTEGER," +
                    "user_id INTEGER DEFAULT 0," +
                    "needs_catch_up INTEGER DEFAULT 0," +
                    "note_count INTEGER DEFAULT 0," +
                    "nb_order INTEGER DEFAULT 0," +
                    "linked_update_count INTEGER DEFAULT 0," +
                    "contact TEXT," +
                    "user_last_updated INTEGER DEFAULT 0," +
                    "published_to_business INTEGER DEFAULT 0," +
                    "share_name_dirty INTEGER DEFAULT 0," +
                    "stack_dirty INTEGER DEFAULT 0," +
                    "downloaded INTEGER DEFAULT 0," +
                    "name_string_group TEXT," +
                    "name_num_val INTEGER DEFAULT 0," +
                    "stack_string_group TEXT, " +
                    "stack_num_val INTEGER DEFAULT 0" +
                    ");");


        } else if (dbVersion == 122) {
            // Adds remote_source as NOT NULL with no default, plus notebook_usn, service_created
            // and service_updated defaulting to 0. Because of that NOT NULL column, any insert
            // into this layout must supply remote_source. migrateRows supplies 0 for version 122.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "guid VARCHAR(36) PRIMARY KEY," +
                    "usn INTEGER NOT NULL," +
                    "share_name TEXT," +
                    "user_name TEXT," +
                    "shard_id TEXT," +
                    "share_key TEXT," +
                    "uri TEXT," +
                    "uploaded INTEGER NOT NULL," +
                    "sync_mode INTEGER NOT NULL," +
                    "notebook_guid VARCHAR(36)," +
                    "notestore_url TEXT," +
                    "web_prefix_url TEXT," +
                    "stack VARCHAR(100)," +
                    "dirty INTEGER," +
                    "permissions INTEGER," +
                    "business_id INTEGER," +
                    "subscription_settings INTEGER DEFAULT 0," +
                    "are_subscription_settings_dirty INTEGER DEFAULT 0," +
                    "share_id INTEGER," +
                    "user_id INTEGER DEFAULT 0," +
                    "needs_catch_up INTEGER DEFAULT 0," +
                    "note_count INTEGER DEFAULT 0," +
                    "nb_order INTEGER DEFAULT 0," +
                    "linked_update_count INTEGER DEFAULT 0," +
                    "contact TEXT," +
                    "user_last_updated INTEGER DEFAULT 0," +
                    "published_to_business INTEGER DEFAULT 0," +
                    "share_name_dirty INTEGER DEFAULT 0," +
                    "stack_dirty INTEGER DEFAULT 0," +
                    "downloaded INTEGER DEFAULT 0," +
                    "name_string_group TEXT," +
                    "name_num_val INTEGER DEFAULT 0," +
                    "stack_string_group TEXT, " +
                    "stack_num_val INTEGER DEFAULT 0, " +
                    "remote_source INTEGER NOT NULL, " +
                    "notebook_usn INTEGER DEFAULT 0, " +
                    "service_created INTEGER DEFAULT 0, " +
                    "service_updated INTEGER DEFAULT 0);");

        } else if (dbVersion == 140) {
            // Layout used by the public createTable. It adds workspace_association_dirty with
            // default 0 and has exactly the same columns as the version-123 branch. migrateRows
            // has no branch for 140, so only the fresh-creation path completes with this number.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "guid VARCHAR(36) PRIMARY KEY," +
                    "usn INTEGER NOT NULL," +
                    "share_name TEXT," +
                    "user_name TEXT," +
                    "shard_id TEXT," +
                    "share_key TEXT," +
                    "uri TEXT," +
                    "uploaded INTEGER NOT NULL," +
                    "sync_mode INTEGER NOT NULL," +
                    "notebook_guid VARCHAR(36)," +
                    "notestore_url TEXT," +
                    "web_prefix_url TEXT," +
                    "stack VARCHAR(100)," +
                    "dirty INTEGER," +
                    "permissions INTEGER," +
                    "business_id INTEGER," +
                    "subscription_settings INTEGER DEFAULT 0," +
                    "are_subscription_settings_dirty INTEGER DEFAULT 0," +
                    "share_id INTEGER," +
                    "user_id INTEGER DEFAULT 0," +
                    "needs_catch_up INTEGER DEFAULT 0," +
                    "note_count INTEGER DEFAULT 0," +
                    "nb_order INTEGER DEFAULT 0," +
                    "linked_update_count INTEGER DEFAULT 0," +
                    "contact TEXT," +
                    "user_last_updated INTEGER DEFAULT 0," +
                    "published_to_business INTEGER DEFAULT 0," +
                    "share_name_dirty INTEGER DEFAULT 0," +
                    "stack_dirty INTEGER DEFAULT 0," +
                    "downloaded INTEGER DEFAULT 0," +
                    "name_string_group TEXT," +
                    "name_num_val INTEGER DEFAULT 0," +
                    "stack_string_group TEXT, " +
                    "stack_num_val INTEGER DEFAULT 0, " +
                    "remote_source INTEGER NOT NULL, " +
                    "notebook_usn INTEGER DEFAULT 0, " +
                    "service_created INTEGER DEFAULT 0, " +
                    "service_updated INTEGER DEFAULT 0, " +
                    "workspace_association_dirty INTEGER DEFAULT 0);");

        } else if (dbVersion == 123) {
            // Same column list as the 140 branch. Branch order does not matter here because every
            // test is an exact match. This is the layout migrateRows fills for version 123, which
            // sets workspace_association_dirty to 0.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "guid VARCHAR(36) PRIMARY KEY," +
                    "usn INTEGER NOT NULL," +
                    "share_name TEXT," +
                    "user_name TEXT," +
                    "shard_id TEXT," +
                    "share_key TEXT," +
                    "uri TEXT," +
                    "uploaded INTEGER NOT NULL," +
                    "sync_mode INTEGER NOT NULL," +
                    "notebook_guid VARCHAR(36)," +
                    "notestore_url TEXT," +
                    "web_prefix_url TEXT," +
                    "stack VARCHAR(100)," +
                    "dirty INTEGER," +
                    "permissions INTEGER," +
                    "business_id INTEGER," +
                    "subscription_settings INTEGER DEFAULT 0," +
                    "are_subscription_settings_dirty INTEGER DEFAULT 0," +
                    "share_id INTEGER," +
                    "user_id INTEGER DEFAULT 0," +
                    "needs_catch_up INTEGER DEFAULT 0," +
                    "note_count INTEGER DEFAULT 0," +
                    "nb_order INTEGER DEFAULT 0," +
                    "linked_update_count INTEGER DEFAULT 0," +
                    "contact TEXT," +
                    "user_last_updated INTEGER DEFAULT 0," +
                    "published_to_business INTEGER DEFAULT 0," +
                    "share_name_dirty INTEGER DEFAULT 0," +
                    "stack_dirty INTEGER DEFAULT 0," +
                    "downloaded INTEGER DEFAULT 0," +
                    "name_string_group TEXT," +
                    "name_num_val INTEGER DEFAULT 0," +
                    "stack_string_group TEXT, " +
                    "stack_num_val INTEGER DEFAULT 0, " +
                    "remote_source INTEGER NOT NULL, " +
                    "notebook_usn INTEGER DEFAULT 0, " +
                    "service_created INTEGER DEFAULT 0, " +
                    "service_updated INTEGER DEFAULT 0, " +
                    "workspace_association_dirty INTEGER DEFAULT 0);");

        } else {
            // Reached for any version without a branch, before this call has run any SQL. When
            // called from upgrade, nothing has been created, copied or dropped yet.
            throw new RuntimeException("Please write the upgrade routine for version:" + dbVersion);
        }
    }


    /**
     * Rebuilds the table for a database whose previous schema version is prevDbVersion. The layout
     * written is the one createTable holds for that same number. prevDbVersion must have a branch
     * in both createTable and migrateRows; otherwise a RuntimeException is thrown. Example:
     * prevDbVersion 118 creates "linked_notebooks_new" with the sort-key columns, copies rows and
     * fills the keys, drops "linked_notebooks", renames the new table to "linked_notebooks", then
     * adds triggers and indices.
     */
    public static void upgrade(@NonNull final SQLiteDatabase db, int prevDbVersion) throws SQLException {
        // Both names depend only on the previous version. The rebuilt table carries a "_new"
        // suffix until the final rename.
        final String oldTableName;
        final String newTableName;

        // Version 122 is the only step that moves rows from "linked_notebooks" to
        // "remote_notebooks". For example, 122 reads linked_notebooks and ends as
        // remote_notebooks, 112 stays linked_notebooks, and 123 stays remote_notebooks.
        if (prevDbVersion == 122) {
            oldTableName = TABLE_NAME_VERSION_PRE_8_0;
            newTableName = TABLE_NAME_VERSION_8_0;
        } else if (prevDbVersion < 122) {
            // Every version below 122 rebuilds linked_notebooks under its own name.
            oldTableName = TABLE_NAME_VERSION_PRE_8_0;
            newTableName = TABLE_NAME_VERSION_PRE_8_0;
        } else {
            // Every version above 122 rebuilds remote_notebooks under its own name.
            oldTableName = TABLE_NAME_VERSION_8_0;
            newTableName = TABLE_NAME_VERSION_8_0;
        }

        // Gives "remote_notebooks_new" for 122 and above and "linked_notebooks_new" below 122.
        // Because of the suffix, it always differs from the source name, so the source can be read
        // while the copy is written.
        final String tempNewTableName = newTableName + "_new";


        // 1) Create the temporary new table
        createTable(db, tempNewTableName, prevDbVersion);

        // 2) Perform a bulk delete on the temporary table (with no constraints).  This ensures we don't violate constraints in the next move.
        db.execSQL("DELETE FROM " + tempNewTableName + ";");

        // 3) Now migrate FROM the old table TO the temporary table.
        migrateRows(db, tempNewTableName, oldTableName, prevDbVersion);

        // 4) Drop the old table.
        db.execSQL("DROP TABLE " + oldTableName);

        // 5) Rename the temporary table TO the new table name.
        db.execSQL("ALTER TABLE " + tempNewTableName + " RENAME TO " + newTableName);


        // Runs only after the rename, so trigger names and trigger SQL use the final table name.
        // Dropping the source table also removed any triggers it had, so they are recreated here.
        // For prevDbVersion below 118 this call creates nothing.
        addTriggers(db, prevDbVersion, newTableName);
        // Rebuilds the indices under the final table name. Below 118 it does nothing, which leaves
        // only the notebook_guid index that createTable built on the temporary table.
        createIndices(db, prevDbVersion, newTableName);

    }

    /**
     * Copies every row of oldTableName into newTableName, converting from the layout at dbVersion
     * to the next one. Each INSERT ... SELECT names no target columns, so values land by position.
     * The SELECT list must match the createTable branch for the same version in count and order;
     * an "x AS name" alias is only a label. Columns new in a step are filled with literals, and
     * moved or computed ones with expressions.
     */
    private static void migrateRows(@NonNull final SQLiteDatabase db,
                                    @NonNull final String newTableName,
                                    @NonNull final String oldTableName,
                                    int dbVersion) {
        // Version 86 adds only needs_catch_up, which is set to 0 for every copied row.
        if (dbVersion == 86) {

            // Twenty columns are copied by name, and the literal 0 fills position 21.
            db.execSQL("INSERT INTO " + newTableName +
                    " SELECT " +
                    "guid, " +
                    "usn, " +
                    "share_name, " +
                    "user_name, " +
                    "shard_id, " +
                    "share_key, " +
                    "uri, " +
                    "uploaded, " +
                    "sync_mode, " +
                    "notebook_guid, " +
                    "notestore_url, " +
                    "web_prefix_url, " +
                    "stack, " +
                    "dirty, " +
                    "permissions, " +
                    "business_id, " +
                    "subscription_settings, " +
                    "are_subscription_settings_dirty, " +
                    "share_id, " +
                    "user_id, " +
                    "0 AS " + "needs_catch_up" +
                    " FROM " + oldTableName);

        } else
            if (dbVersion == 89) {

                // note_count is a correlated subquery run once per copied row. It counts
                // linked_notes rows with the same notebook_guid and is_active equal to 1. Example:
                // two active notes and one inactive note for a notebook give 2. A row whose
                // notebook_guid is NULL gets 0, because equality with NULL never holds. The
                // linked_notes table, with those columns, must exist when this runs.
                db.execSQL("INSERT INTO " + newTableName +
                        " SELECT " +
                        "guid, " +
                        "usn, " +
                        "share_name, " +
                        "user_name, " +
                        "shard_id, " +
                        "share_key, " +
                        "uri, " +
                        "uploaded, " +
                        "sync_mode, " +
                        "notebook_guid, " +
                        "notestore_url, " +
                        "web_prefix_url, " +
                        "stack, " +
                        "dirty, " +
                        "permissions, " +
                        "business_id, " +
                        "subscription_settings, " +
                        "are_subscription_settings_dirty, " +
                        "share_id, " +
                        "user_id, " +
                        "needs_catch_up, " +
                        "(" + "SELECT COUNT(*) FROM " + "linked_notes" + " WHERE " +
                        "linked_notes" + "." + "notebook_guid" + "=" + oldTableName + "." + "notebook_guid" +
                        " AND " + "linked_notes" + "." + "is_active" + "=1) " +
                        " AS " + "note_count" + "," +
                        "0 AS " + "nb_order" +
                        " FROM " + oldTableName);

            } else if (dbVersion == 91) {

                // This step moves the old usn value into linked_update_count and resets usn to 0.
                // Example: a row with usn 57 arrives with usn 0 and linked_update_count 57. Both
                // expressions read the old row, because the SELECT reads only oldTableName.
                db.execSQL("INSERT INTO " + newTableName +
                        " SELECT " +
                        "guid, " +
                        "0 AS " + "usn" + ", " +
                        "share_name, " +
                        "user_name, " +
                        "shard_id, " +
                        "share_key, " +
                        "uri, " +
                        "uploaded, " +
                        "sync_mode, " +
                        "notebook_guid, " +
                        "notestore_url, " +
                        "web_prefix_url, " +
                        "stack, " +
                        "dirty, " +
                        "permissions, " +
                        "business_id, " +
                        "subscription_settings, " +
                        "are_subscription_settings_dirty, " +
                        "share_id, " +
                        "user_id, " +
                        "needs_catch_up, " +
                        "note_count, " +
                        "nb_order, " +
                        "usn" + " AS " + "linked_update_count" +
                        " FROM " + oldTableName);

            } else if (dbVersion == 92) {

                // contact is new and is filled with NULL.
                db.execSQL("INSERT INTO " + newTableName +
                        " SELECT " +
                        "guid, " +
                        "usn, " +
                        "share_name, " +
                        "user_name, " +
                        "shard_id, " +
                        "share_key, " +
                        "uri, " +
                        "uploaded, " +
                        "sync_mode, " +
                        "notebook_guid, " +
                        "notestore_url, " +
                        "web_prefix_url, " +
                        "stack, " +
                        "dirty, " +
                        "permissions, " +
                        "business_id, " +
                        "subscription_settings, " +
                        "are_subscription_settings_dirty, " +
                        "share_id, " +
                        "user_id, " +
                        "needs_catch_up, " +
                        "note_count, " +
                        "nb_order, " +
                        "linked_update_count, " +
                        "NULL AS " + "contact" +
                        " FROM " + oldTableName);

            } else if (dbVersion == 94) {

                // user_last_updated starts at 0 for every copied row.
                db.execSQL("INSERT INTO " + newTableName +
                        " SELECT " +
                        "guid, " +
                        "usn, " +
                        "share_name, " +
                        "user_name, " +
                        "shard_id, " +
                        "share_key, " +
                        "uri, " +
                        "uploaded, " +
                        "sync_mode, " +
                        "notebook_guid, " +
                        "notestore_url, " +
                        "web_prefix_url, " +
                        "stack, " +
                        "dirty, " +
                        "permissions, " +
                        "business_id, " +
                        "subscription_settings, " +
                        "are_subscription_settings_dirty, " +
                        "share_id, " +
                        "user_id, " +
                        "needs_catch_up, " +
                        "note_count, " +
                        "nb_order, " +
                        "linked_update_count, " +
                        "contact, " +
                        "0 AS " + "user_last_updated" +
                        " FROM " + oldTableName);

            } else if (dbVersion == 95) {

                // published_to_business starts at 0 for every copied row.
                db.execSQL("INSERT INTO " + newTableName +
                        " SELECT " +
                        "guid, " +
                        "usn, " +
                        "share_name, " +
                        "user_name, " +
                        "shard_id, " +
                        "share_key, " +
                        "uri, " +
                        "uploaded, " +
                        "sync_mode, " +
                        "notebook_guid, " +
                        "notestore_url, " +
                        "web_prefix_url, " +
                        "stack, " +
                        "dirty, " +
                        "permissions, " +
                        "business_id, " +
                        "subscription_settings, " +
                        "are_subscription_settings_dirty, " +
                        "share_id, " +
                        "user_id, " +
                        "needs_catch_up, " +
                        "note_count, " +
                        "nb_order, " +
                        "linked_update_count, " +
                        "contact, " +
                        "user_last_updated, " +
                        "0 AS " + "published_to_business" +
                        " FROM " + oldTableName);

            } else if (dbVersion == 110) {

                // Both new dirty flags start at 0, in the order share_name_dirty then stack_dirty
                // that createTable uses.
                db.execSQL("INSERT INTO " + newTableName +
                        " SELECT " +
                        "guid, " +
                        "usn, " +
                        "share_name, " +
                        "user_name, " +
                        "shard_id, " +
                        "share_key, " +
                        "uri, " +
                        "uploaded, " +
                        "sync_mode, " +
                        "notebook_guid, " +
                        "notestore_url, " +
                        "web_prefix_url, " +
                        "stack, " +
                        "dirty, " +
                        "permissions, " +
                        "business_id, " +
                        "subscription_settings, " +
                        "are_subscription_settings_dirty, " +
                        "share_id, " +
                        "user_id, " +
                        "needs_catch_up, " +
                        "note_count, " +
                        "nb_order, " +
                        "linked_update_count, " +
                        "contact, " +
                        "user_last_updated, " +
                        "published_to_business, " +
                        "0 AS " + "share_name_dirty" + ", " +
                        "0 AS " + "stack_dirty" +
                        " FROM " + oldTableName);

            } else if (dbVersion == 112) {

                // downloaded starts at 0 for every copied row.
                db.execSQL("INSERT INTO " + newTableName +
                        " SELECT " +
                        "guid, " +
                        "usn, " +
                        "share_name, " +
                        "user_name, " +
                        "shard_id, " +
                        "share_key, " +
                        "uri, " +
                        "uploaded, " +
                        "sync_mode, " +
                        "notebook_guid, " +
                        "notestore_url, " +
                        "web_prefix_url, " +
                        "stack, " +
                        "dirty, " +
                        "permissions, " +
                        "business_id, " +
                        "subscription_settings, " +
                        "are_subscription_settings_dirty, " +
                        "share_id, " +
                        "user_id, " +
                        "needs_catch_up, " +
                        "note_count, " +
                        "nb_order, " +
                        "linked_update_count, " +
                        "contact, " +
                        "user_last_updated, " +
                        "published_to_business, " +
                        "share_name_dirty, " +
                        "stack_dirty, " +
                        "0 AS " + "downloaded" +
                        " FROM " + oldTableName);

            } else if (dbVersion == 118) {

                // The four sort-key columns are inserted as placeholders and then filled by the
                // UPDATEs below. They must be computed here because the temporary table has no
                // triggers yet; addTriggers runs only after the rename.
                db.execSQL("INSERT INTO " + newTableName +
                        " SELECT " +
                        "guid, " +
                        "usn, " +
                        "share_name, " +
                        "user_name, " +
                        "shard_id, " +
                        "share_key, " +
                        "uri, " +
                        "uploaded, " +
                        "sync_mode, " +
                        "notebook_guid, " +
                        "notestore_url, " +
                        "web_prefix_url, " +
                        "stack, " +
                        "dirty, " +
                        "permissions, " +
                        "business_id, " +
                        "subscription_settings, " +
                        "are_subscription_settings_dirty, " +
                        "share_id, " +
                        "user_id, " +
                        "needs_catch_up, " +
                        "note_count, " +
                        "nb_order, " +
                        "linked_update_count, " +
                        "contact, " +
                        "user_last_updated, " +
                        "published_to_business, " +
                        "share_name_dirty, " +
                        "stack_dirty, " +
                        "downloaded, " +
                        " NULL AS " + "name_string_group" + ", " +
                        " 0 AS " + "name_num_val" + ", " +
                        " NULL AS " + "stack_string_group" + ", " +
                        " 0 AS " + "stack_num_val" +
                        " FROM " + oldTableName);



                // Update the new denormalized values.
                db.execSQL("UPDATE " + newTableName + " SET " +
                        "name_string_group" +
                        "=" + " ( SELECT " + "group_char" + " FROM " + "string_grouping_lookup" + " WHERE " +
                        "start_char" + "=substr(" + "share_name" + ", 1, 1) )");

                // Runs after the lookup UPDATE, which set name_string_group on every row and left
                // NULL wherever string_grouping_lookup has no row for the first character. This
                // pass fills only those NULLs with the upper-cased first character; for example,
                // share_name "apple" with no lookup row gives "A". Reversing the two passes would
                // let the lookup overwrite the fallback with NULL. A NULL share_name stays NULL in
                // both passes.
                db.execSQL("UPDATE " + newTableName + " SET " +
                        "name_string_group" +
                        "=UPPER(substr(" + "share_name" + ", 1, 1)) WHERE " +
                        "name_string_group" + " IS NULL ");

                // Multiplying by 1 makes SQLite turn the text into a number from its longest
                // leading numeric prefix. So "42 notes" gives 42, "apple" gives 0, and NULL stays
                // NULL. There is no WHERE, so every row is updated.
                db.execSQL(" UPDATE " + newTableName + " SET " +
                        "name_num_val" +
                        "=" + "share_name" + " * 1");


                // Same lookup pass for the stack's first character. When stack is NULL, substr
                // yields NULL, no lookup row matches, and the column stays NULL.
                db.execSQL("UPDATE " + newTableName + " SET " + "stack_string_group" +
                        "= ( SELECT " + "group_char" + " FROM " + "string_grouping_lookup" + " WHERE " +
                        "start_char" + "=substr(" + "stack" + ", 1, 1) )");


                // Fallback pass for the stack, filling only rows the lookup left NULL. It must
                // follow the lookup pass for the same reason as the name passes.
                db.execSQL("UPDATE " + newTableName + " SET " +
                        "stack_string_group" +
                        "=UPPER(substr(" + "stack" + ", 1, 1)) WHERE " +
                        "stack_string_group" + " IS NULL ");

                // Numeric stack value by the same rule as name_num_val. A NULL stack sets NULL
                // here, replacing the 0 placeholder.
                db.execSQL(" UPDATE " + newTableName + " SET " +
                        "stack_num_val" +
                        "=" + "stack" + " * 1");


            } else if (dbVersion == 122) {

                // remote_source is NOT NULL in the new layout, so it must get a value. Every
                // copied row gets 0, as do notebook_usn, service_created and service_updated. The
                // four sort keys are copied unchanged rather than recomputed.
                db.execSQL("INSERT INTO " + newTableName +
                        " SELECT " +
                        "guid, " +
                        "usn, " +
                        "share_name, " +
                        "user_name, " +
                        "shard_id, " +
                        "share_key, " +
                        "uri, " +
                        "uploaded, " +
                        "sync_mode, " +
                        "notebook_guid, " +
                        "notestore_url, " +
                        "web_prefix_url, " +
                        "stack, " +
                        "dirty, " +
                        "permissions, " +
                        "business_id, " +
                        "subscription_settings, " +
                        "are_subscription_settings_dirty, " +
                        "share_id, " +
                        "user_id, " +
                        "needs_catch_up, " +
                        "note_count, " +
                        "nb_order, " +
                        "linked_update_count, " +
                        "contact, " +
                        "user_last_updated, " +
                        "published_to_business, " +
                        "share_name_dirty, " +
                        "stack_dirty, " +
                        "downloaded, " +
                        "name_string_group, " +
                        "name_num_val, " +
                        "stack_string_group, " +
                        "stack_num_val, " +
                        " 0 AS " + "remote_source" + ", " +
                        " 0 AS " + "notebook_usn" + ", " +
                        " 0 AS " + "service_created" + ", " +
                        " 0 AS " + "service_updated" +
                        " FROM " + oldTableName);


            } else if (dbVersion == 123) {

                // workspace_association_dirty starts at 0, and all 38 earlier columns are copied
                // unchanged, giving the 39 columns of the newest layout.
                db.execSQL("INSERT INTO " + newTableName +
                        " SELECT " +
                        "guid, " +
                        "usn, " +
                        "share_name, " +
                        "user_name, " +
                        "shard_id, " +
                        "share_key, " +
                        "uri, " +
                        "uploaded, " +
                        "sync_mode, " +
                        "notebook_guid, " +
                        "notestore_url, " +
                        "web_prefix_url, " +
                        "stack, " +
                        "dirty, " +
                        "permissions, " +
                        "business_id, " +
                        "subscription_settings, " +
                        "are_subscription_settings_dirty, " +
                        "share_id, " +
                        "user_id, " +
                        "needs_catch_up, " +
                        "note_count, " +
                        "nb_order, " +
                        "linked_update_count, " +
                        "contact, " +
                        "user_last_updated, " +
                        "published_to_business, " +
                        "share_name_dirty, " +
                        "stack_dirty, " +
                        "downloaded, " +
                        "name_string_group, " +
                        "name_num_val, " +
                        "stack_string_group, " +
                        "stack_num_val, " +
                        "remote_source, " +
                        "notebook_usn, " +
                        "service_created, " +
                        "service_updated, " +
                        "0 AS " + "workspace_association_dirty" +
                        " FROM " + oldTableName);


            } else {
                // By the time this is thrown, upgrade has already created the temporary table, but
                // nothing has been copied or dropped.
                throw new RuntimeException("Please write the upgrade routine for version:" + dbVersion);
            }

    }

    /**
     * Creates indices only for layouts from 118 on. Each index is dropped and recreated, so
     * calling this again on a table that already has them rebuilds them instead of failing.
     */
    private static void createIndices(@NonNull final SQLiteDatabase db,
                                      int dbVersion,
                                      @NonNull final String tableName) {
        // The sort-key index names columns that exist only in layouts from 118 onward. Below that,
        // the notebook_guid index comes from createTable instead.
        if (dbVersion >= 118) {
            // For example, "remote_notebooks_notebook_guid" on the final table.
            String indexName = tableName + "_" + "notebook_guid";
            db.execSQL("DROP INDEX IF EXISTS " + indexName);
            db.execSQL("CREATE INDEX IF NOT EXISTS " + indexName +
                    " ON " + tableName + " (" + "notebook_guid" + ");");

            // This index is named after share_name even though its leading columns are the derived
            // sort keys. The same name is dropped on each rerun.
            indexName = tableName + "_" + "share_name";
            db.execSQL("DROP INDEX IF EXISTS " + indexName);
            // The column order matches sorting by letter group, then by numeric value, then by the
            // name itself, with the UNICODE comparison settling ties that the LOCALIZED one leaves
            // equal. LOCALIZED and UNICODE are collations provided by Android's SQLiteDatabase,
            // and SQLite rejects the statement on a connection where a named collation is not
            // defined.
            db.execSQL("CREATE INDEX IF NOT EXISTS " + indexName +
                    " ON " + tableName + " (" + "name_string_group" + " COLLATE LOCALIZED ASC, " +
                    "name_num_val" + " ASC, " + "share_name" + " COLLATE LOCALIZED ASC, " +
                    "share_name" + " COLLATE UNICODE ASC);");


        }
    }

    /**
     * Installs an insert trigger and an update trigger on tableName that recompute a row's four
     * sort-key columns from its share_name and stack. Both triggers share one body, so the rules
     * stay in one place and match the one-time UPDATEs that migrateRows runs for version 118.
     */
    private static void addTriggers(@NonNull final SQLiteDatabase db,
                                    int dbVersion,
                                    @NonNull final String tableName) {

        // The body writes columns that exist only from the 118 layout on, so older layouts get no
        // triggers. Each of its six statements is limited to the row whose guid equals NEW.guid.
        // The lookup and fallback pairs run in the same order as in migrateRows, so the fallback
        // fills only what the lookup left NULL.
        if (dbVersion >= 118) {

            // Now generate our triggers to keep track of the denormalized values.
            final String triggerBody = " UPDATE " + tableName + " SET " +
                    "name_string_group" +
                    "=( SELECT " + "group_char" + " FROM " + "string_grouping_lookup" + " WHERE " +
                    "start_char" + "=substr(NEW." + "share_name" + ", 1, 1)) WHERE " +
                    tableName + "." + "guid" + " = NEW." + "guid" + "; " +
                    "UPDATE " + tableName + " SET " +
                    "name_string_group" +
                    "=UPPER(substr(NEW." + "share_name" + ", 1, 1)) WHERE " +
                    tableName + "." + "guid" + " = NEW." + "guid" +
                    " AND " + "name_string_group" + " IS NULL; " +
                    // The name num value
                    "UPDATE " + tableName + " SET " +
                    "name_num_val" + "=NEW." + "share_name" + " * 1 WHERE " +
                    tableName + "." + "guid" + " = NEW." + "guid" + "; " +
                    // The stack num value
                    "UPDATE " + tableName + " SET " +
                    "stack_num_val" + "=NEW." + "stack" + " * 1 WHERE " +
                    tableName + "." + "guid" + " = NEW." + "guid" + "; " +
                    // The stack string group
                    "UPDATE " + tableName + " SET " +
                    "stack_string_group" +
                    "=( SELECT " + "group_char" + " FROM " + "string_grouping_lookup" + " WHERE " +
                    "start_char" + "=substr(NEW." + "stack" + ", 1, 1)) WHERE " +
                    tableName + "." + "guid" + " = NEW." + "guid" + "; " +
                    "UPDATE " + tableName + " SET " +
                    "stack_string_group" +
                    "=UPPER(substr(NEW." + "stack" + ", 1, 1)) WHERE " +
                    tableName + "." + "guid" + " = NEW." + "guid" +
                    " AND " + "stack_string_group" + " IS NULL;";


            // For example, "remote_notebooks_insert_name_string_group". Names are built from the
            // table name, so each table gets its own pair of triggers.
            String triggerName = tableName + "_insert_" + "name_string_group";
            // The CREATE TRIGGER below has no IF NOT EXISTS. Dropping any same-named trigger first
            // is what lets this method run again on the same table without an error.
            db.execSQL("DROP TRIGGER IF EXISTS " + triggerName);

            // AFTER INSERT lets the body update the row that was just inserted, found by NEW.guid.
            String sql = "CREATE TRIGGER " + triggerName +
                    " AFTER INSERT ON " + tableName +
                    " FOR EACH ROW BEGIN" +
                    triggerBody +
                    " END;";
            db.execSQL(sql);

            // For example, "remote_notebooks_update_name_string_group", dropped first for the same
            // reason as the insert trigger.
            triggerName = tableName + "_update_" + "name_string_group";
            db.execSQL("DROP TRIGGER IF EXISTS " + triggerName);

            // Built with a StringBuilder, but it yields the same statement shape as the insert
            // trigger.
            final StringBuilder sb = new StringBuilder();
            // AFTER UPDATE OF share_name fires only when an UPDATE sets share_name, and then
            // recomputes both the name keys and the stack keys. An UPDATE that sets only stack
            // does not fire it. The body's own UPDATEs never set share_name, so they do not fire
            // this trigger again.
            sb.append("CREATE TRIGGER ").append(triggerName)
                    .append(" AFTER UPDATE OF ").append("share_name")
                    .append(" ON ").append(tableName)
                    .append(" FOR EACH ROW BEGIN")
                    .append(triggerBody)
                    .append(" END;");

            db.execSQL(sb.toString());
        }
    }
}
