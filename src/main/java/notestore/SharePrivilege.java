package notestore;

/** What the recipient of a notebook share may do with it. */
public enum SharePrivilege {
    READ_NOTEBOOK_PLUS_ACTIVITY,
    MODIFY_NOTEBOOK_PLUS_ACTIVITY,
    FULL_ACCESS
}
