package com.evernote.ui.avatar;

/** A person shown by an avatar: the user, the name, the initials and the photo. */
public class AvatarInfo {
    public int userId;
    public String name;
    public String initials;
    public String photoUrl;
}
