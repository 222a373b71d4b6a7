package com.evernote.ui;

import com.obnevio.privacy.PrivacyDialogListener;

class DrawerVisibilityCallback implements PrivacyDialogListener {
    final DrawerAbstractActivity activity;

    DrawerVisibilityCallback(DrawerAbstractActivity drawerAbstractActivity) {
        this.activity = drawerAbstractActivity;
    }

    @Override
    public void hideDrawerButton() {
        // Hiding also turns off click and focus; showDrawerButton restores visibility only.
        this.activity.drawerButton.setClickable(false);
        this.activity.drawerButton.setFocusable(false);
        // 8 is View.GONE, so the button takes no layout space.
        this.activity.drawerButton.setVisibility(8);
    }

    @Override
    public void showDrawerButton() {
        this.activity.drawerButton.setVisibility(0);
    }
}
