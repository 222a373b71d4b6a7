package com.obnevio.profile.bean;

/**
 * What a note's public link allows, as the sharing service answers (code 200 on success): its
 * privilege and its permission.
 */
public class FetchSharedPublicLinkPrivilege {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int privilege;
        private int permission;

        public int getPrivilege() {
            return privilege;
        }

        public int getPermission() {
            return permission;
        }
    }
}
