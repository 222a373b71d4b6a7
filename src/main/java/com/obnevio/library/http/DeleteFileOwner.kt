package com.obnevio.library.http

import com.obnevio.library.DeleteCallback
import com.obnevio.library.bean.Material

/** A delete of a material in progress: the material, and who hears how it ended. */
internal interface DeleteFileOwner {
    val listener: DeleteCallback?
    val material: Material
}
