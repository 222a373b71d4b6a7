package handler

import share.ShareTarget

/** Shares the note of a share sheet to the app a button names. */
interface ShareHandler {
    fun isWeChatInstalled(): Boolean

    fun isQQInstalled(): Boolean

    fun shareToWeChat()

    /** Shares to the target; a null target copies the note's link. */
    fun share(target: ShareTarget?)

    /** Ends the note's public sharing. */
    fun stopShare()
}
