/*
 * Opens the storage paywall on the given activity unless it is finishing or already the paywall,
 * picking the variant by whether the account is a business user, then records exceedTime in
 * preferences as the last storage-exceeded time.
 */
package com.obnevio.lightnote.repository

import android.app.Activity
import android.content.SharedPreferences
import com.evernote.util.Global
import com.obnevio.lightnote.paywall.LightPaywallDialogActivity

internal class PaywallPromptTask(private val activity: Activity, private val preferences: SharedPreferences, private val exceedTime: Long) : Runnable {

    override fun run() {
        // 当前页面不是付费墙时才弹
        if (activity.isFinishing.not() && activity !is LightPaywallDialogActivity) {

            val accountManager = Global.accountManager()
            val accountInfo = accountManager.account.info()
            if (accountInfo.isBusinessUser()) {
                activity.startActivity(LightPaywallDialogActivity.createIntent(activity, "STORAGE_PRO"))
            } else {
                activity.startActivity(LightPaywallDialogActivity.createIntent(activity, "storage"))
            }
            val editor = preferences.edit()
            // The time is saved only when the prompt was started, since this block sits inside the
            // activity check.
            if (editor != null) {
                editor.putLong("LAST_MEMO_STORAGE_EXCEED_TIME", exceedTime)
                editor.apply()
            }
        }
    }

}
