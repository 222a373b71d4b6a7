package com.obnevio.lightnote.repository.db

import okhttp3.WebSocketListener

/**
 * Common base of the memo stores (MemoSaver, MemoDatabase, LightNoteTagDbRepository) and of the
 * memo web socket's listener, with the bit-group swaps that the packed-value helpers use.
 */
abstract class BaseMemoDatabase : WebSocketListener() {

    companion object {
        /**
         * Swaps each bit group selected by mask with the group shift bits above it.
         */
        @JvmStatic
        fun swapBits(value: Long, mask: Long, shift: Int): Long {
            val t = (value xor (value ushr shift)) and mask
            return value xor t xor (t shl shift)
        }

        @JvmStatic
        fun swapBitsInt(value: Int, mask: Int, shift: Int): Int {
            val t = (value xor (value ushr shift)) and mask
            return value xor t xor (t shl shift)
        }
    }
}
