package com.evernote.ui.gallery

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/** The gallery's pager, which finds a page's view by the position in its tag. */
class GalleryViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    fun getViewAt(position: Int): View? {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if ((child.tag as? GalleryItemTag)?.position == position) {
                return child
            }
        }
        return null
    }
}
