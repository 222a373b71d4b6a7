/*
 * Callable that, when invoked, passes its stored index to the target's setAttemptCount.
 */
package com.obnevio.clipper

import com.evernote.clipper.ClipAttempt
import java.util.concurrent.Callable

internal class IndexedCallable(private val target: ClipAttempt, private val index: Int) :
    Callable<Unit> {

    override fun call() {
        target.setAttemptCount(index)
    }

}
