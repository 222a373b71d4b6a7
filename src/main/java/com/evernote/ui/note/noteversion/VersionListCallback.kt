package com.evernote.ui.note.noteversion

import com.evernote.android.ce.event.UserInfo
import com.evernote.ui.note.bean.NoteVersionResponse
import com.google.gson.Gson
import app.device.LogcatLogger
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import android.util.Log

/**
 * Posts one VersionLoadState per finished call to the model; loadMore is copied into every state
 * so observers can tell an appended page from a fresh load.
 */
class VersionListCallback internal constructor(
    private val model: HistoryListViewModel,
    private val loadMore: Boolean,
) : Callback<ResponseBody> {

    /**
     * Invoked when a network exception occurred talking to the server or when an unexpected exception occurred
     * creating the request or processing the response.
     */
    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        // Loading is cleared before the state is posted, so an observer of the state never sees
        // loading still on.
        model.setLoading(false)
        val state = HistoryListViewModel.VersionLoadState()
        state.setLoadMore(loadMore)
        state.setSuccess(false)
        model.getVersionListState().postValue(state)
        if (LogcatLogger.instance.isLoggable(Log.DEBUG, null)) {
            LogcatLogger.instance.log(Log.DEBUG, null, null, "NoteVersionViewModel onFailure = ${t.message}")
        }
    }

    /**
     * Invoked for a received HTTP response.
     *
     *
     * Note: An HTTP response may still indicate an application-level failure such as a 404 or 500.
     */
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (LogcatLogger.instance.isLoggable(Log.DEBUG, null)) {
            LogcatLogger.instance.log(Log.DEBUG, null, null, "NoteVersionViewModel onResponse")
        }
        try {
            model.setLoading(false)

            val state = HistoryListViewModel.VersionLoadState()
            state.setLoadMore(loadMore)
            // Only status 200 counts as success, so any other 2xx is reported as a failure, yet a
            // present body is still parsed and attached.
            state.setSuccess(response.code() == HTTP_SUCCESS)

            val body = response.body()
            // With no body the state is posted without a response.
            if (body == null) {
                model.getVersionListState().postValue(state)
                return
            }

            // string() reads the whole body and consumes it, so it can be read only once.
            val bodyStr = body.string()
            val gson = Gson()
            val versionList = gson.fromJson(bodyStr, NoteVersionResponse::class.java)

            if (versionList?.data != null) {
                for (noteVersion in versionList.data) {
                    // The colour index restarts for each version, so colours cycle per version:
                    // with 3 colours the 4th uid gets colour 0 again.
                    var i = 0
                    for (uid in noteVersion.uids.keys) {
                        noteVersion.userInfos
                            .add(
                                UserInfo(
                                    uid,
                                    "",
                                    model.getPortraitColors()[i % (model.getPortraitColors().size)],
                                    null,
                                ),
                            )
                        i++
                    }
                }
            }
            state.setResponse(versionList)
            model.getVersionListState().postValue(state)
        } catch (e: Exception) {
            // On a read or parse exception a failed state is posted for this call, as on a failure.
            onFailure(call, e)
            if (LogcatLogger.instance.isLoggable(Log.ERROR, null)) {
                LogcatLogger.instance.log(Log.ERROR, null, null, "getNoteVersionList e: ${e.message}")
            }
        }
    }

    companion object {
        private const val HTTP_SUCCESS = 200
    }
}
