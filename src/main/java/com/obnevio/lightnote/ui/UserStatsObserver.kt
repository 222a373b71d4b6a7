/*
 * Observes user stats and compares them with the activity's current stats through
 * ImageLoadUtils.isSameUserStats. Only stats that differ are saved as JSON in MemoPrefs and then
 * refreshed on screen, so unchanged stats cause no write and no refresh.
 */
package com.obnevio.lightnote.ui

import androidx.lifecycle.Observer
import app.util.AppUtils
import com.obnevio.lightnote.bean.UserStats
import com.obnevio.lightnote.util.ImageLoadUtils
import com.obnevio.lightnote.util.MemoPrefs
import com.obnevio.utils.gsonInstance

class UserStatsObserver<T>(private val activity: UserInfoMainActivity) : Observer<T> {
    override fun onChanged(t: T) {

        t as UserStats
        AppUtils.logInfo("UserInfoMainActivity_ userStats is $t")

        if (!ImageLoadUtils.isSameUserStats(t, UserInfoMainActivity.getUserStats(activity))) {
            MemoPrefs.setUserDataTotal(gsonInstance.toJson(t))
            UserInfoMainActivity.refreshUserStats(activity)
        }

    }

}
