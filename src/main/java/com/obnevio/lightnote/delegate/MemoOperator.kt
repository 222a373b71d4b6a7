/*
 * Holds the activity, an optional event callback, and a lazily created repository and DAO that
 * MemoActionDelegate and its handlers all use. remove and restore both go through
 * performOperation, which updates or deletes the local memo, copies the operation's value into the
 * in-memory memo, and calls the server recycle only for memos that are not flagged as never
 * synced. When that block yields true, it posts a COMPLETE_DELETE_MEMO or RECOVERY_MEMO event on
 * RxBus. showCopyResult maps result codes to toast messages, which are shown only while the
 * activity is alive.
 */
package com.obnevio.lightnote.delegate

import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.internal.functions.Functions
import com.evernote.android.room.entity.MemoRelation
import com.evernote.android.room.entity.TagStatus
import com.obnevio.lightnote.R
import com.obnevio.lightnote.bean.RecycleOperation
import com.obnevio.lightnote.repository.MemoOperationRepository
import com.obnevio.lightnote.repository.db.MemoSaver
import com.obnevio.lightnote.repository.file.MemoResourceStorage
import com.obnevio.lightnote.util.MemoEventBean
import com.obnevio.lightnote.util.MemoOperateType
import com.obnevio.lightnote.util.RxUtils
import app.util.AppUtils
import bus.RxBus
import io.reactivex.functions.Consumer

class MemoOperator(val activity: AppCompatActivity, val callback: ((MemoEventBean) -> Unit)?) {

    /**
     * lazy puts off creating the repository and fetching the DAO until the first .value access;
     * both Lazy holders are public, so the delegate reuses the same instances.
     */
    val repositoryProvider = lazy { MemoOperationRepository() }
    val daoProvider = lazy { MemoSaver.instance.getMemoDao() }

    /**
     * 显示复制的结果
     */
    fun showCopyResult(result: Int) {
        // Codes 20008, 20007 and 20000 each choose their own string; every other code shows the
        // generic copy-failure text.
        when (result) {
            20008 -> {
                showToast(R.string.memo_dialog_item_copy_in_check_title)
            }
            20007 -> {
                showToast(R.string.copy_not_pass)
            }
            20000 -> {
                showToast(R.string.memo_dialog_item_copy_ok_title)
            }
            else -> {
                showToast(R.string.memo_dialog_item_copy_fail_title)
            }
        }
    }

    private fun performOperation(relation: MemoRelation, operation: RecycleOperation) {
        val memo = relation.memo
        val guid = memo.guid

        // Errors are logged by RecoveryErrorLogger and swallowed by the empty onError consumer, so
        // no event is posted on failure.
        RxUtils.runOnIoObserveMain {
            // RESTORE sets the deleted flag back to ORDINARY, while REMOVE deletes the row and the
            // memo's resource directory. Any other operation skips both local steps.
            if (operation == RecycleOperation.RESTORE) {
                daoProvider.value.updateDeleted(guid, TagStatus.ORDINARY.value)
            } else if (operation == RecycleOperation.REMOVE) {
                daoProvider.value.delete(memo)
                MemoResourceStorage.deleteResourceDir(guid)
            }
            // The in-memory memo takes the operation's own value, so the relation carried by the
            // posted event reflects the new state.
            relation.memo.apply {
                this.deleted = operation.operation
            }
            // The recycle call's result is not checked, so the block yields true whenever no
            // exception is thrown.
            if (!memo.isNeverSynced) {
                repositoryProvider.value.recycleMemo(guid, operation)
            }
            true
        }
            .doOnError(RecoveryErrorLogger)
            .subscribe(
                RecoverySuccessHandler(relation, operation),
                Functions.emptyConsumer(),
                Functions.EMPTY_ACTION,
                Functions.emptyConsumer()
            )
    }

    private fun showToast(@StringRes messageRes: Int) {
        // Skips the toast once the activity is finishing or destroyed.
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }

        // runOnUiThread lets this be called from any thread; on the UI thread it runs the toast
        // right away.
        activity.runOnUiThread {
            Toast.makeText(activity, messageRes, Toast.LENGTH_LONG).show()
        }
    }

    fun remove(relation: MemoRelation) {
        performOperation(relation, RecycleOperation.REMOVE)
    }

    fun restore(relation: MemoRelation) {
        performOperation(relation, RecycleOperation.RESTORE)
    }

    /**
     * Casts the error to Throwable and logs its message.
     */
    private object RecoveryErrorLogger : Consumer<Any> {
        override fun accept(t: Any?) {
            val throwable = t as Throwable
            AppUtils.logInfo("MemoOperateDelegate_ recovery error is ${throwable.message}")
        }
    }

    /**
     * Posts COMPLETE_DELETE_MEMO after REMOVE and RECOVERY_MEMO after RESTORE when the block
     * yielded true. Other operations and false results post nothing, and unlike the delete handler
     * it never calls the operator's callback.
     */
    private class RecoverySuccessHandler(
        private val relation: MemoRelation,
        private val operation: RecycleOperation
    ) : Consumer<Any> {
        override fun accept(t: Any?) {
            val isSuccess = t as Boolean
            if (isSuccess) {
                AppUtils.logInfo("MemoOperateDelegate_ recovery success!")
                when (operation) {
                    RecycleOperation.REMOVE -> {
                        val bean = MemoEventBean(MemoOperateType.COMPLETE_DELETE_MEMO, relation)
                        RxBus.getInstance().post(bean)
                    }
                    RecycleOperation.RESTORE -> {
                        val bean = MemoEventBean(MemoOperateType.RECOVERY_MEMO, relation)
                        RxBus.getInstance().post(bean)
                    }
                    else -> {
                    }
                }
            }
        }
    }

}
