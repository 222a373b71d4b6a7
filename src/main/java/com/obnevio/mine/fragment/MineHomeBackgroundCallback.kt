package com.obnevio.mine.fragment

import android.text.TextUtils
import android.util.Log
import com.obnevio.base.BaseFragment
import app.http.callback.ResponseCallback
import java.net.HttpURLConnection

class MineHomeBackgroundCallback(private val fragment: MineFragment) : ResponseCallback() {
    override fun onFailure(code: Int, error: String?) {
        Log.i(BaseFragment.logTag, "mine homepage bg url error：$error")
        MineFragment.loadBackgroundImage(fragment, null)
    }

    /**
     * A 200 with a non-empty body loads the URL it carries. Empty bodies, other codes and failures all
     * fall back to loadBackgroundImage(null).
     */
    override fun onSuccess(code: Int, response: String?) {
        if (code == HttpURLConnection.HTTP_OK) {
            if (TextUtils.isEmpty(response)) {
                MineFragment.loadBackgroundImage(fragment, null)
            } else {
                MineFragment.loadBackgroundImage(fragment, response)
            }
        } else {
            MineFragment.loadBackgroundImage(fragment, null)
        }
    }
}
