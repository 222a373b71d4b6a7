package com.obnevio.album.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import uk.co.senab.photoview.PhotoViewAttacher

/**
 * A zoomable picture of a preview page: it holds the page's PhotoViewAttacher and lets it go
 * when the page leaves the window.
 */
class AttacherImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    private var attacher: PhotoViewAttacher? = null

    fun setAttacher(attacher: PhotoViewAttacher) {
        this.attacher = attacher
    }

    override fun onDetachedFromWindow() {
        attacher?.cleanup()
        attacher = null
        super.onDetachedFromWindow()
    }
}
