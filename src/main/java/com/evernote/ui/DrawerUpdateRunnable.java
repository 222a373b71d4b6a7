/*
 * Wraps a drawer refresh as a Runnable: run() passes the held activity to the static
 * DrawerAbstractActivity.updateDrawer, so the refresh can be queued and run later.
 */
package com.evernote.ui;

class DrawerUpdateRunnable implements Runnable {

    final DrawerAbstractActivity activity;

    DrawerUpdateRunnable(DrawerAbstractActivity drawerAbstractActivity) {
        this.activity = drawerAbstractActivity;
    }

    @Override
    public void run() {
        DrawerAbstractActivity.updateDrawer(activity);
    }
}
