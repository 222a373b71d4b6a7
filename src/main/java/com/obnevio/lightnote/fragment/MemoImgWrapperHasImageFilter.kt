/*
 * Predicate that keeps only wrappers whose isLocalFile flag is true, ignoring all their other
 * fields.
 */
package com.obnevio.lightnote.fragment

import com.obnevio.lightnote.bean.MemoImgWrapper

internal object MemoImgWrapperHasImageFilter : (MemoImgWrapper) -> Boolean {

    override fun invoke(wrapper: MemoImgWrapper): Boolean {
        return wrapper.isLocalFile
    }
}
