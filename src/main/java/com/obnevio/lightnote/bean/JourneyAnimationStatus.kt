/*
 * Per-card animation state: the card type it belongs to, whether it has played or loops, and the
 * paths of its image folder and data file.
 */
package com.obnevio.lightnote.bean

import androidx.annotation.Keep

@Keep
data class JourneyAnimationStatus(
    val animationType: FeedCardType,

    /**
     * 动画是否执行过
     */
    var executed: Boolean = false,

    /**
     * 是否循环播放
     */
    var isLoop: Boolean = false,

    /**
     * 动画资源文件夹
     */
    var imageAssetsFolder: String? = null,

    /**
     * 动画数据文件
     */
    var animationFileName: String? = null
)
