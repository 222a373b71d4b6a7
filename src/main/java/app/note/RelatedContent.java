/*
 * Models one piece of related content as nine optional Thrift fields, including a string list of
 * authors, a nested Contact struct and a list of nested Thumbnail structs, and reads and writes
 * them on a Thrift protocol. read dispatches on each field's id and wire type, hands nested
 * structs to their own read, and skips anything it does not expect. write emits only non-null
 * reference fields but always emits the date, and finishes with a STOP marker. Setters store the
 * given lists and objects as they are, and getters return them without copying.
 */
package app.note;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.List;

/**
 * Content from outside the account that the note store finds related to a note: where it comes
 * from, its title, teaser, date, authors, contact and thumbnails.
 */
public class RelatedContent implements TBase<RelatedContent> {
    /**
     * Descriptors used by write; each id and type must agree with the checks in read for a value
     * to survive a round trip.
     */
    private static final TField SOURCE_ID_FIELD = new TField("sourceId", TType.STRING, (short) 1);
    private static final TField TITLE_FIELD = new TField("title", TType.STRING, (short) 2);
    private static final TField TEASER_FIELD = new TField("teaser", TType.STRING, (short) 3);
    private static final TField DATE_FIELD = new TField("date", TType.I64, (short) 4);
    private static final TField AUTHORS_FIELD = new TField("authors", TType.LIST, (short) 5);
    private static final TField SOURCE_NAME_FIELD = new TField("sourceName", TType.STRING, (short) 6);
    private static final TField SOURCE_FAVICON_URL_FIELD = new TField("sourceFaviconUrl", TType.STRING, (short) 7);
    private static final TField CONTACT_FIELD = new TField("contact", TType.STRUCT, (short) 8);
    private static final TField THUMBNAILS_FIELD = new TField("thumbnails", TType.LIST, (short) 9);

    private String sourceId;
    private String title;
    private String teaser;
    /**
     * A primitive with no presence flag: a date that was never set or read stays 0, and write
     * sends it anyway.
     */
    private long date;
    private List<String> authors;
    private String sourceName;
    private String sourceFaviconUrl;
    private Contact contact;
    private List<Thumbnail> thumbnails;

    /** An image of the content, by its url. */
    public static class Thumbnail implements TBase<Thumbnail> {
        /**
         * A Thumbnail struct carries only field 1, the url, as a string.
         */
        private static final TField URL_FIELD = new TField("url", TType.STRING, (short) 1);

        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public void read(TProtocol protocol) throws TException {
            // Loops until STOP; only field 1 as a string is kept, and any other field, or a field
            // 1 of another type, is skipped.
            for (TField field = protocol.readFieldBegin(); field.type != TType.STOP; field = protocol.readFieldBegin()) {
                if (field.id == 1 && field.type == TType.STRING) {
                    url = protocol.readString();
                } else {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                }
            }
        }

        @Override
        public void write(TProtocol protocol) throws TException {
            // A null url writes an empty struct, just the STOP marker.
            if (url != null) {
                protocol.writeFieldBegin(URL_FIELD);
                protocol.writeString(url);
            }
            protocol.writeFieldStop();
        }
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTeaser() {
        return teaser;
    }

    public void setTeaser(String teaser) {
        this.teaser = teaser;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public List<String> getAuthors() {
        return authors;
    }

    public void setAuthors(List<String> authors) {
        this.authors = authors;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getSourceFaviconUrl() {
        return sourceFaviconUrl;
    }

    public void setSourceFaviconUrl(String sourceFaviconUrl) {
        this.sourceFaviconUrl = sourceFaviconUrl;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public List<Thumbnail> getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(List<Thumbnail> thumbnails) {
        this.thumbnails = thumbnails;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        for (TField field = protocol.readFieldBegin(); field.type != TType.STOP; field = protocol.readFieldBegin()) {
            // String fields share one branch; ids 5 and 9 are left out because they hold lists, so
            // a string arriving under either falls through to the skip below. A string under
            // another id, such as 4 or 8, is still read in full and then dropped by the default
            // case, which keeps the stream aligned.
            if (field.type == TType.STRING && field.id != 5 && field.id != 9) {
                String value = protocol.readString();
                switch (field.id) {
                    case 1: sourceId = value; break;
                    case 2: title = value; break;
                    case 3: teaser = value; break;
                    case 6: sourceName = value; break;
                    case 7: sourceFaviconUrl = value; break;
                    default: break;
                }
            } else if (field.id == 4 && field.type == TType.I64) {
                date = protocol.readI64();
            } else if (field.id == 5 && field.type == TType.LIST) {
                TList list = protocol.readListBegin();
                // Each authors field replaces any earlier list instead of appending to it; the
                // list header's size sets both the capacity and how many strings are read.
                authors = new ArrayList<>(list.size);
                for (int i = 0; i < list.size; i++) {
                    authors.add(protocol.readString());
                }
            } else if (field.id == 8 && field.type == TType.STRUCT) {
                // A fresh Contact is built on every read, so nested state never carries over from
                // a previous value.
                contact = new Contact();
                contact.read(protocol);
            } else if (field.id == 9 && field.type == TType.LIST) {
                TList list = protocol.readListBegin();
                thumbnails = new ArrayList<>(list.size);
                for (int i = 0; i < list.size; i++) {
                    // Each element is read as its own Thumbnail struct, which stops at its own
                    // STOP marker before the next element begins.
                    Thumbnail thumbnail = new Thumbnail();
                    thumbnail.read(protocol);
                    thumbnails.add(thumbnail);
                }
            } else {
                TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        writeString(protocol, SOURCE_ID_FIELD, sourceId);
        writeString(protocol, TITLE_FIELD, title);
        writeString(protocol, TEASER_FIELD, teaser);
        // The date has no null state, so it is written on every call, even when never set; a
        // reader then sees field 4 present with the value 0.
        protocol.writeFieldBegin(DATE_FIELD);
        protocol.writeI64(date);
        if (authors != null) {
            protocol.writeFieldBegin(AUTHORS_FIELD);
            // The header declares STRING elements and the list's current size; an empty list still
            // writes the field with size 0, which read turns back into an empty list rather than
            // null.
            protocol.writeListBegin(new TList(TType.STRING, authors.size()));
            for (String author : authors) {
                protocol.writeString(author);
            }
        }
        writeString(protocol, SOURCE_NAME_FIELD, sourceName);
        writeString(protocol, SOURCE_FAVICON_URL_FIELD, sourceFaviconUrl);
        if (contact != null) {
            protocol.writeFieldBegin(CONTACT_FIELD);
            contact.write(protocol);
        }
        if (thumbnails != null) {
            protocol.writeFieldBegin(THUMBNAILS_FIELD);
            // Thumbnails are declared as STRUCT elements, and each one writes its own fields and
            // STOP marker.
            protocol.writeListBegin(new TList(TType.STRUCT, thumbnails.size()));
            for (Thumbnail thumbnail : thumbnails) {
                thumbnail.write(protocol);
            }
        }
        protocol.writeFieldStop();
    }

    /**
     * Writes a string field only when the value is non-null; otherwise the field is left out of
     * the stream entirely.
     */
    private static void writeString(TProtocol protocol, TField field, String value) throws TException {
        if (value != null) {
            protocol.writeFieldBegin(field);
            protocol.writeString(value);
        }
    }
}
