package com.evernote.audio

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.obnevio.lightnote.R

/**
 * The audio player's bar: the clip's title, a play and pause button, the position, and a close
 * button that tells the callback to stop playing.
 */
class AudioPlayerUI @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /** The screen that shows the player, told when the user closes it. */
    interface UiCallback {
        fun stopAudioPlaying()
    }

    val title = TextView(context)
    val playPause = Button(context)
    val position = SeekBar(context)
    private val close = Button(context)
    private var callback: UiCallback? = null
    private var showAnimation = true

    init {
        gravity = Gravity.CENTER_VERTICAL
        close.setText(R.string.audio_player_close)
        addView(playPause)
        addView(title, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(position, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(close)
        close.setOnClickListener { callback?.stopAudioPlaying() }
        visibility = View.GONE
    }

    fun setUiCallback(callback: UiCallback?) {
        this.callback = callback
    }

    fun setShowAnimation(show: Boolean) {
        showAnimation = show
    }

    fun setPlaying(playing: Boolean) {
        playPause.setText(if (playing) R.string.audio_player_pause else R.string.audio_player_play)
    }

    /** Shows or hides the bar, fading it in when animation is on. */
    fun show(visible: Boolean) {
        visibility = if (visible) View.VISIBLE else View.GONE
        if (visible && showAnimation) {
            alpha = 0f
            animate().alpha(1f).start()
        }
    }

    /** Called when a clip ends on its own. */
    internal fun onCompleted() {
        callback?.stopAudioPlaying()
    }
}
