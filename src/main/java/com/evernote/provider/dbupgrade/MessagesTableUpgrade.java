/*
 * Defines the messages table layouts for schema versions 97, 99, 105 and 140, and copies rows into
 * the 99 or 105 layout during an upgrade. Every layout keys rows on the pair of message_id and
 * message_thread_id, so the same message id can repeat across threads. upgrade builds a _new
 * table, clears it, fills it with migrateRows, drops the live table and renames the copy.
 * createTable(db) builds the 140 layout directly under the live name.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class MessagesTableUpgrade {

    private static final String TABLE_NAME = "messages";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, TABLE_NAME, 140);
    }

    /**
     * The SELECT has no target column list, so values are placed by position in the new table. For
     * 105, the six existing columns are followed by 0 for reshare_message and 0 for event_id,
     * giving the eight columns of the 105 layout.
     */
    private static void migrateRows(SQLiteDatabase db, final String tempTable, int version) {
        StringBuilder builder;
        if (version == 105) {
            builder = new StringBuilder();
            builder.append("INSERT INTO ").append(tempTable).append(" SELECT ");
            builder.append("message_id").append(", ");
            builder.append("message_thread_id").append(" , ");
            builder.append("sender_id").append(", ");
            builder.append("sent_at").append(", ");
            builder.append("message_body").append(", ");
            builder.append("received_at").append(", ");
            builder.append(" 0 AS ").append("reshare_message").append(", ");
            builder.append(" 0 AS ").append("event_id");
            builder.append(" FROM ").append(TABLE_NAME);
            db.execSQL(builder.toString());
        } else if (version == 99) {
            // For 99, five columns plus a literal null fill the six columns of the 99 layout, and
            // the null lands in received_at. Because a value is given explicitly, the
            // CURRENT_TIMESTAMP default does not apply, so migrated rows get a NULL received_at.
            builder = new StringBuilder();
            builder.append("INSERT INTO ").append(tempTable).append(" SELECT ");
            builder.append("message_id").append(", ");
            builder.append("message_thread_id").append(" , ");
            builder.append("sender_id").append(", ");
            builder.append("sent_at").append(", ");
            builder.append("message_body").append(",");
            builder.append("null ");
            builder.append(" FROM ").append(TABLE_NAME);
            db.execSQL(builder.toString());
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    public static void upgrade(SQLiteDatabase db, int version) throws SQLException {
        createTable(db, TABLE_NAME + "_new", version);

        // Clearing the _new table keeps rows left by an earlier run that stopped after creation
        // from colliding with the copied keys.
        db.execSQL("DELETE FROM " + TABLE_NAME + "_new;");
        migrateRows(db, TABLE_NAME + "_new", version);
        // Every failure point comes before this DROP: an unknown version throws in createTable or
        // migrateRows, and a row that breaks NOT NULL or the primary key fails the insert. In each
        // case the live table stays intact.
        db.execSQL("DROP TABLE " + TABLE_NAME);
        db.execSQL("ALTER TABLE " + TABLE_NAME + "_new RENAME TO " + TABLE_NAME);
    }

    public static void createTable(SQLiteDatabase db, int version) throws SQLException {
        createTable(db, TABLE_NAME, version);
    }

    private static void createTable(SQLiteDatabase db, final String name, int version) throws SQLException {
        StringBuilder builder;
        if (version == 140) {
            builder = new StringBuilder();
            builder.append("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
            builder.append("message_id").append(" INTEGER NOT NULL,");
            builder.append("message_thread_id").append(" INTEGER NOT NULL,");
            builder.append("sender_id").append(" INTEGER NOT NULL,");
            builder.append("sent_at").append(" INTEGER NOT NULL,");
            builder.append("message_body").append(" TEXT,");
            // received_at takes the insert time only when an insert leaves the column out.
            builder.append("received_at").append(" TIMESTAMP DEFAULT CURRENT_TIMESTAMP,");
            // Versions 140 and 105 share this column set, including reshare_message and event_id,
            // which both default to 0.
            builder.append("reshare_message").append(" INTEGER DEFAULT 0,");
            builder.append("event_id").append(" INTEGER DEFAULT 0,");
            builder.append("PRIMARY KEY (").append("message_id").append(",");
            builder.append("message_thread_id").append("));");
            db.execSQL(builder.toString());
        } else if (version == 97) {
            builder = new StringBuilder();
            builder.append("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
            builder.append("message_id").append(" INTEGER NOT NULL,");
            builder.append("message_thread_id").append(" INTEGER NOT NULL,");
            builder.append("sender_id").append(" INTEGER NOT NULL,");
            builder.append("sent_at").append(" INTEGER NOT NULL,");
            builder.append("message_body").append(" TEXT,");
            builder.append("received_at").append(" TIMESTAMP DEFAULT CURRENT_TIMESTAMP,");
			builder.append(" PRIMARY KEY (").append("message_id").append(",");
			builder.append("message_thread_id").append("));");
			db.execSQL(builder.toString());
		} else if (version == 99) {
            builder = new StringBuilder();
            builder.append("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
            builder.append("message_id").append(" INTEGER NOT NULL,");
            builder.append("message_thread_id").append(" INTEGER NOT NULL,");
            builder.append("sender_id").append(" INTEGER NOT NULL,");
            builder.append("sent_at").append(" INTEGER NOT NULL,");
            builder.append("message_body").append(" TEXT,");
            builder.append("received_at").append(" TIMESTAMP DEFAULT CURRENT_TIMESTAMP,");
            builder.append("PRIMARY KEY (").append("message_id").append(",");
            builder.append("message_thread_id").append("));");
            db.execSQL(builder.toString());
        } else if (version == 105) {
			builder = new StringBuilder();
			builder.append("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
			builder.append("message_id").append(" INTEGER NOT NULL,");
			builder.append("message_thread_id").append(" INTEGER NOT NULL,");
			builder.append("sender_id").append(" INTEGER NOT NULL,");
			builder.append("sent_at").append(" INTEGER NOT NULL,");
			builder.append("message_body").append(" TEXT,");
			builder.append("received_at").append(" TIMESTAMP DEFAULT CURRENT_TIMESTAMP,");
			builder.append("reshare_message").append(" INTEGER DEFAULT 0,");
			builder.append("event_id").append(" INTEGER DEFAULT 0,");
			builder.append("PRIMARY KEY (").append("message_id").append(",");
			builder.append("message_thread_id").append("));");
			db.execSQL(builder.toString());
		} else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
		}
	}
}
