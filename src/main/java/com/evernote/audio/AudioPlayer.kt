/*
 * Plays one MediaPlayer at a time into the player bar. play stops and releases any current player
 * before preparing a new one. While a player exists, a main-thread handler copies its position to
 * the seek bar every half second. stop tears all of this down and hides the bar. The button and
 * seek-bar listeners are attached once, at construction, and act on whichever player is current,
 * so they do nothing between clips.
 */
package com.evernote.audio

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.widget.SeekBar

/**
 * Plays one audio clip at a time into the player bar ui. With closeOnCompletion, a clip that ends
 * closes the bar as the close button does.
 */
class AudioPlayer(private val ui: AudioPlayerUI?, private val closeOnCompletion: Boolean) {

    private var player: MediaPlayer? = null
    private var paused = false
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Reposts itself every 500 ms and ends on its own once player is null; stop also removes it
     * from the handler.
     */
    private val progress = object : Runnable {
        override fun run() {
            val current = player ?: return
            ui?.position?.progress = current.currentPosition
            handler.postDelayed(this, 500)
        }
    }

    init {
        ui?.playPause?.setOnClickListener { if (player?.isPlaying == true) pause() else resume() }
        ui?.position?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, value: Int, fromUser: Boolean) {
                if (fromUser) player?.seekTo(value)
            }

            override fun onStartTrackingTouch(bar: SeekBar) {}

            override fun onStopTrackingTouch(bar: SeekBar) {}
        })
    }

    /** Stops any clip that plays, then plays uri under title. */
    fun play(context: Context, uri: Uri, title: String?) {
        // Clearing the old player first also removes the pending progress callback, so the
        // runnable is never queued twice when play is called again.
        stop()
        val media = MediaPlayer()
        player = media
        media.setDataSource(context, uri)
        media.setOnCompletionListener {
            stop()
            if (closeOnCompletion) ui?.onCompleted()
        }
        media.prepare()
        media.start()
        paused = false
        ui?.title?.text = title
        ui?.position?.max = media.duration
        ui?.setPlaying(true)
        ui?.show(true)
        handler.post(progress)
    }

    fun pause() {
        player?.takeIf { it.isPlaying }?.let {
            it.pause()
            paused = true
            ui?.setPlaying(false)
        }
    }

    /** Goes on with a paused clip. */
    fun resume() {
        // Checks paused rather than !isPlaying, so a player that was never paused is not restarted
        // by resume.
        player?.takeIf { paused }?.let {
            it.start()
            paused = false
            ui?.setPlaying(true)
        }
    }

    fun stop() {
        handler.removeCallbacks(progress)
        player?.let {
            runCatching { it.stop() }
            it.release()
        }
        player = null
        paused = false
        ui?.setPlaying(false)
        ui?.show(false)
    }

    fun release() {
        stop()
    }
}
