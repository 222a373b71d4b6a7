package app.notestore.client;

import java.util.List;

import notestore.Invitation;
import notestore.MembershipInfo;

/** Whom a notebook is shared with: the invitations not yet taken up, and the members. */
public class ShareRelationships {
    private List<Invitation> invitations;
    private List<MembershipInfo> memberships;

    public List<Invitation> getInvitations() {
        return invitations;
    }

    public List<MembershipInfo> getMemberships() {
        return memberships;
    }
}
