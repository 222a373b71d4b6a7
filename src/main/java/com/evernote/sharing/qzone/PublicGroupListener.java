/*
 * The shared click handler of the three permission groups: onClick stores level() in the builder's
 * selectedLevel, hides every mark, shows mark() and sets the row text from label(). The friend and
 * private listeners change only these three hooks, so the hide-then-show steps are the same for
 * all groups.
 */
package com.evernote.sharing.qzone;

import android.view.View;
import android.widget.TextView;

import com.obnevio.lightnote.R;

/**
 * Picks who may see the published note: everyone (level 1). The chosen group's mark shows, the
 * others hide, and the permission row names the group.
 */
class PublicGroupListener implements View.OnClickListener {
    final YXQzoneDialogBuilder builder;
    final View publicImg;
    final View privateImg;
    final View friendImg;
    final TextView permission;

    PublicGroupListener(YXQzoneDialogBuilder builder, View publicImg, View privateImg, View friendImg, TextView permission) {
        this.builder = builder;
        this.publicImg = publicImg;
        this.privateImg = privateImg;
        this.friendImg = friendImg;
        this.permission = permission;
    }

    protected int level() {
        return 1;
    }

    protected int label() {
        return R.string.qzone_permission_public;
    }

    protected View mark() {
        return publicImg;
    }

    @Override
    public void onClick(View v) {
        builder.selectedLevel = level();
        // Every mark is hidden first, so exactly one shows after any click, whichever was shown
        // before; INVISIBLE keeps each mark's space, so the rows keep their layout.
        publicImg.setVisibility(View.INVISIBLE);
        privateImg.setVisibility(View.INVISIBLE);
        friendImg.setVisibility(View.INVISIBLE);
        mark().setVisibility(View.VISIBLE);
        permission.setText(label());
    }
}
