package com.obnevio.lightnote.util

/**
 * A user's public profile, as the profile service answers it.
 */
data class UserProfile(val userId: Long = 0, val nickname: String? = null, val avatarUrl: String? = null)

/**
 * The profile service's answer: the profiles of the users asked for.
 */
data class Response(val code: Int = 0, val message: String? = null, val data: List<UserProfile>? = null)
