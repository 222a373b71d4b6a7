/*
 * Mutable holder for a download's status code, progress and resulting file path.
 */
package com.obnevio.lightnote.viewmodel

data class DownloadStatus(var status: Int, var progress: Int = 0, var filePath: String? = null)
