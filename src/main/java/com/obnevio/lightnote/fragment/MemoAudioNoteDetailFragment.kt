/*
 * Shows an audio memo's detail page: it plays the recording through a MediaPlayer, switches
 * between play and pause controls, and offers transcription to premium accounts. onViewCreated
 * wires view-model LiveData to observer classes, asks the view model to load the memo named by the
 * "extra_memo_guid" argument, and shows dialogs for error ids read from the view model's channel.
 * prepareMediaPlayer builds a prepared player and swaps it into mediaPlayer, and setPlayStatus
 * drives control visibility and the playback-progress coroutine. The fragment registers with RxBus
 * in onCreate; onDestroy unregisters it and stops and releases the player.
 */
package com.obnevio.lightnote.fragment

import android.media.MediaPlayer
import bus.RxBus
import android.net.Uri
import android.os.Bundle
import android.os.PowerManager
import android.util.Log
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.evernote.android.room.entity.MemoRes
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import com.obnevio.lightnote.dialog.MessageDialogs
import com.obnevio.lightnote.paywall.LightPaywallDialogActivity
import com.obnevio.lightnote.repository.file.MemoResourceStorage
import com.obnevio.lightnote.util.LightNoteTracker
import com.obnevio.lightnote.viewmodel.MemoAudioDetailVM
import kotlinx.android.synthetic.main.fragment_memo_audio_detail.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.device.LogcatLogger

class MemoAudioNoteDetailFragment : BaseMemoEditorFragment(), MediaPlayer.OnInfoListener,
    MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private var playbackJob: Job? = null
    /**
     * Stays null until prepareMediaPlayer succeeds. With no player, a play click shows a
     * network-error toast instead of playing.
     */
    internal var mediaPlayer: MediaPlayer? = null
    private val viewModel: MemoAudioDetailVM by viewModels()

    override fun getPreviewLayoutRes(): Int {
        return screenHeight
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_memo_audio_detail
    }

    override fun setupListeners() {
        play_audio.setOnClickListener(PlayClickListener(this))
        pause_audio.setOnClickListener {
            // Pausing keeps the playback position. READY_TO_PLAY only swaps the buttons, so the
            // progress job and the time labels are left as they are.
            mediaPlayer?.pause()
            setPlayStatus(STATUS_READY_TO_PLAY)
        }
        transcribe.setOnClickListener(TranscribeClickListener(this))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.memoRes.observe(viewLifecycleOwner, AudioMemoResObserver(this))
        viewModel.isTranscribing.observe(viewLifecycleOwner, TranscribeStatusObserver(this))
        viewModel.resultText.observe(viewLifecycleOwner, VoiceTextObserver(this))
        viewModel.fetchMemoRelationAndContent(arguments?.getString("extra_memo_guid"))
        LightNoteTracker.track {
            category = "voicenote_details"
            action = "page_shown"
            label = "show"
            page = "item_details"
            noteId = viewModel.resourceGuid
        }
        // Reading is suspended while the fragment is below STARTED, so no dialog is shown while it
        // is stopped. The loop ends when the channel is closed.
        lifecycleScope.launchWhenStarted {
            for (errorId in viewModel.errorChannel) {
                getHostActivity()?.also {
                    MessageDialogs.show(it, errorId)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        mediaPlayer?.stop()
        mediaPlayer?.release()
        RxBus.getDefault().unregister(this)
    }

    override fun onInfo(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        // The isLoggable check avoids building the message when error logging is off. Returning
        // false marks the info event as not handled here.
        if (LogcatLogger.isLoggable(Log.ERROR, null))
            LogcatLogger.log(Log.ERROR, null, null, "mediaPlayer.onInfo()::what=$what, extra=$extra")
        return false
    }

    override fun onCompletion(mp: MediaPlayer) {
        if (LogcatLogger.isLoggable(Log.DEBUG, null))
            LogcatLogger.log(Log.DEBUG, null, null, "mediaPlayer.onCompletion()")
        setPlayStatus(STATUS_READY)
    }

    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        if (LogcatLogger.isLoggable(Log.ERROR, null))
            LogcatLogger.log(Log.ERROR, null, null, "mediaPlayer.onError()::what$what, extra=$extra")
        ToastUtils.showToast(R.string.audio_playback_error)
        setPlayStatus(STATUS_READY)
        // Returning false makes MediaPlayer also call onCompletion, which sets STATUS_READY a
        // second time.
        return false
    }

    override fun onKeyboardHidden() {

    }

    /**
     * Player and click callbacks can arrive after the view is gone, so this returns early rather
     * than touching views that no longer exist. Both buttons are hidden first and the status
     * decides which one reappears. An unknown value leaves both hidden.
     */
    fun setPlayStatus(status: Int) {
        if (isDetached || view == null) {
            return
        }
        pause_audio.visibility = View.GONE
        play_audio.visibility = View.GONE
        when (status) {
            STATUS_READY -> {
                play_audio.visibility = View.VISIBLE
                seconds_left.visibility = View.GONE
                seconds_total.visibility = View.GONE
                seconds_duration.visibility = View.VISIBLE
                audio_wave_view.reset()
                // Stops progress updates and resets the wave display to its start, since playback
                // finished or failed.
                playbackJob?.cancel()
            }
            STATUS_PLAY -> {
                pause_audio.visibility = View.VISIBLE
                seconds_left.visibility = View.VISIBLE
                seconds_total.visibility = View.VISIBLE
                seconds_duration.visibility = View.GONE
                // Any earlier progress job is cancelled first so only one updater runs. Launching
                // in lifecycleScope also cancels it when the fragment is destroyed.
                playbackJob?.cancel()
                playbackJob = lifecycleScope.launch {
                    AudioTrackProgressCoroutine(this@MemoAudioNoteDetailFragment)(this)
                }
            }
            STATUS_READY_TO_PLAY -> {
                play_audio.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Holds the fragment in a field. The tracking event is sent whether the player started or the
     * toast was shown.
     */
    private class PlayClickListener(f: MemoAudioNoteDetailFragment) : View.OnClickListener {

        private val fragment: MemoAudioNoteDetailFragment = f

        override fun onClick(v: View?) {
            fragment.mediaPlayer?.also {
                it.start()
                fragment.setPlayStatus(STATUS_PLAY)
            } ?: ToastUtils.showToast(R.string.memo_net_error_tip)
            LightNoteTracker.track {
                category = "voicenote_details"
                action = "play_audio"
                label = "click"
                page = "item_details"
                noteId = fragment.viewModel.resourceGuid
            }
        }

    }

    private class TranscribeClickListener(f: MemoAudioNoteDetailFragment) : View.OnClickListener {
        private val fragment: MemoAudioNoteDetailFragment = f
        override fun onClick(v: View?) {
            // Non-premium accounts are sent to the paywall with the "transcription" source
            // instead. If no host activity is available, the click does nothing.
            if (fragment.account.info().isPremium) {
                fragment.viewModel.transcribe()
                LightNoteTracker.track {
                    category = "voicenote_details"
                    action = "click_asr"
                    label = "click"
                    page = "item_details"
                    noteId = fragment.viewModel.resourceGuid
                }
            } else {
                fragment.getHostActivity()?.apply {
                    startActivity(
                        LightPaywallDialogActivity.createIntent(
                            this, "transcription"
                        )
                    )
                }
            }
        }

    }

    companion object {
        // Values accepted by setPlayStatus
        private const val STATUS_READY = 1
        private const val STATUS_PLAY = 2
        private const val STATUS_READY_TO_PLAY = 3

        /**
         * Exposes the private view model to code outside this class.
         */
        fun getViewModel(fragment: MemoAudioNoteDetailFragment): MemoAudioDetailVM {
            return fragment.viewModel
        }

        fun getMediaPlayer(fragment: MemoAudioNoteDetailFragment): MediaPlayer? {
            return fragment.mediaPlayer
        }

        /**
         * prepare() is synchronous, so this blocks the calling thread until the file is ready. The
         * old player is released and replaced only after the new one is fully prepared. On any
         * exception, the new player is released, a toast is shown and the existing mediaPlayer
         * stays in place.
         */
        fun prepareMediaPlayer(fragment: MemoAudioNoteDetailFragment, res: MemoRes) {
            val player = MediaPlayer()
            try {
                player.apply {
                    // The partial wake lock keeps the CPU running while audio plays with the
                    // screen off. The fragment itself receives info, completion and error
                    // callbacks.
                    setWakeMode(fragment.context, PowerManager.PARTIAL_WAKE_LOCK)
                    setOnInfoListener(fragment)
                    setOnCompletionListener(fragment)
                    setOnErrorListener(fragment)
                    setDataSource(
                        fragment.requireContext(),
                        Uri.parse(MemoResourceStorage.getResourceFilePath(res.memoGuid, res))
                    )
                    prepare()
                }
                fragment.mediaPlayer?.release()
                fragment.mediaPlayer = player
            } catch (e: Exception) {
                player.release()
                ToastUtils.showToast(R.string.ocr_toast_filepath_not_found)
                if (LogcatLogger.isLoggable(Log.ERROR, null))
                    LogcatLogger.log(Log.ERROR, null, e, "MemoAudioNoteDetailFragment prepareMediaPlayer error! ")
            }
        }
    }
}
