package result

/**
 * The outcome of a call that may fail: a value, or the error that stopped it.
 */
sealed class Result<out E : Throwable, out T> {

    data class Success<out T>(val value: T) : Result<Nothing, T>() {
        val data: T get() = value
    }

    data class Failure<out E : Throwable>(val exception: E) : Result<E, Nothing>() {
        val error: E get() = exception
    }
}
