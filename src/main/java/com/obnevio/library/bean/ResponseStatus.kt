/*
 * Status codes a response may carry; Gson maps each quoted code to its constant, and id repeats
 * that number for numeric checks.
 */
package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName

enum class ResponseStatus(val id: Int) {
    @SerializedName("0")
    SUCCESS(0),

    @SerializedName("11003")
    INVALID_PARAM(11003),

    @SerializedName("11005")
    NO_USER(11005),

    @SerializedName("11009")
    INTERNAL(11009),

    @SerializedName("16429")
    SERVER_BUSY(16429)

}
