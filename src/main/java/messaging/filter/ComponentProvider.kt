/*
 * Supplies a builder for the filter component to any caller that needs one.
 */
package messaging.filter

interface ComponentProvider {
    fun filterBuilder(): FilterComponent.Builder
}
