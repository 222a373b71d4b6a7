/*
 * Sealed root type for filter states, with EmptyState as a singleton subtype that holds no data.
 */
package messaging.filter

sealed class FilterStateBase {
    object EmptyState : FilterStateBase()
}
