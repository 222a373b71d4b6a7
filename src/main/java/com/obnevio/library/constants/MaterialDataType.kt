package com.obnevio.library.constants

/** Which data of a material a download asks for: the file itself or its thumbnail. */
enum class MaterialDataType(val id: Int) {
    RAW_RESOURCE(1),
    THUMBNAIL(2)
}
