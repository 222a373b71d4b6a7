package com.obnevio.profile.bean;

/**
 * The sharing service's answer to saving who a note is shared with (code 200 on success).
 */
public class SaveSharedPrivilege {
    private int code;

    public int getCode() {
        return code;
    }
}
