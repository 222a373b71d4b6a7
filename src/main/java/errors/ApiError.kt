package errors

/**
 * An error of a server call: its error code, or the exception that ended the call (code -1).
 */
open class ApiError : Exception {
    val code: Int

    constructor(code: Int) : super("error code $code") {
        this.code = code
    }

    constructor(cause: Throwable) : super(cause) {
        this.code = -1
    }
}

/** An error that a security check caused: codes 4 and 5, or a security exception. */
class SecurityApiError : ApiError {
    constructor(code: Int) : super(code)

    constructor(cause: Throwable) : super(cause)
}
