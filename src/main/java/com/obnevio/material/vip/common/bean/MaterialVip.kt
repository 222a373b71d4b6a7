package com.obnevio.material.vip.common.bean

import androidx.annotation.Keep

/**
 * A material of the VIP material service (cloud fonts, long-image themes and watermarks, home
 * backgrounds): its listing as the service sends it and the local cache stores it. [entity] is
 * [content] parsed by the material's type.
 */
@Keep
class MaterialVip<T> {
    var id = 0
    var title: String? = null
    var materialType = 0
    var price = 0
    var description: String = ""
    var thumbnailUrl: String = ""
    var usingLimit = 0
    var content: String = ""
    var materialSource = 0
    var version: String = ""
    var productCode: String = ""
    var status = 0
    var purchaseType = 0
    var serviceLevel = 0
    var assetFormat: String? = ""
    var publishId = 0
    var materialCode: String = ""
    /** Service level to the number of uses it allows. */
    var userLimitMap: Map<Int?, Int?>? = null
    var extra: String? = null
    var hasPurchase = false

    @Transient
    var entity: T? = null

    @Transient
    var downloading = false

    @Transient
    var downloadProgress = 0f
}
