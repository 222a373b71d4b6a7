// Stand-in for the xiaojinzi component router's annotations: only the members this app uses.
package com.xiaojinzi.component.anno

/** Marks a method that makes the intent of a route; the generated router registers it. */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
annotation class RouterAnno(val hostAndPath: String)
