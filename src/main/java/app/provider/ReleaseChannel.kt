/*
 * Maps each build channel to its string value and internal-build flag; CURRENT is looked up by
 * value and resolves to PUBLIC.
 */
package app.provider

enum class ReleaseChannel(internal val value: String, val isInternalBuild: Boolean) {

    AUTOMATION("automation", true),

    BETA("prerelease", false),

    CI("continuous_integration", true),

    DEV("development", true),

    PUBLIC("public", false);

    companion object {

        @JvmField
        val CURRENT: ReleaseChannel = values().first { it.value == "public" }
    }
}
