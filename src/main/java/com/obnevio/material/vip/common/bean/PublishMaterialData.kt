/*
 * Holds a version string with a list of materials whose payload type is left open as Any?.
 */
package com.obnevio.material.vip.common.bean

import androidx.annotation.Keep

import java.util.ArrayList

@Keep
class PublishMaterialData {
    var version: String = ""
    var material: ArrayList<MaterialVip<Any?>> = arrayListOf()
}
