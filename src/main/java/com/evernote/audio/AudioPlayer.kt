package com.evernote.audio

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.view.View

/**
 * Plays one audio file at a time, showing its player view while it plays. showAnimation asks the
 * view to slide in and out.
 */
class AudioPlayer(private val playerView: View?, private val showAnimation: Boolean) {

    private var player: MediaPlayer? = null

    /** Starts playing the uri from its beginning, in place of anything playing before. */
    fun play(context: Context, uri: Uri, title: String?) {
        stop()
        player = MediaPlayer().apply {
            setDataSource(context, uri)
            setOnCompletionListener { stop() }
            prepare()
            start()
        }
        playerView?.contentDescription = title
        playerView?.visibility = View.VISIBLE
        if (showAnimation) {
            playerView?.alpha = 0f
            playerView?.animate()?.alpha(1f)?.start()
        }
    }

    fun pause() {
        player?.takeIf { it.isPlaying }?.pause()
    }

    fun resume() {
        player?.start()
    }

    fun stop() {
        player?.release()
        player = null
        playerView?.visibility = View.GONE
    }

    fun release() = stop()
}
