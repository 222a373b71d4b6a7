package notestore;

import java.util.ArrayList;
import java.util.List;

import app.note.UserIdentity;

/** Changes to whom a notebook is shared with: who is unshared, invited, or given another privilege. */
public class PermissionUpdate {
    private List<UserIdentity> unshares;
    private List<Invitation> invitationsToCreateOrUpdate;
    private List<MembershipInfo> membershipsToUpdate;

    public List<UserIdentity> getUnshares() {
        return unshares;
    }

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
}
