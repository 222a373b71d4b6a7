package com.obnevio.lightnote.viewmodel

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import java.io.File
import java.io.IOException

/**
 * Outcome of the avatar upload: the uploaded picture's address goes to the profile update, and
 * the saved file is deleted either way.
 */
internal class AlipayCheckListener(private val model: MemoSettingViewModel, private val imageFile: File) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        imageFile.delete()
        model.status.postValue(MemoSettingViewModel.STATUS_FAILED)
    }

    override fun onResponse(call: Call, response: Response) {
        imageFile.delete()
        val url = response.body()?.string()?.let { runCatching { JSONObject(it).getJSONObject("data").getString("url") }.getOrNull() }
        if (response.isSuccessful && url != null) {
            model.updateProfile(url, null)
        } else {
            model.status.postValue(MemoSettingViewModel.STATUS_FAILED)
        }
    }
}
