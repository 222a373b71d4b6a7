/*
 * On a false or null status, shows the bind dialog once, then sets isReviewEnabled so later
 * updates skip it.
 */
package com.obnevio.lightnote.fragment

import androidx.lifecycle.Observer

class FollowStatusObserver(
    private val fragment: WxReviewSettingFragment
) : Observer<Boolean> {
    override fun onChanged(t: Boolean?) {
        if (t != true && !fragment.isReviewEnabled) {
            fragment.showBindDialog()
            fragment.isReviewEnabled = true
        }
    }
}
