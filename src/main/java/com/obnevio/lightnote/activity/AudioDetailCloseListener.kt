/*
 * Click handler that closes the audio note detail screen by finishing its activity.
 */
package com.obnevio.lightnote.activity

import android.view.View

internal class AudioDetailCloseListener(val activity: MemoAudioNoteDetailActivity):View.OnClickListener{
    override fun onClick(view: View?) {
        activity.finish()
    }
}
