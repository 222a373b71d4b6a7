/*
 * Adds function-only modifier flags to KCallable and makes it a Function.
 */
package app.reflect

interface KFunction<out R> : KCallable<R>, Function<R> {
    override val isSuspend: Boolean
    val isExternal: Boolean
    val isOperator: Boolean
    val isInfix: Boolean
    val isInline: Boolean
}
