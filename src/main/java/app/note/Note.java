/*
 * Holds one note's fields and moves them to and from the Thrift wire format. Reference fields
 * count as present when non-null, while the six primitive fields keep their presence in a boolean
 * array, one slot each. read consumes field headers until the stop type and stores each known id
 * whose wire type matches; write emits every present field in id order and then a stop byte.
 * equals compares only presence and the values of present fields. The copy constructor builds a
 * note with its own arrays, lists and nested objects.
 */
package app.note;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TBaseHelper;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Note implements TBase<Note> {
  private String guid;
  private String title;
  private String content;
  /**
   * Binary value; it is written with writeBinary and compared by content rather than by array
   * identity.
   */
  private byte[] contentHash;
  /**
   * A primitive can't be null, so its presence lives in __isset_vector; a value of 0 can mean
   * either unset or an explicit zero.
   */
  private int contentLength;
  private long created;
  private long updated;
  private long deleted;
  private boolean active;
  private int updateSequenceNum;
  private String notebookGuid;
  /**
   * Null means unset; an empty list is present and is written as a list header with size 0.
   */
  private List<String> tagGuids;
  private List<Resource> resources;
  private NoteAttributes attributes;
  private List<String> tagNames;
  private List<NoteShare> sharedNotes;
  private NoteRestrictions restrictions;
  private NoteLimits limits;
  private byte[] rteContent;
  /**
   * Each descriptor pairs a field name with its wire type and id. write passes it to
   * writeFieldBegin, and ids 1 to 19 are the case labels that read switches on.
   */
  private static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short)1);
  private static final TField TITLE_FIELD_DESC = new TField("title", TType.STRING, (short)2);
  private static final TField CONTENT_FIELD_DESC = new TField("content", TType.STRING, (short)3);
  private static final TField CONTENT_HASH_FIELD_DESC = new TField("contentHash", TType.STRING, (short)4);
  private static final TField CONTENT_LENGTH_FIELD_DESC = new TField("contentLength", TType.I32, (short)5);
  private static final TField CREATED_FIELD_DESC = new TField("created", TType.I64, (short)6);
  private static final TField UPDATED_FIELD_DESC = new TField("updated", TType.I64, (short)7);
  private static final TField DELETED_FIELD_DESC = new TField("deleted", TType.I64, (short)8);
  private static final TField ACTIVE_FIELD_DESC = new TField("active", TType.BOOL, (short)9);
  private static final TField UPDATE_SEQUENCE_NUM_FIELD_DESC = new TField("updateSequenceNum", TType.I32, (short)10);
  private static final TField NOTEBOOK_GUID_FIELD_DESC = new TField("notebookGuid", TType.STRING, (short)11);
  private static final TField TAG_GUIDS_FIELD_DESC = new TField("tagGuids", TType.LIST, (short)12);
  private static final TField RESOURCES_FIELD_DESC = new TField("resources", TType.LIST, (short)13);
  private static final TField ATTRIBUTES_FIELD_DESC = new TField("attributes", TType.STRUCT, (short)14);
  private static final TField TAG_NAMES_FIELD_DESC = new TField("tagNames", TType.LIST, (short)15); 
  private static final TField SHARED_NOTES_FIELD_DESC = new TField("sharedNotes", TType.LIST, (short)16);
  private static final TField RESTRICTIONS_FIELD_DESC = new TField("restrictions", TType.STRUCT, (short)17);
  private static final TField LIMITS_FIELD_DESC = new TField("limits", TType.STRUCT, (short)18);
  private static final TField RTE_CONTENT_FIELD_DESC = new TField("rteContent", TType.STRING, (short)19);
  /**
   * Slot 0 is contentLength, 1 created, 2 updated, 3 deleted, 4 active and 5 updateSequenceNum.
   * The slot numbers are repeated in each isSet and setIsSet method, so all of them must stay in
   * step.
   */
  private boolean[] __isset_vector = new boolean[6];
  
  /**
   * Starts with every reference null and every flag false, so a new note is wholly unset and write
   * emits only the stop byte.
   */
  public Note() {}
  
  /**
   * Creates the list on first use, so after one call isSetResources is true. The argument is
   * appended as given, null included.
   */
  public void addToResources(Resource resource2) {
    if (this.resources == null) {
      this.resources = new ArrayList();
    }
    this.resources.add(resource2);
  }
  
  /**
   * Creates the list lazily the same way, which also marks sharedNotes present.
   */
  public void addToSharedNotes(NoteShare noteShare) {
    if (this.sharedNotes == null) {
      this.sharedNotes = new ArrayList();
    }
    this.sharedNotes.add(noteShare);
  }
  
  /**
   * Appends to the existing list, whatever List type it is, or to a new ArrayList if the field was
   * unset.
   */
  public void addToTagGuids(String tagGuid) {
    if (this.tagGuids == null) {
      this.tagGuids = new ArrayList();
    }
    this.tagGuids.add(tagGuid);
  }
  
  /**
   * Creates the list lazily like the other addTo methods, so one call is enough to make tagNames
   * present.
   */
  public void addToTagNames(String tagName) {
    if (this.tagNames == null) {
      this.tagNames = new ArrayList();
    }
    this.tagNames.add(tagName);
  }
  
  /**
   * Compares field by field in id order and returns false at the first difference. A field set on
   * one side and unset on the other counts as a difference, and a field unset on both is skipped,
   * so a primitive left behind a cleared flag never affects the result.
   */
  public boolean equals(Object other) {
    // instanceof is false for null, so equals(null) returns false before any field is read.
    if (!(other instanceof Note)) {
      return false;
    }
    if (this == other) {
      return true;
    }
    Note that = (Note)other;
    boolean thisPresent = isSetGuid();
    boolean thatPresent = that.isSetGuid();
    if ((thisPresent) || (thatPresent))
    {
      // Reached only when at least one side has the field. This rejects the case where only one
      // does, so the equals call below never runs on a null this.guid.
      if ((!thisPresent) || (!thatPresent)) {
        return false;
      }
      if (!this.guid.equals(that.guid)) {
        return false;
      }
    }
    thisPresent = isSetTitle();
    thatPresent = that.isSetTitle();
    if ((thisPresent) || (thatPresent))
    {
      if ((!thisPresent) || (!thatPresent)) {
        return false;
      }
      if (!this.title.equals(that.title)) {
        return false;
      }
    }
    thisPresent = isSetContent();
    thatPresent = that.isSetContent();
    if ((thisPresent) || (thatPresent))
    {
      if ((!thisPresent) || (!thatPresent)) {
        return false;
      }
      if (!this.content.equals(that.content)) {
        return false;
      }
    }
    thisPresent = isSetContentHash();
    thatPresent = that.isSetContentHash();
    if ((thisPresent) || (thatPresent))
    {
      if ((!thisPresent) || (!thatPresent)) {
        return false;
      }
      // Arrays are compared by content through TBaseHelper.compareTo, since array equals would
      // only test identity. For example, two distinct arrays holding the same bytes give 0 and
      // pass.
      if (TBaseHelper.compareTo(this.contentHash, that.contentHash) != 0) {
        return false;
      }
    }
    thisPresent = isSetContentLength();
    thatPresent = that.isSetContentLength();
    if ((thisPresent) || (thatPresent))
    {
      if ((!thisPresent) || (!thatPresent)) {
        return false;
      }
      // Reached only when both flags are set, so two notes whose unset contentLength values differ
      // still compare equal.
      if (this.contentLength != that.contentLength) {
        return false;
      }
    }
    thisPresent = isSetCreated();
    thatPresent = that.isSetCreated();
    if ((thisPresent) || (thatPresent))
    {
      if ((!thisPresent) || (!thatPresent)) {
        return false;
      }
      if (this.created != that.created) {
        return false;
      }
    }
    thisPresent = isSetUpdated();
    thatPresent = that.isSetUpdated();
    if ((thisPresent) || (thatPresent))
    {
      if ((!thisPresent) || (!thatPresent)) {
        return false;
      }
      if (this.updated != that.updated) {
        return false;
      }
    }
    thisPresent = isSetDeleted();
    thatPresent = that.isSetDeleted();
    if ((thisPresent) || (thatPresent))
    {
      if ((!thisPresent) || (!thatPresent)) {
        return false;
      }
      if (this.deleted != that.deleted) {
        return false;
      }
    }
    thisPresent = isSetActive();
    thatPresent = that.isSetActive();
    if ((thisPresent) || (thatPresent))
    {
      if ((!thisPresent) || (!thatPresent)) {
        return false;
      }
      if (this.active != that.active) {
        return false;
      }
    }
    thisPresent = isSetUpdateSequenceNum();
    thatPresent = that.isSetUpdateSequenceNum();
    if ((thisPresent) || (thatPresent))
    {
      if ((!thisPresent) || (!thatPresent)) {
        return false;
      }
      if (this.updateSequenceNum != that.updateSequenceNum) {
        return false;
      }
    }
    thisPresent = isSetNotebookGuid();
    thatPresent = that.isSetNotebookGuid();
    if ((thisPresent) || (thatPresent))
    {
      if ((!thisPresent) || (!thatPresent)) {
        return false;
      }
      if (!this.notebookGuid.equals(that.notebookGuid)) {
        return false;
      }
    }
    thisPresent = isSetTagGuids();
    thatPresent = that.isSetTagGuids();
    if ((thisPresent) || (thatPresent))
    {
      if ((!thisPresent) || (!thatPresent)) {
        return false;
      }
      // List equality goes element by element in order, so the same tags in a different order make
      // the notes unequal.
      if (!this.tagGuids.equals(that.tagGuids)) {
        return false;
      }
    }
    thisPresent = isSetResources();
    thatPresent = that.isSetResources();
    if ((thisPresent) || (thatPresent))
    {
      if ((!thisPresent) || (!thatPresent)) {
        return false;
      }
      // List.equals calls each Resource element's equals, so resources are compared by their own
      // rules and in list order.
      if (!this.resources.equals(that.resources)) {
        return false;
      }
    }
    thisPresent = isSetAttributes();
    thatPresent = that.isSetAttributes();
    if ((thisPresent) || (thatPresent))
    {
      if ((!thisPresent) || (!thatPresent)) {
        return false;
      }
      // Both sides are non-null here, so the nested object's own equals decides.
      if (!this.attributes.equals(that.attributes)) {
        return false;
      }
    }
    thisPresent = isSetTagNames();
    thatPresent = that.isSetTagNames();
    if ((thisPresent) || (thatPresent))
    {
      if ((!thisPresent) || (!thatPresent)) {
        return false;
      }
      if (!this.tagNames.equals(that.tagNames)) {
        return false;
      }
    }
    thisPresent = isSetSharedNotes();
    thatPresent = that.isSetSharedNotes();
    if ((thisPresent) || (thatPresent))
    {
      if ((!thisPresent) || (!thatPresent)) {
        return false;
      }
      if (!this.sharedNotes.equals(that.sharedNotes)) {
        return false;
      }
    }
    thisPresent = isSetRestrictions();
    thatPresent = that.isSetRestrictions();
    if ((thisPresent) || (thatPresent))
    {
      if ((!thisPresent) || (!thatPresent)) {
        return false;
      }
      if (!this.restrictions.equals(that.restrictions)) {
        return false;
      }
    }
    thisPresent = isSetLimits();
    thatPresent = that.isSetLimits();
    if ((thisPresent) || (thatPresent))
    {
      if ((!thisPresent) || (!thatPresent)) {
        return false;
      }
      if (!this.limits.equals(that.limits)) {
        return false;
      }
    }
    thisPresent = isSetRteContent();
    thatPresent = that.isSetRteContent();
    if ((thisPresent) || (thatPresent))
    {
      if ((!thisPresent) || (!thatPresent)) {
        return false;
      }
      if (TBaseHelper.compareTo(this.rteContent, that.rteContent) != 0) {
        return false;
      }
    }
    return true;
  }
  
  public NoteAttributes getAttributes() {
    return this.attributes;
  }
  
  public String getContent() {
    return this.content;
  }
  
  /**
   * Returns the stored array itself, not a copy, so changing its bytes changes this note.
   */
  public byte[] getContentHash() {
    return this.contentHash;
  }
  
  /**
   * Returns the stored value even when unset, which is 0 for a new note; isSetContentLength tells
   * the two apart.
   */
  public int getContentLength() {
    return this.contentLength;
  }
  
  public long getCreated() {
    return this.created;
  }
  
  public long getDeleted() {
    return this.deleted;
  }
  
  public String getGuid() {
    return this.guid;
  }
  
  public NoteLimits getLimits() {
    return this.limits;
  }
  
  public String getNotebookGuid() {
    return this.notebookGuid;
  }
  
  /**
   * The returned list is the stored one, so adding to or clearing it changes this note directly.
   */
  public List<Resource> getResources() {
    return this.resources;
  }
  
  public NoteRestrictions getRestrictions() {
    return this.restrictions;
  }
  
  public byte[] getRteContent() {
    return this.rteContent;
  }
  
  public List<NoteShare> getSharedNotes() {
    return this.sharedNotes;
  }
  
  public List<String> getTagGuids() {
    return this.tagGuids;
  }
  
  public List<String> getTagNames() {
    return this.tagNames;
  }
  
  public String getTitle() {
    return this.title;
  }
  
  public int getUpdateSequenceNum() {
    return this.updateSequenceNum;
  }
  
  public long getUpdated() {
    return this.updated;
  }
  
  /**
   * Every note hashes to 0, which agrees with equals however the notes' fields differ.
   */
  public int hashCode() {
    return 0;
  }
  
  public boolean isActive() {
    return this.active;
  }
  
  /**
   * Reads slot 4; isActive alone can't tell an unset flag from an explicit false.
   */
  public boolean isSetActive() {
    return this.__isset_vector[4];
  }
  
  /**
   * Reference fields have no flag; presence is simply a non-null value.
   */
  public boolean isSetAttributes() {
    return this.attributes != null;
  }
  
  public boolean isSetContent() {
    return this.content != null;
  }
  
  public boolean isSetContentHash() {
    return this.contentHash != null;
  }
  
  public boolean isSetContentLength() {
    return this.__isset_vector[0];
  }
  
  public boolean isSetCreated() {
    return this.__isset_vector[1];
  }
  
  public boolean isSetDeleted() {
    return this.__isset_vector[3];
  }
  
  public boolean isSetGuid() {
    return this.guid != null;
  }
  
  public boolean isSetLimits() {
    return this.limits != null;
  }
  
  public boolean isSetNotebookGuid() {
    return this.notebookGuid != null;
  }
  
  public boolean isSetResources() {
    return this.resources != null;
  }
  
  public boolean isSetRestrictions() {
    return this.restrictions != null;
  }
  
  public boolean isSetRteContent() {
    return this.rteContent != null;
  }
  
  public boolean isSetSharedNotes() {
    return this.sharedNotes != null;
  }
  
  public boolean isSetTagGuids() {
    return this.tagGuids != null;
  }
  
  public boolean isSetTagNames() {
    return this.tagNames != null;
  }
  
  public boolean isSetTitle() {
    return this.title != null;
  }
  
  public boolean isSetUpdateSequenceNum() {
    return this.__isset_vector[5];
  }
  
  public boolean isSetUpdated() {
    return this.__isset_vector[2];
  }
  
  /**
   * Reads field headers until one of type 0, the Thrift stop type, and stores each field whose id
   * and wire type match its descriptor. Any other field, whether its id is unknown or its type is
   * wrong, is skipped. Fields missing from the stream keep their previous values, so reading into
   * a used note can mix old and new data.
   */
  public void read(TProtocol protocol) throws TException {
    for (;;)
    {
      TField field = protocol.readFieldBegin();
      byte fieldType = field.type;
      // Type 0 is the stop marker that write emits last; apart from an exception it is the loop's
      // only exit.
      if (fieldType == 0) {
        break;
      }
      short fieldId = field.id;
      switch (fieldId)
      {
      default: 
        // Unknown ids are skipped, so a stream with extra fields still reads. Integer.MAX_VALUE is
        // the deepest nesting skip may descend into.
        TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
        break;
      case 1: 
        // 11 is the string type code, which also carries the binary fields 4 and 19.
        if (fieldType == 11) {
          this.guid = protocol.readString();
        } else {
          TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
        }
        break;
      case 2: 
        if (fieldType == 11) {
          this.title = protocol.readString();
        } else {
          TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
        }
        break;
      case 3: 
        if (fieldType == 11) {
          this.content = protocol.readString();
        } else {
          TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
        }
        break;
      case 4: 
        if (fieldType == 11) {
          this.contentHash = protocol.readBinary();
        } else {
          TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
        }
        break;
      case 5: 
        if (fieldType == 8) {
          this.contentLength = protocol.readI32();
          // The flag has to be set here because the primitive itself can't show presence; without
          // it, write and equals would ignore the value just read.
          setContentLengthIsSet(true);
        } else {
          TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
        }
        break;
      case 6: 
        // 10 is the 64-bit integer type code, shared by the three timestamp fields 6, 7 and 8.
        if (fieldType == 10) {
          this.created = protocol.readI64();
          setCreatedIsSet(true);
        } else {
          TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
        }
        break;
      case 7: 
        if (fieldType == 10) {
          this.updated = protocol.readI64();
          setUpdatedIsSet(true);
        } else {
          TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
        }
        break;
      case 8: 
        if (fieldType == 10) {
          this.deleted = protocol.readI64();
          setDeletedIsSet(true);
        } else {
          TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
        }
        break;
      case 9: 
        // 2 is the bool type code; the flag in slot 4 is what lets a false value count as present.
        if (fieldType == 2) {
          this.active = protocol.readBool();
          setActiveIsSet(true);
        } else {
          TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
        }
        break;
      case 10: 
        // 8 is the 32-bit integer type code, the same one used for contentLength.
        if (fieldType == 8) {
          this.updateSequenceNum = protocol.readI32();
          setUpdateSequenceNumIsSet(true);
        } else {
          TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
        }
        break;
      case 11: 
        if (fieldType == 11) {
          this.notebookGuid = protocol.readString();
        } else {
          TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
        }
        break;
      case 12: 
        // 15 is the list type code. The header gives a count and that many strings are read, for
        // example 3 gives three readString calls. The new list replaces any earlier one rather
        // than appending, and a negative count makes the ArrayList constructor throw
        // IllegalArgumentException.
        if (fieldType == 15)
        {
          TList list = protocol.readListBegin();
          this.tagGuids = new ArrayList(list.size);
          for (int i = 0; i < list.size; i++)
          {
            String tagGuid = protocol.readString();
            this.tagGuids.add(tagGuid);
          }
        }
        else
        {
          TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
        }
        break;
      case 13: 
        if (fieldType == 15)
        {
          TList list = protocol.readListBegin();
          this.resources = new ArrayList(list.size);
          for (int i = 0; i < list.size; i++)
          {
            // Each element is a fresh Resource that reads its own fields from the current stream
            // position, so the elements are consumed one after another.
            Resource resource2 = new Resource();
            resource2.read(protocol);
            this.resources.add(resource2);
          }
        }
        else
        {
          TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
        }
        break;
      case 14: 
        // 12 is the struct type code; a new object replaces any earlier one before the nested
        // read.
        if (fieldType == 12)
        {
          this.attributes = new NoteAttributes();
          this.attributes.read(protocol);
        }
        else
        {
          TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
        }
        break;
      case 15: 
        if (fieldType == 15)
        {
          TList list = protocol.readListBegin();
          this.tagNames = new ArrayList(list.size);
          for (int i = 0; i < list.size; i++)
          {
            String tagName = protocol.readString();
            this.tagNames.add(tagName);
          }
        }
        else
        {
          TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
        }
        break;
      case 16: 
        if (fieldType == 15)
        {
          TList list = protocol.readListBegin();
          this.sharedNotes = new ArrayList(list.size);
          for (int i = 0; i < list.size; i++)
          {
            NoteShare noteShare = new NoteShare();
            noteShare.read(protocol);
            this.sharedNotes.add(noteShare);
          }
        }
        else
        {
          TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
        }
        break;
      case 17: 
        if (fieldType == 12)
        {
          this.restrictions = new NoteRestrictions();
          this.restrictions.read(protocol);
        }
        else
        {
          TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
        }
        break;
      case 18: 
        if (fieldType == 12)
        {
          this.limits = new NoteLimits();
          this.limits.read(protocol);
        }
        else
        {
          TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
        }
        break;
      case 19: 
        if (fieldType == 11) {
          this.rteContent = protocol.readBinary();
        } else {
          TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
        }
        break;
      }
    }
  }
  
  public void setActive(boolean active) {
    this.active = active;
    setActiveIsSet(true);
  }
  
  /**
   * Clearing the flag leaves the stored boolean in place. write and equals then ignore it, but the
   * copy constructor still copies it.
   */
  public void setActiveIsSet(boolean value) {
    this.__isset_vector[4] = value;
  }
  
  /**
   * Passing null unsets attributes; reference fields have no separate flag.
   */
  public void setAttributes(NoteAttributes attributes) {
    this.attributes = attributes;
  }
  
  /**
   * Only false has an effect, nulling the field. True can't make a null field present, and a
   * non-null field is already present.
   */
  public void setAttributesIsSet(boolean value) {
    if (!value) {
      this.attributes = null;
    }
  }
  
  public void setContent(String content) {
    this.content = content;
  }
  
  public void setContentHash(byte[] contentHash) {
    this.contentHash = contentHash;
  }
  
  public void setContentHashIsSet(boolean value) {
    if (!value) {
      this.contentHash = null;
    }
  }
  
  public void setContentIsSet(boolean value) {
    if (!value) {
      this.content = null;
    }
  }
  
  /**
   * Sets the value and its flag together, so even an explicit 0 is written and compared.
   */
  public void setContentLength(int contentLength) {
    this.contentLength = contentLength;
    setContentLengthIsSet(true);
  }
  
  /**
   * False hides contentLength from write and equals without zeroing it; a later setContentLength
   * sets the flag again.
   */
  public void setContentLengthIsSet(boolean value) {
    this.__isset_vector[0] = value;
  }
  
  public void setCreated(long created) {
    this.created = created;
    setCreatedIsSet(true);
  }
  
  public void setCreatedIsSet(boolean value) {
    this.__isset_vector[1] = value;
  }
  
  public void setDeleted(long deleted) {
    this.deleted = deleted;
    setDeletedIsSet(true);
  }
  
  /**
   * Slot 3 belongs to deleted, as in isSetDeleted.
   */
  public void setDeletedIsSet(boolean value) {
    this.__isset_vector[3] = value;
  }
  
  public void setGuid(String guid) {
    this.guid = guid;
  }
  
  public void setGuidIsSet(boolean value) {
    if (!value) {
      this.guid = null;
    }
  }
  
  public void setLimits(NoteLimits limits) {
    this.limits = limits;
  }
  
  public void setLimitsIsSet(boolean value) {
    if (!value) {
      this.limits = null;
    }
  }
  
  public void setNotebookGuid(String notebookGuid) {
    this.notebookGuid = notebookGuid;
  }
  
  public void setNotebookGuidIsSet(boolean value) {
    if (!value) {
      this.notebookGuid = null;
    }
  }
  
  public void setResources(List<Resource> resources) {
    this.resources = resources;
  }
  
  public void setResourcesIsSet(boolean value) {
    if (!value) {
      this.resources = null;
    }
  }
  
  public void setRestrictions(NoteRestrictions restrictions) {
    this.restrictions = restrictions;
  }
  
  public void setRestrictionsIsSet(boolean value) {
    if (!value) {
      this.restrictions = null;
    }
  }
  
  /**
   * Stores the caller's array without copying, so later changes to that array show up in this
   * note.
   */
  public void setRteContent(byte[] rteContent) {
    this.rteContent = rteContent;
  }
  
  public void setRteContentIsSet(boolean value) {
    if (!value) {
      this.rteContent = null;
    }
  }
  
  public void setSharedNotes(List<NoteShare> sharedNotes) {
    this.sharedNotes = sharedNotes;
  }
  
  public void setSharedNotesIsSet(boolean value) {
    if (!value) {
      this.sharedNotes = null;
    }
  }
  
  public void setTagGuids(List<String> tagGuids) {
    this.tagGuids = tagGuids;
  }
  
  public void setTagGuidsIsSet(boolean value) {
    if (!value) {
      this.tagGuids = null;
    }
  }
  
  public void setTagNames(List<String> tagNames) {
    this.tagNames = tagNames;
  }
  
  public void setTagNamesIsSet(boolean value) {
    if (!value) {
      this.tagNames = null;
    }
  }
  
  public void setTitle(String title) {
    this.title = title;
  }
  
  public void setTitleIsSet(boolean value) {
    if (!value) {
      this.title = null;
    }
  }
  
  public void setUpdateSequenceNum(int updateSequenceNum) {
    this.updateSequenceNum = updateSequenceNum;
    setUpdateSequenceNumIsSet(true);
  }
  
  /**
   * Slot 5 belongs to updateSequenceNum, as in isSetUpdateSequenceNum.
   */
  public void setUpdateSequenceNumIsSet(boolean value) {
    this.__isset_vector[5] = value;
  }
  
  public void setUpdated(long updated) {
    this.updated = updated;
    setUpdatedIsSet(true);
  }
  
  public void setUpdatedIsSet(boolean value) {
    this.__isset_vector[2] = value;
  }
  
  /**
   * Writes each present field in ascending id order, as a field header followed by its value, then
   * a stop byte; unset fields produce nothing. Unlike read, it casts the protocol to
   * TBinaryProtocol, and the final stop byte is always written that way, so any other protocol
   * type ends in a ClassCastException.
   */
  public void write(TProtocol protocol)
    throws TException
  {
    if (isSetGuid())
    {
      protocol.writeFieldBegin(GUID_FIELD_DESC);
      protocol.writeString(this.guid);
    }
    if (isSetTitle())
    {
      protocol.writeFieldBegin(TITLE_FIELD_DESC);
      protocol.writeString(this.title);
    }
    if (isSetContent())
    {
      protocol.writeFieldBegin(CONTENT_FIELD_DESC);
      protocol.writeString(this.content);
    }
    if (isSetContentHash())
    {
      protocol.writeFieldBegin(CONTENT_HASH_FIELD_DESC);
      protocol.writeBinary(this.contentHash);
    }
    if (isSetContentLength())
    {
      protocol.writeFieldBegin(CONTENT_LENGTH_FIELD_DESC);
      protocol.writeI32(this.contentLength);
    }
    if (isSetCreated())
    {
      protocol.writeFieldBegin(CREATED_FIELD_DESC);
      protocol.writeI64(this.created);
    }
    if (isSetUpdated())
    {
      protocol.writeFieldBegin(UPDATED_FIELD_DESC);
      protocol.writeI64(this.updated);
    }
    if (isSetDeleted())
    {
      protocol.writeFieldBegin(DELETED_FIELD_DESC);
      protocol.writeI64(this.deleted);
    }
    if (isSetActive())
    {
      protocol.writeFieldBegin(ACTIVE_FIELD_DESC);
      // The bool goes out as one raw byte, 1 for true and 0 for false, after the header that marks
      // it as a bool.
      int activeValue = this.active ? 1 : 0;
      ((TBinaryProtocol)protocol).writeByte((byte)activeValue);
    }
    if (isSetUpdateSequenceNum())
    {
      protocol.writeFieldBegin(UPDATE_SEQUENCE_NUM_FIELD_DESC);
      protocol.writeI32(this.updateSequenceNum);
    }
    if (isSetNotebookGuid())
    {
      protocol.writeFieldBegin(NOTEBOOK_GUID_FIELD_DESC);
      protocol.writeString(this.notebookGuid);
    }
    if (isSetTagGuids())
    {
      protocol.writeFieldBegin(TAG_GUIDS_FIELD_DESC);
      // list header: element type, then size
      int size = this.tagGuids.size();
      TBinaryProtocol binaryProtocol = (TBinaryProtocol)protocol;
      // Type 11 marks string elements, matching the readString calls that read fills the list
      // with.
      binaryProtocol.writeByte((byte)11);
      binaryProtocol.writeI32(size);
      Iterator<String> tagGuidIterator = this.tagGuids.iterator();
      while (tagGuidIterator.hasNext())
      {
        String tagGuid = tagGuidIterator.next();
        // Each string element follows the header directly; there is no per-element field header.
        protocol.writeString(tagGuid);
      }
    }
    if (isSetResources())
    {
      protocol.writeFieldBegin(RESOURCES_FIELD_DESC);
      int size = this.resources.size();
      TBinaryProtocol binaryProtocol = (TBinaryProtocol)protocol;
      // Element type 12 marks struct elements. Each Resource writes its own fields and its own
      // stop byte.
      binaryProtocol.writeByte((byte)12);
      binaryProtocol.writeI32(size);
      Iterator<Resource> resourceIterator = this.resources.iterator();
      while (resourceIterator.hasNext())
      {
        Resource resource2 = resourceIterator.next();
        resource2.write(protocol);
      }
    }
    if (isSetAttributes())
    {
      protocol.writeFieldBegin(ATTRIBUTES_FIELD_DESC);
      // Only the field header is written here; the nested object writes the body.
      this.attributes.write(protocol);
    }
    if (isSetTagNames())
    {
      protocol.writeFieldBegin(TAG_NAMES_FIELD_DESC);
      int size = this.tagNames.size();
      TBinaryProtocol binaryProtocol = (TBinaryProtocol)protocol;
      binaryProtocol.writeByte((byte)11);
      binaryProtocol.writeI32(size);
      Iterator<String> tagNameIterator = this.tagNames.iterator();
      while (tagNameIterator.hasNext())
      {
        String tagName = tagNameIterator.next();
        protocol.writeString(tagName);
      }
    }
    if (isSetSharedNotes())
    {
      protocol.writeFieldBegin(SHARED_NOTES_FIELD_DESC);
      int size = this.sharedNotes.size();
      TBinaryProtocol binaryProtocol = (TBinaryProtocol)protocol;
      // Struct element type, as for resources; each NoteShare writes itself in list order.
      binaryProtocol.writeByte((byte)12);
      binaryProtocol.writeI32(size);
      Iterator<NoteShare> sharedNoteIterator = this.sharedNotes.iterator();
      while (sharedNoteIterator.hasNext())
      {
        NoteShare noteShare = sharedNoteIterator.next();
        noteShare.write(protocol);
      }
    }
    if (isSetRestrictions())
    {
      protocol.writeFieldBegin(RESTRICTIONS_FIELD_DESC);
      this.restrictions.write(protocol);
    }
    if (isSetLimits())
    {
      protocol.writeFieldBegin(LIMITS_FIELD_DESC);
      this.limits.write(protocol);
    }
    // The last field by id. After it comes the stop byte that ends read's loop.
    if (isSetRteContent())
    {
      protocol.writeFieldBegin(RTE_CONTENT_FIELD_DESC);
      protocol.writeBinary(this.rteContent);
    }
    // field stop marker
    ((TBinaryProtocol)protocol).writeByte((byte)0);
  }
  
  /**
   * Builds a separate copy. Flags and primitives are copied as they are, strings are shared
   * because they can't change, byte arrays and lists are newly allocated, and Resource, NoteShare
   * and nested struct values go through their own copy constructors. A null other throws
   * NullPointerException at the first line.
   */
  public Note(Note other) {
    boolean[] otherIsSet = other.__isset_vector;
    // Copies all six flags at once, so primitive presence matches other exactly.
    System.arraycopy(otherIsSet, 0, this.__isset_vector, 0, otherIsSet.length);
    this.active = other.active;
    if (other.isSetGuid()) {
      this.guid = other.guid;
    }
    if (other.isSetTitle()) {
      this.title = other.title;
    }
    if (other.isSetContent()) {
      this.content = other.content;
    }
    if (other.isSetContentHash())
    {
      // Allocates a new array rather than sharing the reference, so changing either note's hash
      // bytes leaves the other alone.
      this.contentHash = new byte[other.contentHash.length];
      byte[] sourceHash = other.contentHash;
      System.arraycopy(sourceHash, 0, this.contentHash, 0, sourceHash.length);
    }
    // Copied even when other's flag is clear; the copied flag keeps such a value hidden from write
    // and equals.
    this.contentLength = other.contentLength;
    this.created = other.created;
    this.updated = other.updated;
    this.deleted = other.deleted;
    this.updateSequenceNum = other.updateSequenceNum;
    if (other.isSetNotebookGuid()) {
      this.notebookGuid = other.notebookGuid;
    }
    if (other.isSetTagGuids())
    {
      // The copy is always an ArrayList, whatever List type other holds, and its string elements
      // are shared.
      ArrayList<String> copiedTagGuids = new ArrayList();
      Iterator<String> tagGuidIterator = other.tagGuids.iterator();
      while (tagGuidIterator.hasNext())
      {
        String tagGuid = tagGuidIterator.next();
        copiedTagGuids.add(tagGuid);
      }
      this.tagGuids = copiedTagGuids;
    }
    if (other.isSetResources())
    {
      ArrayList<Resource> copiedResources = new ArrayList();
      Iterator<Resource> resourceIterator = other.resources.iterator();
      while (resourceIterator.hasNext())
      {
        Resource resource2 = resourceIterator.next();
        // Each element goes through the Resource copy constructor, so the two lists share no
        // Resource object.
        copiedResources.add(new Resource(resource2));
      }
      this.resources = copiedResources;
    }
    if (other.isSetAttributes()) {
      // The nested attributes are copied rather than shared, so changing one note's attributes
      // leaves the other's alone.
      this.attributes = new NoteAttributes(other.attributes);
    }
    if (other.isSetTagNames())
    {
      ArrayList<String> copiedTagNames = new ArrayList();
      Iterator<String> tagNameIterator = other.tagNames.iterator();
      while (tagNameIterator.hasNext())
      {
        String tagName = tagNameIterator.next();
        copiedTagNames.add(tagName);
      }
      this.tagNames = copiedTagNames;
    }
    if (other.isSetSharedNotes())
    {
      ArrayList<NoteShare> copiedSharedNotes = new ArrayList();
      Iterator<NoteShare> sharedNoteIterator = other.sharedNotes.iterator();
      while (sharedNoteIterator.hasNext())
      {
        NoteShare noteShare = sharedNoteIterator.next();
        // Each NoteShare is copied through its own constructor, as for resources.
        copiedSharedNotes.add(new NoteShare(noteShare));
      }
      this.sharedNotes = copiedSharedNotes;
    }
    if (other.isSetRestrictions()) {
      this.restrictions = new NoteRestrictions(other.restrictions);
    }
    if (other.isSetLimits()) {
      this.limits = new NoteLimits(other.limits);
    }
    if (other.isSetRteContent())
    {
      // Allocates a new array like contentHash, so the two notes never share rteContent bytes.
      this.rteContent = new byte[other.rteContent.length];
      byte[] sourceRteContent = other.rteContent;
      System.arraycopy(sourceRteContent, 0, this.rteContent, 0, sourceRteContent.length);
    }
  }
}
