/*
 * Saves an edited memo and returns a result flag together with its relation. Inside one
 * synchronized call, `updateMemo` stores the editor content and reference changes on the memo and
 * writes the memo row. It then works out which stored image resources were removed, saves the
 * remaining images and rebuilds the memo's tag associations. Any exception is logged and turned
 * into a failed result with no data. Two wrappers run this update on the IO scheduler: one can
 * start a sync, and the other hands the result to a callback on the main thread.
 */
package com.obnevio.lightnote.repository.db

import androidx.annotation.WorkerThread
import com.evernote.android.ce.memo.MemoEditorContentData
import com.evernote.android.edam.EdamUtil
import com.evernote.android.room.entity.Memo
import com.evernote.android.room.entity.MemoRelation
import com.evernote.util.Global
import com.obnevio.lightnote.bean.MemoImgWrapper
import com.obnevio.lightnote.bean.MemoOperateResultBean
import com.obnevio.lightnote.repository.MemoSyncService
import com.obnevio.lightnote.repository.file.MemoResourceStorage
import com.obnevio.lightnote.util.MemoEventBean
import com.obnevio.lightnote.util.MemoOperateType
import com.obnevio.lightnote.util.RxUtils
import com.obnevio.lightnote.util.toBelvoRoRecords
import app.memo.dao.BelvoRoAssociationDao
import app.util.AppUtils
import org.greenrobot.eventbus.EventBus

object MemoUpdater {



    /**
     * This is a getter, so the DAO is taken from whichever account is current each time it is
     * read.
     */
    private val tagDao: BelvoRoAssociationDao
        get() = Global.accountManager().account.getLightNoteDatabase().belvoRoAssociationDao


    /**
     * Synchronized on the object, so calls from both async wrappers run one at a time. Any throw
     * inside `runCatching` yields `MemoOperateResultBean(false, null)`.
     */
    @Synchronized
    fun updateMemo(
        memoRelation: MemoRelation,
        data: MemoEditorContentData,
        preImages: ArrayList<MemoImgWrapper>? ): MemoOperateResultBean<MemoRelation> {

        return runCatching {

            val memo = memoRelation.memo

            // Stored resources are reloaded here, so the removal check below compares against the
            // database rather than what the caller held.
            memoRelation.resources = MemoDatabase.instance.getMemoDao().findByMemoGuid(memo.guid)

            // Only an empty string is replaced. Null content is left as it is.
            if (data.content?.isEmpty() == true) {
                data.content = "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note><p></p></en-note>"
                AppUtils.logInfo("新建轻记 -轻记内容为空:${memo.guid},设置空enml")
            }

            // The editor no longer holds a reference, so drop the one stored on the memo
            val hasReferenceChanged = if (!data.hasReference && !memo.reference.isNullOrEmpty()) {
                AppUtils.logInfo("updateMemo 无引用，清除现有引用")
                memoRelation.memo.reference = null
                memoRelation.referenceMemoRelation = null
                true
            } else {
                false
            }


            // This must run before the memo row is written, so the dirty flags, timestamp, tags
            // and content hash it sets are persisted.
            applyContentChanges(data, memo, hasReferenceChanged)

            Global.accountManager().account
                .getLightNoteDatabase().memoDao.update(memo)



             // With no images, every stored resource is marked deleted. Otherwise only stored
             // resources whose guid is absent from `preImages` are marked. Example: with stored A,
             // B, C and `preImages` B, D, resources A and C are marked, and B and D go to
             // `saveMemoImages`.
             val imagesChanged =  if (preImages.isNullOrEmpty()) {
                 AppUtils.logInfo("【更新轻记】没有图片")
                memoRelation.resources?.forEach { it.isDeleted = true }
                deleteRemovedImages(memoRelation)
                 true
            } else {

                memoRelation.resources?.filter { res ->
                     preImages.none { img -> res.guid ==  img.guid }
                 }?.forEach { res ->
                     res.isDeleted = true
                 }

                 AppUtils.logInfo("【更新轻记】内容图片数据:${data.images?.joinToString(transform = {it.url})}")
                 AppUtils.logInfo("【更新轻记】已添加图片:${preImages.joinToString { it.toString() }}")
                deleteRemovedImages(memoRelation)
                // A failed save makes `imagesChanged` false, but the tag rebuild still runs and
                // the relation is still returned.
                val imageResult = MemoSaver.instance.saveMemoImages(memo.guid, preImages)

                if (!imageResult.isSuccess) {
                    AppUtils.logInfo("【更新轻记】失败-:${memo.guid}")
                    false
                }else {
                    // Keep the dirty flag of the existing resource only when exactly one matches
                    imageResult.data?.forEach { res ->
                        res.isDirty = memoRelation.resources?.singleOrNull { img ->  img.guid == res.guid}?.isDirty ?: true
                    }
                    // The resources are replaced with the saved list, so the returned relation
                    // holds only the current images.
                    imageResult.data?.let {
                        MemoDatabase.instance.getMemoDao().insertAll(it)
                    }
                    memoRelation.resources = imageResult.data
                    true
                }


            }


            // Associations are cleared and rebuilt, one per tag. If `memo.tags` is null, the memo
            // is left with none.
            tagDao.deleteByMemoGuid(memo.guid)


            memo.tags?.map { tag ->
                tag.createAssociation(memo.guid)
            }?.let {
                tagDao.insertAll(it.toList())
            }

            // The flag reflects only the image outcome. It is true even when there are no images.
            MemoOperateResultBean(imagesChanged, memoRelation)




        }.onFailure { error ->
            AppUtils.logError("【更新轻记】失败", error)
        }.getOrNull() ?: MemoOperateResultBean(false, null)

    }

    @WorkerThread
    private fun deleteRemovedImages(memoRelation: MemoRelation) {
        // Only in-memory entries flagged `isDeleted` are marked in the database, one by guid at a
        // time.
        memoRelation.resources?.filter { it.isDeleted }?.forEach { res ->
            MemoDatabase.instance.getMemoDao().markDeleted(res.guid)
            AppUtils.logInfo("【更新轻记】删除图片${memoRelation.memo.guid}---${res.guid}")
        }
    }

    /**
     * The branches are exclusive, and a content update takes precedence. Only that branch rewrites
     * the tags, the content file, the size and the hash. The other two branches only bump
     * `updateTime` and set `isDirty`.
     */
    private fun applyContentChanges(
        data: MemoEditorContentData,
        memo: Memo,
        hasReferenceChanged: Boolean
    ) {

        if (data.isContentUpdated) {

            memo.contentDirty = true
            memo.isDirty = true
            memo.summary = data.snippetContent
            memo.updateTime = System.currentTimeMillis()

            AppUtils.logInfo("【更新轻记】标签数据:${data.tag?.joinToString(transform = {it.content})}")

            // Reuse the memo's existing record for a tag that is already attached
            val tempTags = memo.tags
            // Example: if the editor yields tags 1 and 3 and the memo holds 1 and 2, the result is
            // the memo's stored record for 1 plus the new record for 3.
            memo.tags = data.toBelvoRoRecords().map { tag ->
                tempTags?.firstOrNull { it.id == tag.id } ?: tag
            }.toCollection(ArrayList())

            // Size and hash are computed from the file as written, so they match the bytes on
            // disk.
            val contentFile = MemoResourceStorage.instance.writeContentFile(memo.guid, data.content)
            memo.contentSize = contentFile.length()
            memo.contentHash = EdamUtil.encode(EdamUtil.hash(contentFile.readBytes()))
            AppUtils.logInfo("【更新轻记】内容发生更新${memo.guid}---${memo.contentHash}---${memo.updateTime}")

        }else if (data.isImagesUpdated) {
            memo.updateTime = System.currentTimeMillis()
            memo.isDirty = true
            AppUtils.logInfo( "【更新轻记】图片发生更新${memo.guid}---${memo.updateTime}")
        }else if (hasReferenceChanged) {

            memo.updateTime = System.currentTimeMillis()
            memo.isDirty = true
            AppUtils.logInfo("【更新轻记】引用发生更新${memo.guid}---${memo.updateTime}")
        }

    }

    /**
     * Fire-and-forget. The sync starts and the event is posted only when the update succeeded, the
     * memo is dirty and `shouldSyncMemo` is true.
     */
    fun updateMemoAsync(
        memoRelation: MemoRelation,
        data: MemoEditorContentData,
        preImages: java.util.ArrayList<MemoImgWrapper>?,
        shouldSyncMemo: Boolean
    ) {
        RxUtils.runOnIo {
            updateMemo(memoRelation, data, preImages)
        }.subscribe { result ->

            if (result.isSuccess && result.data?.memo?.isDirty == true && shouldSyncMemo) {
                MemoSyncService.startSync()
                EventBus.getDefault().post(MemoEventBean(MemoOperateType.UPDATE_MEMO, memoRelation))
                AppUtils.logInfo( "【更新轻记】轻记发生修改，启动同步服务")
            }

        }

    }

    /**
     * Runs on IO and delivers the result on the main thread. With a null callback, the update
     * still runs and the result is dropped.
     */
    fun updateMemoWithCallback(
        memoRelation: MemoRelation,
        data: MemoEditorContentData,
        preImages: java.util.ArrayList<MemoImgWrapper>?,
        callback: ((MemoOperateResultBean<MemoRelation>) -> Unit)?
    ) {
        RxUtils.runOnIoObserveMain {
            updateMemo(memoRelation, data, preImages)
        }.subscribe { result ->
            callback?.invoke(result)
        }

    }



}
