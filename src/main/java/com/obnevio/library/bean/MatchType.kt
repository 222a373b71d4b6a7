package com.obnevio.library.bean

/** Which field of a material a search keyword matched, as the search answer names it. */
enum class MatchType(val value: String) {
    TITLE("title"),
    CONTENT("content")
}
