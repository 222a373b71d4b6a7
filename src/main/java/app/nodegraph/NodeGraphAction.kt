/*
 * An open base type whose companion reads NodeActionRegistry's action classes on first use.
 */
package app.nodegraph

open class NodeGraphAction {

    companion object {
        private val subClasses = NodeActionRegistry.getEventNames().keys
    }
}
