/*
 * Sort direction; order holds the same "asc" or "desc" text Gson uses.
 */
package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName

enum class SortBy(val order: String) {
    @SerializedName("asc")
    ASC("asc"),

    @SerializedName("desc")
    DESC("desc")

}
