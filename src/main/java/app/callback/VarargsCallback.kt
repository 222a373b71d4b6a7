/*
 * Declares a callback that is called with function syntax and takes any number of nullable
 * arguments.
 */
package app.callback

interface VarargsCallback {
    operator fun invoke(vararg data: Any?)
}
