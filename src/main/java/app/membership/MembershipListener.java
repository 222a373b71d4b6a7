package app.membership;

/**
 * Marks what MembershipManager holds as a listener of a membership type while it is shown.
 */
public interface MembershipListener {
}
