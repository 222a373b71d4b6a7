/*
 * Feed card kinds, mapped by Gson to numeric strings.
 */
package com.obnevio.lightnote.bean

import com.google.gson.annotations.SerializedName

enum class FeedCardType {
    @SerializedName("0")
    NOTE_RECORD,

    @SerializedName("1")
    WEEK_SUMMARY,

    @SerializedName("2")
    MEM_ALBUM,

    @SerializedName("3")
    CON_RECORD,

    @SerializedName("4")
    CON_UN_RECORD,

    @SerializedName("5")
    ADD_LIGHT_NOTE,

    /**
     * The two journey markers take Int.MAX_VALUE - 1 and Int.MAX_VALUE, well apart from the 0–5
     * card codes.
     */
    @SerializedName("2147483646")
    JOURNEY_NO_MORE,

    @SerializedName("2147483647")
    JOURNEY_EMPTY,
}
