package app.reflect

/**
 * A type: its classifier, and whether it is marked nullable.
 */
interface KType : Annotated {
    val classifier: KClassifier?
    val isMarkedNullable: Boolean
}
