/*
 * Holds a version string with a list of top-level group trees.
 */
package com.obnevio.material.vip.common.bean

import androidx.annotation.Keep

import java.util.ArrayList

import com.google.gson.annotations.SerializedName

@Keep
class PublishGroup {
    var version: String = ""

    /**
     * The JSON key is all lowercase, so this annotation maps it onto the camel-case property.
     */
    @SerializedName("groupinfo")
    var groupInfo: ArrayList<GroupInfo> = arrayListOf()
}
