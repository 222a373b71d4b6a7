package errorhandling

import app.log.AppLogger
import io.reactivex.functions.Consumer

/** Error handlers for Rx subscriptions whose failures only need to be logged. */
object ErrorHandlers {
    private val LOG = AppLogger.forClass(ErrorHandlers::class.java)

    @JvmField
    val DEFAULT_ERROR_HANDLER = Consumer<Throwable> { LOG.e("unhandled error in a subscription", it) }
}
