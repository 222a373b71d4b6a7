package com.obnevio.lightnote.viewmodel

/**
 * Whether a voice memo is being recorded.
 */
data class RecordState(val isRecording: Boolean)
