/*
 * Records a settings menu click, then opens MemoSettingActivity through DialogHelper.
 */
package com.obnevio.lightnote.ui

import android.view.View
import intents.DialogHelper
import com.obnevio.lightnote.activity.MemoSettingActivity
import com.obnevio.lightnote.util.LightNoteTracker

// 设置菜单
internal class SettingsClickListener(private val fragment: UserInfoFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        LightNoteTracker.track {
            category = "menu"
            action = "menu_click"
            label = "settings"
            type = "click"
        }
        // requireActivity throws when the fragment is detached, and this happens only after the
        // click has been tracked.
        val activity = fragment.requireActivity()
        DialogHelper.startActivity(activity, MemoSettingActivity::class.java, arrayOf())
    }
}
