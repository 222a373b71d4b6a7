package com.evernote.note.composer.richtext.javascript

/**
 * The composer as the bridge's client: told how far the page has loaded its content.
 */
interface CeBridgeClient {
    fun switchContentLoadingState(state: Int)
}
