package lambdas

/**
 * A coroutine's body as it is compiled: the receiver and the continuation in, the result (or the
 * suspension marker) out.
 */
typealias CoroutineBlock<R, C, T> = Function2<R, C, T>
