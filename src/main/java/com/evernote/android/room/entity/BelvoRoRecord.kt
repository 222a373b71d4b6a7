/*
 * Holds a memo id with its hierarchical tags, built either from a given list or by splitting a
 * slash-separated full name into tags whose level is their position plus one. getFullName rebuilds
 * the slash path from the tags, keeping one tag per level, and caches it. createAssociation uses
 * that path and the cached leaf tag id to build a BelvoRoAssociation. The two @Ignore fields are
 * caches filled on first use; they are not written to the parcel or the JSON, so an unparcelled
 * copy starts with them empty. The parcel holds the id, the tag count and then each tag, and the
 * creator reads them back in that same order.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Ignore
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * 一个 Memo 中记录的 标签信息
 *
 * @param id                    对应的 Memo 的 guid
 * @param tags                  标记的标签信息集合
 */
data class BelvoRoRecord(
    @SerializedName(FILED_ITEM_GUID) val id: String,    /* id */
    private val tags: ArrayList<BelvoRo>,               /* tag list */
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BelvoRoRecord> = BelvoRoRecordCreator()

        /** The field name of identity to a memo entity. */
        const val FILED_ITEM_GUID = "itemTagGuid"

        /** The field name of tag list */
        const val FILED_TAGS = "tags"
    }

    /** 多级标签的叶子标签 ID */
    @Ignore
    internal var leafTagId: Long = 0L

    /** 显示的全称层级标签 */
    @Ignore
    internal var fullName: String = ""

    /**
     * 从 Memo 产生标签信息
     *
     * @param id   对应的 Note 的 guid
     * @param name 标签全称（存在层级关系）
     *
     */
    constructor(id: String, name: String) : this(id, ArrayList()) {
        // Blank segments are dropped before levels are assigned, so levels stay consecutive:
        // "work//plan" gives work at level 1 and plan at level 2. An empty name, or one made only
        // of slashes and spaces, gives no tags.
        val tagList = name
            .takeIf { it.isNotEmpty() }
            ?.split("/")
            ?.filter { it.trim().isNotBlank() }
            ?.takeIf { it.isNotEmpty() }
            ?.mapIndexed { level, tagName ->
                /* 只有名称和层级来自输入，其余字段取默认值 */
                BelvoRo(
                    0L, 0L, 0L, "", tagName, level + 1, 0, 0,
                    System.currentTimeMillis(),
                    System.currentTimeMillis(),
                    System.currentTimeMillis(),
                    0,
                )
            }.orEmpty()
        tags.addAll(tagList)
    }

    /** 用于自然输入的 全称标签 */
    fun getFullName() = if (fullName.isNotEmpty()) fullName else {
        var name = ""
        if (tags.isNotEmpty()) {
            // Any exception during the build is swallowed and leaves the name empty.
            kotlin.runCatching {
                /* 同一层级只保留最后一个标签 */
                val tagMap = HashMap<Int, BelvoRo>()
                // A later tag overwrites an earlier one of the same level, e.g. levels 1, 2, 2
                // keep the second level-2 tag.
                tags.forEach { tagMap[it.level] = it }
                name = tagMap.values
                    .sortedWith(TagLevelComparator())
                    .joinToString("/") { it.tagName }
            }
        }
        fullName = name
        fullName
    }

    /** 获取叶子标签, 即层级最大的那个标签 */
    fun getLeafTag() = tags.maxByOrNull { it.level }

    /** 获取叶子标签的 Id，为 0 时返回 null */
    fun getLeafTagId(): Long? = getLeafTag()?.takeIf { it.tagId != 0L }?.tagId

    /** 对应的 json */
    fun toJson(): JsonObject = JsonObject().apply {
        addProperty(FILED_ITEM_GUID, id)
        add(
            FILED_TAGS,
            JsonArray().apply {
                tags.forEach { tag ->
                    add(
                        JsonObject().apply {
                            addProperty("tagName", tag.tagName)
                            addProperty("level", tag.level)
                            addProperty("tagId", tag.tagId)
                        }
                    )
                }
            }
        )
    }

    /**
     * 根据自身记录的标签信息生成 Memo 之间的关联信息 [BelvoRoAssociation]
     *
     * @param guid 需要关联的 Memo 的 ID [guid]
     */
    fun createAssociation(guid: String): BelvoRoAssociation {
        // The path always ends with a slash, e.g. tags work and plan give "#work/plan/".
        val name = "#${getFullName()}/"
        // A zero cache triggers the lookup, and a leaf with tag id 0 stores 0 again, so that
        // lookup repeats on every call.
        val id = leafTagId.takeIf { it != 0L } ?: let {
            val leafTagId = getLeafTagId() ?: 0L
            this@BelvoRoRecord.leafTagId = leafTagId
            leafTagId
        }
        return BelvoRoAssociation(guid, id, name)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.also {
            it.writeString(id)
            it.writeInt(tags.size)
            // Each tag is written with flags 0, whatever flags this call received.
            tags.forEach { item -> item.writeToParcel(it, 0) }
        }
    }

    class BelvoRoRecordCreator : Parcelable.Creator<BelvoRoRecord> {
        override fun createFromParcel(source: Parcel): BelvoRoRecord {
            return source.run {
                // Throws if the parcel holds a null id, since the id is non-null.
                val id = readString()!!
                val tagSize = readInt()
                val tagList: ArrayList<BelvoRo> = ArrayList(tagSize)
                repeat(tagSize) {
                    tagList.add(BelvoRo.CREATOR.createFromParcel(source))
                }
                BelvoRoRecord(id, tagList)
            }
        }

        override fun newArray(size: Int): Array<BelvoRoRecord?> = arrayOfNulls(size)
    }
}
