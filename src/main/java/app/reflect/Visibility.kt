/*
 * Visibility levels a KCallable may report; its visibility can also be null.
 */
package app.reflect

enum class Visibility {
    PUBLIC,
    PROTECTED,
    INTERNAL,
    PRIVATE
}
