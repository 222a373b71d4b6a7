/*
 * Wraps one backend reply for Gson: a numeric code, a message, an optional error, a typed payload,
 * paging data and a nested status. The payload is filled from "data" or from any of the listed
 * alternate JSON keys, so one wrapper serves several endpoints. Callers judge the outcome through
 * the helper methods, which compare code or status.code against the constants below. General
 * codes, tag codes and the nested status each have their own success value.
 */
package com.obnevio.lightnote.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ResponseJson<T>(
    var code: Int = FAIL,
    var message: String? = null,
    var error: Error? = null,
    @SerializedName(
        alternate = ["memoList", "userStats", "journeyList", "useStartTime", "reviews",
            "attention", "entities", "membership"], value = "data"
    )
    var data: T? = null,

    val pagination: Pagination? = null,
    var status: ResponseStatus? = null
) {

    /**
     * Codes are plain Ints and some values repeat, for example MEMO_EXCEEDED and
     * MEMO_SERVICE_QUOTA_EXCEEDED are both 20018, so a code alone cannot tell those names apart.
     */
    companion object {
        /*==================后端返回的结果码*/
        /**
         * 请求成功
         */
        const val SUCCESS = 20000

        /**
         * 请求失败
         */
        const val FAIL = 0

        /**
         * 参数为空
         */
        const val PARAMS_NULL = 1001

        /**
         * 参数错误
         */
        const val PARAMS_ERROR = 1002

        /**
         * 数据不存在
         */
        const val DATA_NOT_EXIST = 1003

        /**
         * RPC逻辑错误
         */
        const val RPC_ERROR = 1004

        /**
         * 数据错误
         */
        const val DATA_ERROR = 1005

        /**
         * 条目不存在
         */
        const val ITEMS_NOT_EXIST = 3001

        /**
         * 加解密，用户错误
         */
        const val EN_DE_CRYPT_USER_ERROR = 501

        /**
         * 内部错误
         */
        const val SERVER_ERROR = 500

        /**
         * 请求参数错误
         */
        const val REQUEST_PARAMETER_ERROR = 404

        /**
         * 用户被拉黑
         */
        const val USER_BLACKED = 402

        /**
         * 非法用户
         */
        const val ILLEGAL_USER = 401

        /**
         * 获取不到资源
         */
        const val RESOURCE_NOT_FOUND = 403

        /**
         * 用户不存在
         */
        const val USER_NOT_EXIST = 4001

        /**
         * 获取用户信息错误
         */
        const val USER_GET_ERROR = 4002

        /**
         * 剪贴内容审核不通过
         */
        const val COPY_LINK_NOT_PASS = 20007
        const val UNDER_REVIEWING = 20008
        const val TRANS_INTERNAL_ERROR = 20002

        //笔记超出限制
        const val MEMO_EXCEEDED = 20018

        //资源内容无效
        const val RESOURCE_CONTENT_INVALID = 20012

        //瞬间已被删除
        const val MEMO_DELETED = 20015

        //录音转写次数达到上限
        const val ASR_REACHES_TIMES_LIMIT = 20027

        //录音转写失败
        const val ASR_FAILED = 20028

        //服务容量不足
        const val MEMO_SERVICE_QUOTA_EXCEEDED = 20018

        // 存在相同guid笔记
        const val MEMO_GUID_REPEAT = 20030

        // 设备数量超限
        const val MEMO_DEVICE_EXCEEDED = 20033

        // 空间超限
        const val SPACE_EXCEEDED = 20034

        /*==================标签相关的错误信息，独立的*/
        /**
         * 标签请求成功
         */
        const val TAG_SUCCESS = 0

        /**
         * 置顶数量达到上限
         */
        const val TAG_STICK_NUM_TEN = 2001

        /**
         * 命名重复，请重新命名
         */
        const val TAG_NAME_REPEAT = 2002

        /**
         * 标签机请求失败，请重试
         */
        const val TAG_MACHINE_FAIL = 2003

        /**
         * 置顶失败，请重试
         */
        const val TAG_STICK_REPEAT = 2004

        /**
         * 取消置顶失败，请重试
         */
        const val TAG_CANCEL_STICK_REPEAT = 2005


        // json，状态码，成功
        const val STATUS_TAG_SUCCESS = 200
    }

    /**
     * True only for 20000, so a reply whose code stays at its default FAIL (0) never passes.
     */
    fun isSuccess(): Boolean = isCode(SUCCESS)

    /**
     * TAG_SUCCESS has the same value as FAIL (0), so a reply whose code stays at its default also
     * reads as a tag success.
     */
    fun isTagSuccess(): Boolean = isCode(TAG_SUCCESS)

    fun isStatusSuccess(): Boolean = isStatusCode(STATUS_TAG_SUCCESS)

    fun isCode(code: Int): Boolean = this.code == code

    /**
     * Returns false when status is null, whatever code is asked for.
     */
    fun isStatusCode(code: Int): Boolean = status?.let { it.code == code } ?: false
}
