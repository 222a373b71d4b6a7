/*
 * Usage statistics for a user, which Gson reads from JSON keys that match the field names.
 */
package com.obnevio.lightnote.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a no-argument constructor exists; counts start at 0 and day
 * counts at 1.
 */
@Keep
data class UserStats(
    /**
     * 笔记笔数
     */
    @SerializedName("numOfMemo")
    val numOfMemo: Long = 0,
    /**
     * 建立标签数
     */
    @SerializedName("numOfTags")
    val numOfTags: Long = 0,
    /**
     * 笔记字数
     */
    @SerializedName("numOfWords")
    val numOfWords: Long = 0,
    /**
     * 记录天数
     */
    @SerializedName("daysOfUsage")
    val daysOfUsage: Long = 1,
    /**
     * 当前连续记录天数
     */
    @SerializedName("currentLastingDays")
    val currentLastingDays: Long = 1,
    /**
     * 最长连续记录天数
     */
    @SerializedName("maxLastingDays")
    val maxLastingDays: Long = 1
)
