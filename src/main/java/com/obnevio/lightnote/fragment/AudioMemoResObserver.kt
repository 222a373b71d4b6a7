/*
 * Fills the audio note detail screen from a MemoRes delivered through LiveData. When a resource is
 * present, it writes the creation time and the duration labels, hides the download spinner,
 * prepares the player from the resource and sets the play status. While the value is null, it only
 * shows the download spinner.
 */
package com.obnevio.lightnote.fragment

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import com.evernote.android.room.entity.MemoRes
import com.obnevio.lightnote.R

internal class AudioMemoResObserver(
    private val fragment: MemoAudioNoteDetailFragment
) : Observer<MemoRes?> {

    override fun onChanged(memoRes: MemoRes?) {
        // Duration is split into whole minutes and remaining seconds, so a duration of 125 shows
        // as 02:05 in both the duration label and the total label.
        if (memoRes != null) {
            (fragment.findCachedViewById(R.id.tv_create_time) as TextView).text =
                fragment.dateFormat.format(memoRes.createTime)
            (fragment.findCachedViewById(R.id.seconds_duration) as TextView).text =
                String.format("%02d:%02d", memoRes.duration / 60, memoRes.duration % 60)
            (fragment.findCachedViewById(R.id.seconds_total) as TextView).text =
                String.format("%02d:%02d", memoRes.duration / 60, memoRes.duration % 60)
            val progressBar = fragment.findCachedViewById(R.id.download_audio_progress) as ProgressBar
            progressBar.visibility = View.GONE
            // The player is prepared from this resource before the play status is set to 1.
            MemoAudioNoteDetailFragment.prepareMediaPlayer(fragment, memoRes)
            fragment.setPlayStatus(1)
            val linearLayout = fragment.findCachedViewById(R.id.transcribe) as LinearLayout
            // The transcribe row is gone while the resource is dirty, and visible otherwise.
            linearLayout.visibility = if (memoRes.isDirty) View.GONE else View.VISIBLE
        } else {
            // A null value leaves the time, duration and transcribe views as they were and only
            // shows the spinner.
            val progressBar = fragment.findCachedViewById(R.id.download_audio_progress) as ProgressBar
            progressBar.visibility = View.VISIBLE
        }
    }
}
