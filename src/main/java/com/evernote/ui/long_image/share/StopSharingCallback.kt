/*
 * Turns the stop-sharing response into a toast. The success toast appears only when the HTTP
 * status is 200 and the JSON body has a "code" whose string value is "200". A different status, a
 * missing or other code, a body that is not JSON, or a transport failure all show the failure
 * toast.
 */
package com.evernote.ui.long_image.share

import app.http.callback.ResponseCallback
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import java.net.HttpURLConnection
import org.json.JSONException
import org.json.JSONObject

class StopSharingCallback(private val dialog: ShareLongImageDialog) : ResponseCallback() {

    override fun onSuccess(statusCode: Int, response: String) {
        if (statusCode != HttpURLConnection.HTTP_OK) {
            ToastUtils.showToast(R.string.share_wechat_miniprogram_stop_public_sharing_failed)
        } else {
            try {
                val jsonObject = JSONObject(response)
                // optString also matches a numeric code, so both "200" and 200 in the body count
                // as success.
                if (jsonObject.has("code") && HttpURLConnection.HTTP_OK.toString() == jsonObject
                                .optString("code")) {
                    ToastUtils.showToast(R.string.share_wechat_miniprogram_stop_public_sharing_success)
                } else {
                    ToastUtils.showToast(R.string.share_wechat_miniprogram_stop_public_sharing_failed)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                ToastUtils.showToast(R.string.share_wechat_miniprogram_stop_public_sharing_failed)
            }
        }
    }

    override fun onFailure(i: Int, error: String) {
        ToastUtils.showToast(R.string.share_wechat_miniprogram_stop_public_sharing_failed)
    }
}
