/*
 * Receives the delete block's Boolean result and, only when it is true, marks the in-memory memo
 * as trashed, then sends a DELETE_MEMO event both to RxBus and to the operator's optional
 * callback; false does nothing.
 */
package com.obnevio.lightnote.delegate

import com.evernote.android.room.entity.MemoRelation
import com.evernote.android.room.entity.TagStatus
import com.obnevio.lightnote.util.MemoEventBean
import com.obnevio.lightnote.util.MemoOperateType
import app.util.AppUtils
import bus.RxBus
import io.reactivex.functions.Consumer

internal class DeleteSuccessHandler(
    private val operator: MemoOperator,
    private val relation: MemoRelation
) : Consumer<Any> {
    override fun accept(t: Any?) {
        val isSuccess = t as Boolean
        if (isSuccess) {
            AppUtils.logInfo("MemoOperateDelegate_ deleteMemo success!")
            // Mirrors the database update from the delete block, so every receiver of the posted
            // relation sees the trashed state.
            relation.memo.apply {
                this.deleted = TagStatus.TRASHED.value
            }
            val bean = MemoEventBean(MemoOperateType.DELETE_MEMO, relation)
            RxBus.getInstance().post(bean)
            val bean2 = MemoEventBean(MemoOperateType.DELETE_MEMO, relation)
            operator.callback?.invoke(bean2)
        }
    }
}
