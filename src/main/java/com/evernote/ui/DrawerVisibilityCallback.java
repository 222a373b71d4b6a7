package com.evernote.ui;

import android.view.View;

/** Hides and shows the drawer's toolbar button. */
class DrawerVisibilityCallback {
    final DrawerAbstractActivity activity;

    DrawerVisibilityCallback(DrawerAbstractActivity drawerAbstractActivity) {
        this.activity = drawerAbstractActivity;
    }

    public void hideDrawerButton() {
        // Hiding also turns off click and focus; showDrawerButton restores them with visibility.
        this.activity.drawerButton.setClickable(false);
        this.activity.drawerButton.setFocusable(false);
        // GONE takes the button out of the layout.
        this.activity.drawerButton.setVisibility(View.GONE);
    }

    public void showDrawerButton() {
        this.activity.drawerButton.setClickable(true);
        this.activity.drawerButton.setFocusable(true);
        this.activity.drawerButton.setVisibility(View.VISIBLE);
    }
}
