/*
 * A shared logger object that holds a mutable cached string, plus a result callback interface.
 */
package com.obnevio.clipper

import org.jetbrains.anko.AnkoLogger

object ClipperLogTag : AnkoLogger {
    var tag: String? = null
    interface ResultCallback {
        fun onCompleted()

        fun onResult(noteGuid: String)
    }
}
