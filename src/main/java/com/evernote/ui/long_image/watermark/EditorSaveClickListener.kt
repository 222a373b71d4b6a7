/*
 * Checks the watermark text typed in the editor and sends it to a server audit endpoint before it
 * can be saved. Text over 20 characters, or text that is blank after trimming, only shows a toast.
 * Otherwise a request tagged with the editor's view model is enqueued, and WatermarkSaveCallback
 * decides whether the text reaches the model.
 */
package com.evernote.ui.long_image.watermark

import android.view.View
import android.widget.EditText
import android.widget.Toast
import app.network.timeout.ErrorLogger
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R

internal class EditorSaveClickListener(private val fragment: EditorWatermarkFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The limit is checked on the raw text, so leading and trailing spaces count toward the 20
        // characters.
        if (fragment.requireView().findViewById<EditText>(R.id.edit_text).text.length > 20) {
            ToastUtils.makeToast(R.string.only_supports_20_characters, Toast.LENGTH_SHORT).show()
            return
        }

        val model = fragment.viewModel

        fragment.requireView().findViewById<EditText>(R.id.edit_text).text.toString().also {
            when {
                it.trim().isEmpty() -> {
                    ToastUtils.makeToast(R.string.preview_long_image_failed_to_save_watermark, Toast.LENGTH_SHORT).show()
                }
                else -> {
                    val method = "/third/share/note/audit/blackList"
                    // A missing token becomes an empty header value; the request is still sent.
                    val auth = Global.accountManager().account.info().getAuthToken() ?: ""

                    // The callback gets the untrimmed text, so the saved value keeps any
                    // surrounding spaces.
                    ErrorLogger
                            .getInstance().newRequest()
                            .setTag(model)
                            .setUrl(Global.accountManager().account.info().serviceUrl + method)
                            .addHeader("auth", auth)
                            .addQueryParam("text", it)
                            .enqueue(WatermarkSaveCallback(model, it))
                }
            }
        }
    }
}
