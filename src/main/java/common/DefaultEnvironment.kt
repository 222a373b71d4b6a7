package common

/**
 * The app as it runs for its user.
 */
class DefaultEnvironment private constructor() : Environment {
    companion object {
        @JvmField
        val INSTANCE = DefaultEnvironment()
    }
}
