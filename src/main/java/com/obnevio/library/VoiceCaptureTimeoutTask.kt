/*
 * Voice capture timeout task. It cancels pending handler messages whose what equals sortTypeAll,
 * then, if the fragment is still attached, hides search and shows a failure toast.
 */
package com.obnevio.library

import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R

class VoiceCaptureTimeoutTask(private val target: MyLibraryFragment) : Runnable {

    override fun run() {
        target.mHandler.removeMessages(target.sortTypeAll)

        // 显示界面提示
        if (target.isAttachedToActivity) {
            target.setSearchVisible(visibility = false)

            ToastUtils.showToastWithGravity(R.string.voice_capture_failed, 0, 0)
        }
    }
}
