/*
 * Chooses one timeout for each OkHttp request by substring-matching its full URL against two fixed
 * path lists, then applies that value to connect, read and write before passing the request on.
 */
package app.network.timeout

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.Response

/**
 * 按请求地址设置超时的拦截器
 *
 * - shortTimeoutPaths 中的接口 → 10s
 * - longTimeoutPaths 中的接口  → 3s
 * - 其他接口                  → 60s
 *
 * 连接、读、写超时使用同一个值。
 */
class TimeoutInterceptor : Interceptor {

    companion object {
        /**
         * 超时 10s 的任务同步接口
         */
        private val shortTimeoutPaths = listOf(
            "/third/tasks/sync/taskSyncPull",
            "/third/tasks/sync/taskNewSyncPush",
            "/third/tasks/sync/taskNewSyncPayWallInfo",
            "/third/tasks/sync/holiday",
        )

        /**
         * 超时 3s 的接口（目前为空）
         */
        private val longTimeoutPaths = listOf<String>()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // The whole URL string is tested, not just the path, so a listed path matches wherever it
        // appears, including inside the query string.
        val path = request.url().toString()

        // Branches are tried in order, so a URL that matches both lists gets 10 seconds.
        val timeoutSeconds = when {
            shortTimeoutPaths.any { path.contains(it) } -> 10
            longTimeoutPaths.any { path.contains(it) } -> 3
            else -> 60
        }

        val timeoutUnit = TimeUnit.SECONDS
        // The timeouts apply only to this chain's call, and the request itself is passed on
        // unchanged.
        return chain
            .withConnectTimeout(timeoutSeconds, timeoutUnit)
            .withReadTimeout(timeoutSeconds, timeoutUnit)
            .withWriteTimeout(timeoutSeconds, timeoutUnit)
            .proceed(request)
    }
}
