package com.obnevio.library.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A material found by a library search: its id, and the fields (see [MatchType]) that matched.
 */
@Parcelize
data class MaterialInfoBean(
    var materialId: String? = null,
    var name: String? = null,
    var matchedFields: ArrayList<String>? = null,
    var score: Float = 0f
) : Parcelable
