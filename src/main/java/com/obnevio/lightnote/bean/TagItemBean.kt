/*
 * Adapts a BelvoRo tag to OriginDataHolder so tree nodes can read its title, id and child count.
 * Every accessor falls back to "", 0 or false when data is null. The parent and root tags are used
 * only to build and cache the full path name.
 */
package com.obnevio.lightnote.bean

import androidx.annotation.Keep
import com.evernote.android.room.entity.BelvoRo

@Keep
class TagItemBean : OriginDataHolder {

    /**
     * The tag this item shows; parentData and rootData are read only by topNodeName.
     */
    var data: BelvoRo? = null
    var parentData: BelvoRo? = null
    var rootData: BelvoRo? = null

    override fun nodeTitle(): String {
        return data?.tagName ?: ""
    }

    fun nodeEmoji(): String {
        return ""
    }

    fun pinyinName(): String {
        return ""
    }

    override fun id(): Long {
        return data?.tagId ?: 0L
    }

    override fun childCount(): Int {
        return data?.childCount ?: 0
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> getOriginData(): T? {
        return data as? T
    }

    /**
     * 是否置顶的标签
     */
    fun isTopped() = (data?.isStick ?: 0) == 1

    /**
     * 返回标签的完整路径名，未生成时先根据父级和根级标签生成
     */
    fun topNodeName(): String {
        // fullName is cached on the BelvoRo itself. It is built from parentData and rootData only
        // when null or empty.
        val tagData = data ?: return ""
        if (tagData.fullName.isNullOrEmpty()) {
            tagData.fullName = BelvoRo.buildPath(tagData, parentData, rootData)
        }
        return tagData.fullName ?: ""
    }

    /**
     * 直接取上级目录的id
     */
    fun parentId(): Long {
        return data?.parentId ?: 0L
    }

    /**
     * Mutates the shared BelvoRo; does nothing when data is null, and leaves an already cached
     * fullName unchanged.
     */
    fun modifyParentId(id: Long) {
        data?.parentId = id
    }

    /**
     * 获取标签下的条目总数
     */
    fun collectNum() = data?.itemTotal ?: 0

}
