/*
 * A Glide listener for PictureDrawable requests that sets the layer type of the target image view
 * on each outcome and leaves showing the result to Glide.
 */
package imageload

import android.graphics.drawable.PictureDrawable
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.target.Target

/**
 * Vector pictures draw in software: the target view's hardware layer is turned off before the
 * picture is shown.
 */
class PictureLoadListener : RequestListener<PictureDrawable> {
    /**
     * On failure the view goes back to no layer; targets that are not image view targets are
     * skipped.
     */
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<PictureDrawable>?, isFirstResource: Boolean): Boolean {
        (target as? ImageViewTarget<*>)?.view?.setLayerType(ImageView.LAYER_TYPE_NONE, null)
        return false
    }

    override fun onResourceReady(resource: PictureDrawable?, model: Any?, target: Target<PictureDrawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        (target as? ImageViewTarget<*>)?.view?.setLayerType(ImageView.LAYER_TYPE_SOFTWARE, null)
        // Returning false lets Glide go on and hand the outcome to the target.
        return false
    }
}
