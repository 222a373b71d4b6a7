package com.obnevio.clipper

import content.AbstractContentType
import content.ContentClass

object AutoAbstractContentType : AbstractContentType() {
    override fun getContentClass(): ContentClass {
        return ContentClass.AUTO_GENERATE_ABSTRACT
    }

    /**
     * Lets Java callers reach the singleton through getInstance().
     */
    @JvmStatic
    fun getInstance(): AutoAbstractContentType = this

    override fun getType(): Int {
        return 5
    }
}
