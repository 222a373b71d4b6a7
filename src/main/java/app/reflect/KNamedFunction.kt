/*
 * Function type returning Unit that declares no members of its own.
 */
package app.reflect

interface KNamedFunction<out V> : KFunction<Unit> {

}
