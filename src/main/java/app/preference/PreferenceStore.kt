package app.preference

/** A store of string preferences. */
interface PreferenceStore {
    fun getString(key: String, defaultValue: String): String
}
