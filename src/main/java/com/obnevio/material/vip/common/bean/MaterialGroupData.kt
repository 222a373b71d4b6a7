/*
 * Wraps group data in a response; result stays null until it is set.
 */
package com.obnevio.material.vip.common.bean

import androidx.annotation.Keep

@Keep
class MaterialGroupData {
    var result: PublishGroup? = null
    /**
     * Here code is a String, while the material response stores it as an Int.
     */
    var code: String = ""
    var message: String = ""
}
