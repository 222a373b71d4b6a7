package com.evernote.ui.note

import app.device.LogcatLogger
import constants.HttpResultCode
import io.reactivex.functions.Consumer
import android.util.Log

internal class MaterialAddSuccessConsumer<T>(private val notifySuccess: Boolean, private val callback: MaterialLoadCallback) : Consumer<Any> {

    override fun accept(code: Any) {
        // Any value that is not an HttpResultCode throws ClassCastException here.
        val type = code as HttpResultCode
        when (type) {
            HttpResultCode.SUCCESS -> {
                if (LogcatLogger.isLoggable(Log.INFO, null)) LogcatLogger.log(Log.INFO, null, null, "NoteTools_add to local db material success!")
            }
            HttpResultCode.MATERIAL_EXISTS -> {
                if (LogcatLogger.isLoggable(Log.INFO, null)) LogcatLogger.log(Log.INFO, null, null, "NoteTools_material has exist!")
            }
            else -> {
                if (LogcatLogger.isLoggable(Log.INFO, null)) LogcatLogger.log(Log.INFO, null, null, "NoteTools_material add to local db error!")
                if (notifySuccess) callback.onFinish()
                return
            }
        }
        // Reached only for a successful add or existing material; reports success
        // when notifySuccess is set. An error code reports the end as a failure instead.
        if (notifySuccess) callback.onSuccess()
    }

}
