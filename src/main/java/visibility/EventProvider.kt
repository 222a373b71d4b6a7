package visibility

/**
 * event visibility provider
 * [event] visibilityHolder for the event wrapped entity
 */
interface EventProvider {

    /**
     * Implementers expose the VisibilityHolder tracking their wrapped entity's visibility.
     */
    val event: VisibilityHolder
}
