package com.evernote.note.composer.richtext.ce

import org.json.JSONArray

/**
 * Keeps the encrypted blocks that the editor page reported for the note, as the page sent them.
 */
class CeEncryptionHelper {
    private var cryptInfo = JSONArray()

    /** The page answered a content request with the encrypted blocks it needs back. */
    fun onCryptInfo(cryptInfo: JSONArray) {
        this.cryptInfo = cryptInfo
    }
}
