/*
 * Checks that ListAdapter merges cursor-backed MaterialSyncer sections in ascending order of the
 * integer they are added with, not in the order they are added. Each non-empty section gets a
 * header row whose item is null, and emptying a section's cursor removes its header too. The count
 * listener records each count the adapter reports, and the test reads the last one.
 */
package com.evernote.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.evernote.adapter.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SuggestionSectionsTest {

    /**
     * Each row is type 1, the name, then "q:" plus the name, so column 1 holds the name and column
     * 2 the query.
     */
    private static MatrixCursor rows(String... names) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"type", "name", "query"});
        for (String name : names) {
            cursor.addRow(new Object[]{1, name, "q:" + name});
        }
        return cursor;
    }

    @Test
    public void sectionsFollowTheirOrderUnderTheirHeadersAndReportTheirCount() {
        Context context = RuntimeEnvironment.getApplication();
        List<Integer> counts = new ArrayList<>();
        ListAdapter list = new ListAdapter(context);
        list.setCountListener(counts::add);

        MaterialSyncer saved = new MaterialSyncer(context, rows("work"), MaterialSyncer.ItemType.SIMPLE_LIST_ITEM, "Saved", 1);
        MaterialSyncer recent = new MaterialSyncer(context, rows("milk", "eggs"), MaterialSyncer.ItemType.SIMPLE_LIST_ITEM, "Recent", 2);
        // Added first with key 2, yet shown after the recent section added with key 1.
        list.addSection(2, "SavedSearch", saved);
        list.addSection(1, "RecentSearch", recent);

        // Recent first: its header, its two rows; then the saved search's header and row.
        assertEquals(5, list.getCount());
        // Positions: 0 recent header, 1 milk, 2 eggs, 3 saved header, 4 work.
        assertNull(list.getItem(0));
        assertEquals("eggs", ((Cursor) list.getItem(2)).getString(1));
        assertNull(list.getItem(3));
        assertEquals("q:work", ((Cursor) list.getItem(4)).getString(2));

        // A section's new rows change the list; an empty section shows no header.
        ((MaterialSyncer) list.getSection("RecentSearch")).swapCursor(rows());
        // Recent loses its two rows and its header, leaving the saved header and its one row: 5
        // becomes 2.
        assertEquals(2, list.getCount());
        // The count after the swap is the last one reported to the listener.
        assertEquals(Integer.valueOf(2), counts.get(counts.size() - 1));
    }
}
