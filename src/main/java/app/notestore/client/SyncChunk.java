/*
 * Holds one chunk of sync results and reads or writes it as Thrift fields 1 to 10: three numbers,
 * four lists of structs and three lists of guid strings. The numbers track presence in
 * __isset_vector, because a primitive cannot be null; the lists use null for absent. Setters and
 * addTo methods fill the object before write, which sends only present fields in id order and ends
 * with the stop marker. read fills it from a stream and leaves absent fields as they were.
 */
package app.notestore.client;

import app.note.Note;
import app.note.NoteList;
import app.note.Resource;
import app.note.TagRef;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The items changed in one span of update sequence numbers, with the guids expunged in it. */
public class SyncChunk implements TBase<SyncChunk>, Serializable {
    /**
     * Ids 1 to 10 and their wire types are what read's switch expects; changing one without its
     * case would make the other side skip the field.
     */
    private static final TField CURRENT_TIME_FIELD_DESC = new TField("currentTime", TType.I64, (short) 1);
    private static final TField CHUNK_HIGH_USN_FIELD_DESC = new TField("chunkHighUSN", TType.I32, (short) 2);
    private static final TField UPDATE_COUNT_FIELD_DESC = new TField("updateCount", TType.I32, (short) 3);
    private static final TField NOTES_FIELD_DESC = new TField("notes", TType.LIST, (short) 4);
    private static final TField NOTEBOOKS_FIELD_DESC = new TField("notebooks", TType.LIST, (short) 5);
    private static final TField TAGS_FIELD_DESC = new TField("tags", TType.LIST, (short) 6);
    private static final TField RESOURCES_FIELD_DESC = new TField("resources", TType.LIST, (short) 7);
    private static final TField EXPUNGED_NOTES_FIELD_DESC = new TField("expungedNotes", TType.LIST, (short) 8);
    private static final TField EXPUNGED_NOTEBOOKS_FIELD_DESC = new TField("expungedNotebooks", TType.LIST, (short) 9);
    private static final TField EXPUNGED_TAGS_FIELD_DESC = new TField("expungedTags", TType.LIST, (short) 10);

    /**
     * Meaningful only while __isset_vector[0] is true; a 0 with the flag false is simply absent.
     */
    private long currentTime;
    private int chunkHighUSN;
    private int updateCount;
    /**
     * Null means absent; an empty list is present and is written as a list of zero elements.
     */
    private List<Note> notes;
    private List<NoteList> notebooks;
    private List<TagRef> tags;
    private List<Resource> resources;
    private List<String> expungedNotes;
    private List<String> expungedNotebooks;
    private List<String> expungedTags;
    /**
     * Slot 0 is currentTime, 1 chunkHighUSN and 2 updateCount. Each setter and each matching read
     * case turns its slot on, and nothing here turns one off, so once set a number is sent on
     * every write.
     */
    private boolean[] __isset_vector = new boolean[3];

    public long getCurrentTime() {
        return this.currentTime;
    }

    /**
     * Storing the value and raising slot 0 together is what makes write include field 1; assigning
     * the value alone would not.
     */
    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
        this.__isset_vector[0] = true;
    }

    /**
     * Lets a caller tell an explicit 0 from a time never given.
     */
    public boolean isSetCurrentTime() {
        return this.__isset_vector[0];
    }

    public int getChunkHighUSN() {
        return this.chunkHighUSN;
    }

    public void setChunkHighUSN(int chunkHighUSN) {
        this.chunkHighUSN = chunkHighUSN;
        this.__isset_vector[1] = true;
    }

    public boolean isSetChunkHighUSN() {
        return this.__isset_vector[1];
    }

    public int getUpdateCount() {
        return this.updateCount;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
        this.__isset_vector[2] = true;
    }

    public boolean isSetUpdateCount() {
        return this.__isset_vector[2];
    }

    public List<Note> getNotes() {
        return this.notes;
    }

    /**
     * The given list is stored itself, not copied, so later changes by the caller show in the next
     * write; passing null makes the field absent.
     */
    public void setNotes(List<Note> notes) {
        this.notes = notes;
    }

    public boolean isSetNotes() {
        return this.notes != null;
    }

    /**
     * The list is created on the first add, so getNotes returns null until a note is added or set.
     * Adding to a list given through setNotes needs that list to accept add.
     */
    public void addToNotes(Note element) {
        if (this.notes == null) {
            this.notes = new ArrayList<>();
        }
        this.notes.add(element);
    }

    public List<NoteList> getNotebooks() {
        return this.notebooks;
    }

    public void setNotebooks(List<NoteList> notebooks) {
        this.notebooks = notebooks;
    }

    public boolean isSetNotebooks() {
        return this.notebooks != null;
    }

    public void addToNotebooks(NoteList element) {
        if (this.notebooks == null) {
            this.notebooks = new ArrayList<>();
        }
        this.notebooks.add(element);
    }

    public List<TagRef> getTags() {
        return this.tags;
    }

    public void setTags(List<TagRef> tags) {
        this.tags = tags;
    }

    public boolean isSetTags() {
        return this.tags != null;
    }

    public void addToTags(TagRef element) {
        if (this.tags == null) {
            this.tags = new ArrayList<>();
        }
        this.tags.add(element);
    }

    public List<Resource> getResources() {
        return this.resources;
    }

    public void setResources(List<Resource> resources) {
        this.resources = resources;
    }

    public boolean isSetResources() {
        return this.resources != null;
    }

    public void addToResources(Resource element) {
        if (this.resources == null) {
            this.resources = new ArrayList<>();
        }
        this.resources.add(element);
    }

    public List<String> getExpungedNotes() {
        return this.expungedNotes;
    }

    public void setExpungedNotes(List<String> expungedNotes) {
        this.expungedNotes = expungedNotes;
    }

    public boolean isSetExpungedNotes() {
        return this.expungedNotes != null;
    }

    /**
     * Same lazy creation as the other addTo methods, here for guid strings.
     */
    public void addToExpungedNotes(String element) {
        if (this.expungedNotes == null) {
            this.expungedNotes = new ArrayList<>();
        }
        this.expungedNotes.add(element);
    }

    public List<String> getExpungedNotebooks() {
        return this.expungedNotebooks;
    }

    public void setExpungedNotebooks(List<String> expungedNotebooks) {
        this.expungedNotebooks = expungedNotebooks;
    }

    public boolean isSetExpungedNotebooks() {
        return this.expungedNotebooks != null;
    }

    public void addToExpungedNotebooks(String element) {
        if (this.expungedNotebooks == null) {
            this.expungedNotebooks = new ArrayList<>();
        }
        this.expungedNotebooks.add(element);
    }

    public List<String> getExpungedTags() {
        return this.expungedTags;
    }

    public void setExpungedTags(List<String> expungedTags) {
        this.expungedTags = expungedTags;
    }

    public boolean isSetExpungedTags() {
        return this.expungedTags != null;
    }

    public void addToExpungedTags(String element) {
        if (this.expungedTags == null) {
            this.expungedTags = new ArrayList<>();
        }
        this.expungedTags.add(element);
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        // Loops until the stop field. Each recognised id with the right wire type is decoded, and
        // everything else goes to TProtocolUtil.skip, so the stream stays aligned.
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.I64) {
                        // Reading a number also raises its slot, so a chunk that was read writes
                        // back the same fields.
                        this.currentTime = protocol.readI64();
                        this.__isset_vector[0] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == TType.I32) {
                        this.chunkHighUSN = protocol.readI32();
                        this.__isset_vector[1] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == TType.I32) {
                        this.updateCount = protocol.readI32();
                        this.__isset_vector[2] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == TType.LIST) {
                        // The header's element count sizes the new list and bounds the loop, and
                        // each element is read as a full Note struct in turn. A count of zero
                        // leaves an empty, non-null list, so isSetNotes is then true.
                        TList list = protocol.readListBegin();
                        // Any list already held is replaced, not extended.
                        this.notes = new ArrayList<>(list.size);
                        for (int i = 0; i < list.size; i++) {
                            Note element = new Note();
                            element.read(protocol);
                            this.notes.add(element);
                        }
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5:
                    if (field.type == TType.LIST) {
                        TList list = protocol.readListBegin();
                        // Notebook elements are read as NoteList structs, one for each element in
                        // the header count.
                        this.notebooks = new ArrayList<>(list.size);
                        for (int i = 0; i < list.size; i++) {
                            NoteList element = new NoteList();
                            element.read(protocol);
                            this.notebooks.add(element);
                        }
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 6:
                    if (field.type == TType.LIST) {
                        TList list = protocol.readListBegin();
                        this.tags = new ArrayList<>(list.size);
                        for (int i = 0; i < list.size; i++) {
                            TagRef element = new TagRef();
                            element.read(protocol);
                            this.tags.add(element);
                        }
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 7:
                    if (field.type == TType.LIST) {
                        TList list = protocol.readListBegin();
                        this.resources = new ArrayList<>(list.size);
                        for (int i = 0; i < list.size; i++) {
                            Resource element = new Resource();
                            element.read(protocol);
                            this.resources.add(element);
                        }
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 8:
                    if (field.type == TType.LIST) {
                        TList list = protocol.readListBegin();
                        this.expungedNotes = new ArrayList<>(list.size);
                        for (int i = 0; i < list.size; i++) {
                            // Expunged entries are plain strings read directly, with no struct
                            // around them.
                            this.expungedNotes.add(protocol.readString());
                        }
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 9:
                    if (field.type == TType.LIST) {
                        TList list = protocol.readListBegin();
                        this.expungedNotebooks = new ArrayList<>(list.size);
                        for (int i = 0; i < list.size; i++) {
                            this.expungedNotebooks.add(protocol.readString());
                        }
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 10:
                    if (field.type == TType.LIST) {
                        TList list = protocol.readListBegin();
                        this.expungedTags = new ArrayList<>(list.size);
                        for (int i = 0; i < list.size; i++) {
                            this.expungedTags.add(protocol.readString());
                        }
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                // Ids outside 1 to 10 are skipped whole, whatever their type.
                default:
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        // Fields go out in id order 1 to 10, each only when present.
        if (isSetCurrentTime()) {
            protocol.writeFieldBegin(CURRENT_TIME_FIELD_DESC);
            protocol.writeI64(this.currentTime);
        }
        if (isSetChunkHighUSN()) {
            protocol.writeFieldBegin(CHUNK_HIGH_USN_FIELD_DESC);
            protocol.writeI32(this.chunkHighUSN);
        }
        if (isSetUpdateCount()) {
            protocol.writeFieldBegin(UPDATE_COUNT_FIELD_DESC);
            protocol.writeI32(this.updateCount);
        }
        if (isSetNotes()) {
            protocol.writeFieldBegin(NOTES_FIELD_DESC);
            // The header carries element type and count: three notes announce STRUCT and 3, and
            // each note then writes itself right after.
            protocol.writeListBegin(new TList(TType.STRUCT, this.notes.size()));
            for (Note element : this.notes) {
                element.write(protocol);
            }
        }
        if (isSetNotebooks()) {
            protocol.writeFieldBegin(NOTEBOOKS_FIELD_DESC);
            protocol.writeListBegin(new TList(TType.STRUCT, this.notebooks.size()));
            for (NoteList element : this.notebooks) {
                element.write(protocol);
            }
        }
        if (isSetTags()) {
            protocol.writeFieldBegin(TAGS_FIELD_DESC);
            protocol.writeListBegin(new TList(TType.STRUCT, this.tags.size()));
            for (TagRef element : this.tags) {
                element.write(protocol);
            }
        }
        if (isSetResources()) {
            protocol.writeFieldBegin(RESOURCES_FIELD_DESC);
            protocol.writeListBegin(new TList(TType.STRUCT, this.resources.size()));
            for (Resource element : this.resources) {
                element.write(protocol);
            }
        }
        if (isSetExpungedNotes()) {
            protocol.writeFieldBegin(EXPUNGED_NOTES_FIELD_DESC);
            // String lists announce STRING: two guids give STRING and 2, followed by the two
            // strings.
            protocol.writeListBegin(new TList(TType.STRING, this.expungedNotes.size()));
            for (String element : this.expungedNotes) {
                protocol.writeString(element);
            }
        }
        if (isSetExpungedNotebooks()) {
            protocol.writeFieldBegin(EXPUNGED_NOTEBOOKS_FIELD_DESC);
            protocol.writeListBegin(new TList(TType.STRING, this.expungedNotebooks.size()));
            for (String element : this.expungedNotebooks) {
                protocol.writeString(element);
            }
        }
        if (isSetExpungedTags()) {
            protocol.writeFieldBegin(EXPUNGED_TAGS_FIELD_DESC);
            protocol.writeListBegin(new TList(TType.STRING, this.expungedTags.size()));
            for (String element : this.expungedTags) {
                protocol.writeString(element);
            }
        }
        // The stop marker ends the struct; read's loop returns on it.
        protocol.writeFieldStop();
    }
}
