/*
 * Recycle-bin actions with Int codes: 0 restore, 1 delete permanently.
 */
package com.obnevio.lightnote.bean

enum class RecycleOperation(val operation: Int) {
    /**
     * 恢复
     */
    RESTORE(0),

    /**
     * 彻底删除
     */
    REMOVE(1)
}
