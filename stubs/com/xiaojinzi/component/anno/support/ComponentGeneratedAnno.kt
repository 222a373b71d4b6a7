// Stand-in for the xiaojinzi component router's annotations: only the members this app uses.
package com.xiaojinzi.component.anno.support

/** Marks a class generated for the router. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class ComponentGeneratedAnno
