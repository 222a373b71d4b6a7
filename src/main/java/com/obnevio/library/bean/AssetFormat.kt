package com.obnevio.library.bean

/** File format filter of a third-party material search; NO_FILTER sends none. */
enum class AssetFormat {
    NO_FILTER,
    JPG,
    PNG,
    SVG
}
