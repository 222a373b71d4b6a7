package com.obnevio.library.bean

/** Colour filter of a third-party material search; NO_FILTER sends none. */
enum class ColorType {
    NO_FILTER,
    COLORFUL,
    BLACK_AND_WHITE
}
