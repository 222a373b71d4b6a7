/*
 * Handles the server's reply to the watermark text audit that EditorSaveClickListener sends. Only
 * a reply whose "content" field is true stores the text in the editor model.
 */
package com.evernote.ui.long_image.watermark

import android.widget.Toast
import app.http.callback.ResponseCallback
import com.evernote.Evernote
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import org.json.JSONObject

class WatermarkSaveCallback(private val model: EditWaterMarkViewModel, private val text: String) : ResponseCallback() {

    override fun onFailure(errorCode: Int, response: String?) {
        // The raw response body is shown as the toast text.
        Toast.makeText(Evernote.getAppContext(), response, Toast.LENGTH_SHORT).show()
    }

    override fun onSuccess(errorCode: Int, response: String?) {
        // A null body becomes an empty string, which JSONObject rejects by throwing; a body
        // without a true content flag shows the save-failed toast.
        val jsonObject = JSONObject(response ?: "")
        val isSuccess = jsonObject.optBoolean("content", false)
        if (isSuccess) {
            model.watermarkText.value = text
        } else {
            ToastUtils.makeToast(R.string.preview_long_image_failed_to_save_watermark, Toast.LENGTH_SHORT).show()
        }
    }

}
