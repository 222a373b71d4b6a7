package com.obnevio.profile.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The members a note is shared with, as the sharing service answers (code 200 on success); posted
 * on the bus to the screens that show them.
 */
public class FetchValidSharedPrivilegeList {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<MembershipsBean> memberships = new ArrayList<>();

        public List<MembershipsBean> getMemberships() {
            return memberships;
        }

        /** One member: who shared, with whom, and the privilege (2: may edit). */
        public static class MembershipsBean {
            private String sharerUserId;
            private int recipientUserId;
            private Integer privilege;
            private String displayName;

            public String getSharerUserId() {
                return sharerUserId;
            }

            public int getRecipientUserId() {
                return recipientUserId;
            }

            public Integer getPrivilege() {
                return privilege;
            }

            public String getDisplayName() {
                return displayName;
            }
        }
    }
}
