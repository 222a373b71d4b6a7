/*
 * Pulls tag changes for memos from the server into the local tag database, and posts a signal
 * through LiveData when tags were stored. syncTags starts one background run on the IO dispatcher,
 * and the mutex plus runningFlag stop a second run from overlapping it. Each run calls
 * syncServerTags again and again, and every call inserts the returned tags and adds them to
 * syncedCount. The loop ends when no page remains, the user logs out, syncing is disabled, an
 * insert fails or the retries run out.
 */
package com.obnevio.lightnote.repository

import androidx.lifecycle.MutableLiveData
import app.api2.TagApi
import com.evernote.util.Global
import com.obnevio.lightnote.bean.ResponseJson
import com.obnevio.lightnote.bean.TagPageResponse
import com.obnevio.lightnote.http.ServiceFactory
import com.obnevio.lightnote.http.safeCallApi
import com.obnevio.lightnote.repository.db.LightNoteTagDbRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

object BelvoRoSyncService {

    private val syncingLiveData: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    private val runningFlag = AtomicBoolean(false)
    private val syncedCount = AtomicInteger(0)
    private val saveFailed = AtomicBoolean(false)

    /**
     * Reset to 3 at the start of each run and decremented before the check. The first failed
     * request leaves 2, the second 1 and the third 0, so a run stops at its third failure.
     * Successes between failures do not reset it.
     */
    private val retryCount = AtomicInteger(3)

    private val syncMutex = Mutex()

    var enabled = true

    val syncing get() = syncingLiveData

    internal suspend fun syncServerTags(): ResponseJson<TagPageResponse> {
        // When logged out, 0 is sent as the update cursor.
        val lastUpdated = if (Global.accountManager().isLoggedIn) {
            LightNoteTagDbRepository.getInstance()!!.getTagDao().getLatestUpdateTime()
        } else {
            0L
        }
        return safeCallApi {
            ServiceFactory.getService(TagApi::class.java)
                .getIncrementalTagList(hashMapOf<String, Any>().apply {
                    this["businessType"] = "MEMO"
                    this["updated"] = lastUpdated
                    // The page number is always 1, so each call depends on the updated value read
                    // from the tag table to move past tags it has already stored.
                    this["paging"] = hashMapOf("pageNumber" to 1, "pageSize" to 100)
                })
        }.apply {
            if (isStatusSuccess()) {
                data?.tags?.let {
                    runCatching {
                        try {
                            // Login and enabled are checked again here because either can change
                            // while the request is in flight.
                            if (enabled && Global.accountManager().isLoggedIn) {
                                LightNoteTagDbRepository.getInstance()!!.getTagDao().insertTags(it)
                                syncedCount.addAndGet(it.size)
                            }
                        } catch (e: Exception) {
                            // Setting this flag ends the page loop in syncTags after the current
                            // page.
                            saveFailed.set(true)
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    fun syncTags(refreshFlag: Boolean) {
        // This quick check only avoids launching a coroutine that has nothing to do. The
        // compareAndSet inside the mutex is what decides whether a run starts.
        if (!runningFlag.get() && Global.accountManager().isLoggedIn) {
            GlobalScope.launch(Dispatchers.IO) {
                syncMutex.withLock {
                    if (runningFlag.compareAndSet(false, true)) {
                        retryCount.set(3)
                        saveFailed.set(false)
                        if (!enabled) {
                            runningFlag.set(false)
                            return@launch
                        }
                        var json = syncServerTags()
                        // Keep fetching while more pages exist; retry failed requests a limited number of times
                        while (enabled && Global.accountManager().isLoggedIn && !saveFailed.get()
                            && (json.isStatusSuccess() && json.data?.paging?.hasMore() == true
                            || (!json.isStatusSuccess() && retryCount.decrementAndGet() > 0))
                        ) {
                            json = syncServerTags()
                        }
                        // The count is read and cleared together so the next run starts from zero.
                        // For example, pages of 100 and 40 tags give 140, and true is posted only
                        // if refreshFlag was passed.
                        val tempSyncedCount = syncedCount.getAndSet(0)
                        if (tempSyncedCount > 0 && refreshFlag) {
                            syncing.postValue(true)
                        }
                        // Clearing the flag lets the next syncTags call start a new run.
                        runningFlag.compareAndSet(true, false)
                    }
                }
            }
        }
    }

}
