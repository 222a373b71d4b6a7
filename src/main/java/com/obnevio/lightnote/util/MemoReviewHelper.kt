/*
 * Keeps a review list cached as JSON in MemoPrefs, together with a rotating position into it.
 * pullMemoReviewList refreshes the cache and resets the position to -1, so the next
 * advanceReviewIndex call yields 0. readCachedReviews parses the cache back into a list, and
 * requestReviewSetting stores a separately fetched setting.
 */
package com.obnevio.lightnote.util

import androidx.annotation.WorkerThread
import app.util.AppUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.obnevio.lightnote.repository.MainMemoRepository
import com.obnevio.lightnote.response.ReviewInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MemoReviewHelper {

    private val repository by lazy { MainMemoRepository() }

    @WorkerThread
    fun readCachedReviews(): List<ReviewInfo>? {
        val data = MemoPrefs.getAppWidgetReviewData()
        // An empty stored string yields null without attempting a parse.
        if (data.isEmpty()) return null
        val parsed = JSON.parseObject<List<ReviewInfo>>(data, object : TypeReference<List<ReviewInfo>>() {})
        return parsed?.let { ArrayList(it) }
    }

    @WorkerThread
    fun advanceReviewIndex(data: List<ReviewInfo>?): Int {
        val index = MemoPrefs.getAppWidgetReviewIndex()
        // Falls back to the cache when no list is passed; a missing or empty list stores -1.
        val list = data ?: readCachedReviews()
        return if (list.isNullOrEmpty()) {
            MemoPrefs.setAppWidgetReviewIndex(-1)
            -1
        } else {
            // Wraps around: with 3 reviews and stored index 2 the result is 0, and a stored -1
            // also becomes 0.
            val newIndex = (index + 1) % list.size
            MemoPrefs.setAppWidgetReviewIndex(newIndex)
            AppUtils.logInfo("plusReviewIndex newIndex=$newIndex")
            newIndex
        }
    }

    @WorkerThread
    suspend fun pullMemoReviewList() {
        val listBase = repository.getMemoReviewList()
        AppUtils.logInfo("MemoAppWidgetService_ pullMemoReviewList isNullOrEmpty: ${listBase.data.isNullOrEmpty()}")
        // A null data field leaves the previous cache, update time and index untouched.
        listBase.data?.let {
            val value = JSON.toJSONString(it)
            MemoPrefs.setAppWidgetReviewData(value)
            MemoPrefs.setAppWidgetLastUpdateTime(System.currentTimeMillis())
            AppUtils.logInfo("MemoAppWidgetService_  保存数据  更新时间")
            MemoPrefs.setAppWidgetReviewIndex(-1)
        }
    }

    suspend fun requestReviewSetting() {
        val response = withContext(Dispatchers.IO) {
            repository.getReviewSetting(2)
        }
        AppUtils.logInfo("response = $response")
        // A null setting is stored as an empty string.
        val value = if (response.data == null) "" else JSON.toJSONString(response.data)
        MemoPrefs.setWidgetReviewSetting(value)
    }
}
