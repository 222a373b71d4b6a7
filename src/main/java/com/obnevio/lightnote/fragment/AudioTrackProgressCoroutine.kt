/*
 * Polls the fragment's media player every 100 ms while it plays, pushing position and duration to
 * the wave view and the elapsed-time label. The loop returns as soon as the player is null or not
 * playing, so after that a new launch of this block is needed to resume updates.
 */
package com.obnevio.lightnote.fragment

import android.widget.TextView
import com.obnevio.lightnote.R
import com.obnevio.lightnote.widget.AudioWaveView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import logging.Logger
import android.util.Log

internal class AudioTrackProgressCoroutine(
    private val fragment: MemoAudioNoteDetailFragment
) : suspend (CoroutineScope) -> Unit {

    // Refreshes the playback position every 100 ms while the player is playing.
    override suspend fun invoke(scope: CoroutineScope) {
        while (true) {
            val player = fragment.mediaPlayer
            if (player == null || !player.isPlaying) {
                return
            }
            // mediaPlayer is read again here; if it is now null, this pass skips the update and
            // the next pass exits.
            val currentPlayer = fragment.mediaPlayer
            if (currentPlayer != null) {
                // The position is in milliseconds, so 75500 shows as 01:15 (75500 / 60000 = 1
                // minute, 15500 / 1000 = 15 seconds).
                val currentPosition = currentPlayer.currentPosition
                val duration = currentPlayer.duration
                val logger = Logger.instance
                if (logger.isLoggable(Log.DEBUG, null)) {
                    logger.log(Log.DEBUG, null, null, "mediaPlayer currentPosition $currentPosition  duration $duration")
                }
                (fragment.findCachedViewById(R.id.audio_wave_view) as AudioWaveView)
                    .setPercentage(currentPosition, duration)
                (fragment.findCachedViewById(R.id.seconds_left) as TextView).text = String.format(
                    "%02d:%02d", currentPosition / 60000, currentPosition % 60000 / 1000
                )
            }
            delay(100L)
        }
    }
}
