/*
 * Wraps material data in a response; code defaults to -1 and result to null until set.
 */
package com.obnevio.material.vip.common.bean

import androidx.annotation.Keep

@Keep
class PublishMaterialResponseEntity{
    var result: PublishMaterialData? = null
    var code: Int = -1
    var message: String = ""
}
