package com.evernote.ui
import io.reactivex.functions.Function

/**
 * Stateless object, so one instance serves every subscription that maps these events.
 */
object QueryTextMapper : Function<oe.d_2, String> {
    override fun apply(event: oe.d_2): String = event.b().toString()
}
