/*
 * Converts JSON to and from objects with Gson. A failed parse is logged and returns null, and a
 * failed serialization returns an empty string.
 */
package com.obnevio.utils

import com.google.gson.Gson
import logging.Logger
import java.lang.reflect.Type
import android.util.Log

val gson: Gson = Gson()

/**
 * 字符串转对象
 */
fun <T> fromJson(jsonStr: String, type: Type): T? {
    return runCatching {
        Gson().fromJson<T>(jsonStr, type)
    }.getOrElse { e ->
        if (Logger.isLoggable(Log.ERROR, null)) {
            Logger.log(Log.ERROR, null, e, "error:" + e.message)
        }
        null
    }
}

fun toJson(any: Any?): String {
    return runCatching { gson.toJson(any) }.getOrElse { return "" }
}
