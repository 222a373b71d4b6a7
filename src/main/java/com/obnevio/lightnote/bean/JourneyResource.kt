/*
 * Holds one journey media item: remote and thumbnail URLs, pixel size, duration, voice text and a
 * locally set file path.
 */
package com.obnevio.lightnote.bean

import androidx.annotation.Keep

@Keep
data class JourneyResource(
    var url: String?,
    var thumbUrl: String?,
    var width: Int,
    var height: Int,
    var duration: Int,
    val voiceText: String?
) {

    val durationMillis: Int
        get() = duration / 1000

    var localFilePath : String? = null
}
