package com.evernote.ui.avatar

/** A member of a workspace as its avatar row shows it. */
data class MemberAvatar(val userId: Int, val privilege: Int)
