/*
 * Handles clicks in the tag edit dialog by opening the smart tags paywall dialog through the
 * shared AiPackPayWallController, passing the dialog's host activity and its child fragment
 * manager.
 */
package com.evernote.ui;

import android.view.View;

import app.log.AppLogger;
import com.obnevio.paywall.dialog.AiPackPayWallController;

public final class TagEditDialogClickListener implements View.OnClickListener {
    public final TagEditDialogFragment fragment;

    public TagEditDialogClickListener(TagEditDialogFragment tagEditDialogFragment) {
        this.fragment = tagEditDialogFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        TagEditDialogFragment tagEditDialogFragment = this.fragment;
        AppLogger appLogger = TagEditDialogFragment.logger;
        AiPackPayWallController.INSTANCE.showSmartTagsDialog(tagEditDialogFragment.getHostActivity(), tagEditDialogFragment.getChildFragmentManager());
    }
}
