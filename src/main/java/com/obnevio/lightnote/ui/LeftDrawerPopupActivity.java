/*
 * Base activity that shows its content in a right-side drawer and ends itself as soon as that
 * drawer shuts. onCreate finds drawer_layout and registers the activity as its listener. Each
 * onResume opens the drawer 100 ms later through mHandler. Back, the home icon and onOutsideTouch
 * close the drawer, and closing, or sliding almost shut, calls finish with no transition
 * animation.
 */
package com.obnevio.lightnote.ui;

import android.annotation.TargetApi;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import app.log.AppLogger;

import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.lightnote.R;

public abstract class LeftDrawerPopupActivity extends EvernoteFragmentActivity implements DrawerLayout.DrawerListener {

    protected static final AppLogger log = AppLogger.forClass(LeftDrawerPopupActivity.class);
    protected DrawerLayout drawerLayout;

    /**
     * While the right drawer is open, home closes it instead of navigating; the close then
     * finishes the activity through onDrawerClosed.
     */
    @Override
    public void onActionBarHomeIconClicked() {
        if(drawerLayout.isDrawerOpen(Gravity.RIGHT)){
            drawerLayout.closeDrawers();
        }else {
            super.onActionBarHomeIconClicked();
        }
    }

    @Override
    public void onBackPressed() {
        if(drawerLayout.isDrawerOpen(Gravity.RIGHT)){
            drawerLayout.closeDrawers();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    @TargetApi(VERSION_CODES.KITKAT_WATCH)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain drawer_layout; if it does not, the null result makes
        // setDrawerListener fail.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerListener(this);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // An offset under 0.01 means the drawer is less than 1% open, so the activity ends without
        // waiting for onDrawerClosed; (0, 0) suppresses the exit animation.
        if (slideOffset < 0.01) {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {
        log.logDebug("onDrawerClosed()", null);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }


    public void onOutsideTouch(View view) {
        drawerLayout.closeDrawers();
        log.logDebug("onOutsideTouch()", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        log.logDebug("onResume()", null);
        // Opening is deferred by 100 ms rather than done at once, and happens again on every
        // resume.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                log.logDebug("openDrawer()", null);
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        }, 100);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.left_drawer_popup_activity_base;
    }

}
