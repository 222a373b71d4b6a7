/*
 * Callback taking an Int that ignores it, for callers that need a non-null action.
 */
package com.obnevio.lightnote.viewmodel

object NoOpIntAction : (Int) -> Unit {
    override fun invoke(status: Int) {}
}
