package app.workspace;

/**
 * Who can find a workspace: only those invited, or everyone in the business. The database keeps
 * the ordinal.
 */
public enum WorkspaceType {
    INVITE_ONLY,
    DISCOVERABLE;

    /** The constant with this ordinal, or null when none has it. */
    public static WorkspaceType findByValue(int value) {
        return value >= 0 && value < values().length ? values()[value] : null;
    }
}
