/*
 * Wraps one integer setting type; @Keep stops shrinkers renaming it.
 */
package com.obnevio.lightnote.request

import androidx.annotation.Keep

@Keep
data class GetReviewSettingRequest(val settingType: Int)
