/*
 * Opens the account with user id 42 under Robolectric and checks its database. Each listed table
 * must appear in sqlite_master, and the schema version must be 140.
 */
package com.evernote.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.client.Account;
import com.evernote.util.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AccountDatabaseTest {

    @Test
    public void aFreshAccountDatabaseHasEveryTableAtVersion140() throws Exception {
        Account account = Global.accountManager().getAccount(42);
        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        Set<String> tables = new HashSet<>();
        // sqlite_master has one row per schema object; filtering on type 'table' leaves out
        // indexes, views and triggers.
        try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null)) {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        }
        for (String table : new String[]{"notes", "notebooks", "tags_table", "note_tag", "resources", "remote_notebooks",
                "linked_notes", "linked_tags_table", "linked_resources", "usn_state", "shortcuts", "smart_tags_table",
                "snippets_table", "search_definitions", "saved_searches", "identities", "messages", "message_threads",
                "user_profile", "shared_nb", "workspaces", "workspaces_to_notebook", "note_upload_state", "task_note",
                "websocket", "library_data", "data_loss_reports", "string_grouping_lookup"}) {
            // The table name is passed as the failure message, so a failing run names the missing
            // table; extra tables do not fail the test.
            assertTrue(table, tables.contains(table));
        }
        // getVersion reads SQLite's user_version, the schema version the open database records.
        assertEquals(140, db.getVersion());
    }
}
