/*
 * A serializable tree node for material groups, in which each node holds nested child groups of
 * its own type and the ids of its materials.
 */
package com.obnevio.material.vip.common.bean

import androidx.annotation.Keep

import java.io.Serializable
import java.util.ArrayList

@Keep
class GroupInfo : Serializable{
    var id: Int = 0
    var name: String =""
    /**
     * Starts empty rather than null, so a leaf group can be walked without null checks.
     */
    var childGroup: ArrayList<GroupInfo> = arrayListOf()
    var materialIds: ArrayList<Int> = arrayListOf()
}
