/*
 * Public user profile fields for sharing, each defaulting to empty string or zero; only userId and
 * registerTime can also be set to null.
 */
package com.obnevio.lightnote.response

import androidx.annotation.Keep

@Keep
class SharePublicUserProfile {

    //用户id
    var userId: Int? = 0

    //用户昵称
    var nickname: String = ""

    //个人介绍
    var introduction: String = ""

    //头像url
    var avatarUrl: String = ""

    //背景图片url
    var backgroundImageUrl: String = ""

    //用户注册时间
    var registerTime: Long? = 0

    //加密的用户id
    var encryptedUserId: String = ""
}
