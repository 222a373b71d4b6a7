/*
 * Review settings; hasUserSetting counts only noteCount and reviewType, so nonzero reviewTime or
 * settingValue alone still means defaults.
 */
package com.obnevio.lightnote.bean

import androidx.annotation.Keep

@Keep
class ReviewSettingConfig {

    var reviewType: Int = 0
        set(value) {
            field = value
        }
    var reviewTime: Int = 0
    var noteCount: Int = 0

    var settingValue: Int = 0

    /**
     * 用户是否设置过设置
     * false:使用默认设置
     * true:使用用户设置值
     */
    fun hasUserSetting() = noteCount != 0 || reviewType != 0
}
