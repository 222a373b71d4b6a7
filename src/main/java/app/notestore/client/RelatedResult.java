/*
 * Carries two lists from a related-content query: notes and other related content. Each list moves
 * to and from a Thrift protocol under its own field id. read builds each list by reading the
 * announced count of structs, one element at a time. write emits a list header with the element
 * type and size, then each element. A null list is absent and is left out of the output, but an
 * empty list counts as set.
 */
package app.notestore.client;

import app.note.Note;
import app.note.RelatedContent;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.List;

/** Notes and other content related to a query. */
public class RelatedResult implements TBase<RelatedResult> {
    /**
     * Field 1 as a LIST. Its elements are written as STRUCT in write.
     */
    private static final TField NOTES_FIELD = new TField("notes", TType.LIST, (short) 1);
    private static final TField RELATED_CONTENT_FIELD = new TField("relatedContent", TType.LIST, (short) 2);

    private List<Note> notes;
    private List<RelatedContent> relatedContent;

    public List<Note> getNotes() {
        return notes;
    }

    public void setNotes(List<Note> notes) {
        this.notes = notes;
    }

    /**
     * Only null counts as unset, so an empty list still makes this true and is written with size
     * 0.
     */
    public boolean isSetNotes() {
        return notes != null;
    }

    public List<RelatedContent> getRelatedContent() {
        return relatedContent;
    }

    public void setRelatedContent(List<RelatedContent> relatedContent) {
        this.relatedContent = relatedContent;
    }

    public boolean isSetRelatedContent() {
        return relatedContent != null;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.LIST) {
                        TList list = protocol.readListBegin();
                        // The list is presized with the count from its header. A header giving 0
                        // yields an empty ArrayList, not null.
                        this.notes = new ArrayList<>(list.size);
                        // Elements are read in order, one Note struct each; a header of 3 reads
                        // exactly three notes, then returns to the field loop.
                        for (int i = 0; i < list.size; i++) {
                            Note element = new Note();
                            element.read(protocol);
                            this.notes.add(element);
                        }
                    } else {
                        // A field 1 that is not a LIST is skipped, and notes keeps its prior
                        // value.
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == TType.LIST) {
                        TList list = protocol.readListBegin();
                        // The same steps as for notes, but each element is a RelatedContent.
                        this.relatedContent = new ArrayList<>(list.size);
                        for (int i = 0; i < list.size; i++) {
                            RelatedContent element = new RelatedContent();
                            element.read(protocol);
                            this.relatedContent.add(element);
                        }
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                default:
                    // Unknown ids are skipped whatever their type, so newer fields do not break
                    // reading.
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {

        if (isSetNotes()) {
            protocol.writeFieldBegin(NOTES_FIELD);
            // The header's size comes from notes.size(), so the count written always matches the
            // elements that follow.
            protocol.writeListBegin(new TList(TType.STRUCT, notes.size()));
            for (Note element : notes) {
                element.write(protocol);
            }
        }
        if (isSetRelatedContent()) {
            protocol.writeFieldBegin(RELATED_CONTENT_FIELD);
            // Related content is written after notes, keeping id order 1, 2.
            protocol.writeListBegin(new TList(TType.STRUCT, relatedContent.size()));
            for (RelatedContent element : relatedContent) {
                element.write(protocol);
            }
        }
        protocol.writeFieldStop();
    }
}
