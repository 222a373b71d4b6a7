/*
 * Passes drawer events on to a drawer listener. It refreshes the listener on every touch, and on
 * state changes only while the listener is not settled.
 */
package com.evernote.ui;

import android.view.MotionEvent;

class DrawerGestureHandler extends DrawerAbstractActivity.TouchHandler {
	
	final DrawerAbstractActivity.DrawerListener drawerListener;

	DrawerGestureHandler(DrawerAbstractActivity.DrawerListener drawerListener, int offset) {
		// TouchHandler is an inner class of the activity, so this qualified super call supplies
		// the listener's activity as its enclosing instance.
		drawerListener.activity.super(offset);
		this.drawerListener = drawerListener;
	}
	
	@Override
	public void onDrawerStateChanged() {
		super.onDrawerStateChanged();
		if (!drawerListener.isSettled()) {
			drawerListener.update();
		} 
		
	}
	
	@Override
	public void onDrawerTouch(MotionEvent event, boolean allowInterception) {
		super.onDrawerTouch(event, allowInterception);
		drawerListener.update();
	}
}
