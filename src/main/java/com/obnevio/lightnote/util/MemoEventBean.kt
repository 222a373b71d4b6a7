package com.obnevio.lightnote.util

import com.evernote.android.room.entity.MemoRelation

/**
 * An operation on a memo, posted on the event bus to the screens that show it.
 */
data class MemoEventBean(val operateType: MemoOperateType, val memoRelation: MemoRelation)
