package notestore;

import java.util.Set;

import types.SharedNotebook;

/**
 * A member of a shared notebook: the privilege given to them alone, the best one they have (also
 * through their business), and the privileges they may not be given.
 */
public class MembershipInfo extends SharedNotebook {
    private String displayName;
    private SharePrivilege individualPrivilege;
    private SharePrivilege bestPrivilege;
    private Set<SharePrivilege> restrictions;

    public String getDisplayName() {
        return displayName;
    }

    public void setIndividualPrivilege(SharePrivilege individualPrivilege) {
        this.individualPrivilege = individualPrivilege;
    }

    public SharePrivilege getBestPrivilege() {
        return bestPrivilege;
    }

    public void setBestPrivilege(SharePrivilege bestPrivilege) {
        this.bestPrivilege = bestPrivilege;
    }

    public Set<SharePrivilege> getRestrictions() {
        return restrictions;
    }
}
