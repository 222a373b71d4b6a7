/*
 * Removes a memo and everything tied to it locally, in this order: the memo row, its image and
 * voice resource rows, its resource directory, and the memo store entries keyed by its guid.
 */
package com.obnevio.lightnote.repository

import app.memo.dao.MemoDao
import app.memo.dao.MemoResDao
import app.util.AppUtils
import com.evernote.android.room.entity.Memo
import com.obnevio.lightnote.repository.file.MemoResourceStorage

internal class MemoDeleteTask(private val memoDao: MemoDao, private val memo: Memo, private val resourceDao: MemoResDao) : Runnable {

    override fun run() {
        memoDao.delete(memo)
        AppUtils.logInfo("MemoSyncService 删除轻记记录{${memo.guid}}")

        // 同时删除资源记录
        memo.image?.forEach {
            resourceDao.delete(it)
            AppUtils.logInfo("MemoSyncService 删除轻记图片资源记录 guid = ${it.guid}")
        }

        // A null image or voice list is simply skipped, so the directory and store cleanup below
        // still run.
        memo.voice?.forEach {
            resourceDao.delete(it)
            AppUtils.logInfo("MemoSyncService 删除轻记音频资源记录 guid = ${it.guid}")
        }
        MemoResourceStorage.instance.deleteResourceDir(memo.guid)
        MemoSyncService.getMemoStore().deleteByMemoGuid(memo.guid)
    }

}
