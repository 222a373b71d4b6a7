package com.obnevio.library.bean

/** The filters of a third-party material search, sent under their names. */
enum class FilterType {
    COLOR_TYPE,
    ORIENTATION,
    ASSET_FORMAT,
    GRAPHICAL_STYLE
}
