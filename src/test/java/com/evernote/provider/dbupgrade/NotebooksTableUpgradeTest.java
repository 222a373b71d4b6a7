/*
 * Verifies that the notebooks table built by NotebooksTableUpgrade.createTable fills its sort
 * helper columns from values written to it. Each test starts with a fresh in-memory SQLite
 * database and creates an empty string_grouping_lookup table before createTable. It then writes
 * only base columns with plain SQL and reads the derived columns back with rawQuery.
 */
package com.evernote.provider.dbupgrade;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotebooksTableUpgradeTest {

    @Test
    public void freshTableDerivesSortColumnsFromTheName() {
        // Passing null to SQLiteDatabase.create gives an in-memory database, so nothing carries
        // over between tests.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE string_grouping_lookup (start_char TEXT, group_char TEXT)");
        NotebooksTableUpgrade.createTable(db);
        // Only base columns are supplied. name_string_group and name_num_val are left for the
        // table itself to fill.
        db.execSQL("INSERT INTO notebooks (guid, name, usn, dirty, offline, published) VALUES ('g1', '12 notes', 0, 1, 0, 0)");
        try (Cursor c = db.rawQuery("SELECT name_string_group, name_num_val FROM notebooks WHERE guid = ?", new String[] {"g1"})) {
            c.moveToFirst();
            // For the name '12 notes', the group is expected to be its first character '1' and the
            // numeric value its leading number 12.
            assertEquals("1", c.getString(0));
            assertEquals(12, c.getInt(1));
        }
        db.close();
    }

    @Test
    public void aNotebookMovedIntoAStackGetsTheStacksSortColumns() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE string_grouping_lookup (start_char TEXT, group_char TEXT)");
        NotebooksTableUpgrade.createTable(db);
        db.execSQL("INSERT INTO notebooks (guid, name, usn, dirty, offline, published) VALUES ('g1', 'Trips', 0, 1, 0, 0)");
        // The stack is set by a later UPDATE, not at insert, so this checks that the stack columns
        // are derived on update too.
        db.execSQL("UPDATE notebooks SET stack = 'work' WHERE guid = 'g1'");
        try (Cursor c = db.rawQuery("SELECT stack_string_group FROM notebooks WHERE guid = ?", new String[] {"g1"})) {
            c.moveToFirst();
            // The lower-case stack 'work' is expected to group under upper-case 'W'.
            assertEquals("W", c.getString(0));
        }
        db.close();
    }
}
