/*
 * RxJava mapper that unwraps a Latest.Success into its value, typed as Any.
 */
package com.evernote.messaging.notesoverview
import io.reactivex.functions.Function

internal object ExtractValueMapper : Function<Latest.Success, Any> {

    override fun apply(latest: Latest.Success): Any {
        return latest.value
    }
}
