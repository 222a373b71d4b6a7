/*
 * Wraps one integer user id; @Keep stops shrinkers renaming it.
 */
package com.obnevio.lightnote.request

import androidx.annotation.Keep

@Keep
data class GetPublicUserProfilesRequest(val userId: Int)
