/*
 * Tag storage for the light-note database, shared through one instance. Each list query reads from
 * the current account's DAO, then passes through saveTags, which fills in each tag's child count
 * before the list is returned.
 */
package com.obnevio.lightnote.repository.db

import tags.TagRepository
import app.memo.dao.BelvoRoDao
import com.evernote.android.room.entity.BelvoRo
import com.evernote.util.Global

/**
 * 轻笔记的标签仓库
 **/
class LightNoteTagDbRepository : BaseMemoDatabase(), TagRepository {

    companion object {
        private var INSTANCE: LightNoteTagDbRepository? = null
        fun getInstance(): LightNoteTagDbRepository? {
            // The second null test inside the lock stops two threads from each creating an
            // instance, and the method always returns a non-null instance.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: LightNoteTagDbRepository().apply {
                    INSTANCE = this
                }
            }
        }
    }

    override suspend fun saveTag(tag: BelvoRo?) {
        tag?.let { getTagDao().insert(it) }
    }

    override suspend fun getChildrenByParentId(parentId: Long, page: Int): List<BelvoRo?> {
        val childrenAll = getTagDao().findChildrenAll(parentId, 0)
        saveTags(childrenAll)
        return childrenAll
    }

    override suspend fun saveTags(tags: List<BelvoRo>) {
        // Only sets childCount on the given objects and writes nothing. Ids are counted 30 per
        // query, so 65 tags make three countChildren calls (30, 30, 5).
        tags.chunked(30).forEach { chunkTasks ->
            val countChildren =
                getTagDao().countChildren(chunkTasks.map { it.tagId }).orEmpty()
            countChildren.forEach {
                // Searches the whole list, not just the chunk, and with duplicate ids only the
                // first match gets the count.
                tags.firstOrNull { task -> task.tagId == it.parentId }?.childCount =
                    it.childCount
            }
        }
    }

    override suspend fun getTag(id: Long): BelvoRo? {
        return getTagDao().findById(id)
    }

    override suspend fun getAllTags(): List<BelvoRo?> {
        return getTopChildrenByParentId(0)
    }

    override suspend fun getTagNames(tagId: Long): List<String?> {
        return getTagDao().findTagNamePath(tagId)
    }

    override suspend fun getAllTagsSorted(): List<BelvoRo?> {
        return getNormalChildrenByParentId(0)
    }

    suspend fun getNormalChildrenByParentId(parentId: Long): List<BelvoRo?> {
        val findChildTags = getTagDao().findUnpinnedChildren(parentId, 0)
        saveTags(findChildTags)
        return findChildTags
    }

    suspend fun getTopChildrenByParentId(parentId: Long): List<BelvoRo?> {
        val findStickyTags = getTagDao().findStickyTags(0).orEmpty()
        saveTags(findStickyTags)
        return findStickyTags
    }

    fun getTagDao(): BelvoRoDao {
        // Resolved on every call rather than cached, so it follows whichever account is current.
        return Global.accountManager().account.getLightNoteDatabase().belvoRoDao
    }
}
