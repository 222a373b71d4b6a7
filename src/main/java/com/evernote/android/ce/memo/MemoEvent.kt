package com.evernote.android.ce.memo

import app.memo.events.MessageIds

/**
 * Base class for memo events.
 */
open class MemoEvent {

    companion object {
        /**
         * Exposes subClasses as a static field to Java callers, with no getter.
         */
        @JvmField
        val subClasses = MessageIds.keys
        const val ON_IMAGE_CLICK = "onImageClick"
    }
}
