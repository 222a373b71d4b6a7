/*
 * Loads a memo's relation record and text content for a detail view and publishes the result
 * through LiveData. fetchMemoRelationAndContent reads the relation from the local database on the
 * IO dispatcher and attaches the relation of the first referenced memo. It then calls readContent,
 * which falls back to downloadContent when the local content file is missing or its hash does not
 * match. Downloaded bytes overwrite that same file, so later reads can use the local copy.
 */
package com.obnevio.lightnote.viewmodel

import androidx.annotation.WorkerThread
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.util.AppUtils
import com.evernote.android.edam.EDAMUtil
import com.evernote.android.room.entity.Memo
import com.evernote.android.room.entity.MemoRelation
import com.obnevio.lightnote.http.ServiceFactory
import com.obnevio.lightnote.livedata.ioDispatcher
import com.obnevio.lightnote.repository.MainMemoRepository
import com.obnevio.lightnote.repository.db.MemoSaver
import com.obnevio.lightnote.repository.file.MemoResourceApi
import com.obnevio.lightnote.repository.file.MemoResourceStorage
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MemoImgTextDetailVM : ViewModel() {
    val memoRelationLiveData: MutableLiveData<MemoRelation> = MutableLiveData()

    val loadingLiveData: MutableLiveData<Boolean> = MutableLiveData()

    private val repository: MainMemoRepository by lazy {
        MainMemoRepository()
    }

    /**
     * Blocking: a mismatch triggers a network download on the calling thread, so callers must stay
     * off the main thread. An empty stored hash means the local bytes are accepted without any
     * check.
     */
    private fun readContent(file: File, memo: Memo): String {
        return if (file.exists()) {
            val byteArray = file.readBytes()
            if (memo.contentHash.isNullOrEmpty()) {
                AppUtils.logInfo("【获取轻记内容】hash没有值，应该是其他端数据:${memo.source}")
                String(byteArray)
            } else {
                // The hash covers the whole file and is compared as a hex string by exact,
                // case-sensitive equality with contentHash.
                val hash = EDAMUtil.bytesToHex(EDAMUtil.hash(ByteArrayInputStream(byteArray)))
                if (hash == memo.contentHash) {
                    String(byteArray)
                } else {
                    //hash值不一样，需要下载
                    AppUtils.logInfo("【获取轻记内容】hash校验不一致，需要下载")
                    downloadContent(memo)
                }
            }
        } else {
            AppUtils.logInfo("【获取轻记内容】本地文件不存在，需要下载")
            //文件不存在,需要下载
            downloadContent(memo)
        }
    }

    @WorkerThread
    private fun downloadContent(memo: Memo): String {
        var content = ""
        val memoResourceStorage = MemoResourceStorage
        try {
            val memoResourceService =
                ServiceFactory.getService(MemoResourceApi::class.java)
            val file = File(memoResourceStorage.getContentFilePath(memo.guid))
            val memoResourceResponse = memoResourceService.download(
                memoResourceStorage.buildBinaryDataUrl(
                    memo.contentSize, memo.contentHash, "enml", "enml"
                )
            ).execute()
            if (memoResourceResponse.code() != HttpURLConnection.HTTP_OK) {
                AppUtils.logError("【下载轻记内容】response.code()：${memoResourceResponse.code()}")
                return ""
            }

            val bytes = memoResourceResponse.body()?.bytes()
            if (bytes == null) {
                AppUtils.logError("【下载轻记内容】bytes为null", null)
                return ""
            }
            memoResourceStorage.ensureDirectory(memoResourceStorage.getMemoDirPath(memo.guid))
            if (!file.exists()) {
                file.createNewFile()
            }
            // Opening with append=false truncates the file, replacing a stale copy that failed the
            // hash check.
            FileOutputStream(file, false).use {
                it.write(bytes)
            }
            content = String(bytes)

        } catch (throwable: Throwable) {
            AppUtils.logError("【下载轻记内容】失败：${memo.guid}", throwable)
        }
        return content
    }

    fun fetchMemoRelationAndContent(memoGuid: String?) {
        // Returns without posting anything, so observers keep their previous value.
        if (memoGuid.isNullOrEmpty()) {
            return
        }
        viewModelScope.launch {
            var memoRelation = withContext(ioDispatcher) {
                val localMemoRelation = MemoSaver.instance.getMemoDao().findByGuid(memoGuid)
                val reference = localMemoRelation?.memo?.reference
                // Only reference[0] is resolved; any further references are ignored.
                if (localMemoRelation != null && reference != null && reference.isNotEmpty()) {
                    //去获取关联的轻记
                    localMemoRelation.referenceMemoRelation = repository.getReferenceMemoRelation(reference[0])
                }
                localMemoRelation
            }
            // A guid with no local row posts nothing and skips the content read.
            if (memoRelation == null) {
                return@launch
            }
            val content = withContext(ioDispatcher) {
                val file = File(MemoResourceStorage.getContentFilePath(memoGuid))
                readContent(file, memoRelation.memo)
            }
            // Strict comparison with false also drops resources whose isDeleted is null. A null
            // list stays null.
            val resources = memoRelation.resources?.filter { it.isDeleted == false }
                ?.sortedBy { it.order }
            memoRelation.resources = resources
            memoRelation.memo.content = content
            // Assigning value directly is valid here because viewModelScope launches on the main
            // dispatcher.
            memoRelationLiveData.value = memoRelation
        }
    }

}
