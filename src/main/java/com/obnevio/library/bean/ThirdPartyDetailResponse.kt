/*
 * Detail reply that pairs an optional material with the common status envelope.
 */
package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName

data class ThirdPartyDetailResponse (
    @SerializedName("data")
    val data: ThirdPartyMaterial?,
    @SerializedName("commonResponse")
    val commonResponse: ThirdPartyCommonResponse
)
