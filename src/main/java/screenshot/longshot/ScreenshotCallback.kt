/*
 * Long-capture notifications: start, then a stitched bitmap or a failure code and message.
 */
package screenshot.longshot

import android.graphics.Bitmap

/**
 * 长截屏的结果回调
 */

interface ScreenshotCallback {

    fun onStart()

    /**
     * 长截屏成功
     */
    fun onSuccess(bitmap: Bitmap?)


    fun onFailure(errorCode: Int, errorMsg: String)


}
