package util

/** The constant declared after this one, the first again after the last. */
fun <T : Enum<T>> T.nextEnum(): T {
    val constants = declaringJavaClass.enumConstants
    return constants[(ordinal + 1) % constants.size]
}
