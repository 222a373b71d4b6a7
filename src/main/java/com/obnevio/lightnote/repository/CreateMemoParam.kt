/*
 * Mutable memo payload for creation, whose field names @Keep preserves through code shrinking.
 * Defaults are an empty guid, source ANDROID, zero times and deleted 0. The list and resource
 * fields stay null unless set.
 */
package com.obnevio.lightnote.repository

import androidx.annotation.Keep
import com.evernote.android.room.entity.MemoRes
import com.evernote.android.room.entity.BelvoRoRecord
import java.util.ArrayList

@Keep
class CreateMemoParam {
    var guid: String = ""
    var source: String = "ANDROID"
    var summary: String? = null
    var updateTime: Long = 0
    var createTime: Long = 0
    var content: String? = null
    var reference: ArrayList<String>? = null
    var deleted:Int = 0

    var image : List<MemoRes>? = null
    var voice : List<MemoRes>? = null
    var contentFile : MemoRes? = null
    var itemTags:List<BelvoRoRecord>? = null
}
