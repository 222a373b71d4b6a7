/*
 * Routes an action-bar home click from the fragment to its host activity's home-icon handler.
 */
package com.evernote.ui;

import android.view.View;

class ActionBarHomeClickListener implements View.OnClickListener {

    final EvernoteFragment fragment;

    ActionBarHomeClickListener(EvernoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.mActivity.onActionBarHomeIconClicked();
    }
}
