/*
 * Sort criterion that Gson reads or writes as "0", "1" or "2".
 */
package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName

enum class SortType(val id: Int) {
    @SerializedName("0")
    BEST(0),

    @SerializedName("1")
    TIME(1),

    @SerializedName("2")
    FRESH(2),

}
