package com.evernote.client

/** A session of experimental sync; a build for users runs none. */
class SyncSession private constructor() {
    companion object {
        @JvmStatic
        fun current(): SyncSession? = null
    }
}
