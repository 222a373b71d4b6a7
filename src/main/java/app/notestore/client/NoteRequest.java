/*
 * Bundles a note guid with four optional lists of changes and moves them through a Thrift
 * protocol. Lists can be supplied whole through setters, or built one element at a time through
 * the addTo methods, which create the list on first use. Every field counts as set when non-null.
 * write emits set fields in id order 1 to 5 and then a stop marker. read refills fields from the
 * stream, rebuilding struct lists by letting each Membership or InvitationUpdate read itself, and
 * number lists element by element.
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
import notestore.InvitationUpdate;
import notestore.Membership;

/** Changes to a note's shares: memberships and invitations to update or to end. */
public class NoteRequest implements TBase<NoteRequest> {
    /**
     * Fields 4 and 5 hold plain numbers, 32-bit and 64-bit. The element types named in write, I32
     * and I64, must match the readI32 and readI64 calls in read, or one side misreads the other's
     * bytes.
     */
    private static final TField NOTE_GUID_FIELD = new TField("noteGuid", TType.STRING, (short) 1);
    private static final TField MEMBERSHIPS_TO_UPDATE_FIELD = new TField("membershipsToUpdate", TType.LIST, (short) 2);
    private static final TField INVITATIONS_TO_UPDATE_FIELD = new TField("invitationsToUpdate", TType.LIST, (short) 3);
    private static final TField MEMBERSHIPS_TO_UNSHARE_FIELD = new TField("membershipsToUnshare", TType.LIST, (short) 4);
    private static final TField INVITATIONS_TO_UNSHARE_FIELD = new TField("invitationsToUnshare", TType.LIST, (short) 5);

    private String noteGuid;
    private List<Membership> membershipsToUpdate;
    private List<InvitationUpdate> invitationsToUpdate;
    /**
     * Boxed so it fits in a List. write unboxes each element, so a null entry throws
     * NullPointerException there.
     */
    private List<Integer> membershipsToUnshare;
    /**
     * Holds 64-bit values, boxed like the field above and unboxed the same way in write, where a
     * null entry would fail.
     */
    private List<Long> invitationsToUnshare;

    public String getNoteGuid() {
        return noteGuid;
    }

    public void setNoteGuid(String noteGuid) {
        this.noteGuid = noteGuid;
    }

    public boolean isSetNoteGuid() {
        return noteGuid != null;
    }

    public List<Membership> getMembershipsToUpdate() {
        return membershipsToUpdate;
    }

    /**
     * Replaces any list built with addToMembershipsToUpdate. Passing null discards those entries
     * and drops field 2 from the next write.
     */
    public void setMembershipsToUpdate(List<Membership> membershipsToUpdate) {
        this.membershipsToUpdate = membershipsToUpdate;
    }

    public boolean isSetMembershipsToUpdate() {
        return membershipsToUpdate != null;
    }

    public List<InvitationUpdate> getInvitationsToUpdate() {
        return invitationsToUpdate;
    }

    public void setInvitationsToUpdate(List<InvitationUpdate> invitationsToUpdate) {
        this.invitationsToUpdate = invitationsToUpdate;
    }

    public boolean isSetInvitationsToUpdate() {
        return invitationsToUpdate != null;
    }

    public List<Integer> getMembershipsToUnshare() {
        return membershipsToUnshare;
    }

    public void setMembershipsToUnshare(List<Integer> membershipsToUnshare) {
        this.membershipsToUnshare = membershipsToUnshare;
    }

    public boolean isSetMembershipsToUnshare() {
        return membershipsToUnshare != null;
    }

    public List<Long> getInvitationsToUnshare() {
        return invitationsToUnshare;
    }

    public void setInvitationsToUnshare(List<Long> invitationsToUnshare) {
        this.invitationsToUnshare = invitationsToUnshare;
    }

    public boolean isSetInvitationsToUnshare() {
        return invitationsToUnshare != null;
    }

    /**
     * Creates the list on the first call, so after one add isSetMembershipsToUpdate returns true.
     * When a list was given to the setter earlier, the element is added to that same caller-owned
     * list.
     */
    public void addToMembershipsToUpdate(Membership membership) {
        if (membershipsToUpdate == null) {
            membershipsToUpdate = new ArrayList<>();
        }
        membershipsToUpdate.add(membership);
    }

    public void addToInvitationsToUpdate(InvitationUpdate invitation) {
        if (invitationsToUpdate == null) {
            invitationsToUpdate = new ArrayList<>();
        }
        invitationsToUpdate.add(invitation);
    }

    /**
     * The int is boxed into the list. Duplicates are kept, so adding the same id twice sends it
     * twice.
     */
    public void addToMembershipsToUnshare(int userId) {
        if (membershipsToUnshare == null) {
            membershipsToUnshare = new ArrayList<>();
        }
        membershipsToUnshare.add(userId);
    }

    /**
     * Same lazy creation as the other addTo methods. The long is boxed, and repeated ids are kept
     * and sent each time.
     */
    public void addToInvitationsToUnshare(long identityId) {
        if (invitationsToUnshare == null) {
            invitationsToUnshare = new ArrayList<>();
        }
        invitationsToUnshare.add(identityId);
    }

    /**
     * Reads headers until the stop marker. A field is taken only when its id and list or string
     * type match; anything else is skipped so the next header is found. Each list is rebuilt from
     * scratch at the header's size, and a repeated id replaces the earlier list. Fields absent
     * from the stream keep their prior contents, including entries added before reading.
     */
    @Override
    public void read(TProtocol protocol) throws TException {
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRING) {
                        this.noteGuid = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == TType.LIST) {
                        TList list = protocol.readListBegin();
                        this.membershipsToUpdate = new ArrayList<>(list.size);
                        for (int i = 0; i < list.size; i++) {
                            // A fresh Membership reads itself from the shared protocol, through
                            // its own stop marker, before the next element begins.
                            Membership element = new Membership();
                            element.read(protocol);
                            this.membershipsToUpdate.add(element);
                        }
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == TType.LIST) {
                        TList list = protocol.readListBegin();
                        this.invitationsToUpdate = new ArrayList<>(list.size);
                        for (int i = 0; i < list.size; i++) {
                            InvitationUpdate element = new InvitationUpdate();
                            element.read(protocol);
                            this.invitationsToUpdate.add(element);
                        }
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == TType.LIST) {
                        TList list = protocol.readListBegin();
                        // Each of the list.size entries is read as a 32-bit integer. For example,
                        // a header with count 3 reads three I32 values.
                        this.membershipsToUnshare = new ArrayList<>(list.size);
                        for (int i = 0; i < list.size; i++) {
                            this.membershipsToUnshare.add(protocol.readI32());
                        }
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5:
                    if (field.type == TType.LIST) {
                        TList list = protocol.readListBegin();
                        this.invitationsToUnshare = new ArrayList<>(list.size);
                        for (int i = 0; i < list.size; i++) {
                            this.invitationsToUnshare.add(protocol.readI64());
                        }
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                default:
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    /**
     * Emits set fields in id order and ends with stop. For example, with noteGuid set and one call
     * to addToMembershipsToUnshare(7), the output is field 1 with the guid, field 4 as a
     * one-element I32 list holding 7, then stop. Fields 2, 3 and 5 stay null and are left out.
     */
    @Override
    public void write(TProtocol protocol) throws TException {

        if (isSetNoteGuid()) {
            protocol.writeFieldBegin(NOTE_GUID_FIELD);
            protocol.writeString(noteGuid);
        }
        if (isSetMembershipsToUpdate()) {
            protocol.writeFieldBegin(MEMBERSHIPS_TO_UPDATE_FIELD);
            protocol.writeListBegin(new TList(TType.STRUCT, membershipsToUpdate.size()));
            for (Membership element : membershipsToUpdate) {
                element.write(protocol);
            }
        }
        if (isSetInvitationsToUpdate()) {
            protocol.writeFieldBegin(INVITATIONS_TO_UPDATE_FIELD);
            protocol.writeListBegin(new TList(TType.STRUCT, invitationsToUpdate.size()));
            for (InvitationUpdate element : invitationsToUpdate) {
                element.write(protocol);
            }
        }
        if (isSetMembershipsToUnshare()) {
            protocol.writeFieldBegin(MEMBERSHIPS_TO_UNSHARE_FIELD);
            protocol.writeListBegin(new TList(TType.I32, membershipsToUnshare.size()));
            // Unboxing happens in this loop, which is where a null element in the list would
            // throw.
            for (int element : membershipsToUnshare) {
                protocol.writeI32(element);
            }
        }
        if (isSetInvitationsToUnshare()) {
            protocol.writeFieldBegin(INVITATIONS_TO_UNSHARE_FIELD);
            protocol.writeListBegin(new TList(TType.I64, invitationsToUnshare.size()));
            for (long element : invitationsToUnshare) {
                protocol.writeI64(element);
            }
        }
        protocol.writeFieldStop();
    }
}
