package com.obnevio.profile.bean;

/**
 * What people given a note's link may do with it.
 */
public enum EditPrivilege {
    EDIT_ONLY
}
