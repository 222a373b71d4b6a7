/*
 * Runs one background sync loop for light notes (memos) on a single HandlerThread, driven by
 * message codes. startSync queues a sync-state check and a user-info step; the user-info step
 * refreshes cached user info at most once an hour and then pulls changed memos page by page into
 * the local database and content files. After the pull, dirty local memos are pushed: the content
 * file and resources are uploaded (resources in parallel on a shared pool, joined with a
 * CountDownLatch), deleted resources are removed, and the memo record is created, replenished or
 * updated. Changed memos from each phase are posted on EventBus, and a non-empty upload list
 * restarts the cycle. The volatile syncing flag, cleared by stopService, is rechecked at several
 * points, while syncStatus keeps a second start from running until the upload step resets it.
 */
package com.obnevio.lightnote.repository

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.evernote.Evernote
import com.evernote.android.edam.EDAMUtil
import com.evernote.android.room.entity.Memo
import com.evernote.android.room.entity.MemoRelation
import com.evernote.android.room.entity.MemoRes
import com.evernote.android.room.entity.TagStatus
import com.evernote.client.EvernoteService
import com.evernote.client.SyncService
import com.evernote.engine.gnome.GnomeManager
import com.evernote.ui.helper.NetworkUtils
import com.evernote.util.Global
import com.evernote.util.MimeTypeUtil
import com.obnevio.lightnote.bean.Pagination
import com.obnevio.lightnote.http.ServiceFactory
import com.obnevio.lightnote.http.callApi
import com.obnevio.lightnote.membership.LightUserInfoManager
import com.obnevio.lightnote.repository.db.MemoDatabase
import com.obnevio.lightnote.repository.db.MemoSaver
import com.obnevio.lightnote.repository.file.MemoResourceStorage
import com.obnevio.lightnote.request.DeleteMemoRequest
import com.obnevio.utils.gson
import com.obnevio.utils.ActivityTracker
import com.obnevio.utils.WithoutAccountPrefs
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import app.util.AppUtils
import app.memo.dao.MemoResDao
import app.memo.dao.BelvoRoAssociationDao
import org.greenrobot.eventbus.EventBus

/**
 * 可以处理全量，也可以处理增量
 */
object MemoSyncService {

    private const val TAG = "MemoSyncService"

    /**
     * Idle value of syncStatus. Each phase code below is larger, so the check "syncStatus >
     * MEMO_SYNC_STATUS_DEFAULT" treats any of them as a run already in progress.
     */
    private const val MEMO_SYNC_STATUS_DEFAULT = 1000
    /**
     * Message codes sent to the handler; the same numbers are also stored in syncStatus to mark
     * the current phase.
     */
    private const val MEMO_USER_INFO_SYNC_START = 1001
    private const val MEMO_START_SYNC = 1002
    private const val MEMO_PULL_FINISH = 1003
    private const val MEMO_START_UPLOAD_DIRTY = 1004
    private const val MEMO_SYNC_FAIL = 1005
    private const val MEMO_SYNC_FINISH = 1006
    private const val MEMO_FETCH_GNOME_CHECK = 1007

    /**
     * Preference key holding the JSON user info from the hourly refresh. handleStorageLimit needs
     * this key before it shows a prompt.
     */
    private const val USER_INFO_KEY = "USER_INFO_KEY"
    private const val USER_INFO_SYNC_TIME = "USER_INFO_SYNC_TIME"
    /**
     * Preference key for the time of the last storage-limit prompt, which throttles it to one per
     * day.
     */
    private const val LAST_MEMO_STORAGE_EXCEED_TIME = "LAST_MEMO_STORAGE_EXCEED_TIME"

    /**
     * Written by stop/start callers and read on the handler thread and pool threads, so it is
     * volatile. A false value makes the running steps return early or skip their writes.
     */
    @Volatile
    private var syncing = false
    /**
     * A dead or null thread means the service must be (re)started. handler is non-null only while
     * a started thread is set up, and stopService nulls it, so every send goes through
     * "handler?.".
     */
    private var handlerThread: HandlerThread? = null
    private var handler: Handler? = null
    /**
     * Only read by the MEMO_USER_INFO_SYNC_START branch. It is reset to default after the upload
     * step, by stopService, and by ensureServiceStarted.
     */
    private var syncStatus = MEMO_SYNC_STATUS_DEFAULT
    /**
     * Shared cached pool for UserInfoTask and the per-resource upload tasks. The handler thread
     * blocks on the latch while those tasks run here.
     */
    private val executor = Executors.newCachedThreadPool()

    /**
     * The repository is created on first use and only serves getReferenceMemoRelation for quoted
     * memos.
     */
    private val referenceResolver = lazy { MainMemoRepository() }

    fun isSyncing() = syncing

    /**
     * Does nothing when logged out, so handler stays null and later sends are no-ops. A live
     * thread is reused, which makes repeated calls harmless.
     */
    @JvmStatic
    @Synchronized
    fun startService() {
        if (!Global.accountManager().isLoggedIn()) {
            return
        }
        if (handlerThread?.isAlive != true) {
            val handlerThread = HandlerThread(TAG)
            handlerThread.start()
            handler = object : Handler(handlerThread.looper) {
                override fun handleMessage(msg: Message) {
                    when (msg.what) {
                        MEMO_USER_INFO_SYNC_START -> {
                            // Drops the start request while any phase from an earlier start is
                            // still running. The flow reaches the idle value again only at the end
                            // of the upload branch.
                            if (syncStatus > MEMO_SYNC_STATUS_DEFAULT) {
                                AppUtils.logInfo("$TAG 同步服务已经开始！")
                                return
                            }
                            syncStatus = MEMO_USER_INFO_SYNC_START
                            // Runs UserInfoTask asynchronously if it is needed. The synchronous
                            // fetch below uses a separate timestamp in account preferences.
                            refreshUserInfo()
                            val now = System.currentTimeMillis()
                            val preferences = Global.accountManager().account.info().preferences
                            val preSyncTime = preferences?.getLong(USER_INFO_SYNC_TIME, 0L) ?: 0L
                            // The window is 60*60*1000 = 3,600,000 ms. With no stored time (0),
                            // the fetch always runs; if the last fetch was 30 minutes ago, it is
                            // skipped.
                            if (now - preSyncTime >= 60 * 60 * 1000) {
                                val service =
                                    ServiceFactory.getService(MemoService::class.java)
                                val callServic = UserInfoCall(service)
                                val result = callApi(callServic)
                                // Both the JSON and the timestamp are stored only on success, so a
                                // failed call is retried on the next start.
                                // LightUserInfoManager.fetch runs either way once the hour has
                                // passed.
                                if (result.isSuccess()) {
                                    preferences?.edit()?.apply {
                                        putString(USER_INFO_KEY, gson.toJson(result.data))
                                        putLong(USER_INFO_SYNC_TIME, now)
                                        apply()
                                    }
                                }
                                LightUserInfoManager.fetch()
                            }
                            // Posted to the same looper, so the pull runs as a separate message
                            // after this one returns.
                            sendEmptyMessage(MEMO_START_SYNC)
                        }
                        MEMO_START_SYNC -> {
                            syncStatus = MEMO_START_SYNC
                            // On success syncNewMemos posts MEMO_PULL_FINISH itself. On an
                            // exception it is posted here instead, so the upload step always
                            // follows a pull attempt.
                            runCatching {
                                syncNewMemos()
                            }.onFailure {
                                AppUtils.logInfo("同步轻记异常$it")
                                sendEmptyMessage(MEMO_PULL_FINISH)
                            }
                        }
                        MEMO_PULL_FINISH -> {
                            // Goes through startDirtyUpload so that any pending upload message is
                            // replaced and not queued twice.
                            startDirtyUpload()
                        }
                        MEMO_START_UPLOAD_DIRTY -> {
                            syncStatus = MEMO_START_UPLOAD_DIRTY
                            runCatching {
                                uploadDirtyMemos()
                            }.onFailure {
                                AppUtils.logInfo("同步轻记异常$it")
                            }
                            // Reached even when uploadDirtyMemos returns early or throws, which
                            // lets the next MEMO_USER_INFO_SYNC_START run.
                            syncStatus = MEMO_SYNC_STATUS_DEFAULT
                        }
                        MEMO_SYNC_FINISH -> {
                            AppUtils.logInfo("完成一次同步任务")
                        }
                        MEMO_FETCH_GNOME_CHECK -> {
                            runCatching {
                                // Asks the note store for its sync state with the session's token
                                // and passes the state to GnomeManager for the current account.
                                // Any exception goes to onFailure and does not stop the handler.
                                if (Global.accountManager().isLoggedIn()) {
                                    val account = Global.accountManager().account
                                    val session =
                                        EvernoteService.getSession2(Evernote.getInstance(), account.info())
                                    val client = session.syncConnection.client as app.notestore.client.NoteStoreClient
                                    val syncState = client.getSyncState(session.authenticationToken)
                                    AppUtils.logInfo("检查是否显示gnome：" + syncState)
                                    GnomeManager.getInstance().handleSyncState(account, syncState)
                                }
                            }.onFailure {
                                val t = it
                                // Only ParameterException errors are passed to
                                // SyncService.handleSyncException. Every failure is logged by the
                                // line after.
                                if (t is errors.ParameterException) {
                                    SyncService.handleSyncException(
                                        Evernote.getInstance(),
                                        Global.accountManager().account,
                                        t
                                    )
                                    AppUtils.logErrorIgnoringCode("检查是否显示gnome失败-${t.errorCode.name}")
                                }
                                AppUtils.logError("检查是否显示gnome失败", t)
                            }
                        }
                    }
                }
            }
            // Stored only after the handler exists. isAlive checks on this field then guard
            // against starting twice.
            MemoSyncService.handlerThread = handlerThread
            syncing = true
        }
    }

    @JvmStatic
    @Synchronized
    fun stopService() {
        // syncing is cleared first so that loops on the handler and pool threads stop at their
        // next check. The looper is then quit and the thread interrupted, and runCatching swallows
        // any exception from this sequence.
        runCatching {
            if (handlerThread?.isAlive == true) {
                syncing = false
                handlerThread?.quit()
                handlerThread?.interrupt()
                syncStatus = MEMO_SYNC_STATUS_DEFAULT
                handler = null
            }
        }
    }

    /**
     * Reads the DAO from the current account's light-note database on each call, so it follows
     * account switches.
     */
    fun getMemoStore(): BelvoRoAssociationDao {
        return Global.accountManager().account.getLightNoteDatabase().belvoRoAssociationDao
    }

    /**
     * 同步新增的memo
     */
    private fun syncNewMemos() {
        if (!syncing) {
            return
        }
        // Collects one relation per memo returned across all pages, including deleted ones, for
        // the EventBus post at the end.
        val updateMemos = mutableListOf<MemoRelation>()
        if (!NetworkUtils.isNetworkUnreachable(Evernote.getInstance())) {
            val memoDao = MemoSaver.instance.getMemoDao()
            // The per-user flag ending in "v1" makes the first run for a user a full pull from 0.
            // Later runs resume from the DAO's last sync time, or 0 when none is stored.
            val lastUpdated = if (WithoutAccountPrefs.getBoolean(
                    Evernote.getAppContext(),
                    "MEMO_UPDATE_TOTAL" + Global.accountManager().account.userId + "v1",
                    false
                )
            ) {
                memoDao.getLastSyncTime() ?: 0L
            } else {
                WithoutAccountPrefs.putBoolean(
                    Evernote.getAppContext(),
                    "MEMO_UPDATE_TOTAL" + Global.accountManager().account.userId + "v1",
                    true
                )
                0L
            }
            // Passes lastUpdated + 1 to SyncMemoListCall, e.g. 1000 becomes 1001. The value stays
            // fixed for the whole loop; the returned pagination is what moves to the next page.
            var pageCount = lastUpdated + 1
            val service = ServiceFactory.getService(MemoService::class.java)
            var pagination: Pagination? = Pagination(10, "")
            // Stops on the first failed page or when the server's pagination reports no more
            // pages. Pages fetched before a failure stay applied.
            while (true) {
                val response = callApi(SyncMemoListCall(service, pageCount, pagination))
                if (response.isSuccess()) {
                    AppUtils.logInfo("MemoSyncService 【增量更新】获取到${response.data?.size}条数据")
                    pagination = response.pagination
                    response.data?.forEach { memo ->
                        if (!Global.accountManager()
                                .isLoggedIn()
                        ) { // 如果用户退出登录，就会走到这个分支内
                            // This only skips the current memo; later memos in the page are still
                            // checked, and the second forEach below still builds relations for
                            // each of them.
                            return@forEach
                        }
                        val memoDao = MemoSaver.instance.getMemoDao()
                        val memoResDao = MemoDatabase.instance.getMemoDao()
                        val relation = memoDao.findByGuid(memo.guid)
                        if (relation != null) {
                            if (memo.deleted == TagStatus.DELETED.value) {
                                // 笔记彻底删除，同时删除相关的附件
                                MemoResourceStorage.instance.deleteResourceDir(memo.guid)
                                AppUtils.logInfo("$TAG ${describeMemo(memo)} 资源文件已被删除")
                                runInTransactionIfLoggedIn(MemoDeleteTask(memoDao, memo, memoResDao))
                                AppUtils.logInfo("MemoSyncService ${describeMemo(memo)} 已被删除")
                            } else if (relation.memo.isDirty && memo.updateTime <= relation.memo.updateTime && memo.deleted != TagStatus.TRASHED.value) {
                                // 更新的是脏数据且本地修改比服务器新，放弃更新
                            } else {
                                // The database row is written first, then the content file is
                                // replaced; a null content leaves no content file.
                                runInTransactionIfLoggedIn(MemoSyncTask(memo, relation, memoDao, memoResDao))
                                // 删除旧的轻记内容文件，重新写入轻记的内容
                                val memoResourceStorage = MemoResourceStorage.instance
                                memoResourceStorage.deleteContentFile(memo.guid)
                                memo.content?.let{memoResourceStorage.writeContentFile(memo.guid, it) }
                            }
                        } else {
                            // For a memo not yet stored locally, the content file is written
                            // before the row is inserted with a null relation.
                            MemoResourceStorage.instance.writeContentFile(memo.guid, memo.content)
                            runInTransactionIfLoggedIn(MemoSyncTask(memo, relation, memoDao, memoResDao))
                        }
                    }
                    response.data?.forEach {
                        val memoRelation = MemoRelation()
                        memoRelation.memo = it
                        // Voice takes priority: a memo with voice and images lists only its voice,
                        // one with neither gets null.
                        memoRelation.resources =
                            if (it.voice.isNullOrEmpty()) {
                                if (it.image.isNullOrEmpty()) {
                                    null
                                } else {
                                    it.image
                                }
                            } else {
                                it.voice
                            }
                        if (!it.reference.isNullOrEmpty()) {
                            // Only the first reference is resolved for display.
                            val reference = referenceResolver.value.getReferenceMemoRelation(
                                it.reference!![0]
                            )
                            memoRelation.referenceMemoRelation = reference
                        }
                        updateMemos.add(memoRelation)
                    }
                } else {
                    AppUtils.logInfo("MemoSyncService 【增量更新】获取数据失败 ${response.code} ${response.message}")
                    break
                }
                if (response.pagination?.hasMore() != true) {
                    break;
                }
            }
        } else {
            AppUtils.logInfo("$TAG 网络未连接")
        }
        // Skips the post when the service was stopped during the pull.
        if (syncing) {
            // 将更新的轻记发给笔记流
            EventBus.getDefault().post(updateMemos)
        }
        handler?.sendEmptyMessage(MEMO_PULL_FINISH)

    }

    /**
     * Uses the account info's own timestamp and cached string. It refreshes when either is older
     * than one hour or the cached string is empty, and runs off the handler thread.
     */
    private fun refreshUserInfo() {
        val account = Global.accountManager().account
        val preAccountInfo = account.info()
        val now = System.currentTimeMillis()
        val userInfoStr = preAccountInfo.lightUserInfo
        val preSyncTime = preAccountInfo.lightUserInfoSyncTime
        if (now - preSyncTime >= 60 * 60 * 1000 || userInfoStr.isNullOrEmpty()) {
            executor.execute(UserInfoTask(preAccountInfo))
        }
    }

    fun getResourceDescription(res: MemoRes): String {
        return describeResource(res)
    }

    /**
     * Clears the dirty flag before the DAO call so the stored row is not dirty. A deleted resource
     * loses both its row and its file; any other resource is inserted, which covers new and
     * updated ones.
     */
    fun handleResourceChange(memoGuid: String, res: MemoRes, resDao: MemoResDao) {
        res.isDirty = false
        if (res.isDeleted) {
            resDao.delete(res)
            MemoResourceStorage.instance.deleteResourceFile(memoGuid, res)
            AppUtils.logInfo("MemoSyncService ${describeResource(res)} 已被删除")
        } else {
            resDao.insert(res)
            // 资源也可能是新增
            AppUtils.logInfo("MemoSyncService ${describeResource(res)} 被更新/添加")
        }
    }

    /**
     * Enqueues the sync-state check only if one is not already pending, and it runs before the
     * user-info step on the looper. Removing any pending start collapses repeated calls into one
     * run.
     */
    fun startSync() {
        ensureServiceStarted()
        if (handler?.hasMessages(MEMO_FETCH_GNOME_CHECK) != true) {
            handler?.sendEmptyMessage(MEMO_FETCH_GNOME_CHECK)
        }
        AppUtils.logInfo("MemoSyncService 开始同步流程: 1.增量更新；2.同步本地dirty数据")
        handler?.removeMessages(MEMO_USER_INFO_SYNC_START)
        handler?.sendEmptyMessage(MEMO_USER_INFO_SYNC_START)
    }

    /**
     * Like startSync, a pending upload message is replaced, so bursts of calls produce a single
     * upload pass.
     */
    fun startDirtyUpload() {
        ensureServiceStarted()
        AppUtils.logInfo("MemoSyncService 开始同步流程: 同步本地dirty数据")
        handler?.removeMessages(MEMO_START_UPLOAD_DIRTY)
        handler?.sendEmptyMessage(MEMO_START_UPLOAD_DIRTY)
    }

    /**
     * If the thread died mid-run, syncStatus could still hold a phase code and block every later
     * start, so it is reset before restarting.
     */
    private fun ensureServiceStarted() {
        if (handlerThread?.isAlive != true) {
            AppUtils.logInfo("MemoSyncService 服务还没有初始化！！！ preStatus = $syncStatus")
            syncStatus = MEMO_SYNC_STATUS_DEFAULT
            startService()
            AppUtils.logInfo("MemoSyncService 服务初始化完成！！！  currentStatus = $syncStatus")
        }
    }

    /**
     * 上传本地的轻记数据
     */
    private fun uploadDirtyMemos() {
        // Also returns when stopped. The caller then resets syncStatus and no MEMO_SYNC_FINISH is
        // sent.
        if (!Global.accountManager().isLoggedIn() || !syncing) {
            return
        }
        val memoDao = MemoSaver.instance.getMemoDao()
        val resDao = MemoDatabase.instance.getMemoDao()
        AppUtils.logInfo("$TAG 上传本地dirty数据")
        val dirtyMemoGuids = memoDao.getDirtyGuids()
        AppUtils.logInfo("$TAG ${dirtyMemoGuids.size}条数据等待上传")
        val updateMemos = mutableListOf<MemoRelation>()
        if (!NetworkUtils.isNetworkUnreachable(Evernote.getInstance())) {
            // Each dirty memo goes through three steps in order: content file upload, resource
            // uploads and deletions, then the memo record sync. The record sync only runs when the
            // first two did not fail.
            for (dirtyGuid in dirtyMemoGuids) {
                if (!syncing) { // 在上传过程中，用户可能退出登录，这里需要再次检查
                    break
                }
                // A guid whose row has gone since getDirtyGuids was read is skipped, as is a memo
                // already marked deleted.
                val relation = memoDao.findByGuid(dirtyGuid) ?: continue
                if (relation.memo.deleted == TagStatus.DELETED.value) { // 已删除的轻记不用处理
                    continue
                }
                val memo = relation.memo
                // Three outcomes: true when the content was uploaded and stored, false when the
                // upload failed or the service stopped, and null when the content was not dirty.
                // Null does not block the record sync.
                val result = if (memo.contentDirty) {
                    AppUtils.logInfo("$TAG 准备上传${memo.guid}轻记content.enml")
                    val uploadResult = MemoResourceStorage.instance.uploadContent(memo.guid)
                    if (uploadResult.isSuccess()) {
                        val data = uploadResult.data
                        // The hash and size from the upload response are written to the row with
                        // its content-dirty flag cleared (the 0 argument), but only while still
                        // syncing.
                        memo.contentHash = data?.resourceHash
                        memo.contentSize = data?.resourceSize ?: 0L
                        memo.contentDirty = false
                        if (syncing) {
                            memoDao.updateContent(memo.guid, memo.contentHash.orEmpty(), memo.contentSize, 0)
                            AppUtils.logInfo("$TAG 上传${memo.guid}轻记content.enml成功,resourceHash = ${data?.resourceHash},resourceSize = ${data?.resourceSize}")
                            true
                        } else {
                            AppUtils.logInfo("$TAG 服务已关闭，轻记${memo.guid}内容作废，本地数据库不做修改")
                            false
                        }
                    } else {
                        handleStorageLimit(uploadResult.code)
                        AppUtils.logInfo("$TAG 上传${memo.guid}轻记content.enml失败,msg = ${uploadResult.message} ")
                        false
                    }
                } else {
                    AppUtils.logInfo("$TAG 轻记(guid = ${memo.guid}) content.enml 已上传")
                    null
                }
                AppUtils.logInfo("$TAG 准备上传${relation.memo.guid}轻记资源文件")
                AppUtils.logInfo("$TAG 当前轻记资源总数${relation.resources?.size} ,轻记资源列表 = ${relation.resources}")
                val dirtyResources = relation.resources?.filter { it.isDirty && !it.isDeleted }
                val deletedResources = relation.resources?.filter { it.isDeleted }
                if (!dirtyResources.isNullOrEmpty()) {
                    AppUtils.logInfo("$TAG ${describeMemo(relation.memo)}${dirtyResources.size}个资源文件准备上传")
                    // The latch is sized to the number of dirty resources, so await blocks this
                    // handler thread until that many countDown calls have happened on the pool.
                    val latch = CountDownLatch(dirtyResources.size)
                    dirtyResources.forEach {
                        executor.execute(
                            ResourceUploadTask(it, relation, latch, dirtyMemoGuids, memoDao, resDao, updateMemos)
                        )
                    }
                    latch.await()
                } else {
                    AppUtils.logInfo("$TAG ${describeMemo(relation.memo)}暂无资源文件")
                }
                // 删除已标记删除的资源
                if (!deletedResources.isNullOrEmpty()) {
                    val deletedGuids = deletedResources.map { it.guid }
                    AppUtils.logInfo("$TAG 开始清理轻记资源 $deletedGuids")
                    val service = ServiceFactory.getService(MemoService::class.java)
                    // The server is asked to delete the resources first; local rows and files are
                    // removed only on success. On failure they stay marked deleted and are retried
                    // on the next pass.
                    val callApi = callApi(DeleteResCall(service, deletedGuids))
                    if (callApi.isSuccess()) {
                        deletedResources.forEach {
                            resDao.delete(it)
                            MemoResourceStorage.instance.deleteResourceFile(dirtyGuid, it)
                        }
                    } else {
                        AppUtils.logInfo("$TAG 清理资源失败")
                    }
                }
                // Reads the isDirty flag on the same MemoRes objects that were handed to the
                // upload tasks. A memo without resources counts as uploaded.
                val isFileUploaded = dirtyResources?.all { !it.isDirty } ?: true
                if (result == false || !isFileUploaded) { // 编辑后轻记内容文件未上传成功，就不上传轻记内容
                    AppUtils.logInfo("$TAG 轻记资源同步失败，放弃同步轻记内容")
                    continue
                }
                AppUtils.logInfo("$TAG 开始同步轻记内容")
                val success = syncMemoContent(relation)
                if (success) {
                    addMemoRelation(relation, updateMemos)
                }
                AppUtils.logInfo("$TAG 轻记内容同步完成")
            }
        } else {
            AppUtils.logInfo("$TAG 网络未连接")
        }
        // Posted before the EventBus post. The handler branch for it only logs.
        handler?.sendEmptyMessage(MEMO_SYNC_FINISH)
        if (syncing) {
            // 将更新的轻记发给笔记流
            EventBus.getDefault().post(updateMemos)
        }
        if (updateMemos.isNotEmpty()) {
            AppUtils.logInfo("MemoSyncService 新增or更新${updateMemos.size}条数据，重新走一遍同步流程！！！！")
            startSync()
        }
    }

    private fun addMemoRelation(
        relation: MemoRelation,
        memos: MutableList<MemoRelation>
    ) {
        // Mutates the relation's memo in place: image and voice become the non-deleted image and
        // audio resources. For example, a jpeg, a deleted png and an m4a give image [jpeg] and
        // voice [m4a].
        memos.add(relation.apply {
            memo.image = relation.resources?.filter {
                MimeTypeUtil.isImageMimeType(it.mime) && !it.isDeleted
            }
            memo.voice = relation.resources?.filter {
                MimeTypeUtil.isAudioMimeType(it.mime) && !it.isDeleted
            }

            val reference = relation.memo.reference
            if (!reference.isNullOrEmpty()) {
                val referenceMemoRelation = referenceResolver.value.getReferenceMemoRelation(
                    reference[0]
                )
                relation.referenceMemoRelation = referenceMemoRelation
            }
        })
    }

    /**
     * 同步编辑之后的轻记内容
     */
    private fun syncMemoContent(relation: MemoRelation): Boolean {
        if (!syncing) {
            return false
        }
        var result = false
        val service = ServiceFactory.getService(MemoService::class.java)
        val receivedMemo = relation.memo
        val memoDao = MemoSaver.instance.getMemoDao()
        // A memo that is now deleted locally is not sent, and its dirty flag stays as it is.
        if (memoDao.getDeleted(receivedMemo.guid) == TagStatus.DELETED.value) {
            return false
        }
        val param = CreateMemoParam()
        param.guid = receivedMemo.guid
        param.createTime = receivedMemo.createTime
        // Missing values are filled in: the source defaults to "ANDROID", and an updateTime of 0
        // becomes the current time.
        param.source = receivedMemo.source ?: "ANDROID"
        param.updateTime =
            if (receivedMemo.updateTime == 0L) System.currentTimeMillis() else receivedMemo.updateTime
        param.summary = receivedMemo.summary
        param.deleted = receivedMemo.deleted
        param.itemTags = receivedMemo.tags
        param.reference = receivedMemo.reference
        val contentFile = File(MemoResourceStorage.instance.getContentFilePath(receivedMemo.guid))
        // An empty or absent content file sends no contentFile. Otherwise the hex hash of the file
        // doubles as the resource guid, so identical content gives the same guid.
        if (contentFile.exists() && contentFile.length() > 0) {
            val builder: MemoRes.MemoResBuilder = MemoRes.MemoResBuilder()
            builder.setMemoGuid(receivedMemo.guid)
            builder.setExtension("enml")
            builder.setMime(MimeTypeUtil.getMimeTypeForFile(contentFile.path))
            builder.setSize(contentFile.length())
            val fileInputStream = FileInputStream(contentFile)
            val hexHash = EDAMUtil.hash(fileInputStream)
            builder.setHash(EDAMUtil.bytesToHex(hexHash))
            builder.setGuid(builder.getHash())
            param.contentFile = builder.build()
        }
        // Images are read from the resource table while voices come from the relation's list, and
        // deleted entries are dropped from both.
        param.image =
            MemoDatabase.instance.getMemoDao().findByMemoGuid(receivedMemo.guid)?.filter {
                MimeTypeUtil.isImageMimeType(it.mime) && !it.isDeleted
            }
        param.voice = relation.resources?.filter {
            MimeTypeUtil.isAudioMimeType(it.mime) && !it.isDeleted
        }
        val request = CreateMemoRequest(param)
        // Endpoint choice: a replenish memo uses replenishMemo, a never-synced memo that is not
        // deleted uses createMemo, and every other memo uses updateMemo.
        val response = if (relation.memo.replenish) {
            AppUtils.logInfo("【补充轻记】${describeMemo(relation.memo)}")
            callApi { service.replenishMemo(request) }
        } else {
            val isNew = relation.memo.isNeverSynced
            AppUtils.logInfo("${if (isNew) "新增" else "更新"} ${relation.memo.guid} 轻记, summary = ${relation.memo.summary}")
            if (isNew && relation.memo.deleted != TagStatus.DELETED.value) {
                callApi { service.createMemo(request) }
            } else {
                callApi { service.updateMemo(request) }
            }
        }
        if (response.isSuccess()) {
            if (syncing) {
                relation.resources?.forEach {
                    if (it.isDeleted)
                        MemoResourceStorage.instance.deleteResourceFile(relation.memo.guid, it)
                }
                // A memo trashed locally also needs a successful deleteMemo call. If that fails,
                // the method returns false with the memo still dirty, so it is retried on the next
                // pass.
                if (memoDao.getDeleted(receivedMemo.guid) == TagStatus.TRASHED.value &&
                    !callApi { service.deleteMemo(DeleteMemoRequest(receivedMemo.guid)) }.isSuccess()
                ) {
                    return false
                }
                // The dirty flag is cleared only after the server accepted the memo and the
                // service is still running.
                memoDao.updateDirty(receivedMemo.guid, false)
                result = true
                AppUtils.logInfo("$TAG ${relation.memo.guid} 轻记同步成功")
            } else {
                AppUtils.logInfo("MemoSyncService 服务已关闭，本次同步作废")
            }
        } else {
            AppUtils.logInfo("MemoSyncService 同步轻记失败,msg = ${response.message}")
            handleStorageLimit(response.code)
            // On code 20030 lastSyncTime is stamped with the current time and this method is
            // called again; the log line states that the retry goes through the update endpoint.
            if (response.code == 20030) {
                relation.memo.lastSyncTime = System.currentTimeMillis()
                AppUtils.logInfo("$TAG 创建轻记接口失败，重新使用更新接口同步${describeMemo(relation.memo)}")
                result = syncMemoContent(relation)
            } else {
                result = false
                handler?.sendEmptyMessage(MEMO_SYNC_FAIL)
            }
        }
        return result
    }

    /**
     * When logged out the runnable is dropped. Otherwise it runs inside a single transaction on
     * the current account's database.
     */
    private fun runInTransactionIfLoggedIn(runnable: Runnable) {
        if (!Global.accountManager().isLoggedIn()) {
            return
        }
        Global.accountManager().account
            .getLightNoteDatabase().runInTransaction(runnable)
    }

    /**
     * 描述轻记，用来打印日志
     */
    private fun describeMemo(memo: Memo): String {
        return "【轻记】[轻记guid = ${memo.guid};contentSize = ${memo.contentSize};contentHash = ${memo.contentHash};" +
            "summary = ${memo.summary};lastSyncTime = ${memo.lastSyncTime}]"
    }

    private fun describeResource(res: MemoRes): String {
        return "【轻记资源】[轻记guid = ${res.memoGuid};资源Guid = ${res.guid};" +
            "hash = ${res.hash};size = ${res.size};isDelete = ${res.isDeleted};isDirty = ${res.isDirty}]"
    }

    // 存储空间超限时，每天最多提示一次
    internal fun handleStorageLimit(code: Int) {
        if (code != 20034 && code != 20018) {
            return
        }
        val preferences = Global.accountManager().account.info().preferences
        val preAlertTime = preferences?.getLong(LAST_MEMO_STORAGE_EXCEED_TIME, 0L) ?: 0L
        val now = System.currentTimeMillis()
        if (now - preAlertTime <= 24 * 60 * 60 * 1000) {
            return
        } else {
            // The prompt needs the cached user info written by the hourly refresh; without it, the
            // method logs and returns.
            val userInfo = preferences?.getString(USER_INFO_KEY, null)
            if (userInfo == null) {
                AppUtils.logInfo("$TAG 用户信息异常")
                return;
            }
            // The prompt runs on the UI thread of the current foreground activity, and no activity
            // means no prompt.
            val activity = ActivityTracker.instance.currentActivity
            activity?.runOnUiThread(PaywallPromptTask(activity, preferences, now))
        }
    }
}
