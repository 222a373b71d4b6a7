/*
 * Requests a note summary from the signed-in account's service and decides whether a note source
 * may have one. generateSummary posts a JSON body with the note identifiers and an auth header to
 * the summary endpoint. The nested handler turns the HTTP reply into an onSuccess or onFailure
 * call. isSourceSupported reads an allow list from remote config, with a built-in default list.
 */
package summary

import android.text.TextUtils
import android.util.Log
import com.evernote.util.AppComponents
import app.http.callback.ResponseCallback
import app.network.timeout.ErrorLogger
import org.json.JSONArray
import org.json.JSONObject
import app.remoteconfig.ConfigManager
import java.net.HttpURLConnection

object SummaryGenerator {
    /**
     * 生成笔记摘要
     *
     * @param noteGuid
     * @param shardId
     * @param shareKeyOrGlobalId
     * @param callback 结果回调
     */
    fun generateSummary(
        noteGuid: String, shardId: String?, shareKeyOrGlobalId: String?,
        callback: SummaryCallback,
    ) {
        // An empty guid fails synchronously and sends no request.
        if (TextUtils.isEmpty(noteGuid)) {
            callback.onFailure()
            return
        }
        val account = AppComponents.accountManager().account
        val responseHandler: ResponseCallback = SummaryResponseHandler(callback)
        val url: String = account.info().serviceUrl + "/third/ast/client/summary/generateSummary"

        // JSONObject.put with a null value stores no key, so a null shardId or shareKeyOrGlobalId
        // is left out of the body.
        val json = JSONObject().apply {
            put("noteGuid", noteGuid)
            put("shardId", shardId)
            put("shareKeyOrGlobalId", shareKeyOrGlobalId)
        }
        val request = ErrorLogger.getInstance().newRequest()
        request.setTag(this)
        request.addHeader("auth", account.authToken)
        request.setUrl(url)
        request.setRawBody(true)
        request.setStringBody(json.toString())
        request.enqueue(responseHandler)
    }

    /**
     * 判断当前笔记的来源是否在配置的白名单中
     *
     * @param source 笔记的 source
     * @return true 在白名单中，返回 true
     */
    fun isSourceSupported(source: String?): Boolean {
        if (TextUtils.isEmpty(source)) {
            return false
        }
        try {
            val rawSupportSourceList = ConfigManager.getInstance().getValue(
                "note_summary_source_support_list",
                "[\"web.clip7\", \"web.clip\",\"widget.clip\"]"
            )
            val sourceList: MutableList<String> = ArrayList()
            // A config value that is not a JSON array throws and is caught, giving false.
            val jsonArray = JSONArray(rawSupportSourceList)
            if (jsonArray.length() > 0) {
                val len = jsonArray.length()
                for (i in 0 until len) {
                    sourceList.add(jsonArray.getString(i))
                }
            }
            if (sourceList.isEmpty()) {
                return false
            }
            // Exact, case-sensitive match: with the default list "web.clip" gives true, "Web.clip"
            // gives false.
            return sourceList.contains(source)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    private class SummaryResponseHandler(private val callback: SummaryCallback) :
        ResponseCallback() {
        public override fun onFailure(httpCode: Int, result: String?) {
            callback.onFailure()
            Log.e("c", "generateSummary onFailure $httpCode,$result")
        }

        public override fun onSuccess(httpCode: Int, result: String?) {
            Log.e("c", "generateSummary onSuccess $httpCode,$result")
            // A reply delivered here still fails when the body is empty or the status is not 200.
            if (TextUtils.isEmpty(result) || httpCode != HttpURLConnection.HTTP_OK) {
                callback.onFailure()
                return
            }
            try {
                val json = JSONObject(result)
                val commonResponse = json.optJSONObject("commonResponse")
                // Both an inner code of 200 and a non-empty summaryInfo are needed; for example,
                // code 500 or a missing summaryInfo falls through to onFailure.
                if (commonResponse != null &&
                    commonResponse.optInt("code") == HttpURLConnection.HTTP_OK
                ) {
                    val summaryInfo = json.optString("summaryInfo")
                    if (!TextUtils.isEmpty(summaryInfo)) {
                        callback.onSuccess(summaryInfo)
                        return
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Every path that delivered no summary, including JSON parse errors, ends here.
            callback.onFailure()
        }
    }
}
