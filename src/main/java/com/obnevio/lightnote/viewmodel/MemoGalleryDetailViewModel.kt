/*
 * Provides a memo resource file for display. If a local copy exists and its content hash matches
 * the resource's hash, that copy is reused. Otherwise the file is downloaded and progress is
 * reported while it arrives. A single DownloadStatus object is changed and posted again for every
 * update: status 1 means ready with filePath set, 0 means downloading with progress, and -1 means
 * failed. Observers of stateLiveData therefore receive the same instance each time.
 */
package com.obnevio.lightnote.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evernote.android.edam.HashUtil
import com.evernote.android.room.entity.MemoRes
import com.obnevio.lightnote.repository.file.MemoResourceStorage
import java.io.File
import java.io.FileInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MemoGalleryDetailViewModel : ViewModel() {

    /**
     * Starts at -1. Every call reuses this one instance, so a later download overwrites the fields
     * seen for an earlier one.
     */
    private val state = DownloadStatus(-1)

    val stateLiveData by lazy {
        MutableLiveData<DownloadStatus>()
    }

    fun downloadFile(memoRes: MemoRes) {
        viewModelScope.launch {
            val file =
                File(
                    MemoResourceStorage.getResourceFilePath(
                        memoRes.memoGuid,
                        memoRes
                    )
                )
            // The file's bytes are digested and turned into a hex string, then compared with
            // memoRes.hash. A missing file or a mismatch leads to a fresh download.
            if (file.exists() && HashUtil.toHexString(HashUtil.digest(FileInputStream(file))) == memoRes.hash) {
                state.status = 1
                state.filePath = file.path
                stateLiveData.postValue(state)
            } else {
                // The download call runs on the IO dispatcher. The callbacks use postValue so that
                // they can publish from a background thread.
                withContext(Dispatchers.IO) {
                    MemoResourceStorage.downloadResourceFile(
                        memoRes,
                        {
                            //进度
                            state.status = 0
                            // The progress value is passed through unchanged, and status 0 marks
                            // the download as in progress.
                            state.progress = it
                            stateLiveData.postValue(state)
                        },
                        {
                            //成功
                            state.status = 1
                            // This is the same path checked above, built from memoGuid and
                            // memoRes.
                            state.filePath = file.path
                            stateLiveData.postValue(state)
                        },
                        {
                            //失败
                            state.status = -1
                            // On failure only the status changes, so filePath and progress keep
                            // whatever an earlier update set.
                            stateLiveData.postValue(state)
                        }
                    )
                }
            }
        }
    }
}
