/*
 * Asks a remote tagging service for suggested tags for one note, saves the returned tag texts in
 * account preferences keyed by the note guid, and reports the outcome through EventBus.
 * generateSmartTags decides whether to send the request, builds a JSON SmartTagSource from the
 * note's title and ENML, and posts it asynchronously. Its callback passes the body to
 * handleResponse, which parses a SmartTag. A success code leads to processAutoTags, which saves
 * the tags on the io scheduler and then posts a SmartTagEvent. The nested classes are the Gson
 * request, response and event shapes.
 */
package com.evernote.ui.tags

import android.text.TextUtils
import androidx.annotation.Keep
import app.http.callback.ResponseCallback
import com.evernote.Evernote
import com.evernote.client.Account
import com.evernote.client.SyncService
import com.evernote.ui.helper.NetworkUtils
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.internal.Primitives
import com.obnevio.lightnote.R
import com.obnevio.utils.AccountPrefs
import io.reactivex.internal.functions.Functions
import app.log.AppLogger
import app.network.timeout.ErrorLogger
import app.note.ServiceLevel
import io.reactivex.Observable
import app.remoteconfig.ConfigManager
import request.PostRequest
import summary.SummaryGenerator
import java.lang.reflect.Type
import com.google.gson.annotations.SerializedName
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

/**
 * auto selects the automatic mode, which skips requests and stays silent on service errors. guid
 * and linked identify the note passed to every uiHelper lookup.
 */
class SmartTagUtil(auto: Boolean, guid: String?, linked: Boolean) {
    /**
     * Posted on the default EventBus. error and reachLimit describe the outcome, and auto and guid
     * copy the requesting instance's fields.
     */
    @Keep
    class SmartTagEvent {
        @JvmField
        var error = false
        @JvmField
        var auto = false
        @JvmField
        var reachLimit = false

        @JvmField
        var guid: String? = null
    }

    @Keep
    enum class TagType(@JvmField var code: Int) {
        UNKNONWN_TAG_TYPE(0),
        LABEL(1),
        KEYWORD(2)
    }

    @Keep
    class SmartTagSource {
        @JvmField
        var sourceType: Int = 2

        @JvmField
        var content: String? = null

        @JvmField
        var noteGuid: String? = null

        @JvmField
        var title: String? = null
    }

    @Keep
    class AutoTag : Comparable<AutoTag?> {
        @JvmField
        @SerializedName("content")
        var content: String? = null

        @JvmField
        @SerializedName("type")
        var type: TagType? = null

        @JvmField
        @SerializedName("score")
        var score: Double = 0.0

        /**
         * Orders by descending score, so a tag scoring 0.9 sorts before one scoring 0.5. Any tag
         * sorts before a null.
         */
        override fun compareTo(tag: AutoTag?): Int {
            if (tag == null) {
                return -1
            }
            return java.lang.Double.compare(tag.score, this.score)
        }
    }

    @Keep
    class SmartTag {
        @JvmField
        @SerializedName("autoTags")
        var autoTags: MutableList<AutoTag?>? = null

        @JvmField
        @SerializedName("commonResponse")
        var commonResponse: CommonResponse? = null
    }

    @Keep
    class CommonResponse {
        @JvmField
        @SerializedName("code")
        var code: Int = 0

        @JvmField
        @SerializedName("message")
        var message: String? = null

        @JvmField
        @SerializedName("commonCode")
        var commonCode: CommonCode? = null
    }

    /**
     * CommonResponse.code is an Int and is compared against these code values. The commonCode enum
     * field is not consulted here.
     */
    @Keep
    enum class CommonCode(@JvmField var code: Int) {
        NONE(0),
        SUCCESS(200),
        DATA_REQUIRE(10001),
        INVALID_AUTH(10003),
        EXCEPTION(10010),
        TAG_EMPTY(10020),
        TAG_LAB_SERVICE_ERROR(10021),
        CONTENT_TOO_SHORT(10022),
        EXCEED_AST_LIMIT(10023)
    }

    private val logger = AppLogger.forClass(SmartTagUtil::class.java)

    private val account: Account = Global.accountManager().getAccount()

    private val guid: String?
    private val linked: Boolean
    private val auto: Boolean

    init {
        this.guid = guid
        this.linked = linked
        this.auto = auto
    }


    /**
     * Runs on whatever thread calls it. From onTagsSaved that is an io thread, because the chain
     * has no observeOn.
     */
    private fun postEvent(reachLimit: Boolean, error: Boolean) {
        val event: SmartTagEvent = SmartTagEvent()
        event.auto = this.auto
        event.guid = this.guid
        event.reachLimit = reachLimit
        event.error = error
        EventBus.getDefault().post(event)
    }


    /**
     * A null or empty tag list returns without posting any event. If saving throws,
     * onErrorReturnItem turns it into false, so onTagsSaved posts nothing.
     */
    private fun processAutoTags(smartTag: SmartTag) {
        if (smartTag.autoTags == null || smartTag.autoTags!!.size == 0) {
            return;
        }
        Observable.just(smartTag.autoTags)
            .map { list -> saveTagContents(this, list) }
            .subscribeOn(Schedulers.io())
            .onErrorReturnItem(false)
            .subscribe({ result -> onTagsSaved(this, result!!) }, Functions.ON_ERROR_MISSING)
    }

    /**
     * An account counts as exhausted only if it is neither premium-or-higher nor above the BASIC
     * AI level, and its stored count has reached the remote maximum. The maximum defaults to 3, so
     * a count of 3 against that default returns true.
     */
    fun isTrialExhausted(): Boolean {
        val canUse: Boolean = Global.accountManager().getAccount().info().isPremiumOrHigher()
                || Global.accountManager().getAccount().info().getAiLevel()!!.value > ServiceLevel.BASIC.value
        val currentCount: Int = AccountPrefs.getInt(Evernote.getAppContext(), "smart_tag_freetrial_count", 0)
        //一般用户
        return !canUse && currentCount >= (ConfigManager.getInstance().getValue(
            "smart_tag_request_max_count",
            3
        ) as Int)
    }

    /**
     * Returns true once the request is enqueued, not when tags arrive. It returns false when the
     * preconditions fail or the network is unavailable.
     */
    fun generateSmartTags(): Boolean {
        var shouldRequest: Boolean = true
        if (this.auto) {
            // Saved tags are stored under the guid key, so a note that already has tags reports
            // success without any request.
            if (AccountPrefs.contains(this.guid)) {
                postEvent(false, false)
                shouldRequest = false
            } else if (isTrialExhausted()) {
                shouldRequest = false
            } else {
                var uri: String? = null
                var text: String?
                try {
                    uri = this.account.uiHelper.getNoteUrl(this.guid, this.linked)
                    text = this.account.uiHelper.getNoteText(this.guid, this.linked)
                } catch (e: Exception) {
                    this.logger.logDebug("SmartTagUtil isClipperNote():: got an exception " + e, null)
                    text = null
                }
                // Stays true unless the source URL is unsupported and the note text is empty. Only
                // in that case is the content length checked.
                var isClipperNote: Boolean = true
                if (!SummaryGenerator.isSourceSupported(uri) && TextUtils.isEmpty(text)) {
                    isClipperNote = false
                }

                if (!isClipperNote) {
                    // If the length lookup fails, the value stays 0 and the request is dropped.
                    // For example, a length of 499 rejects the note and 500 accepts it.
                    var contentLength: Long = 0
                    try {
                        contentLength = this.account.uiHelper.getContentLength(this.guid, this.linked)
                    } catch (e: Exception) {
                        this.logger.logDebug("SmartTagUtil checkContentLength():: got an exception " + e, null)
                    }
                    shouldRequest = contentLength >= 500
                }
            }
        }

        if (!shouldRequest) {
            this.logger.logDebug("SmartTagUtil auto generate smart tag don't mean to the condition, abort.", null)
            return false
        }
        if (NetworkUtils.isNetworkUnavailable(Evernote.getAppContext())) {
            ToastUtils.showToast(R.string.network_is_unreachable)
            return false
        }
        // The trial counter is incremented before the request is sent, so failed or empty
        // responses still use up a trial. The check here is isPremium(), not the wider check in
        // isTrialExhausted.
        if (!this.account.info().isPremium()) {
            val currentCount: Int = AccountPrefs.getInt(Evernote.getAppContext(), "smart_tag_freetrial_count", 0)
            AccountPrefs.putInt(Evernote.getAppContext(), "smart_tag_freetrial_count", currentCount + 1)
        }
        val call: PostRequest = ErrorLogger.getInstance().newPost()
        call.addHeader("auth", this.account.authToken)
        val source: SmartTagSource = SmartTagSource()
        source.noteGuid = this.guid
        // Failures to read the title or the content are only logged, and the request is still sent
        // with that field left null.
        try {
            source.title = this.account.uiHelper.getNoteTitle(this.guid, this.linked)
        } catch (e: Exception) {
            this.logger.logDebug("SmartTagUtil getNoteTitleByGuid():: got an exception " + e, null)
        }
        try {
            source.content = SyncService.generateEnmlContent(this.account, this.guid, this.linked)
        } catch (e: Exception) {
            this.logger.logDebug("SmartTagUtil generateEnmlContent():: got an exception " + e, null)
        }

        source.sourceType = 2
        call.setStringBody(Gson().toJson(source, SmartTagSource::class.java))
        call.setRawBody(true)
        call.setUrl(this.account.info().getServiceUrl() + "/third/ast/generic/tag/generateAutoTags")
        call.enqueue(object : ResponseCallback() {
            override fun onFailure(statusCode: Int, reason: String?) {
            }

            override fun onSuccess(statusCode: Int, result: String?) {
                // An empty body is only logged, so no event is posted and the caller gets no
                // signal.
                if (result == null || TextUtils.isEmpty(result)) {
                    this@SmartTagUtil.logger.logDebug(
                        "SmartTagUtil generate smart tag got empty result, statusCode=" + statusCode + "," +
                                "guid=" + this@SmartTagUtil.guid + ", isLinked=" + this@SmartTagUtil.linked + ".",
                        null
                    )
                    return
                }
                handleResponse(this@SmartTagUtil, result)
            }
        })
        return true
    }

    companion object {
        @JvmStatic
        fun handleResponse(smartTagUtil: SmartTagUtil, result: String?) {
            smartTagUtil.logger.logDebug(
                "SmartTagUtil generate smart tag result, response=" + result + ",guid=" +
                        smartTagUtil.guid + ", isLinked=" + smartTagUtil.linked + ".", null
            )
            try {
// 接口返回的JSON序列化为对应实体类
                val tag: SmartTag? = Primitives.wrap(SmartTag::class.java)
                    .cast(Gson().fromJson<Any>(result, SmartTag::class.java as Type))
                if (tag != null && tag.commonResponse != null) {
                    if (tag.commonResponse!!.code == CommonCode.SUCCESS.code) {
                        smartTagUtil.processAutoTags(tag)
                    } else  // auto = true表示为自动生成，此时不主动推UI，走原逻辑
                    {
                        // In auto mode, failure codes produce no toast and no event.
                        // EXCEED_AST_LIMIT is the only code that sets reachLimit, and every other
                        // failure posts error with reachLimit false.
                        if (!smartTagUtil.auto) {
                            // 达到次数上限
                            if (tag.commonResponse!!.code == CommonCode.EXCEED_AST_LIMIT.code) {
                                smartTagUtil.postEvent(true, true)
                            } else if (tag.commonResponse!!.code == CommonCode.TAG_EMPTY.code) {
                                ToastUtils.showToast(R.string.smart_tag_empty_result)
                                smartTagUtil.postEvent(false, true)
                            } else if (tag.commonResponse!!.code == CommonCode.CONTENT_TOO_SHORT.code) {
                                ToastUtils.showToast(R.string.smart_tag_failed_short_length)
                                smartTagUtil.postEvent(false, true)
                            } else {
                                ToastUtils.showToast(R.string.smart_tag_no_available_result)
                                smartTagUtil.postEvent(false, true)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                smartTagUtil.logger.logDebug("SmartTagUtil generate smart tag got an exception $e", null)
            }
        }

        @JvmStatic
        fun saveTagContents(smartTagUtil: SmartTagUtil, tags: MutableList<AutoTag?>?): Boolean {
            val tagStrs: MutableList<String?> = ArrayList<String?>()
            for (tag: AutoTag? in tags!!) {
                if (tag == null) {
                    continue
                }
                tagStrs.add(tag.content)
            }

            AccountPrefs.putObjectList(Evernote.getAppContext(), smartTagUtil.guid, tagStrs)
            return true
        }

        @JvmStatic
        fun onTagsSaved(smartTagUtil: SmartTagUtil, result: Boolean) {
            if (result) {
                smartTagUtil.postEvent(false, false)
            }
        }
    }
}
