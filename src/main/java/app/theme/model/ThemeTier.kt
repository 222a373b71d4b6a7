/*
 * Theme tiers, each with an integer type code; UNKNOWN uses -901.
 */
package app.theme.model

enum class ThemeTier (val type: Int) {
    DEFAULT(0),
    VIP(1),

    UNKNOWN(-901)
}
