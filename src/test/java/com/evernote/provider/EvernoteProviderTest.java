/*
 * Checks under Robolectric that a notebook row inserted through the app's ContentResolver can be
 * read back by a URI built from its guid. Both the insert URI and the query URI are tagged with
 * the same user id through ProviderUris.withUserId.
 */
package com.evernote.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EvernoteProviderTest {

    @Test
    public void aNotebookInsertedThroughTheProviderIsQueriedBackByItsUri() {
        // The returned account is discarded. The id 42 is the same one passed to withUserId for
        // both URIs below.
        Global.accountManager().getAccount(42);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("guid", "nb-1");
        values.put("name", "Travel");
        values.put("usn", 0);
        values.put("dirty", 1);
        values.put("offline", 0);
        values.put("published", 0);

        // Asserting a non-null result makes the test stop here if the insert is rejected, rather
        // than failing later in the query.
        assertNotNull(resolver.insert(ProviderUris.withUserId(ProviderUris.Notebooks.notebooksUri, 42), values));

        // The guid given at insert is appended to the notebooks URI, so the query targets that
        // single notebook.
        Uri notebook = ProviderUris.withUserId(Uri.withAppendedPath(ProviderUris.Notebooks.notebooksUri, "nb-1"), 42);
        try (Cursor cursor = resolver.query(notebook, new String[]{"name"}, null, null, null)) {
            // moveToFirst is false on an empty cursor, so this fails when no row was found under
            // that guid.
            assertTrue(cursor.moveToFirst());
            assertEquals("Travel", cursor.getString(0));
        }
    }
}
