/*
 * Uploads one memo resource on a worker thread and reports completion through a shared
 * CountDownLatch. On success it copies the returned hash and sizes onto the resource and, while
 * sync is still running, saves hash and size to the database; on failure it passes the response
 * code to the storage-limit handler. Image uploads are tracked either way.
 */
package com.obnevio.lightnote.repository

import app.memo.dao.MemoDao
import app.memo.dao.MemoResDao
import app.util.AppUtils
import com.evernote.android.room.entity.MemoRelation
import com.evernote.android.room.entity.MemoRes
import com.evernote.util.MimeTypeUtil
import com.obnevio.lightnote.repository.file.MemoResourceStorage
import com.obnevio.lightnote.util.LightNoteTracker
import java.util.concurrent.CountDownLatch

internal class ResourceUploadTask(
    private val resource: MemoRes,
    private val relation: MemoRelation,
    private val latch: CountDownLatch,
    private val pendingResources: List<String>,
    private val memoDao: MemoDao,
    private val resourceDao: MemoResDao,
    private val resultList: MutableList<MemoRelation>
) : Runnable {

    override fun run() {
        try {
            upload()
        } finally {
            // Counted down after tracking, so a waiter resumes only when this resource is fully
            // handled, and also when its upload threw: the sync thread waits for every resource.
            latch.countDown()
        }
    }

    private fun upload() {
        val resp = MemoResourceStorage.instance.uploadResource(relation.memo.guid, resource)
        // The in-memory resource is updated even when sync has stopped; only the database write
        // below is skipped.
        if(resp.isSuccess()){
            val data = resp.data
            resource.apply {
                hash = data?.resourceHash ?:""
                size = data?.resourceSize ?:0
                thumbnailHash = data?.thumbnailHash
                thumbnailSize = data?.thumbnailSize ?:0
                isDirty = false
            }
            //如果同步线程被终止了，这里略过，防止混乱
            if(MemoSyncService.isSyncing()) {
                // Only guid, hash, size and a false dirty flag are written; the thumbnail values
                // stay on the object.
                resourceDao.updateContent(
                    resource.guid,
                    resource.hash.orEmpty(),
                    resource.size,
                    false
                )
            } else {
                AppUtils.logInfo("MemoSyncService 服务已被关闭，轻记资源(guid = ${resource.guid})作废，本地数据库记录不做修改")
            }
            AppUtils.logInfo("MemoSyncService 轻记资源(guid = ${resource.guid})上传成功,"
                    + "resourceHash = ${data?.resourceHash},resourceSize = ${data?.resourceSize}")
        }else{
            // The failure code goes to MemoSyncService.handleStorageLimit before logging, and the
            // resource keeps its dirty flag.
            MemoSyncService.handleStorageLimit(resp.code)
            AppUtils.logInfo("MemoSyncService 轻记资源(guid = ${resource.guid})上传失败,msg = ${resp.message}")
        }
        //上报埋点
        if(MimeTypeUtil.isImageMimeType(resource.mime)) {
            LightNoteTracker.track {
                category = "pic_upload"
                action = if(resp.isSuccess()) "upload_success" else "upload_fail"
                page = "camera"
            }
        }
    }
}
