package com.evernote.clipper

import android.app.Activity
import com.evernote.client.Account
import content.ContentClassUtil

/** Clips a page again once the user has logged in to it. */
object ClipReformatter {

    /** The note goes back among the clips still to be made, and the clipper wakes to make it. */
    @JvmStatic
    fun reformatLoginRequiredClip(account: Account, activity: Activity?, noteGuid: String?, linkedNotebookGuid: String?,
                                  isLinked: Boolean, sourceUrl: String?) {
        val clip = ClipAttempt.create(account, null, noteGuid, if (isLinked) linkedNotebookGuid else null,
                ClipAttempt.ClipType.FULL_PAGE, sourceUrl, null)
        ClipNoteHelper.updateContentClass(account, clip, ContentClassUtil.POST_WECHAT_WEB_CLIP)
        WebClipperService.enqueue(account)
    }
}
