/*
 * Holds a user-profile lookup response: a status code, a message and the returned profiles, where
 * success means the code is exactly 200.
 */
package com.obnevio.supernote.comment.data.entity

import androidx.annotation.Keep

@Keep
class UserProFiles {
    var code = 0
    var message: String? = null
    var data: List<Data> = emptyList()

    val success: Boolean
        get() = code == 200

    @Keep
    class Data {
        var avatarUrl: String? = null
        var backgroundImageUrl: String? = null
        var introduction: String? = null
        var nickname: String? = null
        var registerTime: String? = null
        var encryptedUserId: String? = null
        var userId = 0
    }
}
