/*
 * Describes something callable positionally or by parameter map, with its parameters, return type,
 * visibility and modifier flags.
 */
package app.reflect

interface KCallable<out R> : Annotated {
    fun call(vararg args: Any?): R
    fun callBy(args: Map<KParameter, Any?>): R

    val parameters: List<KParameter>
    val returnType: KType
    val typeParameters: List<Any>
    val visibility: Visibility?
    val isFinal: Boolean
    val isOpen: Boolean
    val isAbstract: Boolean
    val isSuspend: Boolean
}
