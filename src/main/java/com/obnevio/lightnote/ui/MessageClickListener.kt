/*
 * Opens the message center on tap and then records a notice menu click, so the navigation happens
 * before tracking here.
 */
package com.obnevio.lightnote.ui

import android.view.View
import intents.DialogHelper
import com.obnevio.lightnote.activity.MemoMessageActivity
import com.obnevio.lightnote.util.LightNoteTracker

// 消息中心
internal class MessageClickListener(private val fragment: UserInfoFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // requireActivity throws if the fragment is detached, and in that case no event is
        // tracked.
        val activity = fragment.requireActivity()
        DialogHelper.startActivity(activity, MemoMessageActivity::class.java, arrayOf())
        LightNoteTracker.track {
            category = "menu"
            action = "menu_click"
            label = "notice"
            type = "click"
        }
    }
}
