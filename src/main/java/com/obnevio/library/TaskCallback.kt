/*
 * Base for callbacks that report a named task's start, errors and progress by item index.
 */
package com.obnevio.library

abstract class TaskCallback constructor(val name: String) {
    abstract fun onStart(index: Int)
    abstract fun onError(index: Int, e: Throwable)
    abstract fun onProgress(index: Int, progress: Int)
}
