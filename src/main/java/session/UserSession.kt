package session

/** The staff session of an internal build; a build for users has none. */
class UserSession private constructor() {
    companion object {
        @JvmStatic
        fun current(): UserSession? = null
    }
}
