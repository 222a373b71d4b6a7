package app.reflect

/**
 * A class or a type parameter.
 */
interface KClassifier
