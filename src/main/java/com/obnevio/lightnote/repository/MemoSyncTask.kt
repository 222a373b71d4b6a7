/*
 * Stores a memo received from sync as clean, updating its row when a database relation exists and
 * inserting it otherwise, then reconciles its resources and replaces its tag links.
 */
package com.obnevio.lightnote.repository

import app.memo.dao.MemoDao
import app.memo.dao.MemoResDao
import app.util.AppUtils
import com.evernote.android.room.entity.Memo
import com.evernote.android.room.entity.MemoRelation
import com.evernote.android.room.entity.MemoRes

internal class MemoSyncTask(
    private val memo: Memo,
    private val relation: MemoRelation?,
    private val memoDao: MemoDao,
    private val resourceDao: MemoResDao
) : Runnable {

    override fun run() {
        with(memo) {
            // 更新本地数据
            isDirty = false
            contentDirty = false
            lastSyncTime = version
            contentSize = contentFile?.size ?: 0L
            contentHash = contentFile?.hash ?: ""
        }
        // Despite its name this list starts with the memo's current images and voices; every
        // entry, kept or deleted, goes to handleResourceChange at the end.
        val delResources = mutableListOf<MemoRes>()
        memo.image?.let {
            delResources += it
        }
        memo.voice?.let {
            delResources += it
        }
        if (relation != null) {
            // 更新Memo
            memoDao.update(memo)

            // 处理资源文件
            relation.resources?.forEach { resourceInDB ->
                if (delResources.any { it.guid == resourceInDB.guid && it.memoGuid == resourceInDB.memoGuid }.not()) {
                    resourceInDB.isDeleted = true
                    AppUtils.logInfo("MemoSyncService ${MemoSyncService.getResourceDescription(resourceInDB)} 被添加到删除队列")
                    delResources += resourceInDB
                }
            }
        } else {
            memoDao.insert(memo)
        }
        // Old tag links are dropped before the new ones are inserted, so the stored set follows
        // memo.tags; a null tags list leaves the memo with no links.
        MemoSyncService.getMemoStore().deleteByMemoGuid(memo.guid)
        // 处理标签
        memo.tags?.asSequence()?.map {
            it.createAssociation(memo.guid)
        }?.toList()?.apply {
            MemoSyncService.getMemoStore().insertAll(this)
        }

        AppUtils.logInfo("MemoSyncService 更新")
        delResources.forEach {
            MemoSyncService.handleResourceChange(memo.guid, it, resourceDao)
        }
    }

}
