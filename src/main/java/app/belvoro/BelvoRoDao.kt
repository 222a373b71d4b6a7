package app.belvoro

import com.evernote.android.room.entity.BelvoRo

/**
 * Data access for memo tags. Every call suspends, so it has to be made from a coroutine or another
 * suspend function.
 */
interface BelvoRoDao {
    /**
     * 分页获取标签
     * @param parentId 父标签id
     * @param offset 偏移量
     * @return 标签列表
     */
    suspend fun getTagsPage(parentId: Long, offset: Int): List<BelvoRo>

    /**
     * 获取标签名
     * @param parentId 标签id
     * @return 标签名列表
     */
    suspend fun getTagNames(parentId: Long): List<String>

    /**
     * 获取标签
     * @param id 标签id
     * @return belvoRo
     */
    suspend fun getTag(id: Long): BelvoRo

    /**
     * Unlike getTagsPage this takes no parent or offset and returns every tag. Use
     * getAllTagsSorted when order matters.
     */
    suspend fun getAllTags(): List<BelvoRo>

    /**
     * 获取排序后的标签
     * @return 标签列表
     */
    suspend fun getAllTagsSorted(): List<BelvoRo>

    /**
     * 保存标签列表
     * @param tags 标签列表
     */
    suspend fun saveTags(tags: List<BelvoRo>)

    /**
     * 保存标签
     * @param tag 标签
     */
    suspend fun saveTag(tag: BelvoRo)
}
