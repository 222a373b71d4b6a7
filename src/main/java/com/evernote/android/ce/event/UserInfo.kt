package com.evernote.android.ce.event

/**
 * A user who takes part in a note, shown with a portrait in colour; status is an
 * AwarenessStatus ordinal.
 */
data class UserInfo(
    val userID: String?,
    var avatarUrl: String?,
    val color: String,
    val status: Int?,
    var name: String? = null
)

enum class AwarenessStatus { OFF_LINE, ON_LINE }
