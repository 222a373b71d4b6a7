package com.obnevio.lightnote.util

import com.google.gson.Gson

/**
 * The Gson that reads and writes the memo files: unsaved drafts, editor content, resources.
 */
object MemoGsonUtil {
    @JvmStatic
    val gson = Gson()
}
