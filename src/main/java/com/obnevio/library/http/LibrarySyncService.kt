/*
 * Pulls library material metadata from the server page by page, starting from the newest stored
 * sync time, then pushes locally changed materials back. onHandleWork reads the start time and
 * calls pullMaterials. Each page goes to handlePullResponse, which fetches the listed materials in
 * parallel and then either requests the next page or calls startPush. startPush repairs stored
 * mime values, then starts separate delete, update and upload chains, each working through its
 * list one head item at a time. The companion flag syncingLock stops overlapping runs, and
 * SyncEvent posts tell listeners when pulling has ended (type 0) or authorization failed (type 1).
 */
package com.obnevio.library.http

import com.obnevio.library.http.AccountType
import android.content.Intent
import bus.RxBus
import com.evernote.Evernote
import com.evernote.AppPreferences
import com.evernote.android.service.EvernoteJobIntentService
import com.evernote.util.Global
import com.evernote.util.StringUtil
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.library.MaterialManager
import com.obnevio.library.bean.LibraryDataBean
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.Operation
import com.obnevio.lightnote.R
import app.material.MaterialDao
import app.material.MaterialRepository
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.net.HttpURLConnection
import logging.Logger
import app.gate.UserAgentInterceptor
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean
import android.util.Log

class LibrarySyncService : EvernoteJobIntentService() {

    /**
     * Builds one Observable per pulled material in toPushItems; nothing else here uses it.
     */
    private val requestFactory = MaterialUploader()
    /**
     * Set from the intent on each run and read later by async callbacks, so a callback sees the
     * value from the latest onHandleWork.
     */
    private var showErrorTips = false
    /**
     * Sent to the server as the string "50", so each pull page holds at most that many metadata
     * entries if the server honors it.
     */
    private val pageSize = 50L
    /**
     * Only incremented by updateSyncProgress and logged; nothing shown reads it otherwise.
     */
    private var uploadedCount = 0

    override fun onHandleWork(intent: Intent) {
        d { "start execute onHandleWork" }
        // A sync started while an earlier one still pulls, or has not yet handed off its push,
        // does nothing.
        if (!syncingLock.compareAndSet(false, true)) return
        // Defaults to true, so toasts show unless the caller passes false.
        showErrorTips = intent.getBooleanExtra(EXTRA_SHOW_ERROR_TIPS, true)
        try {
            val appDb = Global.accountManager().account.databaseHelper.readableDatabase
            // On an empty table MAX yields one NULL row; the elvis and else branches cover a null
            // cursor or no row, so the first pull starts from 0.
            val lastSyncTime: Long = appDb.rawQuery(
                    "SELECT MAX(sync_time) FROM library_data", null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    cursor.getLong(0)
                } else 0L
            } ?: 0L
            // An empty afterMaterialId marks the first page of this pull.
            pullMaterials(lastSyncTime, afterMaterialId = "")
        } catch (ex: Exception) {
            // The flag is cleared and syncType 0 is posted so listeners do not wait on a pull that
            // never started.
            syncingLock.compareAndSet(true, false)
            resetPullLock()
            d { "catch ex = $ex" }
        }
    }

    /**
     * enqueue is asynchronous, so onHandleWork returns before this page arrives while the flag
     * stays set; each later step must clear it itself.
     */
    private fun pullMaterials(lastSyncTime: Long, afterMaterialId: String?) {
        d { "pull lastSyncTime = $lastSyncTime, afterMaterialId = $afterMaterialId" }
        // With no token the request is still sent, with an empty string.
        val token = Global.accountManager().account.info().authToken ?: ""
        val params = mapOf(
                "pageSize" to pageSize.toString(),
                "afterMaterialId" to (afterMaterialId ?: ""),
                "afterUpdateTime" to lastSyncTime.toString()
        )
        d { "pull params = $params" }
        d { "pull account type = ${(if (Global.accountManager().account.info().isBusinessUserOrMember) AccountType.BUSINESS else AccountType.INDIVIDUAL).id}" }
        // The account type id is chosen the same way as in the log line above: business users and
        // members get BUSINESS, everyone else INDIVIDUAL.
        ApiClientProvider.getApi().fetchMaterialMetadatas(token,
                (if (Global.accountManager().account.info().isBusinessUserOrMember) AccountType.BUSINESS else AccountType.INDIVIDUAL).id,
                UserAgentInterceptor.buildUserAgent(), params)
                .enqueue(object : Callback<ResponseBody> {
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        syncingLock.compareAndSet(true, false)
                        resetPullLock()
                        if (showErrorTips) {
                            ToastUtils.showToast(R.string.library_network_error_tips)
                        }
                    }

                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        d { "pull response code = ${response.code()}" }
                        if (!response.isSuccessful) {
                            // string() consumes the error body, so it is read only for logging
                            // here.
                            d { "pull response errorBody = ${response.errorBody()?.string()}" }
                            d { "pull response message = ${response.message()}" }
                            syncingLock.compareAndSet(true, false)
                            // Only a 401 whose message is exactly "Unauthorized" posts syncType 1
                            // instead of 0, and it shows no toast.
                            if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED && StringUtil.equals(response.message(), "Unauthorized")) {
                                d { "pull reset error syncing lock" }
                                postEvent(SyncEvent().apply { syncType = 1 })
                            } else {
                                resetPullLock()
                                if (showErrorTips) {
                                    ToastUtils.showToast(R.string.library_network_error_tips)
                                }
                            }
                            return
                        }

                        // A null body is passed on and handled there.
                        handlePullResponse(response.body(), lastSyncTime)
                    }

                })
    }

    private fun handlePullResponse(body: ResponseBody?, lastSyncTime: Long) {
        try {
            if (body == null) {
                syncingLock.compareAndSet(true, false)
                resetPullLock()
                return
            }

            // string() reads the whole body once, so content is reused below rather than read
            // again.
            val content = body.string()
            d { "pull content = $content" }
            if (StringUtil.isEmpty(content)) {
                syncingLock.compareAndSet(true, false)
                resetPullLock()
                return
            }

            // Malformed JSON throws here and reaches the catch at the end, which clears the flag
            // and posts syncType 0.
            val responseBean = Gson().fromJson(content, LibraryDataBean::class.java)

            // The quota is saved before the page is checked, so even an empty final page updates
            // it.
            AppPreferences.getPreferences(Evernote.getEvernoteApplicationContext()).edit()
                    .putString("MATERIAL_USED_QUOTA", responseBean.usedQuota).apply()

            d { "pull uploadLimit = ${responseBean.uploadLimit}, usedQuota = ${responseBean.usedQuota}, hasMore = ${responseBean.hasMore}" }
            d { "pull metadata.size = ${responseBean.metadatas?.size}" }

            val metadatas = responseBean.metadatas
            // An empty or missing page ends the pull and goes straight to the push phase.
            if (metadatas == null || metadatas.isEmpty()) {
                d { "pull completed" }
                resetPullLock()
                startPush()
                return
            }

            fetchMaterialPages(metadatas)
                    .doOnComplete {
                        if (responseBean.hasMore) {
                            // The next page uses the same lastSyncTime and this page's last
                            // material id; for a full page of 50 with hasMore set, that is the
                            // 50th entry's id.
                            pullMaterials(lastSyncTime, afterMaterialId = metadatas.last().materialId)
                        } else {
                            resetPullLock()
                            startPush()
                        }
                    }
                    .onErrorReturn {
                        syncingLock.compareAndSet(true, false)
                        resetPullLock()
                        if (showErrorTips) {
                            ToastUtils.showToast(R.string.library_network_error_tips)
                        }
                        false
                    }
                    .subscribe()
        } catch (ex: Exception) {
            syncingLock.compareAndSet(true, false)
            resetPullLock()
        }
    }

    /**
     * maxConcurrency 10 lets at most ten fetches run at once; for 50 materials the rest start as
     * earlier ones finish, and the merge completes only after all of them complete.
     */
    private fun fetchMaterialPages(metadatas: ArrayList<Material>): Observable<Boolean> =
            Observable.merge(ArrayList<Observable<Boolean>>().apply {
                addAll(metadatas.toPushItems())
            }, 10)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())

    private fun startPush() {
        // mime 字段可能出现 mp3, wav, "" 等非法的 mime, 下面的代码负责把非法 mime 更换为正确的 mime.
        // 只有在 wrongMime 不为 0 的情况下才执行 updateMime, 避免浪费性能
        val hasWrongMime: Int = try {
            val appDb = Global.accountManager().account.databaseHelper.readableDatabase
            appDb.rawQuery(
                    "SELECT COUNT(*) FROM library_data WHERE mime IN ('mp3', 'wav', '')", null).use { cursor ->
                if (cursor.moveToFirst()) {
                    val wrongMime = cursor.getInt(0)
                    d { "wrongMime count = $wrongMime" }
                    if (wrongMime > 0) 1 else 0
                } else 0
            }
        } catch (ex: Exception) {
            Logger.logException(Log.ERROR, null, ex, null)
            0
        }
        if (hasWrongMime != 0) {
            try {
                val db = Global.accountManager().account.databaseHelper.writableDatabase
                // All three normalizeMime updates commit together; an exception before
                // setTransactionSuccessful rolls them all back.
                db.beginTransaction()
                try {
                    val rowsAffectedMp3 = MaterialDao.normalizeMime(db, "mp3")
                    val rowsAffectedWav = MaterialDao.normalizeMime(db, "wav")
                    val rowsAffectedMime = MaterialDao.normalizeMime(db, "")
                    val rowsAffected = rowsAffectedMp3 + rowsAffectedWav + rowsAffectedMime
                    d { "updateMime rowsAffected = $rowsAffected, rowsAffectedMp3 = $rowsAffectedMp3, rowsAffectedWav = $rowsAffectedWav, rowsAffectedMime = $rowsAffectedMime" }
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
            } catch (ex: Exception) {
                // A failed repair is only logged, and the push still goes ahead.
                d { "updateMime catch ex = $ex" }
            }
        }

        d { "push started" }
        MaterialRepository.loadDirtyMaterials().subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe({ materialList ->
                    try {
                        d { "push materialList size = ${materialList.size}" }
                        // With nothing dirty, syncType 0 is posted and no chain starts.
                        if (materialList.isNullOrEmpty()) {
                            resetPullLock()
                        } else {
                            // Sorting by updateTime ascending makes each chain handle its oldest
                            // change first.
                            materialList.sortedBy { it.updateTime }.let {
                                val toDeleteList = mutableListOf<Material>().apply {
                                    addAll(it.filter { material -> material.operation == Operation.DELETE })
                                }
                                d { "push toDeleteList size = ${toDeleteList.size}" }
                                if (toDeleteList.isNotEmpty())
                                    // The three chains are started one after another without
                                    // waiting, so their requests can overlap.
                                    pushDeleteMaterial(ArrayList(toDeleteList))

                                val toUpdateList = mutableListOf<Material>().apply {
                                    addAll(it.filter { material -> material.operation == Operation.UPDATE })
                                }
                                d { "push toUpdateList size = ${toUpdateList.size}" }
                                if (toUpdateList.isNotEmpty())
                                    pushUpdateMaterial(ArrayList(toUpdateList))

                                val toUploadList = mutableListOf<Material>().apply {
                                    addAll(it.filter { material -> material.operation == Operation.CREATE })
                                }
                                d { "push toUploadList size = ${toUploadList.size}" }
                                if (toUploadList.isNotEmpty())
                                    pushUploadMaterial(ArrayList(toUploadList))
                            }
                        }
                    } finally {
                        d { "push ended" }
                        // This runs once the chains are started, not when they finish.
                        syncingLock.compareAndSet(true, false)
                    }
                }, { ex ->
                    d { "push load catch ex = $ex" }
                    syncingLock.compareAndSet(true, false)
                    resetPullLock()
                })
    }

    // 上传新增的素材
    private fun pushUploadMaterial(materialList: ArrayList<Material>) {
        // Only the head item is sent; the callback gets the full list so the chain can continue
        // with the rest.
        val material = materialList.firstOrNull()
        if (material == null) {
            d { "push upload completed" }
            // Each chain that runs to its end posts its own syncType 0, so listeners may get up to
            // three such events after one push.
            resetPullLock()
            return
        }
        d { "push upload materialId = ${material.materialId}" }
        MaterialManager.getInstance().refreshAndUpload(material, true, showErrorTips,
                UploadResultCallback(this, materialList, material))
    }

    // 更新素材
    private fun pushUpdateMaterial(materialList: ArrayList<Material>) {
        val material = materialList.firstOrNull()
        if (material == null) {
            d { "push update completed" }
            resetPullLock()
            return
        }
        d { "push update materialId = ${material.materialId}" }
        MaterialManager.getInstance()
        MaterialSyncer.uploadMaterial(material, true, showErrorTips,
                MaterialUpdateListener(this, materialList, material))
    }

    // 删除状态为 DELETE 的素材
    private fun pushDeleteMaterial(materialList: ArrayList<Material>) {
        val material = materialList.firstOrNull()
        if (material == null) {
            d { "push delete completed" }
            resetPullLock()
            return
        }
        d { "push delete materialId = ${material.materialId}" }
        MaterialManager.getInstance()
        MaterialSyncer.deleteMaterial(material,
                MaterialDeleteListener(this, materialList, material))
    }

    /** Each chain goes on with the rest of its list once its head item has finished. */
    internal fun onDeleteFinished(list: List<Material>) = pushDeleteMaterial(ArrayList(list.drop(1)))

    internal fun onUpdateFinished(list: List<Material>) = pushUpdateMaterial(ArrayList(list.drop(1)))

    /**
     * The list is untyped: the head is dropped first, then non-Material items are discarded, so
     * [m1, m2, "x"] continues with [m2]; a null list ends the upload chain.
     */
    internal fun uploadMaterialFromList(list: List<*>?) =
            pushUploadMaterial(ArrayList(list.orEmpty().drop(1).filterIsInstance<Material>()))

    internal fun clearPulling() = resetPullLock()

    /** Counts the uploads that went through in this run. */
    internal fun updateSyncProgress() {
        uploadedCount++
        d { "push uploaded count = $uploadedCount" }
    }

    /**
     * Entries with an empty materialId are skipped, so the merge may get fewer sources than there
     * are entries.
     */
    private fun ArrayList<Material>.toPushItems(): List<Observable<Boolean>> {
        val observables = mutableListOf<Observable<Boolean>>()
        for (material in this) {
            if (StringUtil.isEmpty(material.materialId)) {
                continue
            }
            when (material.status) {
                Operation.CREATE.id -> observables.add(requestFactory.uploadMaterial(material))
                Operation.UPDATE.id -> observables.add(requestFactory.updateMaterial(material))
                // For DELETE only existence is checked through the repository, and no server
                // request is made.
                Operation.DELETE.id -> observables.add(MaterialRepository.checkMaterialExists(material))
                else -> observables.add(requestFactory.updateMaterial(material))
            }
        }
        return observables
    }

    /**
     * Clearing syncingLock is left to the callers; this only posts syncType 0.
     */
    private fun resetPullLock() {
        d { "pull reset syncing lock" }
        postEvent(SyncEvent().apply { syncType = 0 })
    }

    /**
     * The same event object goes to both buses, so subscribers on either one get it.
     */
    private fun postEvent(event: SyncEvent) {
        EventBus.getDefault().post(event)
        RxBus.getInstance().dispatch(event)
    }

    // 日志级别为 INFO(4), 仅在可输出时才拼接日志内容
    private inline fun d(message: () -> String) {
        // The lambda builds the message only when INFO is loggable, and inlining avoids allocating
        // it.
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, message())
        }
    }

    companion object {
        const val EXTRA_SHOW_ERROR_TIPS = "show_error_tips"
        /**
         * The flag lives in the companion object, so it is shared by every instance of the
         * service. It is set while a sync runs, from its start until its push is handed off.
         */
        private val syncingLock = AtomicBoolean()
    }
}
