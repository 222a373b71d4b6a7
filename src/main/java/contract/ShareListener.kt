package contract

/** Told by the share sheet when a share finished and when a long image was asked for. */
interface ShareListener {
    fun onShareFinished()

    fun onLongImageShare()
}
