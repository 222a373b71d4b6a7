/*
 * Checks that ConcatAdapter orders its sections by the index given to addAdapter, not by call
 * order. It maps a flat position to the section's name and row, and a section added at an index
 * already taken replaces the one there.
 */
package com.evernote.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ConcatAdapterTest {

    private static ArrayAdapter<String> rows(String... items) {
        return new ArrayAdapter<>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, Arrays.asList(items));
    }

    @Test
    public void sectionsFollowTheirIndexesAndASectionAtATakenIndexReplacesIt() {
        ConcatAdapter chats = new ConcatAdapter(RuntimeEnvironment.getApplication());
        chats.addAdapter(1, "ALL_THREADS_ADAPTER", rows("a1", "a2"));
        chats.addAdapter(0, "SUGGESTED_THREADS_ADAPTER", rows("s1"));

        assertEquals(3, chats.getCount());
        // The suggested section sits at index 0, so it comes first though added second: position 0
        // is s1, and positions 1 and 2 are a1 and a2.
        assertEquals("s1", chats.getItem(0));
        assertEquals("ALL_THREADS_ADAPTER", chats.getAdapterName(2));
        assertEquals("a2", chats.getItem(2));
        // Position 3 is past the last row, since the count is 3, so it has no section name.
        assertNull(chats.getAdapterName(3));

        chats.addAdapter(0, "SUGGESTED_THREADS_ADAPTER", rows("s1", "s2"));

        assertEquals(4, chats.getCount());
        // The replaced section has two rows, so the count is 2 + 2 = 4 and a1 moves down to
        // position 2.
        assertEquals("a1", chats.getItem(2));
    }
}
