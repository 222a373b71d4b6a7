/*
 * Holds a share response: a status code, a message and a Content of share fields such as URLs, ids
 * and titles. code starts at -1, not SUCCESS_STATE, and @Keep stops shrinking tools from removing
 * or renaming Content.
 */
package com.evernote.share.model

import androidx.annotation.Keep

class PreShareBean {

    var code = -1
    var message = ""
    var content: Content = Content()

    companion object{
        const val SUCCESS_STATE = 1
    }

    @Keep
    class Content {
        var sharePath = ""
        var message = ""
        var enMessage = ""
        var sharePic = ""
        var shareIcon = ""
        var webPageUrl = ""
        var miniAppId = ""
        var miniProgramType = 0
        var description = ""
        var status = -1
        var title = ""
        var shareUrlForPublic: String? = null
        var pendingShareNoteId: String? = null
    }
}
