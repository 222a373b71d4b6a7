package com.evernote.android.ce.memo

import memoevents.getMessageIds

/**
 * Base class for memo events.
 */
open class MemoEvent {

    companion object {
        /**
         * Exposes subClasses as a static field to Java callers, with no getter.
         */
        @JvmField
        val subClasses = getMessageIds().keys
        const val ON_IMAGE_CLICK = "onImageClick"
    }
}
