package com.obnevio.lightnote.ui

import android.widget.Toast
import androidx.lifecycle.Observer
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.repository.MemoMissingException
import com.obnevio.lightnote.repository.MemoSyncService

/**
 * One shared instance for all observers, so it holds no per-screen state.
 */
internal object ErrorToastObserver : Observer<Throwable> {

    override fun onChanged(throwable: Throwable) {
        val isMemoLost = throwable is MemoMissingException
        // Every error type shows its message; a sync starts only for a missing memo.
        ToastUtils.showToastText(throwable.message, Toast.LENGTH_LONG)

        if (isMemoLost) {
            MemoSyncService.startSync()
        }
    }
}
