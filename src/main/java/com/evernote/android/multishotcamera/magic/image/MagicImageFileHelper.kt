package com.evernote.android.multishotcamera.magic.image

import android.content.Context
import android.net.Uri
import java.io.File

/**
 * Where the multi-shot camera keeps the images it takes: a folder of the app's cache.
 */
object MagicImageFileHelper {

    @JvmStatic
    fun getImageDir(context: Context): File = File(context.cacheDir, "magic_images").apply { mkdirs() }

    /** True for a file URI inside the camera's folder. */
    @JvmStatic
    fun isMagicUri(context: Context, uri: Uri?): Boolean {
        val path = uri?.takeIf { it.scheme == "file" }?.path ?: return false
        return File(path).canonicalPath.startsWith(getImageDir(context).canonicalPath + File.separator)
    }
}
