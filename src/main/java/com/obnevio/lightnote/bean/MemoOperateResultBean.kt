package com.obnevio.lightnote.bean

/**
 * 笔记操作结果bean
 *
 */
data class MemoOperateResultBean<T>(val success: Boolean, val data: T? = null)
