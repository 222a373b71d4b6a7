/*
 * Exposes one component object of any type through a read-only property.
 */
package di

interface ComponentHolder<Component> {
    val component: Component
}
