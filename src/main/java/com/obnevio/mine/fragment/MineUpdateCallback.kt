/*
 * Reacts to the result of an update check for MineFragment. Both outcomes refresh the version text
 * and show a toast saying either that an update exists or that none does.
 */
package com.obnevio.mine.fragment

import com.evernote.util.AppUpdateUtils
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R

class MineUpdateCallback(private val fragment: MineFragment) : AppUpdateUtils.UpdateListener {
    override fun onUpdateAvailable() {
        ToastUtils.showToast(R.string.new_update)
        MineFragment.refreshVersionText(fragment)
    }

    override fun onNoUpdate() {
        MineFragment.refreshVersionText(fragment)
        ToastUtils.showToast(R.string.redesign_toast_no_upgrade)
    }
}
