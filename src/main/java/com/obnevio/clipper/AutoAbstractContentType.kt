/*
 * Singleton content type that reports the AUTO_GENERATE_ABSTRACT content class and type code 5,
 * with a static getInstance for Java callers.
 */
package com.obnevio.clipper

import content.AbstractContentType
import content.ContentClasses

object AutoAbstractContentType : AbstractContentType() {
    override fun getContentClass(): ContentClasses {
        return ContentClasses.AUTO_GENERATE_ABSTRACT
    }

    @JvmStatic
    fun getInstance(): AutoAbstractContentType = this

    override fun getType(): Int {
        return 5
    }
}
