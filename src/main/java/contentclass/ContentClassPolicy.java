package contentclass;

import androidx.annotation.Nullable;

/**
 * How a conflict over a note's content is settled for a content class: policy 2 offers the
 * server's note to an open editor and else merges, policy 5 keeps whichever side changed last.
 */
public final class ContentClassPolicy {
    private final int policy;

    private ContentClassPolicy(int policy) {
        this.policy = policy;
    }

    public int getPolicy() {
        return policy;
    }

    /** The class's own policy; none of this app's content classes has one, so each gets the default. */
    @Nullable
    public static ContentClassPolicy forContentClass(@Nullable String contentClass) {
        return null;
    }
}
