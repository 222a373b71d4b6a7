/*
 * Keeps one OkHttp WebSocket open to the account's push endpoint while a user is logged in. It
 * acknowledges each incoming message and turns it into stored rows, badge counts, system
 * notifications and bus events. onCreate registers with RxBus, builds the heartbeat sender and
 * connects. The listener built in connect starts the heartbeat on open, stops it on failure or
 * close, and retries up to ten times after failures unless disconnect has set closedOnPurpose.
 * Outgoing beans go through sendMsgToWebSocketServer to sendMessage as JSON. The companion's
 * counters are process-wide, so every badge posted is badgeBaseCount plus the messages counted
 * since the last resetBadgeCounts.
 */
package com.obnevio.websocket.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.os.Build
import android.os.IBinder
import android.text.TextUtils
import android.util.Log

import androidx.annotation.Keep
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat

import bus.RxBus
import com.evernote.Evernote
import com.evernote.client.BootstrapUtil
import com.evernote.ui.helper.NetworkUtils
import com.evernote.util.Global
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.obnevio.library.http.LibrarySyncService
import com.obnevio.lightnote.R
import okhttp3.WebSocketListener
import com.obnevio.profile.db.ProfileRepository
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.websocket.bean.WebSocketBadgeBean
import com.obnevio.websocket.bean.WebSocketCloseBean
import com.obnevio.websocket.bean.WebSocketCoSpaceBean
import com.obnevio.websocket.bean.WebSocketNotificationEmptyBean
import com.obnevio.websocket.bean.WebSocketReceiveBean
import com.obnevio.websocket.bean.WebSocketSendBean
import com.obnevio.websocket.bean.WebSocketStatus
import com.obnevio.websocket.db.WebSocketDbHelper
import heartbeat.HeartbeatSender
import intents.NoteListIntents
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import org.jetbrains.anko.AnkoLogger
import org.json.JSONObject
import app.share.ShareManager
import profile.sharing.SharingManager
import app.service.MessageSender
import app.service.ServiceConnectionAdapter
import splash.SplashController
import app.sync2.WebSocketSyncHandler
import java.util.concurrent.TimeUnit

/**
 * 使用OkHttp3维护WebSocket长链接
 * 接收消息类型为：WebSocketReceiveBean
 * 发送消息类型为：WebSocketSendBean
 */
class WebSocketService : Service(), MessageSender, AnkoLogger {
    //WebSocket
    private var webSocket: WebSocket? = null

    //WebSocket Client Builder
    private var httpClientBuilder: OkHttpClient.Builder? = null

    //WebSocket重连次数
    private var reconnectAttempts = 0

    /**
     * Built in onCreate and kept alongside the receiver; it matches only the legacy
     * connectivity-change broadcast.
     */
    private var networkFilter: IntentFilter? = null
    /**
     * Registered in onCreate and unregistered in onDestroy; the null check there stops
     * unregisterReceiver from being called when onCreate never got as far as registering.
     */
    private var networkChangeReceiver: NetworkChangeReceiver? = null

    /**
     * The listener callbacks and disconnect dereference this with !!, so they depend on onCreate
     * having assigned it first.
     */
    private var heartbeatManager: HeartbeatSender? = null

    /**
     * Set only by disconnect and never cleared, so once the socket is closed on purpose no later
     * failure reconnects for the life of this service instance. Volatile because onFailure reads
     * it on an OkHttp thread.
     */
    @Volatile
    private var closedOnPurpose = false

    /**
     * The heartbeat sender is created before connectIfLoggedIn because the listener's onOpen and
     * onFailure use it with !!.
     */
    @RequiresApi(24)
    override fun onCreate() {
        super.onCreate()
        // Registration makes closeWebSocket and sendMsgToWebSocketServer receive bus events for as
        // long as the service lives.
        RxBus.getInstance().register(this)

        heartbeatManager = HeartbeatSender(this)
        // With no logged-in account this opens nothing, and none of the shown code connects again
        // later.
        connectIfLoggedIn()

        networkFilter = IntentFilter().apply {
            addAction("android.net.conn.CONNECTIVITY_CHANGE")
        }
        networkChangeReceiver = NetworkChangeReceiver(heartbeatManager)
        // The receiver only logs whether the active network is available; it does not reconnect
        // the socket.
        registerReceiver(networkChangeReceiver, networkFilter)
    }

    /**
     * Binding is refused, so the service can only be used by starting it.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onDestroy() {
        if (networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver)
        }
        // Posted while this service is still registered, so its own closeWebSocket subscriber can
        // receive it and mark the close as deliberate before teardown.
        RxBus.getInstance().post(WebSocketCloseBean())
        RxBus.getInstance().unregister(this)
        super.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
    }

    /**
     * 连接WebSocket
     */
    private fun connect() {
        // Checked here as well as in connectIfLoggedIn, so reconnects coming from onFailure also
        // stop once the user has logged out.
        if (!Global.accountManager().isLoggedIn) {
            return
        }
        val deviceId = ShareManager.getInstance().md5Hex(NetworkUtils.getDeviceId())
        val serviceUrl = Global.accountManager().account.info().serviceUrl
        // A missing bootstrap file wins over any serviceUrl match. A serviceUrl matching none of
        // the stage names has the socket on its own host.
        val endpoint = when {
            BootstrapUtil.isBootstrapFileAbsent() -> "wss://wss.app.notes.example/ws"
            serviceUrl.contains("stage-3") -> "wss://wss.stage-3.notes.example/ws"
            serviceUrl.contains("stage-4") -> "wss://wss.stage-4.notes.example/ws"
            serviceUrl.contains("stage-8") -> "wss://wss.stage-8.notes.example/ws"
            serviceUrl.contains("stage-10") -> "wss://wss.stage-10.notes.example/ws"
            serviceUrl.contains("stage-11") -> "wss://wss.stage-11.notes.example/ws"
            else -> serviceUrl.replaceFirst("http", "ws") + "/ws"
        }

        // In the fallback branch only the first "http" is replaced, so a serviceUrl beginning with
        // https becomes one beginning with wss, and one beginning with http becomes ws; "/ws" is
        // then appended. The request carries the auth token, the user id and the device id after
        // it has passed through md5Hex.
        val request = Request.Builder()
                .header("token", Global.accountManager().account.authToken)
                .header("userId", Global.accountManager().account.userId.toString())
                .header("deviceId", deviceId)
                .url(endpoint)
                .build()

        //创建WebSocket Client
        val clientBuilder = OkHttpClient.Builder()
                .connectTimeout(60 * 1000L + 3000 * reconnectAttempts, TimeUnit.MILLISECONDS)
                .readTimeout(10 * 60 * 1000L, TimeUnit.MILLISECONDS)
                .writeTimeout(10 * 60 * 1000L, TimeUnit.MILLISECONDS)
        // The connect timeout grows by 3 s per retry: attempt 0 gives 60000 ms and attempt 10
        // gives 90000 ms. The builder is kept only so that onFailure and disconnect can null it.
        httpClientBuilder = clientBuilder
        // newWebSocket starts the handshake asynchronously, and every callback below runs on an
        // OkHttp thread rather than the main thread.
        webSocket = clientBuilder.build().newWebSocket(request, object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket?, text: String) {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "onMessage --- $text")
                }

                try {
                    // Malformed JSON gives null and the message is dropped. Each early return in
                    // this method also skips the reconnectAttempts reset at the end.
                    val receiveBean = try {
                        Gson().fromJson(text, WebSocketReceiveBean::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    if (receiveBean == null) {
                        return
                    }
                    // Type "-1" messages are neither acknowledged nor handled.
                    if (receiveBean.type == "-1") {
                        return
                    }
                    // Every other message is echoed back with the same id and type and with
                    // clientActionType 0. This acknowledgement is sent before any local handling,
                    // so it goes out even if handling later throws.
                    val sendBean = WebSocketSendBean()
                    sendBean.id = receiveBean.id
                    sendBean.type = receiveBean.type
                    sendBean.data = WebSocketSendBean.receiveDataToSendData(receiveBean.data)
                    sendBean.data.clientActionType = 0
                    sendMsgToWebSocketServer(sendBean)
                    // The sync handler sees every acknowledged message, including the ones
                    // filtered out just below.
                    WebSocketSyncHandler.onReceive(receiveBean)
                    // Messages with these codes end after the acknowledgement and the sync step,
                    // with no stored row, badge or notification.
                    if (receiveBean.data.subType == 12 || receiveBean.type == "10") {
                        return
                    }
                    if (receiveBean.type == "1") {

                        // For type "1", customData is expected to be an integer user id. Any parse
                        // failure, including null or empty data, yields 0, which skips the profile
                        // load.
                        var uid = try {
                            Integer.parseInt(receiveBean.data.customData)
                        } catch (e: Exception) {
                            if (Log.isLoggable(loggerTag, Log.INFO)) {
                                Log.i(loggerTag, e.toString())
                            }
                            0
                        }
                        // The profile is loaded first only when all three conditions hold.
                        // handlePushMessage then runs only from the repository's onComplete
                        // callback, so it is skipped if that callback never fires.
                        if (uid != 0
                                && !TextUtils.isEmpty(receiveBean.data.shard)
                                && receiveBean.data.showViewDetail()
                        ) {
                            ProfileRepository.loadProfile(
                                    receiveBean.data.guid,
                                    receiveBean.data.shard,
                                    uid,
                                    object : ProfileRepository.Callback {
                                        override fun onComplete() {
                                            handlePushMessage(
                                                    this@WebSocketService,
                                                    receiveBean
                                            )
                                        }
                                    })
                        } else {
                            // Without a usable uid and shard, the message is handled straight away
                            // and no profile is loaded.
                            handlePushMessage(this@WebSocketService, receiveBean)
                        }
                    } else {
                        handlePushMessage(this@WebSocketService, receiveBean)
                    }
                } catch (e: Exception) {
                    // Any exception from acknowledging or handling is logged and swallowed, so the
                    // listener keeps receiving and the reset below still runs.
                    if (Log.isLoggable(loggerTag, Log.INFO)) {
                        Log.i(loggerTag, e.toString())
                    }
                }
                // A message handled on any path that does not return early resets the retry
                // budget, so the next failure gets ten fresh attempts.
                reconnectAttempts = 0
            }

            override fun onClosing(webSocket: WebSocket?, code: Int, reason: String) {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "onClosing --- $reason")
                }
            }

            override fun onFailure(webSocket: WebSocket?, t: Throwable, response: Response?) {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "onFailure --- Throwable:$t --- response:$response")
                }
                // The heartbeat is stopped and the old socket is cancelled, then closed. Both
                // fields are cleared so the retry below builds a new client and socket.
                heartbeatManager!!.stopHeartBeat()
                this@WebSocketService.webSocket?.cancel()
                this@WebSocketService.webSocket?.close(
                        WebSocketStatus.CODE.NORMAL_CLOSE,
                        WebSocketStatus.TIP.NORMAL_CLOSE
                )
                this@WebSocketService.webSocket = null
                httpClientBuilder = null
                // The retry starts at once with no delay; the only thing that grows is the connect
                // timeout. Counting from 0, at most ten reconnects follow the first connection
                // until onMessage or onClosed resets the counter.
                if (!closedOnPurpose && reconnectAttempts < 10) {//循环重连10次
                    reconnectAttempts++
                    connectIfLoggedIn()
                }
            }

            override fun onOpen(webSocket: WebSocket, response: Response?) {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "onOpen --- $response")
                }
                // The heartbeat starts only after the handshake succeeds, never at connect time.
                heartbeatManager!!.startHeartBeat()
            }

            override fun onClosed(webSocket: WebSocket?, code: Int, reason: String) {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "onClosed --- $reason")
                }
                heartbeatManager!!.stopHeartBeat()
                // A clean close resets the retry budget but does not reconnect.
                reconnectAttempts = 0
            }
        })
    }

    private fun connectIfLoggedIn() {
        if (!Global.accountManager().isLoggedIn) {
            return
        }
        // Errors thrown while building the request, such as Request.Builder rejecting a malformed
        // endpoint URL, are printed here instead of crashing the service or the OkHttp callback
        // thread.
        try {
            connect()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 主动断开
     */
    private fun disconnect() {
        // closedOnPurpose is set before the socket is cancelled, so a failure callback that
        // arrives afterwards does not start a reconnect.
        heartbeatManager!!.stopHeartBeat()
        closedOnPurpose = true
        // With no open socket this throws; closeWebSocket catches that, by which time the
        // heartbeat is already stopped and the flag already set.
        webSocket!!.cancel()
        webSocket!!.close(WebSocketStatus.CODE.NORMAL_CLOSE, WebSocketStatus.TIP.NORMAL_CLOSE)
        webSocket = null
        httpClientBuilder = null
    }

    /**
     * 发送消息
     */
    override fun sendMessage(message: String?) {
        // With no scheduler attached, the create block runs synchronously on the caller's thread,
        // which for acknowledgements is the OkHttp listener thread. A null message only completes,
        // and a null socket means nothing is sent.
        Observable.create<String> { emitter ->
            if (message != null) {
                webSocket?.send(message)
                emitter.onNext(message)
            }
            emitter.onComplete()
        }.subscribe(object : Observer<String> {
            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {

            }

            // onNext is emitted whenever the message is non-null, whether or not a socket existed
            // to send it.
            override fun onNext(value: String) {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "sendMessageToServer Success: $message")
                }
            }

            override fun onError(e: Throwable) {

            }
        })
    }

    /**
     * 主动断开
     */
    @RxBusSubscribe
    @Keep
    fun closeWebSocket(bean: WebSocketCloseBean) {
        try {
            // Any exception from disconnect is logged and otherwise ignored, so a close request on
            // a service with no socket has no further effect.
            disconnect()
        } catch (e: Exception) {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, e.toString())
            }
        }
    }

    /**
     * 监听发送消息
     */
    @RxBusSubscribe
    @Keep
    fun sendMsgToWebSocketServer(bean: WebSocketSendBean) {
        // Called both by bus subscribers and directly by onMessage for acknowledgements; Gson
        // serialises the whole bean, including its data.
        sendMessage(Gson().toJson(bean))
    }

    companion object {
        /**
         * The badge posted is this base plus unreadCount. With a base of 3, two stored messages
         * post badges of 4 and then 5.
         */
        private var badgeBaseCount = 0
        internal var isActive = false
        internal var sharedHandler: ServiceConnectionAdapter? = null
        /** 通知栏 WebSocket消息 未读数 */
        private var unreadCount = 0

        /**
         * Setting the base does not post a badge; the new total shows only with the next stored
         * message.
         */
        @JvmStatic
        fun setBadgeBaseCount(count: Int) {
            badgeBaseCount = count
        }

        /** 清空未读数 */
        @JvmStatic
        fun resetBadgeCounts() {
            // Both parts are zeroed, so the next stored message posts a badge of 1 until a new
            // base is set.
            unreadCount = 0
            badgeBaseCount = 0
        }

        /**
         * Types 1, 2, 4, 5, 7 and 12 go through the agree branch. Every other type is stored,
         * counted and badged, then returns with no system notification and no customData handling.
         */
        fun handlePushMessage(context: WebSocketService, receiveBean: WebSocketReceiveBean) {
            when {
                receiveBean.type == "1"
                        || receiveBean.type == "2"
                        || receiveBean.type == "4"
                        || receiveBean.type == "7"
                        || receiveBean.type == "12"
                        || receiveBean.type == "5" -> {
                    // When agree is "3" or "4" and the type is "1", sendNotification is called
                    // with code 7 or 8 and the method returns without storing, counting or badging
                    // the message.
                    when (receiveBean.data.agree) {
                        "3" -> {
                            when (receiveBean.type) {
                                "1" -> {
                                    val senderBean = JsonArray()
                                    senderBean.add(receiveBean.data.senderId)
                                    // The singleton is created on first use; the null check runs
                                    // outside the lock, and the lock guards only the assignment.
                                    if (SharingManager.instance == null) {
                                        synchronized(SharingManager::class.java) {
                                            SharingManager.instance = SharingManager()
                                        }
                                    }
                                    SharingManager.instance!!.sendNotification(
                                            senderBean,
                                            Global.accountManager().account.userId.toString(),
                                            7,
                                            receiveBean.data.guid.orEmpty(),
                                            Global.accountManager().account.info().accountType.toString()
                                    )
                                    return
                                }
                            }
                            when (receiveBean.type) {
                                "7" -> LibrarySyncService
                            }
                            // Each stored message is marked unread, followed by an
                            // empty-notification event and then the new badge total.
                            receiveBean.data.isRead = false
                            WebSocketDbHelper.insert(receiveBean, null)
                            RxBus.getInstance().post(WebSocketNotificationEmptyBean())
                            unreadCount++
                            val badgeBean = WebSocketBadgeBean()
                            badgeBean.badgeCount = badgeBaseCount + unreadCount
                            RxBus.getInstance().post(badgeBean)
                        }
                        "4" -> {
                            when (receiveBean.type) {
                                "1" -> {
                                    val senderBean = JsonArray()
                                    senderBean.add(receiveBean.data.senderId)
                                    if (SharingManager.instance == null) {
                                        synchronized(SharingManager::class.java) {
                                            SharingManager.instance = SharingManager()
                                        }
                                    }
                                    SharingManager.instance!!.sendNotification(
                                            senderBean,
                                            Global.accountManager().account.userId.toString(),
                                            8,
                                            receiveBean.data.guid.orEmpty(),
                                            Global.accountManager().account.info().accountType.toString()
                                    )
                                    return
                                }
                            }
                            // Apart from the sendNotification codes, agree "4" is handled exactly
                            // like agree "3" and like the else branch: the message is stored,
                            // counted and badged.
                            when (receiveBean.type) {
                                "7" -> LibrarySyncService
                            }
                            receiveBean.data.isRead = false
                            WebSocketDbHelper.insert(receiveBean, null)
                            RxBus.getInstance().post(WebSocketNotificationEmptyBean())
                            unreadCount++
                            val badgeBean = WebSocketBadgeBean()
                            badgeBean.badgeCount = badgeBaseCount + unreadCount
                            RxBus.getInstance().post(badgeBean)
                        }
                        else -> {
                            when (receiveBean.type) {
                                "7" -> LibrarySyncService
                            }
                            receiveBean.data.isRead = false
                            WebSocketDbHelper.insert(receiveBean, null)
                            RxBus.getInstance().post(WebSocketNotificationEmptyBean())
                            unreadCount++
                            val badgeBean = WebSocketBadgeBean()
                            badgeBean.badgeCount = badgeBaseCount + unreadCount
                            RxBus.getInstance().post(badgeBean)
                        }
                    }
                }
                else -> {
                    receiveBean.data.isRead = false
                    WebSocketDbHelper.insert(receiveBean, null)
                    RxBus.getInstance().post(WebSocketNotificationEmptyBean())
                    unreadCount++
                    val badgeBean = WebSocketBadgeBean()
                    badgeBean.badgeCount = badgeBaseCount + unreadCount
                    RxBus.getInstance().post(badgeBean)
                    return
                }
            }

            // 同意/拒绝类消息不通知，也不处理自定义数据
            if (receiveBean.data.agree != "3" && receiveBean.data.agree != "4") {
                // Only types 1, 2, 5 and 12 get a system notification; types 4 and 7 still reach
                // the customData handling below.
                when {
                    receiveBean.type != "7" && receiveBean.type != "4" -> {
                        val id = receiveBean.id
                        var title = receiveBean.data.title
                        if (TextUtils.isEmpty(title))
                            // An empty title falls back to the app name.
                            title = context.resources.getString(R.string.app_name)
                        var content = receiveBean.data.content

                        SplashController.debug = true
                        val pendingIntent = when {
                            context != null -> NoteListIntents.createAllNotesIntent(context)
                            else -> null
                        }

                        if (pendingIntent != null) {
                            var notification: Notification

                            // From API 26 a notification needs a channel. Creating a channel with
                            // an id that already exists reuses that channel.
                            if (Build.VERSION.SDK_INT >= 26) {
                                // All messages share one channel named after the app. Creating a
                                // channel with an existing id reuses it.
                                val channelId = context.resources.getString(R.string.app_name)
                                val channel = NotificationChannel(
                                        channelId, channelId, NotificationManager.IMPORTANCE_HIGH
                                )
                                (context.getSystemService(
                                        Context.NOTIFICATION_SERVICE
                                ) as NotificationManager).createNotificationChannel(channel)

                                notification = Notification.Builder(context.applicationContext, channelId)
                                        .setDefaults(Notification.DEFAULT_ALL)
                                        .setContentTitle(title)
                                        .setContentText(content)
                                        .setLargeIcon(BitmapFactory.decodeResource(
                                                context.resources,
                                                R.mipmap.ic_launcher_round
                                        ))
                                        .setSmallIcon(R.mipmap.ic_launcher_round)
                                        .setAutoCancel(true)
                                        .setContentIntent(PendingIntent.getActivity(
                                                context,
                                                0,
                                                pendingIntent,
                                                0
                                        ))
                                        .build()
                            } else {
                                // Below API 26 the compat builder takes no channel, but it is
                                // given the same defaults, icons and tap intent.
                                val notificationBuilder = NotificationCompat.Builder(context.applicationContext)
                                notification = notificationBuilder
                                        .setDefaults(Notification.DEFAULT_ALL)
                                        .setContentTitle(title)
                                        .setContentText(content)
                                        .setLargeIcon(BitmapFactory.decodeResource(
                                                context.resources,
                                                R.mipmap.ic_launcher_round
                                        ))
                                        .setSmallIcon(R.mipmap.ic_launcher_round)
                                        .setAutoCancel(true)
                                        .setContentIntent(PendingIntent.getActivity(
                                                context,
                                                0,
                                                pendingIntent,
                                                0
                                        ))
                                        .build()
                            }

                            (context.getSystemService(
                                    Context.NOTIFICATION_SERVICE
                            ) as NotificationManager).notify(1, notification)
                        }
                    }
                }

                // customData is parsed as a JSON object here. For a type "1" message whose
                // customData is a plain integer uid, such as "123", the JSONObject constructor
                // throws and the exception is only logged.
                val customData = receiveBean.data.customData
                if (!TextUtils.isEmpty(customData)) {
                    //移出成员
                    try {
                        val obj = JSONObject(customData)
                        if (obj.has("type")) {
                            val type = obj.optInt("type")
                            // Only these three co-space codes are forwarded. The message guid
                            // becomes the spaceId, and other codes are ignored.
                            if (type == WebSocketCoSpaceBean.REMOVE_MEMBER
                                    || type == WebSocketCoSpaceBean.DELETE_SPACE
                                    || type == WebSocketCoSpaceBean.STOP_SHARE_SPACE) {
                                val wsCoSpaceBean = WebSocketCoSpaceBean()
                                wsCoSpaceBean.type = type
                                wsCoSpaceBean.spaceId = receiveBean.data.guid
                                RxBus.getInstance().post(wsCoSpaceBean)
                            }
                        }
                    } catch (e: Exception) {
                        if (Log.isLoggable(context.loggerTag, Log.INFO)) {
                            Log.i(context.loggerTag, e.toString())
                        }
                    }
                }
            }
        }
    }

    /**
     * Kept by the shrinker so that its class name and id field survive.
     */
    @Keep
    class SpeechToTextSuccessEvent(
            val id: String
    )

    /**
     * Logs whether the active network is available each time connectivity changes; it does not
     * reconnect or touch the heartbeat.
     */
    class NetworkChangeReceiver(heartbeatSender: HeartbeatSender?) : BroadcastReceiver(), AnkoLogger {

        override fun onReceive(context: Context, intent: Intent) {
            var connectivityManager = Evernote.getEvernoteApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            try {
                // With no active network, !! throws, and the catch below logs the exception
                // instead of the unavailable message.
                var networkInfo = connectivityManager.activeNetworkInfo!!
                if (networkInfo.isAvailable) {
                    if (Log.isLoggable(loggerTag, Log.INFO)) {
                        Log.i(loggerTag, "网络可用")
                    }
                } else {
                    if (Log.isLoggable(loggerTag, Log.INFO)) {
                        Log.i(loggerTag, "网络不可用")
                    }
                }
            } catch (e: Exception) {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, e.toString())
                }
            }
        }
    }
}
