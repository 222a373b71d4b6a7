/*
 * Exposes a list of annotations, which the reflection interfaces here extend.
 */
package app.reflect

interface Annotated {
    val annotations: List<Annotation>
}
