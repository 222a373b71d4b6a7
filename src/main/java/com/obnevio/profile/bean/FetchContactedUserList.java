package com.obnevio.profile.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the people the user shared with before, as the sharing service answers (code 200 on
 * success), with how many there are in all.
 */
public class FetchContactedUserList {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int totalCount;
        private List<ContactUserListBean> contactedUsers = new ArrayList<>();

        public int getTotalCount() {
            return totalCount;
        }

        public List<ContactUserListBean> getContactedUsers() {
            return contactedUsers;
        }

        public void setContactedUsers(List<ContactUserListBean> contactedUsers) {
            this.contactedUsers = contactedUsers;
        }

        /** One person: user id ("0" without an account), name, email or phone, and picture. */
        public static class ContactUserListBean {
            private String userId;
            private String nickName;
            private String email;
            private String phone;
            private String iconUrl;

            public String getUserId() {
                return userId;
            }

            public String getNickName() {
                return nickName;
            }

            public String getEmail() {
                return email;
            }

            public String getPhone() {
                return phone;
            }

            public String getIconUrl() {
                return iconUrl;
            }
        }
    }
}
