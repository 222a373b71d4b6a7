/*
 * Records microphone audio to a file while streaming amplitude samples, and stops through a shared
 * flag. A start event launches a recording coroutine in viewModelScope; loopAndRecord polls the
 * recorder roughly every 100 ms until stopRequested is set by a stop event, a recorder error or
 * the 60-second limit, then returns the file and its length in seconds. Each stop path also
 * publishes RecordState(false) to state.
 */
package com.obnevio.lightnote.viewmodel

import android.app.Application
import android.media.MediaRecorder
import android.os.SystemClock
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.evernote.ui.helper.NetworkUtils
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import app.device.LogcatLogger
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import android.util.Log

 class AudioRecordViewModel(application: Application) : AndroidViewModel(application) {

    var isRecording = false
    internal var startTime: Job? = null
    /**
     * A rendezvous channel: each send in the loop suspends until a receiver takes it, so sampling
     * pauses while nothing consumes.
     */
    val amplitudeChannel = Channel<Pair<Float, Long>>()

    val state = MutableLiveData<RecordState>()

    /**
     * Written by the event and listener paths and read by the recording loop, hence atomic.
     */
    private val stopRequested = AtomicBoolean(false)

     var startTime2: Long = System.currentTimeMillis()


    fun handleEvent(event: ReviewStateBase) {
        when (event) {
            is ReviewStateBase.ReviewStateFirst -> {
                // Cancelling first leaves at most one recording job launched from here.
                startTime?.cancel()
                startTime = viewModelScope.launch {
                    StartRecordingCoroutine(this@AudioRecordViewModel).run()
                }
            }
            is ReviewStateBase.ReviewStateSecond-> {
                stopRequested.set(true)
                state.value =  RecordState(false)
            }
            else -> {}
        }
    }

    private fun createRecorder(outFile: File): MediaRecorder =
        MediaRecorder().apply {
            setOnErrorListener { _, what, extra ->
                if (LogcatLogger.isLoggable(Log.ERROR, null)) {
                    LogcatLogger.log(Log.ERROR, null, null, "AudioRecordViewModel media recorder error: $what, $extra")
                }
                handleRecorderError(what)
            }
            setOnInfoListener { _, what, extra ->
                if (LogcatLogger.isLoggable(Log.ERROR, null)) {
                    LogcatLogger.log(Log.ERROR, null, null, "AudioRecordViewModel media recorder info: $what, $extra")
                }
                when (what) {
                    MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED,
                    MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED -> {
                        // 达到最大录制时长（60秒）或最大文件大小
                        handleRecorderError(what)
                    }
                }
            }
            // MediaRecorder needs the source before the output format and the format before the
            // encoder, so this order matters.
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setOutputFile(outFile.absolutePath)
            setMaxDuration(60 * 1000)
        }

    private fun handleRecorderError(error: Int) {
        // Only the max-duration code skips the toast; any other code, including max-filesize,
        // shows it.
        if (error != MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            ToastUtils.showToastWithGravity(R.string.unknown_error, 0, 0)
        }
        stopRequested.set(true)
        state.value = RecordState(false)
    }

    internal suspend fun loopAndRecord(): Pair<File, Long>? {
        var recorder: MediaRecorder? = null
        return try {
            val file = File(NetworkUtils.createFilePath(NetworkUtils.getAudioDir(), false))
            recorder = createRecorder(file)
            recorder.prepare()
            recorder.start()
            // Cleared only after start succeeds, so a stop requested before this point is
            // discarded.
            stopRequested.set(false)
            val startTime = SystemClock.elapsedRealtime()
            while (!stopRequested.get()) {
                // maxAmplitude is the peak since the previous call; for example 11000 scales to
                // 2.0.
                val amplitude = recorder.maxAmplitude / 5500f
                val duration = SystemClock.elapsedRealtime() - startTime
                amplitudeChannel.send(Pair(amplitude, duration))
                delay(100)
            }
            recorder.stop()
            // Whole seconds, truncated and capped at 60: 61500 ms gives 61, reported as 60.
            val duration = (SystemClock.elapsedRealtime() - startTime) / 1000
            Pair(file, if (duration > 60L) 60L else duration)
        } catch (e: Exception) {
            if (LogcatLogger.isLoggable(Log.ERROR, null)) {
                LogcatLogger.log(Log.ERROR, null, e, "AudioRecordViewModel record error: $e")
            }
            null
        } finally {
            // Runs on success, failure and cancellation, so any created recorder is released.
            recorder?.release()
        }
    }
}
