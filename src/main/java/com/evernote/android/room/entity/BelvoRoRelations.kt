package com.evernote.android.room.entity

import androidx.room.Embedded
import androidx.room.Relation
import com.google.gson.annotations.SerializedName

/**
 * BelvoRoRelations
 * <p>
 * BelvoRo 的关联关系：当前 Tag、根 Tag 与父 Tag
 */
class BelvoRoRelations {

    /** 当前 Tag*/
    @field:SerializedName("current")
    @Embedded
    var currentTag: BelvoRo? = null

    /** 根 Tag*/
    @Relation(entity = BelvoRo::class, parentColumn = "root_id", entityColumn = "tag_id")
    var rootTag: BelvoRo? = null

    /** 父 Tag*/
    @Relation(entity = BelvoRo::class, parentColumn = "parent_id", entityColumn = "tag_id")
    var parentTag: BelvoRo? = null
}
