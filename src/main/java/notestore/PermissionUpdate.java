/*
 * Builds and serialises one request to change who a notebook is shared with: the notebook guid, an
 * optional invite message, and lists of unshares, invitations and membership changes. Callers set
 * the strings and append list entries one at a time. Each list is created on its first add, so a
 * list that is never touched stays null. read and write map these values to thrift field ids 1 to
 * 5, and both handle the struct lists through the static readList and writeList helpers.
 */
package notestore;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import app.note.UserIdentity;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/** Changes to whom a notebook is shared with: who is unshared, invited, or given another privilege. */
public class PermissionUpdate implements TBase<PermissionUpdate> {
    /**
     * Ids 1 to 5 are the wire contract; read checks the same ids and types, and write emits the
     * fields in this id order.
     */
    private static final TField NOTEBOOK_GUID_FIELD = new TField("notebookGuid", TType.STRING, (short) 1);
    private static final TField INVITE_MESSAGE_FIELD = new TField("inviteMessage", TType.STRING, (short) 2);
    private static final TField UNSHARES_FIELD = new TField("unshares", TType.LIST, (short) 3);
    private static final TField INVITATIONS_FIELD = new TField("invitationsToCreateOrUpdate", TType.LIST, (short) 4);
    private static final TField MEMBERSHIPS_FIELD = new TField("membershipsToUpdate", TType.LIST, (short) 5);

    private String notebookGuid;
    private String inviteMessage;
    private List<UserIdentity> unshares;
    private List<Invitation> invitationsToCreateOrUpdate;
    private List<MembershipInfo> membershipsToUpdate;

    public List<UserIdentity> getUnshares() {
        return unshares;
    }

    /**
     * Because the list is created only on first use, null marks a list that was never used, and
     * write then leaves it out entirely.
     */
    public void addToUnshares(UserIdentity identity) {
        if (unshares == null) {
            unshares = new ArrayList<>();
        }
        unshares.add(identity);
    }

    public List<Invitation> getInvitationsToCreateOrUpdate() {
        return invitationsToCreateOrUpdate;
    }

    public void addToInvitationsToCreateOrUpdate(Invitation invitation) {
        if (invitationsToCreateOrUpdate == null) {
            invitationsToCreateOrUpdate = new ArrayList<>();
        }
        invitationsToCreateOrUpdate.add(invitation);
    }

    public List<MembershipInfo> getMembershipsToUpdate() {
        return membershipsToUpdate;
    }

    public void addToMembershipsToUpdate(MembershipInfo membership) {
        if (membershipsToUpdate == null) {
            membershipsToUpdate = new ArrayList<>();
        }
        membershipsToUpdate.add(membership);
    }

    public String getNotebookGuid() {
        return notebookGuid;
    }

    public void setNotebookGuid(String notebookGuid) {
        this.notebookGuid = notebookGuid;
    }

    public String getInviteMessage() {
        return inviteMessage;
    }

    public void setInviteMessage(String inviteMessage) {
        this.inviteMessage = inviteMessage;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            // Each branch requires the expected type as well as the id, so a value of the wrong
            // type goes to the skip at the end and is dropped rather than misread.
            if (field.id == 1 && field.type == TType.STRING) {
                notebookGuid = protocol.readString();
            } else if (field.id == 2 && field.type == TType.STRING) {
                inviteMessage = protocol.readString();
            } else if (field.id == 3 && field.type == TType.LIST) {
                // A list read from the wire replaces any entries added earlier rather than being
                // appended to them.
                unshares = readList(protocol, UserIdentity::new);
            } else if (field.id == 4 && field.type == TType.LIST) {
                invitationsToCreateOrUpdate = readList(protocol, Invitation::new);
            } else if (field.id == 5 && field.type == TType.LIST) {
                membershipsToUpdate = readList(protocol, MembershipInfo::new);
            } else {
                TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        // Strings are written only when set, so an unset guid or message is absent on the wire
        // rather than sent as an empty string.
        if (notebookGuid != null) {
            protocol.writeFieldBegin(NOTEBOOK_GUID_FIELD);
            protocol.writeString(notebookGuid);
        }
        if (inviteMessage != null) {
            protocol.writeFieldBegin(INVITE_MESSAGE_FIELD);
            protocol.writeString(inviteMessage);
        }
        writeList(protocol, UNSHARES_FIELD, unshares);
        writeList(protocol, INVITATIONS_FIELD, invitationsToCreateOrUpdate);
        writeList(protocol, MEMBERSHIPS_FIELD, membershipsToUpdate);
        protocol.writeFieldStop();
    }

    /** Reads a list of structs, each made by newElement; ShareRelationships reads its lists the same way. */
    public static <T extends TBase<?>> List<T> readList(TProtocol protocol, Supplier<T> newElement) throws TException {
        // readListBegin supplies the element type and count; the count sizes the ArrayList and
        // bounds the loop.
        TList list = protocol.readListBegin();
        List<T> elements = new ArrayList<>(list.size);
        for (int i = 0; i < list.size; i++) {
            // Each entry needs a fresh element because it reads its struct from the current
            // protocol position; reusing one instance would leave every slot pointing at the last
            // value read.
            T element = newElement.get();
            element.read(protocol);
            elements.add(element);
        }
        return elements;
    }

    /** Writes a list of structs under the given field; nothing when the list is null. */
    public static void writeList(TProtocol protocol, TField field, List<? extends TBase<?>> elements) throws TException {
        // Only null suppresses the field; an empty list is written as the field with a STRUCT list
        // header of size 0. For example, two unshares give field 3, then a header of size 2, then
        // each identity's struct in order.
        if (elements != null) {
            protocol.writeFieldBegin(field);
            protocol.writeListBegin(new TList(TType.STRUCT, elements.size()));
            for (TBase<?> element : elements) {
                element.write(protocol);
            }
        }
    }
}
