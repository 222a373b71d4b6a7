/*
 * Close reasons, which Gson reads and writes as the strings "0" to "2".
 */
package com.obnevio.lightnote.bean

import com.google.gson.annotations.SerializedName

enum class CloseReason {
    @SerializedName("0")
    NORMAL,

    @SerializedName("1")
    SYSTEM_CLOSE,

    @SerializedName("2")
    USER_CLOSE
}
