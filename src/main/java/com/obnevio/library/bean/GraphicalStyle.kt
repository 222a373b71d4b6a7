package com.obnevio.library.bean

/** Picture style filter of a third-party material search; NO_FILTER sends none. */
enum class GraphicalStyle {
    NO_FILTER,
    PHOTO,
    ILLUSTRATION,
    VECTOR
}
