/*
 * Receives the copy block's Boolean result and, only when it is true, sends a COPY_MEMO event for
 * the copied relation to the operator's callback.
 */
package com.obnevio.lightnote.delegate

import com.evernote.android.room.entity.MemoRelation
import com.obnevio.lightnote.util.MemoEventBean
import com.obnevio.lightnote.util.MemoOperateType
import io.reactivex.functions.Consumer

internal class CopySuccessHandler(
    private val operator: MemoOperator,
    private val relation: MemoRelation
) : Consumer<Any> {
    override fun accept(t: Any?) {
        val isSuccess = t as Boolean
        if (isSuccess) {
            val bean = MemoEventBean(MemoOperateType.COPY_MEMO, relation)
            // A null callback makes this step a no-op.
            operator.callback?.invoke(bean)
        }
    }
}
