package revoke;

import java.util.List;

/**
 * The linked notebooks to revoke, and those that stay reachable and only leave the user's list.
 */
public class RevokeResult {
    private final List<String> guids;
    private final List<String> notInMyListGuids;

    public RevokeResult(List<String> guids, List<String> notInMyListGuids) {
        this.guids = guids;
        this.notInMyListGuids = notInMyListGuids;
    }

    public List<String> getGuids() {
        return guids;
    }

    public List<String> getNotInMyListGuids() {
        return notInMyListGuids;
    }
}
