package com.evernote.ui.avatar;

import com.evernote.ui.helper.NetworkUtils;

/** The sizes avatars are fetched and kept in, in dp. */
public enum AvatarSize {
    LARGE(64),
    XLARGE(160);

    private final int dp;

    AvatarSize(int dp) {
        this.dp = dp;
    }

    public int getWidthPx() {
        return NetworkUtils.dpToPx(dp);
    }

    public int getHeightPx() {
        return getWidthPx();
    }
}
