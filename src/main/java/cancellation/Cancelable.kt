package cancellation

/** Something that can be called off, such as an event registration. */
interface Cancelable {
    fun cancel()
}
