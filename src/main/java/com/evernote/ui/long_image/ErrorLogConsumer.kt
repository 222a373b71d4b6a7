package com.evernote.ui.long_image

import app.device.Logger2
import io.reactivex.functions.Consumer

internal object ErrorLogConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        // Only logs the throwable, with no message, and does not rethrow it.
        Logger2.instance.log(6, null, throwable, null)
    }
}
