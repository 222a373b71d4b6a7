package com.evernote.ui.notebook;

import android.content.Intent;
import android.view.View;

import com.obnevio.ssologin.YxSsoLoginActivity;

/**
 * The sign-in button of the business list's enable-SSO view: opens the single sign-on screen.
 */
class ContentStatus implements View.OnClickListener {
    final NotebookListPageFragment fragment;

    ContentStatus(NotebookListPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivity(new Intent(v.getContext(), YxSsoLoginActivity.class));
    }
}
