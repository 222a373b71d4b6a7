package com.obnevio.profile.bean;

/**
 * Posted on the bus when the user picks what new recipients may do with a note.
 */
public class FetchSharedEditPrivilege {
    private final int privilege;

    public FetchSharedEditPrivilege(int privilege) {
        this.privilege = privilege;
    }

    public int getPrivilege() {
        return privilege;
    }
}
