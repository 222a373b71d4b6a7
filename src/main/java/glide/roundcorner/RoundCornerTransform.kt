/*
 * Glide bitmap transformation that clips an image to a rounded rectangle with a separate radius
 * for each corner. transform paints the source through a shader into a pooled bitmap of the same
 * size, along a rounded-rectangle path. cacheKey ties equals, hashCode and the disk cache key to
 * the four radii.
 */
package glide.roundcorner

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * 图片圆角转换类。
 */
class RoundCornerTransform(
        private val radiusTopLeft: Float,
        private val radiusTopRight: Float,
        private val radiusBottomRight: Float,
        private val radiusBottomLeft: Float)
    : BitmapTransformation() {

    /**
     * Radii are appended as Float strings in the order top-left, top-right, bottom-left,
     * bottom-right, so radii 8, 8, 0, 0 append 8.08.00.00.0.
     */
    private val cacheKey: String = "com.obnevio.library.view.iamge.GlideRoundCorner" +
            radiusTopLeft + radiusTopRight + radiusBottomLeft + radiusBottomRight
    private val keyBytes: ByteArray = cacheKey.toByteArray(Key.CHARSET)

    /**
     * 无参构造函数:不设置圆角.
     */
    constructor() : this(0f, 0f, 0f, 0f)

    /**
     * Feeds the precomputed key bytes, so the disk cache entry varies with the radii.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(keyBytes)
    }

    /**
     * The output keeps the source's width and height; outWidth and outHeight are not used.
     */
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        val bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setHasAlpha(true)

        val canvas = Canvas(bitmap)
        val paint = Paint()
        paint.isAntiAlias = true
        paint.shader = BitmapShader(toTransform,
                Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP)

        // 设置需要圆角的地方.
        val rectF = RectF(0f, 0f, width.toFloat(), height.toFloat())
        val floatArray = FloatArray(8)
        floatArray[0] = radiusTopLeft  //左上角.
        floatArray[1] = radiusTopLeft
        floatArray[2] = radiusTopRight //右上角.
        floatArray[3] = radiusTopRight
        floatArray[4] = radiusBottomRight //右下角.
        floatArray[5] = radiusBottomRight
        floatArray[6] = radiusBottomLeft  //左下角.
        floatArray[7] = radiusBottomLeft
        val path = Path()
        // The eight values give an x and a y radius for each corner, clockwise from top-left,
        // which is the layout Path.addRoundRect expects; pixels outside the path stay transparent.
        path.addRoundRect(rectF, floatArray, Path.Direction.CW)
        canvas.drawPath(path, paint)
        return bitmap
    }

    override fun equals(other: Any?) = other is RoundCornerTransform
            && radiusTopLeft == other.radiusTopLeft
            && radiusTopRight == other.radiusTopRight
            && radiusBottomLeft == other.radiusBottomLeft
            && radiusBottomRight == other.radiusBottomRight

    /**
     * Equal radii produce the same cacheKey and the same summands, so equal transforms hash
     * equally.
     */
    override fun hashCode() = cacheKey.hashCode() +
            radiusTopLeft.hashCode() +
            radiusTopRight.hashCode() +
            radiusBottomLeft.hashCode() +
            radiusBottomRight.hashCode()
}
