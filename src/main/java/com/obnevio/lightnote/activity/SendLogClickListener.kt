/*
 * On a dialog button click, starts a SendLogTask on the shared thread-pool executor, so it may run
 * alongside other tasks, then dismisses the dialog.
 */
package com.obnevio.lightnote.activity

import android.content.DialogInterface
import android.os.AsyncTask
import com.evernote.util.SendLogTask

class SendLogClickListener(private val activity: MemoSettingActivity) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, p1: Int) {
        SendLogTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        di?.dismiss()
    }
}
