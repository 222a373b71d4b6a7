package com.obnevio.lightnote.util

import com.obnevio.lightnote.bean.LayoutMode

/**
 * Posted on the event bus when the memo layout setting changes.
 */
data class MemoViewTypeNotifyEventBean(val layoutMode: LayoutMode)
