/*
 * Request body pairing an integer setting type and value with optional review data.
 */
package com.obnevio.lightnote.request

import androidx.annotation.Keep

@Keep
data class UpdateUserSettingRequest(
    var settingType: Int = 0,

    var setting: Int = 0,

    var reviewData: ReviewData? = null
)
