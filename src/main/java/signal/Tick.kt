package signal

/** One beat of a timer, carrying nothing but the fact that it happened. */
object Tick
