/*
 * Reuses PublicGroupListener's click handling and overrides only its three hooks: a click stores
 * level 4 on the builder, shows the friend group's mark alone and names the friend group in the
 * permission row.
 */
package com.evernote.sharing.qzone;

import android.view.View;
import android.widget.TextView;

import com.obnevio.lightnote.R;

/** Picks who may see the published note: the author's friends (level 4). */
class FriendGroupListener extends PublicGroupListener {

    FriendGroupListener(YXQzoneDialogBuilder builder, View publicImg, View privateImg, View friendImg, TextView permission) {
        super(builder, publicImg, privateImg, friendImg, permission);
    }

    @Override
    protected int level() {
        return 4;
    }

    @Override
    protected int label() {
        return R.string.qzone_permission_friend;
    }

    @Override
    protected View mark() {
        return friendImg;
    }
}
