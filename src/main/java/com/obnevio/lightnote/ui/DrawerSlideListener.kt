/*
 * Moves the main screen's content alongside the drawer as it slides, and shows the beginner guide
 * once the drawer has fully opened.
 */
package com.obnevio.lightnote.ui

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import app.util.AppUtils
import com.obnevio.lightnote.R
import com.obnevio.lightnote.widget.GestureDrawerLayout
import com.obnevio.lightnote.widget.beginnerguidance.BeginnerGuidanceManager

class DrawerSlideListener(private val activity: MemoMainActivity) : GestureDrawerLayout.DrawerListener() {
    override fun onDrawerOpened(drawerView: View) {
        BeginnerGuidanceManager.showGuide(this@DrawerSlideListener.activity)
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        AppUtils.logInfo("onDrawerSlide offset = $slideOffset")
        // Example: a 300 px wide drawer at offset 0.5 shifts the content 150 px, which is past
        // 100, so the menu icon is marked selected.
        val moveDist = drawerView.width * slideOffset
        activity.findViewById<RelativeLayout>(R.id.drawer_content).translationX = moveDist
        activity.findViewById<ImageView>(R.id.iv_menu).isSelected = moveDist > 100
    }
}
