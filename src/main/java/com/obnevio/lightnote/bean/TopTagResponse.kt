/*
 * Reply holding the tag trees as a list of BelvoRoRelations.
 */
package com.obnevio.lightnote.bean

import androidx.annotation.Keep
import com.evernote.android.room.entity.BelvoRoRelations

@Keep
data class TopTagResponse(
    var tagTrees: List<BelvoRoRelations>
)
