package com.obnevio.material.vip.common.bean

import androidx.annotation.Keep

import java.util.ArrayList

import pc.a_2

@Keep
class PublishGroup {
    /**
     * Empty string until assigned; groupInfo likewise starts as an empty list.
     */
    var version: String = ""

    @a_2("groupinfo")
    var groupInfo: ArrayList<GroupInfo> = arrayListOf()
}
