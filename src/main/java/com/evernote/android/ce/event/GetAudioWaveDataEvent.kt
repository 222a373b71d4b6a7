package com.evernote.android.ce.event

/**
 * The editor page asks for count points of the wave of the audio attachment with this hash.
 */
data class GetAudioWaveDataEvent(
    val hash: String,
    val reference: String?,
    val count: Int
) : CeEvent()
