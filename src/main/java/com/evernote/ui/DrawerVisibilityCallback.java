package com.evernote.ui;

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
        // 8 is View.GONE, so the button takes no layout space.
        this.activity.drawerButton.setVisibility(8);
    }

    public void showDrawerButton() {
        this.activity.drawerButton.setClickable(true);
        this.activity.drawerButton.setFocusable(true);
        this.activity.drawerButton.setVisibility(0);
    }
}
