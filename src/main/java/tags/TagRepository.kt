package tags

import com.evernote.android.room.entity.BelvoRo

/**
 * Where the memo tags are kept on the device: saved and read by id, by parent (a page at a time)
 * and all together.
 */
interface TagRepository {
    suspend fun saveTag(tag: BelvoRo?)

    suspend fun getChildrenByParentId(parentId: Long, page: Int): List<BelvoRo?>

    suspend fun saveTags(tags: List<BelvoRo>)

    suspend fun getTag(id: Long): BelvoRo?

    suspend fun getAllTags(): List<BelvoRo?>

    suspend fun getTagNames(tagId: Long): List<String?>

    suspend fun getAllTagsSorted(): List<BelvoRo?>
}
