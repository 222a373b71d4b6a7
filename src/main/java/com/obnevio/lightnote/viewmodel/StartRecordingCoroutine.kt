/*
 * Drives one recording session from start to save. It marks the view model as recording, suspends
 * in loopAndRecord until that returns a file and duration pair, then clears the recording state. A
 * null result shows a save-failed toast, and a duration under 1 deletes the file and tracks a
 * cancel event. Otherwise a save event is tracked and the memo is saved on the IO dispatcher. The
 * save callback then either shows a failure toast on the main dispatcher or starts sync and posts
 * a NEW_MEMO event on the bus.
 */
package com.obnevio.lightnote.viewmodel

import androidx.lifecycle.viewModelScope
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import com.obnevio.lightnote.repository.MemoSyncService
import com.obnevio.lightnote.repository.db.MemoSaver
import com.obnevio.lightnote.util.LightNoteTracker
import com.obnevio.lightnote.util.MemoEventBean
import com.obnevio.lightnote.util.MemoOperateType
import bus.RxBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import android.util.Log

class StartRecordingCoroutine(private val viewModel: AudioRecordViewModel) {

    suspend fun run() {
        viewModel.state.value = RecordState(true)
        val result = viewModel.loopAndRecord()
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "AudioRecordViewModel loop done: ${result?.first}")
        }
        // State is reset before the result is checked, so the UI leaves recording mode in every
        // outcome.
        viewModel.state.value = RecordState(false)
        if (result == null) {
            ToastUtils.showToastWithGravity(R.string.kollector_save_failed, 0, 0)
        } else {
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "AudioRecordViewModel file recorded: ${result.first}")
            }
            val fileDuration = result.second
            // Any duration below 1, such as 0, counts as too short, and the file is removed so no
            // empty memo is kept.
            if (fileDuration < 1) {
                result.first.delete()
                ToastUtils.showToast(R.string.recording_too_short)
                LightNoteTracker.track(RecordCancelTrack)
            } else {
                LightNoteTracker.track(SaveVoiceNoteTrack)
                withContext(Dispatchers.IO) {
                    MemoSaver.instance.saveAudioMemo(result, viewModel.startTime2, viewModel.isRecording) { memo ->
                        if (Logger.isLoggable(Log.DEBUG, null)) {
                            Logger.log(Log.DEBUG, null, null, "audio save result：$memo")
                        }
                        if (memo == null) {
                            // The toast is switched to the main dispatcher because the enclosing
                            // block runs on IO.
                            viewModel.viewModelScope.launch(Dispatchers.Main) {
                                ToastUtils.showToastWithGravity(R.string.kollector_save_failed, 0, 0)
                            }
                        } else {
                            // Sync starts only after the memo exists, and the bus event lets
                            // listeners add the new memo without reloading.
                            MemoSyncService.startSync()
                            RxBus.getDefault().post(MemoEventBean(MemoOperateType.NEW_MEMO, memo))
                        }
                    }
                }
            }
        }
    }
}
