package com.evernote.ui.note.bean

import androidx.annotation.Keep

/** The server's answer for a user's public profile. */
@Keep
data class PortraitDataBean(var userProfile: UserProfile? = null) {
    @Keep
    data class UserProfile(var userId: Long = 0, var avatarUrl: String? = null, var nickname: String? = null)
}
