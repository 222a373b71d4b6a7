/*
 * Combines KClassifier with annotations and adds a matches check on values.
 */
package app.reflect

interface KMember<out T> : KClassifier, Annotated {
    fun matches(value: Any?): Boolean
    override fun hashCode(): Int
}
