package com.obnevio.library.http

/** The video files that the material service keeps with their original. */
enum class VideoFormat(val extension: String) {
    MP4("mp4"),
    M4V("m4v"),
    MOV("mov"),
    MKV("mkv"),
    THREE_GP("3gp")
}
