package com.obnevio.lightnote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The main screen's drawer: the memo feed as content and the user's menu sliding in from the start.
 */
public class GestureDrawerLayout extends DrawerLayout {

    public GestureDrawerLayout(Context context) {
        super(context);
    }

    public GestureDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A drawer listener whose callbacks do nothing until overridden. */
    public abstract static class DrawerListener implements DrawerLayout.DrawerListener {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerOpened(View drawerView) {
        }

        @Override
        public void onDrawerClosed(View drawerView) {
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }
    }
}
