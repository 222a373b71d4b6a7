/*
 * Helpers for memo screens: a network-gated check that a memo's content file exists, a LiveData
 * observer that turns share result codes into navigation, toasts or a failure dialog, and a
 * mapping from editor tags to records. The functions share no state.
 */
package com.obnevio.lightnote.util

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.evernote.Evernote
import com.evernote.android.ce.memo.MemoEditorContentData
import com.evernote.android.room.entity.BelvoRoRecord
import com.evernote.ui.helper.NetworkUtils
import com.obnevio.utils.ActivityTracker
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import com.obnevio.lightnote.activity.MemoImgTextNotePreviewActivity
import com.obnevio.lightnote.activity.MemoShareActivity
import com.obnevio.lightnote.dialog.ShareFailDialog
import com.obnevio.lightnote.repository.file.MemoResourceStorage
import java.io.File

/**
 * Returns true only when the network is available and the content file for guid is absent or zero
 * bytes, and shows a toast in that case. Offline it always returns false without checking the
 * file.
 */
fun checkMemoFileMissing(guid:String) = if (NetworkUtils.isNetworkAvailable(Evernote.getEvernoteApplicationContext()) ) {
    val file = File(MemoResourceStorage.getContentFilePath(guid))
    val missed = !file.exists() || file.length() <= 0
    if (missed) {
        ToastUtils.showToast(R.string.memo_net_error_tip)
    }
    missed //返回文件丢失的结果
} else {
    //断网情况下不处理
    false
}

fun LifecycleOwner.observeShareLiveData(context: Context, memoShareLiveData: MutableLiveData<Pair<String, Int?>>) = memoShareLiveData.observe(
        this,
        Observer { pair ->
            if (pair != null) {
                val memoLocalId = pair.first ?: ""
                // A null code falls through to the else branch and shows the server error toast.
                when (pair.second) {
                    20000 -> {
                        //分享成功，打开分享页
                        MemoShareActivity.start(context, memoLocalId)
                    }
                    20019, 20007 -> {
                        //关闭预览页并提示分享失败
                        ActivityTracker.instance.activityList
                                .filterIsInstance<MemoImgTextNotePreviewActivity>().forEach { it.finish() }
                        ShareFailDialog(context).show()
                    }
                    20008 -> {
                        //记录分享中
                        ToastUtils.showToast(R.string.memo_share_reviewing)
                    }
                    else -> {
                        ToastUtils.showToast(R.string.memo_share_server_error)
                    }
                }
            }
        }
)

/**
 * A null tag list yields an empty ArrayList. Otherwise each tag becomes one record built from its
 * id and content, in the same order.
 */
fun MemoEditorContentData.toBelvoRoRecords(): ArrayList<BelvoRoRecord> = arrayListOf<BelvoRoRecord>().also { records ->
    records.addAll(
            tag?.map {
                BelvoRoRecord(it.id, it.content)
            } ?: emptyList()
    )
}
