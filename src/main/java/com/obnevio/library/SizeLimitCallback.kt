/*
 * Callback that importMaterials invokes on the main thread when an imported file exceeds the
 * account's size limit.
 */
package com.obnevio.library

interface SizeLimitCallback {

    fun onSizeExceeded()
}
