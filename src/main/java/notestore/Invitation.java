package notestore;

import app.note.UserIdentity;

/** A notebook share offered to someone who has not joined it yet. */
public class Invitation {
    private String displayName;
    private UserIdentity recipientUserIdentity;
    private SharePrivilege privilege;

    public String getDisplayName() {
        return displayName;
    }

    public UserIdentity getRecipientUserIdentity() {
        return recipientUserIdentity;
    }

    public SharePrivilege getPrivilege() {
        return privilege;
    }

    public void setPrivilege(SharePrivilege privilege) {
        this.privilege = privilege;
    }
}
