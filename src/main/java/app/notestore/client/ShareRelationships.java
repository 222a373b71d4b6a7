/*
 * Holds three optional parts of a sharing record and moves them to and from a Thrift protocol.
 * read takes fields until the stop marker and keeps only those whose id and wire type both match.
 * write sends the two lists through the PermissionUpdate helpers, then the restrictions struct
 * when present, then the stop marker. invitationRestrictions has no setter, so only read fills it.
 */
package app.notestore.client;

import java.util.List;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import notestore.Invitation;
import notestore.MembershipInfo;
import notestore.PermissionUpdate;

/**
 * Whom a notebook is shared with: the invitations not yet taken up, and the members; and what new
 * invitations may grant.
 */
public class ShareRelationships implements TBase<ShareRelationships> {
    /**
     * Ids 1, 2 and 3 must match the ids tested in read, or a written object would not read back
     * into the same fields.
     */
    private static final TField INVITATIONS_FIELD = new TField("invitations", TType.LIST, (short) 1);
    private static final TField MEMBERSHIPS_FIELD = new TField("memberships", TType.LIST, (short) 2);
    private static final TField INVITATION_RESTRICTIONS_FIELD = new TField("invitationRestrictions", TType.STRUCT, (short) 3);

    private List<Invitation> invitations;
    private List<MembershipInfo> memberships;
    private InvitationRestrictions invitationRestrictions;

    public List<Invitation> getInvitations() {
        return invitations;
    }

    public List<MembershipInfo> getMemberships() {
        return memberships;
    }

    public InvitationRestrictions getInvitationRestrictions() {
        return invitationRestrictions;
    }

    public void setInvitations(List<Invitation> invitations) {
        this.invitations = invitations;
    }

    public void setMemberships(List<MembershipInfo> memberships) {
        this.memberships = memberships;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            // A known id with another type, such as id 1 sent as a STRUCT, falls to the skip
            // branch and leaves the field unchanged instead of failing.
            if (field.id == 1 && field.type == TType.LIST) {
                invitations = PermissionUpdate.readList(protocol, Invitation::new);
            } else if (field.id == 2 && field.type == TType.LIST) {
                memberships = PermissionUpdate.readList(protocol, MembershipInfo::new);
            } else if (field.id == 3 && field.type == TType.STRUCT) {
                // A new object is built each time, so a second id-3 field in the stream replaces
                // the first.
                invitationRestrictions = new InvitationRestrictions();
                invitationRestrictions.read(protocol);
            } else {
                TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        PermissionUpdate.writeList(protocol, INVITATIONS_FIELD, invitations);
        PermissionUpdate.writeList(protocol, MEMBERSHIPS_FIELD, memberships);
        // A null value writes no field 3, so a reader keeps whatever it held before.
        if (invitationRestrictions != null) {
            protocol.writeFieldBegin(INVITATION_RESTRICTIONS_FIELD);
            invitationRestrictions.write(protocol);
        }
        protocol.writeFieldStop();
    }
}
