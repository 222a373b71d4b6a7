/*
 * Fills the payment screen's profile header from each UserProfile emission. A null profile leaves
 * the avatar, name and level views as they were.
 */
package com.obnevio.lightnote.ui

import android.widget.TextView
import androidx.lifecycle.Observer
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.util.Global
import com.obnevio.lightnote.R
import com.obnevio.lightnote.util.UserProfile

internal class LightPaymentProfileObserver(private val activity: LightPaymentActivity) : Observer<UserProfile> {

    override fun onChanged(profile: UserProfile?) {
        activity.run {
            if (profile != null) {
                findViewById<AvatarImageView>(R.id.light_user_avatar)
                    .loadAvatar(profile.avatarUrl)
                // A null nickname clears the name view instead of showing "null".
                findViewById<TextView>(R.id.light_user_name).text = profile.nickname ?: ""

                // The level comes from the current account, not from the emitted profile, so it
                // reflects premium status when this runs.
                val userInfo = Global.accountManager().account.info()
                findViewById<TextView>(R.id.light_user_level).text =
                    getString(if (userInfo.isPremium) R.string.premium else R.string.basic)
            }
        }
    }
}
