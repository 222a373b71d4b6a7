/*
 * Backs an audio memo detail screen by loading a memo's audio resource, making sure its file is
 * present locally, and running speech-to-text transcription for it. fetchMemoRelationAndContent
 * reads the memo on a background dispatcher and publishes the resource, its transcribing flag and
 * its text through LiveData. If a transcription is already running, it starts a polling job.
 * transcribe asks the repository to start a new transcription, then shares the same polling path,
 * handleTransLoop, which rereads the database every two seconds until the transcribing flag
 * clears. transcribeJob holds whichever poll is active, so a new request cancels the previous one.
 */
package com.obnevio.lightnote.viewmodel

import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evernote.android.edam.EDAMUtil
import com.evernote.android.room.entity.MemoRes
import com.evernote.util.MimeTypeUtil
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import com.obnevio.lightnote.livedata.ioDispatcher
import com.obnevio.lightnote.repository.MemoSyncService
import com.obnevio.lightnote.repository.MemoTranscribeRepository
import com.obnevio.lightnote.repository.db.MemoDatabase
import com.obnevio.lightnote.repository.db.MemoSaver
import com.obnevio.lightnote.repository.file.MemoResourceStorage
import app.device.LogcatLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileInputStream
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import android.util.Log

class MemoAudioDetailVM : ViewModel() {

    /**
     * Only the 20027 error is delivered here as a string resource id rather than as a toast. This
     * is a rendezvous channel, so the send suspends until the screen receives it.
     */
    val errorChannel = Channel<Int>()

    val memoRes = MutableLiveData<MemoRes?>(null)

    val isTranscribing = MutableLiveData(false)

    val resultText = MutableLiveData("")


    val repository by lazy { MemoTranscribeRepository() }


    /**
     * This is the guid of the memo that owns the resource, not the resource's own guid.
     */
    val resourceGuid: String?
        get() = memoRes.value?.memoGuid


    @MainThread
    private fun showTranscribeError(error: Int) {
        if (LogcatLogger.isLoggable(Log.DEBUG, null)) {
            LogcatLogger.log(Log.DEBUG, null, null, "showTranscribeError error code: $error")
        }
        // Both 20002 and 20028 show the same failure text. 20028 is also the code that
        // handleTransLoop raises itself when polling ends without usable text.
        when (error) {
            20012 -> ToastUtils.showToast(R.string.trans_resource_invalid)
            20002 -> ToastUtils.showToast(R.string.trans_failed)
            20028 -> ToastUtils.showToast(R.string.trans_failed)
            20027 -> viewModelScope.launch { errorChannel.send(R.string.trans_limit) }
            else -> ToastUtils.showToast(R.string.memo_net_error_tip)
        }
    }


    private var transcribeJob: Job? = null


    fun fetchMemoRelationAndContent(memoGuid: String?) {
        // A null or empty guid leaves every LiveData unchanged.
        if (memoGuid.isNullOrEmpty()) return

        viewModelScope.launch {
            val memoContent = withContext(ioDispatcher) {
                MemoSaver
                    .instance
                    .getMemoDao()
                    .findByGuid(memoGuid)
            } ?: return@launch
            // Only the first audio resource that is not deleted is used. It receives the memo's
            // createTime, which the resource row does not supply.
            val audioRes = memoContent
                .resources
                ?.find {
                    !it.isDeleted && MimeTypeUtil.isAudioMimeType(it.mime)
                }?.apply {
                    createTime = memoContent.memo.createTime
                }

            audioRes?.let {
                isTranscribing.postValue(it.isTranslating)
                resultText.postValue(it.voiceText)
                if (it.isTranslating) {
                    // Reopening a screen while a transcription is still running resumes polling
                    // for it, and the job is kept so that transcribe can cancel it.
                    transcribeJob = viewModelScope.launch(Dispatchers.IO) {
                        handleTransLoop(it.guid)
                    }
                }
                withContext(Dispatchers.IO) {
                    var needDown = false
                    val file = File(
                        MemoResourceStorage.getResourceFilePath(it.memoGuid, it)
                    )
                    // A local file counts as valid only when its content hash, as hex, equals the
                    // resource's stored hash. A missing file or a stale one is downloaded again.
                    if (file.exists()) {
                        val resourceHash = EDAMUtil.bytesToHex(
                            EDAMUtil.hash(
                                FileInputStream(file)
                            )
                        )
                        if (resourceHash != it.hash) {
                            needDown = true
                        }
                    } else {
                        needDown = true
                    }

                    if (needDown) {
                        val file1 = File(
                            MemoResourceStorage.getResourceFilePath(it.memoGuid, it)
                        )
                        // Both the success and failure callbacks resume the coroutine, so loading
                        // always continues. A failed download also deletes whatever partial file
                        // it left behind.
                        suspendCoroutine<Unit> { cont ->
                            MemoResourceStorage.downloadResourceFile(
                                it,
                                { },
                                {
                                    cont.resume(Unit)
                                }, {
                                    if (file1.exists()) {
                                        file1.delete()
                                    }

                                    cont.resume(Unit)
                                }
                            )
                        }
                    }
                }
            }
            // This runs even when no audio resource was found, in which case it posts null.
            memoRes.postValue(audioRes)
        }
    }


    /**
     * 发起转写请求
     */
    fun transcribe() {
        // A poll started by fetchMemoRelationAndContent also sets this flag, so the request is
        // ignored until that poll finishes.
        if (isTranscribing.value == true) {
            return
        }

        transcribeJob?.cancel()

        transcribeJob = viewModelScope.launch(Dispatchers.IO) {
            val memoResGuid = memoRes.value?.guid

            // No resource is loaded yet, so the screen reports it as an invalid resource.
            if (memoResGuid == null) {
                showTranscribeError(20012)
                return@launch
            }

            isTranscribing.postValue(true)

            val result = repository.transcribeAudioRes(memoResGuid)

            if (result.isSuccess()) {
                handleTransLoop(memoResGuid)
            } else {
                showTranscribeError(result.code)
            }
            isTranscribing.postValue(false)
        }
    }

    @WorkerThread
    private suspend fun loopTranscribeResult(guid: String): MemoRes? {

        // The transcription status row is updated before the first read, so that read sees the
        // current state.
        MemoDatabase.instance.getMemoDao().updateVoiceTransStatus(guid)

        var memoRes = MemoDatabase.instance.getMemoDao().findByGuid(guid)
        if (LogcatLogger.isLoggable(Log.DEBUG, null)) {
            LogcatLogger.log(Log.DEBUG, null, null, "loopTranscribeResult start $memoRes")
        }
        if (memoRes?.isTranslating != true) {
            return memoRes
        }
        // There is no retry limit. The loop ends only when the record disappears or stops
        // transcribing, or when the job is cancelled during delay.
        delay(2000L)
        do {
            // Each round asks for a sync so that the server's transcription result reaches the
            // local database before it is read again.
            MemoSyncService.startSync()
            memoRes = MemoDatabase.instance.getMemoDao().findByGuid(guid)
            if (LogcatLogger.isLoggable(Log.DEBUG, null)) {
                LogcatLogger.log(Log.DEBUG, null, null, "loopTranscribeResult $memoRes")
            }
            if (memoRes?.isTranslating != true) {
                return memoRes
            }
            delay(2000L)
        } while (true)
    }

    private suspend fun handleTransLoop(memoResGuid: String) {
        isTranscribing.postValue(true)
        val loopMemoRes = loopTranscribeResult(memoResGuid)
        // A missing record and a failed transcription both end in the 20028 error.
        if (loopMemoRes == null || loopMemoRes.isTransFailed) {
            showTranscribeError(20028)
        } else {
            resultText.postValue(loopMemoRes.voiceText)
        }
        isTranscribing.postValue(false)
    }
}
