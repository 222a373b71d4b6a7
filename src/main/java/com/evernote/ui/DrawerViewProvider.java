/*
 * Supplies the image button found in the activity's current toolbar as the view an anchor attaches
 * to.
 */
package com.evernote.ui;

import android.view.View;

import anchors.AnchorViews;
import com.evernote.util.ToolbarUtils;

class DrawerViewProvider implements AnchorViews.ViewProvider {
    final DrawerAbstractActivity activity;

    DrawerViewProvider(DrawerAbstractActivity activity) {
        this.activity = activity;
    }

    @Override
    public View provideView() {
        return ToolbarUtils.findImageButton(this.activity.getToolbar());
    }
}
