/*
 * Annotation with no parameters, retained at runtime so reflection can read it.
 */
package com.obnevio.library.http

@Retention(AnnotationRetention.RUNTIME)
annotation class RuntimeHint {

    companion object Holder
}
