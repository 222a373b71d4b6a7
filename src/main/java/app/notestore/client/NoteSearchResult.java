/*
 * Carries a search result through a Thrift protocol: a count, a list of NoteInfo hits, and a list
 * of searched words. totalNotes is a plain int with no set flag and is always written, while each
 * list is written only when non-null. read fills whichever fields arrive, delegating each hit to
 * NoteInfo.read on the same stream.
 */
package app.notestore.client;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.List;

/** A page of the notes a search found, the number of all it found, and the words it searched for. */
public class NoteSearchResult implements TBase<NoteSearchResult> {
    private static final TField TOTAL_NOTES_FIELD = new TField("totalNotes", TType.I32, (short) 1);
    private static final TField NOTES_FIELD = new TField("notes", TType.LIST, (short) 2);
    private static final TField SEARCHED_WORDS_FIELD = new TField("searchedWords", TType.LIST, (short) 3);

    /**
     * Stays 0 until assigned or read. Because write always sends it, a result that never had it
     * set still reports 0.
     */
    private int totalNotes;
    /**
     * Nothing here ties its size to totalNotes; each is read and written separately.
     */
    private List<NoteInfo> notes;
    private List<String> searchedWords;

    public int getTotalNotes() {
        return totalNotes;
    }

    public void setTotalNotes(int totalNotes) {
        this.totalNotes = totalNotes;
    }

    public List<NoteInfo> getNotes() {
        return notes;
    }

    public void setNotes(List<NoteInfo> notes) {
        this.notes = notes;
    }

    public List<String> getSearchedWords() {
        return searchedWords;
    }

    public void setSearchedWords(List<String> searchedWords) {
        this.searchedWords = searchedWords;
    }

    /**
     * A field is taken only when its id and type both match; any other pair is skipped. Each list
     * is rebuilt at the header's size and replaces an earlier one. Fields absent from the stream
     * keep their current values.
     */
    @Override
    public void read(TProtocol protocol) throws TException {
        for (TField field = protocol.readFieldBegin(); field.type != TType.STOP; field = protocol.readFieldBegin()) {
            if (field.id == 1 && field.type == TType.I32) {
                totalNotes = protocol.readI32();
            } else if (field.id == 2 && field.type == TType.LIST) {
                TList list = protocol.readListBegin();
                notes = new ArrayList<>(list.size);
                for (int i = 0; i < list.size; i++) {
                    // Each hit is a fresh NoteInfo that consumes its own fields, through its stop
                    // marker, before the next element is read.
                    NoteInfo note = new NoteInfo();
                    note.read(protocol);
                    notes.add(note);
                }
            } else if (field.id == 3 && field.type == TType.LIST) {
                TList list = protocol.readListBegin();
                searchedWords = new ArrayList<>(list.size);
                for (int i = 0; i < list.size; i++) {
                    searchedWords.add(protocol.readString());
                }
            } else {
                TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    /**
     * Always writes field 1, and writes each list only when it is non-null. For example, with
     * totalNotes 12, two hits and null searchedWords, the output is field 1 = 12, then field 2 as
     * a STRUCT list of count 2 with each NoteInfo written in turn, then stop.
     */
    @Override
    public void write(TProtocol protocol) throws TException {
        protocol.writeFieldBegin(TOTAL_NOTES_FIELD);
        protocol.writeI32(totalNotes);
        if (notes != null) {
            protocol.writeFieldBegin(NOTES_FIELD);
            protocol.writeListBegin(new TList(TType.STRUCT, notes.size()));
            for (NoteInfo note : notes) {
                note.write(protocol);
            }
        }
        if (searchedWords != null) {
            protocol.writeFieldBegin(SEARCHED_WORDS_FIELD);
            protocol.writeListBegin(new TList(TType.STRING, searchedWords.size()));
            for (String word : searchedWords) {
                protocol.writeString(word);
            }
        }
        protocol.writeFieldStop();
    }
}
