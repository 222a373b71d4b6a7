package contract

/** What a share handler needs from the share sheet that started it. */
interface ShareDialogContract {
    /** The note store URL of the note; empty when it has none. */
    val url: String

    fun getNoteGuid(): String

    fun isPublic(): Boolean

    fun showProcessing()

    fun hideProcessing()

    fun isDialogActive(): Boolean?

    fun notifyShareFinished()
}
