package com.obnevio.lightnote.util

/**
 * 备忘录操作信息
 */
enum class MemoOperateType {
    //新建备忘录
    NEW_MEMO,
    //修改备忘录
    UPDATE_MEMO,
    //删除备忘录
    DELETE_MEMO,
    //恢复备忘录
    RECOVERY_MEMO,
    //完全删除
    COMPLETE_DELETE_MEMO,
    //分享
    SHARE_MEMO,
    //拷贝、复制
    COPY_MEMO,
    //引用
    QUOTE_MEMO

}
