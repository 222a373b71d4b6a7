/*
 * Turns a ShareInfo into a WeChat SDK send request and sends it through IWXAPI. storeInfo builds
 * the request for one of three message kinds and keeps it in the request field: a web page or mini
 * program, an image, or a file. prepare fetches and registers the api, and launch sends the stored
 * request. isAvailable is false until prepare has set api and an activity exists. The image branch
 * of storeInfo reads api, so prepare has to run before storeInfo when an image is given only by a
 * local path.
 */
package share

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import androidx.core.content.FileProvider
import com.evernote.Evernote
import com.evernote.share.model.ShareInfo
import com.evernote.util.TextHighlightUtil
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXFileObject
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.obnevio.lightnote.R
import com.obnevio.wxapi.WechatApiHolder
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

/**
 * scene is copied into every request, and a scene of 1 also forces a web page message instead of a
 * mini program.
 */
class WeChatShareChannel(private var scene: Int) : ShareHandler() {
    private var api: IWXAPI? = null
    /**
     * Each storeInfo call builds a new request and replaces the previous one, and launch sends
     * whichever request was stored last.
     */
    private var request: SendMessageToWX.Req? = null

    protected override fun storeInfo(info: ShareInfo) {
        request = SendMessageToWX.Req()
        var message: WXMediaMessage? = null
        if (info.isMsgTypeCommon()) {
            // Scene 1, or info that does not ask for a mini program card, falls back to a plain
            // web page link. Otherwise the mini program object still carries targetUrl as its
            // webpageUrl.
            if (scene == 1 || !info.isDisplayMiniAppOnWxMsg()) {
                val webpageObject = WXWebpageObject()
                webpageObject.webpageUrl = info.targetUrl
                request!!.transaction = "yxbj_wechat_share_transaction"
                message = WXMediaMessage(webpageObject)
            }else{
                val miniObject = WXMiniProgramObject()
                miniObject.webpageUrl = info.targetUrl
                miniObject.miniprogramType = info.wxMiniAppType
                miniObject.userName = info.wxMiniAppId
                miniObject.path = info.wxMiniAppPath
                request!!.transaction = "yxbj_wechat_mini_program_share_transaction"
                message = WXMediaMessage(miniObject)
            }
            message.title = info.title
            message.description = info.summary
            // When no thumbnail bytes are supplied, the bundled share thumbnail is decoded, shrunk
            // if needed and PNG-encoded. The cap applies to the decoded bitmap's byte count, not
            // to the PNG.
            if (info.thumbData == null) {
                var bmp = BitmapFactory.decodeResource(
                    Evernote.getAppContext().getResources(),
                    R.drawable.ic_share_thumbnail
                )
                val limit = 32L * 1024L
                if (bmp.getByteCount() > limit) {
                    // Scaling both sides by sqrt(bytes/limit) divides the pixel count, and so the
                    // byte count, by bytes/limit. For example, 131072 bytes gives a ratio of 2,
                    // which halves width and height and brings the bitmap to about 32768 bytes.
                    val ratio = Math.sqrt(bmp.getByteCount() * 1.0 / limit)
                    bmp = Bitmap.createScaledBitmap(
                        bmp,
                        (bmp.getWidth() / ratio).toInt(),
                        (bmp.getHeight() / ratio).toInt(),
                        true
                    )
                }
                // If compression throws, result stays null and the message is sent without a
                // thumbnail.
                var result: ByteArray? = null
                var stream: ByteArrayOutputStream? = null
                try {
                    stream = ByteArrayOutputStream()
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, stream)
                    result = stream.toByteArray()
                } catch (e: Exception) {
                    ShareHandler.LOG.warn("Bitmap to byte array got exception: $e", null)
                } finally {
                    // A failure to close the stream is only logged, and the bytes already
                    // collected are kept.
                    try {
                        stream?.close()
                    } catch (e: IOException) {
                        ShareHandler.LOG.warn("Close output stream got exception: $e", null)
                    }
                }

                message.thumbData = result
            } else {
                message.thumbData = info.thumbData
            }
        } else if (info.isMsgTypeImg()) {
            val imageObject = WXImageObject()
            message = WXMediaMessage().also { it.mediaObject = imageObject }
            // Image sources are tried in order: raw bytes in thumbData, then image, then
            // imageLocalPath. If all three are empty, the image object carries no data.
            if (info.thumbData != null) {
                imageObject.imageData = info.thumbData
            } else if (!TextUtils.isEmpty(info.image)) {
                imageObject.imagePath = info.image
            } else if (!TextHighlightUtil.isEmpty(info.imageLocalPath)) {
                val context: Context = activity!!
                val wxapi: IWXAPI = api!!
                val path: String = info.imageLocalPath
                var imagePath: String? = path
                // Newer WeChat versions receive a granted FileProvider URI instead of a raw path
                if (wxapi.getWXAppSupportAPI() >= 0x27000D00) {
                    val file = File(path)
                    // On the newer versions, a missing file leaves imagePath null. Older versions
                    // get the raw path even if the file does not exist.
                    imagePath = when {
                        file.exists() -> {
                            val uri = FileProvider.getUriForFile(context, "com.obnevio.lightnote", file)
                            context.grantUriPermission("com.tencent.mm", uri, 1)
                            uri.toString()
                        }
                        else -> null
                    }
                }
                imageObject.imagePath = imagePath
            }
            request!!.transaction = "yxbj_wechat_share_transaction"
        } else if (info.isMsgTypeFile()) {
            val fileObject = WXFileObject()
            message = WXMediaMessage().also { it.mediaObject = fileObject }
            // Without a uri the file message has neither a path nor a title.
            if (info.uri != null) {
                fileObject.filePath = info.uri.toString()
                // The title is the file name from the uri path, so /a/b/report.pdf gives
                // report.pdf.
                message.title = File(info.uri.getPath()).getName()
            }
            request!!.transaction = "yxbj_wechat_share_transaction"
        }
        // If info matches none of the three types, message stays null and the request is still
        // stored with the scene.
        request!!.message = message
        request!!.scene = scene
    }

    protected override fun initialize() {
    }

    protected override fun prepare() {
        // Both isAvailable and launch depend on api being set here. registerApp runs before any
        // request can be sent.
        api = WechatApiHolder.getWxApi()
        api!!.registerApp("YOUR_WECHAT_APP_ID")
    }

    public override fun isAvailable(): Boolean {
        return api != null && activity != null && WechatApiHolder.isWechatInstalled(
            api!!, activity!!
        )
    }

    protected override fun launch() {
        // Does nothing if prepare never set api. Otherwise it sends the stored request as it is,
        // which is null if storeInfo has not run.
        if (api != null) {
            api!!.sendReq(request)
        }
    }
}
