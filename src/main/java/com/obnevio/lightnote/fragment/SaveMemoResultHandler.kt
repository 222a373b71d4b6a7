/*
 * Handles the result of saving a memo. On failure it shows a save-failed toast. On success it
 * posts an UPDATE_MEMO event on the RxBus and then starts a sync, but only when the saved memo is
 * marked dirty.
 */
package com.obnevio.lightnote.fragment

import com.evernote.android.room.entity.MemoRelation
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import com.obnevio.lightnote.bean.MemoOperateResultBean
import com.obnevio.lightnote.repository.MemoSyncService
import com.obnevio.lightnote.util.MemoEventBean
import com.obnevio.lightnote.util.MemoOperateType
import bus.RxBus

internal object SaveMemoResultHandler : (MemoOperateResultBean<MemoRelation>) -> Unit {

    override fun invoke(result: MemoOperateResultBean<MemoRelation>) {
        if (result.isSuccess) {
            val memoRelation = result.data
            if (memoRelation != null) {
                val memo = memoRelation.memo
                // A successful result with no data, no memo or a memo that is not dirty does
                // nothing at all.
                if (memo != null && memo.isDirty) {
                    val memoEventBean = MemoEventBean(MemoOperateType.UPDATE_MEMO, result.data!!)
                    RxBus.getDefault().post(memoEventBean)
                    MemoSyncService.startSync()
                }
            }
        } else {
            ToastUtils.showToast(R.string.save_memo_failed)
        }
    }
}
