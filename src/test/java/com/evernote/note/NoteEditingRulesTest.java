/*
 * Checks two note rules with plain JUnit. Resource hashes convert between MD5 bytes and lower-case
 * hex in both directions. A reminder with a task order is active until a completion date is set.
 */
package com.evernote.note;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evernote.android.edam.EDAMUtil;
import com.evernote.android.edam.HashUtils;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Date;

public class NoteEditingRulesTest {

    @Test
    public void resourceHashesAreLowerCaseHexOfTheMd5() {
        byte[] hash = EDAMUtil.md5("abc".getBytes(StandardCharsets.UTF_8));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtils.bytesToHex(hash));
        // hexToBytes must undo bytesToHex, so parsing the expected hex text gives back exactly the
        // computed digest.
        assertArrayEquals(hash, EDAMUtil.hexToBytes("900150983cd24fb0d6963f7d28e17f72"));
        // Each pair of hex digits gives one byte, including high values: "ff" becomes (byte) 0xff,
        // which is -1 as a signed byte, "00" becomes 0 and "7f" becomes 127.
        assertArrayEquals(new byte[]{(byte) 0xff, 0x00, 0x7f}, EDAMUtil.hexToBytes("ff007f"));
    }

    @Test
    public void aReminderIsActiveUntilDone() {
        Reminder reminder = new Reminder();
        assertFalse(reminder.isSet());
        reminder.taskOrder = new Date(1000L);
        assertTrue(reminder.isActive());
        assertFalse(reminder.hasDueDate());
        reminder.completionDate = new Date(2000L);
        assertTrue(reminder.isSet());
        assertFalse(reminder.isActive());
    }
}
