/*
 * Theme types with integer codes; UNKNOWN uses -900, distinct from ThemeTier's.
 */
package app.theme.model

enum class ThemeType (val type: Int) {
    CLOUD_UN_SUPPORT(0),
    IMAGE(1),
    CLOUD_FONT(2),
    SHARING_THEMES(3),
    SHARING_WATER_MARK(4),
    HOME_BACKGROUND(5),
    UNKNOWN(-900)
}
