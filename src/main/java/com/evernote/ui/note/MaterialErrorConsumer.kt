/*
 * Handles a failed conversion by calling onFinish on the callback and then logging the message;
 * onSuccess is not called on this path.
 */
package com.evernote.ui.note

/**
 * 附件转换错误回调
 */
class MaterialErrorConsumer(private val callback: MaterialLoadCallback) : io.reactivex.functions.Consumer<Throwable> {
    override fun accept(o: Throwable) {
        callback.onFinish()
        if (app.device.LogcatLogger.isLoggable(android.util.Log.ERROR, null)) {
            app.device.LogcatLogger.log(
                android.util.Log.ERROR,
                null,
                null,
                StringBuilder("NoteTools_")
                    .append("convert attachment to material error msg:").append(o.message).toString()
            )
        }
    }
}
