package loader

/** Told whether a downloaded editor page was found: its file url, or failure. */
interface EditorLoadListener {
    fun onFailure()
    fun onSuccess(fileUrl: String)
}
