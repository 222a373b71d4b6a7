package com.evernote.ui

/**
 * Stateless object, so one instance serves every subscription that maps these events.
 */
object QueryTextMapper : zj.j_2<oe.d_2, String> {
    override fun apply(event: oe.d_2): String = event.b().toString()
}
