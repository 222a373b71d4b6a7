/*
 * Reuses PublicGroupListener's click handling and overrides only its three hooks: a click stores
 * level 2 on the builder, shows the private group's mark alone and names the private group in the
 * permission row.
 */
package com.evernote.sharing.qzone;

import android.view.View;
import android.widget.TextView;

import com.obnevio.lightnote.R;

/** Picks who may see the published note: only the author (level 2). */
class PrivateGroupListener extends PublicGroupListener {

    PrivateGroupListener(YXQzoneDialogBuilder builder, View publicImg, View privateImg, View friendImg, TextView permission) {
        super(builder, publicImg, privateImg, friendImg, permission);
    }

    @Override
    protected int level() {
        return 2;
    }

    @Override
    protected int label() {
        return R.string.qzone_permission_private;
    }

    @Override
    protected View mark() {
        return privateImg;
    }
}
