/*
 * Runs copy and delete as Rx streams: each builds a Boolean inside RxUtils.runOnIoObserveMain,
 * logs errors through a doOnError consumer, and hands the Boolean to a success handler that emits
 * a MemoEventBean. Share only posts an event, and remove and restore are passed on to
 * MemoOperator. Shared state lives in the MemoOperator: its lazy repository and DAO, its activity
 * for toasts, and its callback.
 */
package com.obnevio.lightnote.delegate

import io.reactivex.internal.functions.Functions
import com.evernote.Evernote
import com.evernote.android.room.entity.MemoRelation
import com.evernote.android.room.entity.TagStatus
import com.evernote.ui.helper.NetworkUtils
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import com.obnevio.lightnote.repository.BelvoRoSyncService
import com.obnevio.lightnote.util.MemoEventBean
import com.obnevio.lightnote.util.MemoOperateType
import com.obnevio.lightnote.util.RxUtils
import app.util.AppUtils
import bus.RxBus

class MemoActionDelegate(private val operator: MemoOperator) {

    /**
     * 复制笔记
     */
    fun copyMemo(memo: MemoRelation) {

        val guid = memo.memo.guid

        // Errors are logged by CopyErrorLogger and then reach Functions.ON_ERROR_MISSING, which
        // forwards them to RxJava's global error handler.
        RxUtils.runOnIoObserveMain {
            // Only a failed share reaches showCopyResult, which chooses the toast text from the
            // result code.
            val shareResult = operator.repositoryProvider.value.shareMemo(guid)
            if (!shareResult.isSuccess()) {
                operator.showCopyResult(shareResult.code)
            }

            // CopySuccessHandler receives this value; false produces no event.
            shareResult.isSuccess()
        }.doOnError(CopyErrorLogger)
            .subscribe(
                CopySuccessHandler(operator, memo),
                Functions.ON_ERROR_MISSING,
                Functions.EMPTY_ACTION,
                Functions.emptyConsumer()
            )
    }

    /**
     * A memo that was never synced is only marked trashed locally. Any other memo needs a network
     * check and a server delete that counts as success before its local row is trashed and tags
     * are re-synced.
     */
    fun deleteMemo(memo: MemoRelation) {

        val memoBean = memo.memo
        val guid = memoBean.guid

        // Errors are logged by DeleteErrorLogger and then dropped by the empty onError consumer,
        // so a failed delete emits no event.
        RxUtils.runOnIoObserveMain {
            // 判断是否是新建笔记
            if (memoBean.isNeverSynced) {
                AppUtils.logInfo("MemoOperateDelegate_ deleteMemo new memo")
                // No server call is made on this path; the local row becomes TRASHED and the block
                // yields true.
                operator.daoProvider.value.updateDeleted(guid, TagStatus.TRASHED.value)
                true
            } else {
                // 判断网络状态
                val hasNetworkError = NetworkUtils.hasNetworkError(Evernote.getAppContext())
                // With a network error the block yields false, so the local row is left alone and
                // DeleteSuccessHandler posts nothing.
                if (hasNetworkError) {
                    ToastUtils.showToast(R.string.kollector_net_error)
                    AppUtils.logInfo("MemoOperateDelegate_ deleteMemo net error")
                    return@runOnIoObserveMain false
                }
                // 在云端删除笔记
                val memoResult = operator.repositoryProvider.value.deleteMemo(guid)
                AppUtils.logInfo("MemoOperateDelegate_ deleteMemo message ${memoResult.message}")
                // Result code 20015 is accepted the same as isSuccess(), so the local row is still
                // trashed in that case.
                val isSuccess =
                    memoResult.isSuccess() || memoResult.code == 20015
                if (isSuccess) {
                    operator.daoProvider.value.updateDeleted(guid, TagStatus.TRASHED.value)
                    // Tag sync starts only after a deletion that counted as successful.
                    BelvoRoSyncService.syncTags(false)
                }
                isSuccess
            }
        }.doOnError(DeleteErrorLogger)
            .subscribe(
                DeleteSuccessHandler(operator, memo),
                Functions.emptyConsumer(),
                Functions.EMPTY_ACTION,
                Functions.emptyConsumer()
            )
    }

    /**
     * 分享笔记
     */
    fun shareMemo(memo: MemoRelation) {
        // Only posts a SHARE_MEMO event on RxBus; the operator's callback is not invoked.
        val bean = MemoEventBean(MemoOperateType.SHARE_MEMO, memo)
        RxBus.getInstance().post(bean)
    }

    /**
     * Both remove and restore go through MemoOperator.performOperation.
     */
    fun removeMemo(memo: MemoRelation) {
        operator.remove(memo)
    }

    fun restoreMemo(memo: MemoRelation) {
        operator.restore(memo)
    }
}
