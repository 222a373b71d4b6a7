/*
 * Represents an attachment as twelve optional Thrift fields: two ids, nested ResourceData and
 * ResourceAttributes structs, a mime type, dimensions, an active flag, an update count and a
 * duration. A short, int or boolean cannot be null, so presence of those fields is tracked in
 * separate flags; reference fields count as present when non-null. equals and write both rely on
 * those presence checks, so a field that was never set is neither compared nor sent. read fills
 * values and flags from a Thrift protocol, and the copy constructor duplicates both and rebuilds
 * the nested structs.
 */
package app.note;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;

/** A file attached to a note. */
public class Resource implements TBase<Resource>, Serializable {
    private static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 1);
    private static final TField NOTE_GUID_FIELD_DESC = new TField("noteGuid", TType.STRING, (short) 2);
    private static final TField DATA_FIELD_DESC = new TField("data", TType.STRUCT, (short) 3);
    private static final TField MIME_FIELD_DESC = new TField("mime", TType.STRING, (short) 4);
    private static final TField WIDTH_FIELD_DESC = new TField("width", TType.I16, (short) 5);
    private static final TField HEIGHT_FIELD_DESC = new TField("height", TType.I16, (short) 6);
    private static final TField ACTIVE_FIELD_DESC = new TField("active", TType.BOOL, (short) 7);
    private static final TField UPDATE_SEQUENCE_NUM_FIELD_DESC = new TField("updateSequenceNum", TType.I32, (short) 8);
    private static final TField ATTRIBUTES_FIELD_DESC = new TField("attributes", TType.STRUCT, (short) 9);
    private static final TField DURATION_FIELD_DESC = new TField("duration", TType.I16, (short) 10);
    private static final TField RECOGNITION_FIELD_DESC = new TField("recognition", TType.STRUCT, (short) 11);
    private static final TField ALTERNATEDATA_FIELD_DESC = new TField("alternateData", TType.STRUCT, (short) 12);

    private String guid;
    private String noteGuid;
    private ResourceData data;
    private String mime;
    private short width;
    private short height;
    private boolean active;
    private int updateSequenceNum;
    private ResourceAttributes attributes;
    /**
     * Presence flags for the primitives: index 0 is width, 1 height, 2 active, 3
     * updateSequenceNum. Setters and read set them, and nothing in this class clears them.
     */
    private boolean[] __isset_vector = new boolean[4];

    private ResourceData recognition;
    private ResourceData alternateData;
    private short duration;
    /**
     * Presence flag for duration, kept apart from the vector; setDuration and read set it.
     */
    private boolean durationIsSet;

    public Resource() {
    }

    /** A deep copy of other. */
    public Resource(Resource other) {
        // The presence flags are copied first so each primitive keeps its set or unset state;
        // without them the copy would treat a width of 0 as never set, and write and equals would
        // skip it.
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        this.guid = other.guid;
        this.noteGuid = other.noteGuid;
        // Nested ResourceData values are rebuilt through ResourceData's own copy constructor
        // rather than shared, and null stays null; the strings are shared, which is harmless
        // because they are immutable.
        this.data = other.data == null ? null : new ResourceData(other.data);
        this.recognition = other.recognition == null ? null : new ResourceData(other.recognition);
        this.alternateData = other.alternateData == null ? null : new ResourceData(other.alternateData);
        this.duration = other.duration;
        this.durationIsSet = other.durationIsSet;
        this.mime = other.mime;
        this.width = other.width;
        this.height = other.height;
        this.active = other.active;
        this.updateSequenceNum = other.updateSequenceNum;
        // attributes is rebuilt the same way through its own copy constructor.
        this.attributes = other.attributes == null ? null : new ResourceAttributes(other.attributes);
    }

    public String getGuid() {
        return this.guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public boolean isSetGuid() {
        return this.guid != null;
    }

    public String getNoteGuid() {
        return this.noteGuid;
    }

    public void setNoteGuid(String noteGuid) {
        this.noteGuid = noteGuid;
    }

    public boolean isSetNoteGuid() {
        return this.noteGuid != null;
    }

    public ResourceData getData() {
        return this.data;
    }

    public void setData(ResourceData data) {
        this.data = data;
    }

    public boolean isSetData() {
        return this.data != null;
    }

    public String getMime() {
        return this.mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public boolean isSetMime() {
        return this.mime != null;
    }

    public short getWidth() {
        return this.width;
    }

    public void setWidth(short width) {
        this.width = width;
        // Setting the value also marks it present, so even setWidth(0) makes write send field 5
        // and makes equals compare it.
        this.__isset_vector[0] = true;
    }

    public boolean isSetWidth() {
        return this.__isset_vector[0];
    }

    public short getHeight() {
        return this.height;
    }

    public void setHeight(short height) {
        this.height = height;
        // Like width, height counts as present from the moment it is set, zero included.
        this.__isset_vector[1] = true;
    }

    public boolean isSetHeight() {
        return this.__isset_vector[1];
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
        this.__isset_vector[2] = true;
    }

    public boolean isSetActive() {
        return this.__isset_vector[2];
    }

    public int getUpdateSequenceNum() {
        return this.updateSequenceNum;
    }

    public void setUpdateSequenceNum(int updateSequenceNum) {
        this.updateSequenceNum = updateSequenceNum;
        this.__isset_vector[3] = true;
    }

    public boolean isSetUpdateSequenceNum() {
        return this.__isset_vector[3];
    }

    public ResourceAttributes getAttributes() {
        return this.attributes;
    }

    public void setAttributes(ResourceAttributes attributes) {
        this.attributes = attributes;
    }

    public boolean isSetAttributes() {
        return this.attributes != null;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Resource)) {
            return false;
        }
        Resource that = (Resource) obj;
        // Each check first requires both sides to agree on presence and then compares values only
        // when present. For example, a resource with width set to 0 differs from one whose width
        // was never set, while two resources with no width at all match on that field.
        if (isSetGuid() != that.isSetGuid() || isSetGuid() && !(this.guid.equals(that.guid))) {
            return false;
        }
        if (isSetNoteGuid() != that.isSetNoteGuid() || isSetNoteGuid() && !(this.noteGuid.equals(that.noteGuid))) {
            return false;
        }
        if (isSetData() != that.isSetData() || isSetData() && !(this.data.equals(that.data))) {
            return false;
        }
        if (isSetMime() != that.isSetMime() || isSetMime() && !(this.mime.equals(that.mime))) {
            return false;
        }
        if (isSetWidth() != that.isSetWidth() || isSetWidth() && !(this.width == that.width)) {
            return false;
        }
        if (isSetHeight() != that.isSetHeight() || isSetHeight() && !(this.height == that.height)) {
            return false;
        }
        if (isSetActive() != that.isSetActive() || isSetActive() && !(this.active == that.active)) {
            return false;
        }
        if (isSetUpdateSequenceNum() != that.isSetUpdateSequenceNum() || isSetUpdateSequenceNum() && !(this.updateSequenceNum == that.updateSequenceNum)) {
            return false;
        }
        if (isSetAttributes() != that.isSetAttributes() || isSetAttributes() && !(this.attributes.equals(that.attributes))) {
            return false;
        }
        if (isSetDuration() != that.isSetDuration() || isSetDuration() && !(this.duration == that.duration)) {
            return false;
        }
        if (isSetRecognition() != that.isSetRecognition() || isSetRecognition() && !(this.recognition.equals(that.recognition))) {
            return false;
        }
        if (isSetAlternateData() != that.isSetAlternateData() || isSetAlternateData() && !(this.alternateData.equals(that.alternateData))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A constant hash agrees with equals, because any two equal resources get the same value.
        return 0;
    }

    public short getDuration() {
        return duration;
    }

    public void setDuration(short duration) {
        this.duration = duration;
        this.durationIsSet = true;
    }

    /**
     * Presence comes from the dedicated flag, not from the value, so a duration of 0 that was set
     * counts as present.
     */
    public boolean isSetDuration() {
        return durationIsSet;
    }

    public ResourceData getRecognition() {
        return recognition;
    }

    public void setRecognition(ResourceData recognition) {
        this.recognition = recognition;
    }

    public boolean isSetRecognition() {
        return recognition != null;
    }

    public ResourceData getAlternateData() {
        return alternateData;
    }

    public void setAlternateData(ResourceData alternateData) {
        this.alternateData = alternateData;
    }

    public boolean isSetAlternateData() {
        return alternateData != null;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        // Reads field headers until STOP, accepting each known id only with its expected wire
        // type. Fields missing from the stream keep their current values and flags, so reading
        // into an instance that already holds data mixes old and new values.
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRING) {
                        this.guid = protocol.readString();
                    } else {
                        // Integer.MAX_VALUE is the depth limit handed to skip, so a mismatched
                        // value of any nesting depth is passed over whole and the next header is
                        // read from the right place.
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        this.noteGuid = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == TType.STRUCT) {
                        // A new ResourceData is created before reading, so a second field 3 in one
                        // stream replaces the first rather than merging into it.
                        this.data = new ResourceData();
                        this.data.read(protocol);
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == TType.STRING) {
                        this.mime = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5:
                    if (field.type == TType.I16) {
                        this.width = protocol.readI16();
                        // Reading a primitive sets its presence flag just as the setter does, so
                        // write and equals treat a value that arrived as set.
                        this.__isset_vector[0] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 6:
                    if (field.type == TType.I16) {
                        this.height = protocol.readI16();
                        this.__isset_vector[1] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 7:
                    if (field.type == TType.BOOL) {
                        this.active = protocol.readBool();
                        this.__isset_vector[2] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 8:
                    if (field.type == TType.I32) {
                        this.updateSequenceNum = protocol.readI32();
                        this.__isset_vector[3] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 9:
                    if (field.type == TType.STRUCT) {
                        this.attributes = new ResourceAttributes();
                        this.attributes.read(protocol);
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 10:
                    if (field.type == TType.I16) {
                        this.duration = protocol.readI16();
                        // duration uses its own flag rather than a slot in the vector.
                        this.durationIsSet = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 11:
                    if (field.type == TType.STRUCT) {
                        this.recognition = new ResourceData();
                        this.recognition.read(protocol);
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 12:
                    if (field.type == TType.STRUCT) {
                        this.alternateData = new ResourceData();
                        this.alternateData.read(protocol);
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                default:
                    // Ids above 12 are passed over without error.
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        // Fields are written in id order and only when present; an unset primitive is left out
        // entirely rather than being sent as 0.
        if (isSetGuid()) {
            protocol.writeFieldBegin(GUID_FIELD_DESC);
            protocol.writeString(this.guid);
        }
        if (isSetNoteGuid()) {
            protocol.writeFieldBegin(NOTE_GUID_FIELD_DESC);
            protocol.writeString(this.noteGuid);
        }
        if (isSetData()) {
            protocol.writeFieldBegin(DATA_FIELD_DESC);
            this.data.write(protocol);
        }
        if (isSetMime()) {
            protocol.writeFieldBegin(MIME_FIELD_DESC);
            protocol.writeString(this.mime);
        }
        if (isSetWidth()) {
            protocol.writeFieldBegin(WIDTH_FIELD_DESC);
            protocol.writeI16(this.width);
        }
        if (isSetHeight()) {
            protocol.writeFieldBegin(HEIGHT_FIELD_DESC);
            protocol.writeI16(this.height);
        }
        if (isSetActive()) {
            protocol.writeFieldBegin(ACTIVE_FIELD_DESC);
            protocol.writeBool(this.active);
        }
        if (isSetUpdateSequenceNum()) {
            protocol.writeFieldBegin(UPDATE_SEQUENCE_NUM_FIELD_DESC);
            protocol.writeI32(this.updateSequenceNum);
        }
        if (isSetAttributes()) {
            protocol.writeFieldBegin(ATTRIBUTES_FIELD_DESC);
            this.attributes.write(protocol);
        }
        if (isSetDuration()) {
            protocol.writeFieldBegin(DURATION_FIELD_DESC);
            protocol.writeI16(this.duration);
        }
        if (isSetRecognition()) {
            protocol.writeFieldBegin(RECOGNITION_FIELD_DESC);
            this.recognition.write(protocol);
        }
        if (isSetAlternateData()) {
            protocol.writeFieldBegin(ALTERNATEDATA_FIELD_DESC);
            this.alternateData.write(protocol);
        }
        // STOP is always written, so a resource with nothing set encodes as an empty struct, which
        // read turns back into a resource with every field unset.
        protocol.writeFieldStop();
    }
}
