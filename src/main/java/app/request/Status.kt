package app.request

/** The state of a network request; its type tells what is done with the response. */
interface Status {
    fun requestType(): Int
}
