/*
 * A LiveData observer on the share screen. A null profile is skipped; otherwise the avatar URL
 * goes to the avatar view's own loader and the nickname is set as the name text.
 */
package com.obnevio.lightnote.activity

import android.widget.TextView
import androidx.lifecycle.Observer
import com.evernote.ui.avatar.AvatarImageView
import com.obnevio.lightnote.R
import com.obnevio.lightnote.response.SharePublicUserProfile

/**
 * Binds the shared user's profile to the avatar and name views.
 */
internal class ShareProfileObserver(
        private val activity: MemoShareActivity
) : Observer<SharePublicUserProfile> {

    override fun onChanged(profile: SharePublicUserProfile?) {
        profile ?: return
        activity.findViewById<AvatarImageView>(R.id.iv_user_avatar)
                .loadAvatar(profile.avatarUrl)
        activity.findViewById<TextView>(R.id.tv_user_name).text = profile.nickname
    }
}
