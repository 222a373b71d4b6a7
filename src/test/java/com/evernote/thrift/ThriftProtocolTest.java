/*
 * Checks three things about Thrift structs written with TBinaryProtocol: they read back equal, a
 * reader passes over fields it has no member for, and short or malformed input raises an
 * exception. Two helpers write a struct into a byte array and wrap bytes in a reading protocol.
 * Every test therefore moves data only through memory.
 */
package com.evernote.thrift;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import app.note.Note;
import app.note.NoteAttributes;
import app.note.TagRef;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.transport.TIOStreamTransport;
import com.evernote.thrift.transport.TTransportException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import org.junit.Test;

public class ThriftProtocolTest {

    /**
     * Serializes into an in-memory buffer. The transport gets no input stream because it is only
     * written to.
     */
    private static byte[] write(TBase<?> struct) throws TException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        struct.write(new TBinaryProtocol(new TIOStreamTransport(null, bytes)));
        return bytes.toByteArray();
    }

    /**
     * The counterpart of write: an input-only transport over the given bytes, whose end is reached
     * once they are used up.
     */
    private static TProtocol reader(byte[] bytes) {
        return new TBinaryProtocol(new TIOStreamTransport(new ByteArrayInputStream(bytes), null));
    }

    @Test
    public void noteSurvivesRoundTrip() throws TException {
        Note note = new Note();
        note.setGuid("g-1");
        // The non-ASCII letter checks that multi-byte string content survives the round trip
        // unchanged.
        note.setTitle("Einkaufsliste ü");
        note.setContent("<en-note>milk</en-note>");
        note.setCreated(1_700_000_000_000L);
        note.setActive(false);
        // A negative update sequence number checks that signed integers keep their sign.
        note.setUpdateSequenceNum(-7);
        // Includes a negative byte, so the binary field must keep raw byte values.
        note.setContentHash(new byte[] {1, -2, 3});
        note.addToTagGuids("t1");
        note.addToTagGuids("t2");
        NoteAttributes attributes = new NoteAttributes();
        attributes.setLatitude(52.5);
        attributes.setAuthor("ann");
        note.setAttributes(attributes);

        Note read = new Note();
        read.read(reader(write(note)));

        // Beyond full equality, the asserts below pin the list order, the byte array contents and
        // single fields, which gives clearer failures.
        assertEquals(note, read);
        assertEquals(Arrays.asList("t1", "t2"), read.getTagGuids());
        assertArrayEquals(new byte[] {1, -2, 3}, read.getContentHash());
        assertFalse(read.isActive());
        assertEquals(52.5, read.getAttributes().getLatitude(), 0);
        // updated was never set on the source, so after reading it must stay unset rather than
        // show up with a default.
        assertFalse(read.isSetUpdated());
    }

    @Test
    public void readerSkipsFieldsItDoesNotKnow() throws TException {
        // A Note written where a tag is expected: the tag keeps guid and title's id 2 as its name,
        // and skips the list, struct and number fields it has no place for.
        Note note = new Note();
        note.setGuid("g-2");
        note.setTitle("title");
        note.addToTagGuids("t");
        note.setAttributes(new NoteAttributes());
        note.setDeleted(5L);
        TagRef tag = new TagRef();
        tag.read(reader(write(note)));
        assertEquals("g-2", tag.getGuid());
        assertEquals("title", tag.getName());
        // Nothing written fills parentGuid, so it stays null.
        assertNull(tag.getParentGuid());
    }

    @Test
    public void truncatedOrCorruptDataFails() throws TException {
        Note note = new Note();
        note.setTitle("a title long enough");
        byte[] bytes = write(note);
        // Dropping the last 4 bytes cuts into the 19-character title, so the read runs out of
        // input and the transport reports it as a TTransportException.
        assertThrows(TTransportException.class, () -> new Note().read(reader(Arrays.copyOf(bytes, bytes.length - 4))));

        // The two hand-built inputs below are complete but invalid, so each must fail as a
        // TProtocolException rather than a transport error.
        byte[] negative = {11, 0, 2, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xfe, 0};
        assertThrows(TProtocolException.class, () -> new Note().read(reader(negative)));
        byte[] unknownType = {99, 0, 2, 0};
        assertThrows(TProtocolException.class, () -> new Note().read(reader(unknownType)));
    }
}
