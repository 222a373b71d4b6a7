/*
 * Finishes the given MemoSettingActivity on each click of the attached view.
 */
package com.obnevio.lightnote.activity

import android.view.View

internal class SettingCloseClickListener(private val activity: MemoSettingActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }

}
