package video

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.net.Uri
import com.evernote.client.Account

/** Thumbnails of a note's video attachments, taken from the video's first frame. */
class VideoThumbnailHelper private constructor() {
    /** The frame scaled and cropped to width x height; null when the video can't be read. */
    fun createVideoThumbnail(account: Account, context: Context, uri: Uri, kind: Int, width: Int, height: Int): Bitmap? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(context, uri)
            retriever.frameAtTime?.let { ThumbnailUtils.extractThumbnail(it, width, height) }
        } catch (e: Exception) {
            null
        } finally {
            retriever.release()
        }
    }

    companion object {
        private val instance = VideoThumbnailHelper()

        @JvmStatic
        fun getInstance(): VideoThumbnailHelper = instance
    }
}
