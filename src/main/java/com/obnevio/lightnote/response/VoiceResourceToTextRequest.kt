/*
 * Request body naming, by guid, a voice resource to convert to text.
 */
package com.obnevio.lightnote.response

import androidx.annotation.Keep

@Keep
data class VoiceResourceToTextRequest(val guid: String)
