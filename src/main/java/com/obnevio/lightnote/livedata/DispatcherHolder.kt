/*
 * Exposes Dispatchers.IO as a top-level value for coroutine code that switches onto it for
 * blocking work.
 */
package com.obnevio.lightnote.livedata

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
