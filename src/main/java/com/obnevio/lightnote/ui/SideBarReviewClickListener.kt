/*
 * Records a reviews menu click, then opens MemoReviewActivity through DialogHelper.
 */
package com.obnevio.lightnote.ui

import android.view.View
import intents.DialogHelper
import com.obnevio.lightnote.activity.MemoReviewActivity
import com.obnevio.lightnote.util.LightNoteTracker

//region 菜单事件处理类

internal class SideBarReviewClickListener(private val fragment: UserInfoFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        LightNoteTracker.track {
            category = "menu"
            action = "menu_click"
            label = "reviews"
            type = "click"
        }
        // requireActivity throws when the fragment is detached, after the click has been tracked.
        val activity = fragment.requireActivity()
        DialogHelper.startActivity(activity, MemoReviewActivity::class.java, arrayOf())
    }
}
