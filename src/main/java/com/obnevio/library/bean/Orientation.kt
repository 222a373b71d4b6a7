/*
 * Gson maps the codes "1" to "3" to orientations; NO_FILTER, id -1, has no code.
 */
package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName

enum class Orientation(val id: Int) {
    NO_FILTER(-1),

    @SerializedName("1")
    HORIZONTAL(1),

    @SerializedName("2")
    VERTICAL(2),

    @SerializedName("3")
    SQUARE(3)
}
