/*
 * Holds a notebook record of twelve fields and encodes and decodes it over a Thrift protocol.
 * Object and string fields count as set when non-null, while the five primitives (update sequence
 * number, default flag, two service timestamps, published flag) each have a slot in isSet that
 * their setter or read raises. read consumes fields until the stop marker, building nested
 * SharedNotebook, SharingRestrictions, AccountSetting and BusinessNotebook objects through their
 * own read. write emits each set field in id order, writing booleans, the list header and the
 * closing stop byte as raw bytes through TBinaryProtocol. equals and hashCode cover every field
 * except businessNotebook.
 */
package app.note;

import note.BusinessNotebook;
import types.SharedNotebook;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A notebook: its name and stack, whether it is the default or published, its shares, restrictions and owner contact.
 */
public class NoteList implements TBase<NoteList>, Serializable {
    /**
     * Passed to writeFieldBegin; each id and type must agree with the matching case and type check
     * in read, or the field is skipped on the way back in.
     */
    private static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 1);
    private static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short) 2);
    private static final TField UPDATE_SEQUENCE_NUM_FIELD_DESC = new TField("updateSequenceNum", TType.I32, (short) 3);
    private static final TField DEFAULT_NOTEBOOK_FIELD_DESC = new TField("defaultNotebook", TType.BOOL, (short) 4);
    private static final TField SERVICE_CREATED_FIELD_DESC = new TField("serviceCreated", TType.I64, (short) 5);
    private static final TField SERVICE_UPDATED_FIELD_DESC = new TField("serviceUpdated", TType.I64, (short) 6);
    private static final TField PUBLISHED_FIELD_DESC = new TField("published", TType.BOOL, (short) 7);
    private static final TField STACK_FIELD_DESC = new TField("stack", TType.STRING, (short) 8);
    private static final TField SHARED_NOTEBOOKS_FIELD_DESC = new TField("sharedNotebooks", TType.LIST, (short) 9);
    private static final TField RESTRICTIONS_FIELD_DESC = new TField("restrictions", TType.STRUCT, (short) 10);
    private static final TField CONTACT_FIELD_DESC = new TField("contact", TType.STRUCT, (short) 11);
    private static final TField BUSINESS_NOTEBOOK_FIELD_DESC = new TField("businessNotebook", TType.STRUCT, (short) 12);

    /**
     * Flags for the primitive fields only: 0 updateSequenceNum, 1 defaultNotebook, 2
     * serviceCreated, 3 serviceUpdated, 4 published. Object fields use null instead of a slot.
     */
    private boolean[] isSet = new boolean[5];
    private String guid;
    private String name;
    private int updateSequenceNum;
    private boolean defaultNotebook;
    private long serviceCreated;
    private long serviceUpdated;
    private boolean published;
    private String stack;
    private List<SharedNotebook> sharedNotebooks;
    private SharingRestrictions restrictions;
    private AccountSetting contact;
    private BusinessNotebook businessNotebook;

    public NoteList() {
    }

    /**
     * Flags get their own array through clone. sharedNotebooks becomes a new ArrayList holding the
     * same SharedNotebook references, restrictions and contact go through their own copy
     * constructors, and businessNotebook is the same object as in other, so changes made to it
     * through one instance show in the other.
     */
    public NoteList(NoteList other) {
        this.isSet = other.isSet.clone();
        this.guid = other.guid;
        this.name = other.name;
        this.updateSequenceNum = other.updateSequenceNum;
        this.defaultNotebook = other.defaultNotebook;
        this.serviceCreated = other.serviceCreated;
        this.serviceUpdated = other.serviceUpdated;
        this.published = other.published;
        this.stack = other.stack;
        this.sharedNotebooks = other.sharedNotebooks == null ? null : new ArrayList<>(other.sharedNotebooks);
        this.restrictions = other.restrictions == null ? null : new SharingRestrictions(other.restrictions);
        this.contact = other.contact == null ? null : new AccountSetting(other.contact);
        this.businessNotebook = other.businessNotebook;
    }

    /** How the notebook is published to the business; null when it is not. */
    public BusinessNotebook getBusinessNotebook() {
        return businessNotebook;
    }

    /**
     * This field has no isSet method; write tests it for null directly, and equals and hashCode
     * leave it out.
     */
    public void setBusinessNotebook(BusinessNotebook businessNotebook) {
        this.businessNotebook = businessNotebook;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * Set means non-null, so passing null to setGuid clears it; the same holds for name, stack,
     * sharedNotebooks, restrictions and contact.
     */
    public boolean isSetGuid() {
        return guid != null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSetName() {
        return name != null;
    }

    public int getUpdateSequenceNum() {
        return updateSequenceNum;
    }

    public void setUpdateSequenceNum(int updateSequenceNum) {
        this.updateSequenceNum = updateSequenceNum;
        // Raising the flag is what makes write emit the value and equals compare it; no method
        // here lowers it again.
        isSet[0] = true;
    }

    public boolean isSetUpdateSequenceNum() {
        return isSet[0];
    }

    public boolean isDefaultNotebook() {
        return defaultNotebook;
    }

    public void setDefaultNotebook(boolean defaultNotebook) {
        this.defaultNotebook = defaultNotebook;
        isSet[1] = true;
    }

    public boolean isSetDefaultNotebook() {
        return isSet[1];
    }

    public long getServiceCreated() {
        return serviceCreated;
    }

    public void setServiceCreated(long serviceCreated) {
        this.serviceCreated = serviceCreated;
        isSet[2] = true;
    }

    public boolean isSetServiceCreated() {
        return isSet[2];
    }

    public long getServiceUpdated() {
        return serviceUpdated;
    }

    public void setServiceUpdated(long serviceUpdated) {
        this.serviceUpdated = serviceUpdated;
        isSet[3] = true;
    }

    public boolean isSetServiceUpdated() {
        return isSet[3];
    }

    public boolean isPublished() {
        return published;
    }

    public void setPublished(boolean published) {
        this.published = published;
        isSet[4] = true;
    }

    public boolean isSetPublished() {
        return isSet[4];
    }

    public String getStack() {
        return stack;
    }

    public void setStack(String stack) {
        this.stack = stack;
    }

    public boolean isSetStack() {
        return stack != null;
    }

    /**
     * Only false has an effect, clearing stack; true leaves it as it is, because set is defined as
     * non-null and there is no value to restore.
     */
    public void setStackIsSet(boolean value) {
        if (!value) {
            stack = null;
        }
    }

    public List<SharedNotebook> getSharedNotebooks() {
        return sharedNotebooks;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up in this object and in
     * what write emits.
     */
    public void setSharedNotebooks(List<SharedNotebook> sharedNotebooks) {
        this.sharedNotebooks = sharedNotebooks;
    }

    public boolean isSetSharedNotebooks() {
        return sharedNotebooks != null;
    }

    public SharingRestrictions getRestrictions() {
        return restrictions;
    }

    public void setRestrictions(SharingRestrictions restrictions) {
        this.restrictions = restrictions;
    }

    public boolean isSetRestrictions() {
        return restrictions != null;
    }

    public AccountSetting getContact() {
        return contact;
    }

    public void setContact(AccountSetting contact) {
        this.contact = contact;
    }

    public boolean isSetContact() {
        return contact != null;
    }


    @Override
    public boolean equals(Object that) {
        if (!(that instanceof NoteList)) {
            return false;
        }
        NoteList other = (NoteList) that;
        if (!Objects.equals(guid, other.guid)) {
            return false;
        }
        if (!Objects.equals(name, other.name)) {
            return false;
        }
        // Primitives compare only when both sides are set, and a set/unset mismatch is unequal:
        // updateSequenceNum set to 0 on one side and unset on the other gives false.
        if (isSetUpdateSequenceNum() != other.isSetUpdateSequenceNum() || (isSetUpdateSequenceNum() && updateSequenceNum != other.updateSequenceNum)) {
            return false;
        }
        if (isSetDefaultNotebook() != other.isSetDefaultNotebook() || (isSetDefaultNotebook() && defaultNotebook != other.defaultNotebook)) {
            return false;
        }
        if (isSetServiceCreated() != other.isSetServiceCreated() || (isSetServiceCreated() && serviceCreated != other.serviceCreated)) {
            return false;
        }
        if (isSetServiceUpdated() != other.isSetServiceUpdated() || (isSetServiceUpdated() && serviceUpdated != other.serviceUpdated)) {
            return false;
        }
        if (isSetPublished() != other.isSetPublished() || (isSetPublished() && published != other.published)) {
            return false;
        }
        if (!Objects.equals(stack, other.stack)) {
            return false;
        }
        // Lists compare element by element through SharedNotebook equals, and null matches only
        // null, so an empty list and a null list differ.
        if (!Objects.equals(sharedNotebooks, other.sharedNotebooks)) {
            return false;
        }
        if (!Objects.equals(restrictions, other.restrictions)) {
            return false;
        }
        if (!Objects.equals(contact, other.contact)) {
            return false;
        }
        // businessNotebook is not compared, so two notebooks that differ only there are equal.
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes primitive values whether or not they are set; since an unset primitive always
        // still holds its default, objects that equals accepts produce the same hash.
        return Objects.hash(guid, name, updateSequenceNum, defaultNotebook, serviceCreated, serviceUpdated, published, stack, sharedNotebooks, restrictions, contact);
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        // Fails at once with NullPointerException on a null protocol instead of partway through.
        Objects.requireNonNull(protocol);
        // Fields absent from the input keep their prior values and flags, and a repeated id
        // overwrites the earlier value.
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
            case 1:
                // A known id arriving with an unexpected type is skipped whole and leaves the
                // field untouched; every case below follows the same pattern.
                if (field.type != TType.STRING) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.guid = protocol.readString();
                break;
            case 2:
                if (field.type != TType.STRING) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.name = protocol.readString();
                break;
            case 3:
                if (field.type != TType.I32) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.updateSequenceNum = protocol.readI32();
                isSet[0] = true;
                break;
            case 4:
                if (field.type != TType.BOOL) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.defaultNotebook = protocol.readBool();
                isSet[1] = true;
                break;
            case 5:
                if (field.type != TType.I64) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.serviceCreated = protocol.readI64();
                isSet[2] = true;
                break;
            case 6:
                if (field.type != TType.I64) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.serviceUpdated = protocol.readI64();
                isSet[3] = true;
                break;
            case 7:
                if (field.type != TType.BOOL) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.published = protocol.readBool();
                isSet[4] = true;
                break;
            case 8:
                if (field.type != TType.STRING) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.stack = protocol.readString();
                break;
            case 9:
                if (field.type != TType.LIST) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                // The header gives the element count up front, used to size the new list; each
                // element is a SharedNotebook struct read in place, and any earlier list is
                // replaced rather than appended to.
                TList list = protocol.readListBegin();
                this.sharedNotebooks = new ArrayList<>(list.size);
                for (int i = 0; i < list.size; i++) {
                    SharedNotebook element = new SharedNotebook();
                    element.read(protocol);
                    this.sharedNotebooks.add(element);
                }
                break;
            case 10:
                if (field.type != TType.STRUCT) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                // A new object is built before reading, so nothing from an earlier restrictions
                // value carries over; cases 11 and 12 do the same.
                this.restrictions = new SharingRestrictions();
                this.restrictions.read(protocol);
                break;
            case 11:
                if (field.type != TType.STRUCT) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.contact = new AccountSetting();
                this.contact.read(protocol);
                break;
            case 12:
                if (field.type != TType.STRUCT) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.businessNotebook = new BusinessNotebook();
                this.businessNotebook.read(protocol);
                break;
            default:
                // Unknown ids are skipped along with their whole value, nested structs included.
                TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        // protocol must be a TBinaryProtocol: the booleans, list header and stop byte below are
        // written through casts that throw ClassCastException for any other protocol.
        Objects.requireNonNull(protocol);
        if (isSetGuid()) {
            protocol.writeFieldBegin(GUID_FIELD_DESC);
            protocol.writeString(guid);
        }
        if (isSetName()) {
            protocol.writeFieldBegin(NAME_FIELD_DESC);
            protocol.writeString(name);
        }
        if (isSetUpdateSequenceNum()) {
            protocol.writeFieldBegin(UPDATE_SEQUENCE_NUM_FIELD_DESC);
            protocol.writeI32(updateSequenceNum);
        }
        // Booleans go out as one byte, 1 for true and 0 for false, which is the binary encoding
        // that readBool in read decodes.
        if (isSetDefaultNotebook()) {
            protocol.writeFieldBegin(DEFAULT_NOTEBOOK_FIELD_DESC);
            ((TBinaryProtocol) protocol).writeByte((byte) (defaultNotebook ? 1 : 0));
        }
        if (isSetServiceCreated()) {
            protocol.writeFieldBegin(SERVICE_CREATED_FIELD_DESC);
            protocol.writeI64(serviceCreated);
        }
        if (isSetServiceUpdated()) {
            protocol.writeFieldBegin(SERVICE_UPDATED_FIELD_DESC);
            protocol.writeI64(serviceUpdated);
        }
        if (isSetPublished()) {
            protocol.writeFieldBegin(PUBLISHED_FIELD_DESC);
            ((TBinaryProtocol) protocol).writeByte((byte) (published ? 1 : 0));
        }
        if (isSetStack()) {
            protocol.writeFieldBegin(STACK_FIELD_DESC);
            protocol.writeString(stack);
        }
        // The list header is written by hand as TBinaryProtocol lays it out: an element type byte
        // of 12, Thrift's TType.STRUCT code, then the count as a 32-bit int, then each
        // SharedNotebook; two notebooks give 12, 2 and both structs, which readListBegin in read
        // takes back apart.
        if (isSetSharedNotebooks()) {
            protocol.writeFieldBegin(SHARED_NOTEBOOKS_FIELD_DESC);
            ((TBinaryProtocol) protocol).writeByte((byte) 12);
            ((TBinaryProtocol) protocol).writeI32(sharedNotebooks.size());
            for (SharedNotebook element : sharedNotebooks) {
                element.write(protocol);
            }
        }
        if (isSetRestrictions()) {
            protocol.writeFieldBegin(RESTRICTIONS_FIELD_DESC);
            restrictions.write(protocol);
        }
        if (isSetContact()) {
            protocol.writeFieldBegin(CONTACT_FIELD_DESC);
            contact.write(protocol);
        }
        // Tested for null directly since there is no isSet method for it. After it comes the byte
        // 0, Thrift's TType.STOP code, which ends the struct and lets the loop in read return.
        if (businessNotebook != null) {
            protocol.writeFieldBegin(BUSINESS_NOTEBOOK_FIELD_DESC);
            businessNotebook.write(protocol);
        }
        ((TBinaryProtocol) protocol).writeByte((byte) 0);
    }
}
