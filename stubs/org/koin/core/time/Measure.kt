/*
 * Replacement for koin-core 2.2.3's org.koin.core.time.MeasureKt: the served jar's copy was built against
 * Kotlin 1.4, where kotlin.time.TimeMark was a class; under this build's Kotlin 1.9 it is an interface and
 * that copy fails to link. Same functions, timed with System.nanoTime.
 */
package org.koin.core.time

/** Runs the code and gives how long it took, in milliseconds. */
fun measureDuration(code: () -> Unit): Double = measureDurationForResult(code).second

fun measureDuration(message: String, code: () -> Unit) {
    println("$message in ${measureDuration(code)} ms")
}

/** Runs the code and gives its result with how long it took, in milliseconds. */
fun <T> measureDurationForResult(code: () -> T): Pair<T, Double> {
    val start = System.nanoTime()
    val result = code()
    return Pair(result, (System.nanoTime() - start) / 1_000_000.0)
}

fun <T> measureDurationForResult(message: String, code: () -> T): T {
    val (result, time) = measureDurationForResult(code)
    println("$message in $time ms")
    return result
}
