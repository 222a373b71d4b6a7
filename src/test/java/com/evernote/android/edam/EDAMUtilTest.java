/*
 * Checks that hashString and hash over a stream give the same MD5 digest of "abc". bytesToHex
 * writes that digest in lower case hex, and hexToBytes reads it back from upper case hex.
 */
package com.evernote.android.edam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

public class EDAMUtilTest {

    @Test
    public void hashesAreMd5InLowerCaseHexAndReadBack() throws IOException {
        byte[] hash = EDAMUtil.hashString("abc");
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EDAMUtil.bytesToHex(hash));
        assertArrayEquals(hash, EDAMUtil.hash(new ByteArrayInputStream("abc".getBytes("UTF-8"))));
        assertArrayEquals(hash, EDAMUtil.hexToBytes("900150983CD24FB0D6963F7D28E17F72"));
    }
}
