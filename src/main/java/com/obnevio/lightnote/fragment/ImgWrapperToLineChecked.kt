/*
 * Formats a non-null image wrapper as its toString text followed by a single newline.
 */
package com.obnevio.lightnote.fragment

import com.obnevio.lightnote.bean.MemoImgWrapper

internal object ImgWrapperToLineChecked : (MemoImgWrapper) -> String {
    override fun invoke(item: MemoImgWrapper): String {
        return item.toString() + "\n"
    }
}
