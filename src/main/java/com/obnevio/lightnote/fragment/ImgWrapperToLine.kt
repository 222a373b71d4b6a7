/*
 * Formats a possibly null image wrapper as its toString text plus a newline; null gives "null\n".
 */
package com.obnevio.lightnote.fragment

import com.obnevio.lightnote.bean.MemoImgWrapper

internal object ImgWrapperToLine : (MemoImgWrapper?) -> String {
    override fun invoke(item: MemoImgWrapper?): String {
        return item.toString() + "\n"
    }
}
