/*
 * Filter modes without explicit codes; their ordinals follow declaration order.
 */
package com.obnevio.lightnote.bean

enum class NoteFilterType {
    ALL_NOTE,//全部
    AUDIO_NOTE,//录音
    FILTER_NOTE
}
