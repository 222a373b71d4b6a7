/*
 * Stores and redisplays user stats only when they differ from those the fragment already holds.
 */
package com.obnevio.lightnote.ui

import androidx.lifecycle.Observer
import app.util.AppUtils
import com.obnevio.lightnote.bean.UserStats
import com.obnevio.lightnote.util.ImageLoadUtils
import com.obnevio.lightnote.util.MemoPrefs
import com.obnevio.utils.gson
internal class UserInfoStatsObserver(private val userInfoFragment: UserInfoFragment) :
    Observer<UserStats> {
    override fun onChanged(t: UserStats) {
        AppUtils.logInfo("UserInfoFragment userStats is $t")
        // Equal stats skip both the preference write and the reload.
        if (!ImageLoadUtils.isEqual(t, userInfoFragment.userStats)) {
            val json = gson.toJson(t)
            // The JSON is saved before loadUserStats runs, so the stored copy is already updated
            // when the reload starts.
            MemoPrefs.setUserDataTotal(json)
            userInfoFragment.loadUserStats()
        }
    }
}
