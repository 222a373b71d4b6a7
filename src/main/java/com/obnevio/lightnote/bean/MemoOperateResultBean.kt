package com.obnevio.lightnote.bean

/**
 * 笔记操作结果bean
 *
 */
data class MemoOperateResultBean<T>(val success: Boolean, val data: T? = null) {
    /** Whether the operation succeeded, as the callers ask it. */
    val isSuccess: Boolean get() = success
}
