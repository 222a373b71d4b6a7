/*
 * Keeps the home-screen memo review widget in step with the account, the review setting and the
 * cached review list. Each queued intent's action is routed by handleSingleActions to coroutines
 * on a main-thread supervisor scope. Most routes first refresh data and settings in
 * pullDataIfNeed, then ask needUpdateUi whether to redraw. updateUi then picks a widget state, and
 * updateAllWidgets/updateWidget render RemoteViews for each widget instance. The shown review
 * rotates through the cached list by an index kept in MemoPrefs, skipping deleted memos.
 * Timestamps in MemoPrefs limit data pulls to once a day and redraws to once an hour, and
 * HourlyTimer is started or stopped along the way.
 */
package com.obnevio.lightnote.appwidget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.text.format.DateUtils
import android.view.View
import android.widget.RemoteViews
import com.alibaba.fastjson.JSON
import com.evernote.Evernote
import com.evernote.android.room.entity.TagStatus
import com.evernote.android.service.EvernoteJobIntentService
import com.evernote.ui.HomeActivity
import com.evernote.util.Global
import com.obnevio.lightnote.R
import com.obnevio.lightnote.activity.MemoImgTextNoteDetailActivity
import com.obnevio.lightnote.bean.ReviewSettingConfig
import com.obnevio.lightnote.repository.MainMemoRepository
import com.obnevio.lightnote.response.ReviewInfo
import com.obnevio.lightnote.ui.MemoMainActivity
import com.obnevio.lightnote.util.MemoPrefs
import com.obnevio.lightnote.util.MemoReviewHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.util.AppUtils
import pendingintent.PendingIntentFlags

/**
 * onHandleWork only dispatches and launches coroutines, then returns; the real work keeps running
 * on scope after the call has returned.
 */
class MemoAppWidgetService : EvernoteJobIntentService() {

    private val context by lazy {
        Evernote.getEvernoteApplicationContext()
    }
    /**
     * Built with the CoroutineExceptionHandler key so the scope treats it as its exception
     * handler; failures in launched coroutines are logged here instead of crashing the process.
     */
    private val exceptionHandler: CoroutineExceptionHandler = ExceptionHandler(CoroutineExceptionHandler)

    /**
     * SupervisorJob keeps one failed launch from cancelling the others; work runs on Main and
     * switches to Dispatchers.IO explicitly for repository and cache calls.
     */
    private val scope by lazy {
        CoroutineScope(SupervisorJob() + Dispatchers.Main + exceptionHandler)
    }

    private val repository by lazy {
        MainMemoRepository()
    }

    private val reviewManager by lazy {
        MemoReviewHelper()
    }

    override fun onDestroy() {
        super.onDestroy()
        AppUtils.logInfo("MemoAppWidgetService_: onDestroy")
    }

    /**
     * Catches only exceptions thrown while dispatching; exceptions inside launched coroutines
     * reach exceptionHandler instead.
     */
    override fun onHandleWork(intent: Intent) {
        try {
            handleSingleActions(intent)
        } catch (e: Exception) {
            AppUtils.logInfo("MemoAppWidgetService_:error")
        }
    }

    /**
     * Pulls data, starts the timer, and redraws only when the intent carries key_force_update_ui;
     * updateUiIfNeed reads that extra again itself, so the redraw is forced past the hourly limit.
     */
    private fun firstWork(intent: Intent) {
        AppUtils.logInfo("MemoAppWidgetService_: firstWork")
        scope.launch {
            pullDataIfNeed(false)
            refreshWidgets()
            val forceUpdate = intent.getBooleanExtra("key_force_update_ui", false)
            if (forceUpdate) {
                updateUiIfNeed(intent, false)
            }
        }
    }

    /**
     * Returns true for a recognised action and false otherwise; onHandleWork ignores the result.
     */
    private fun handleSingleActions(intent: Intent): Boolean {
        AppUtils.logInfo("MemoAppWidgetService_ handleSingleActions ${intent.action}")

        when (intent.action) {
            "system_notify_add_widget" -> {
                AppUtils.logInfo("MemoAppWidgetService_: onAddWidget")
                firstWork(intent)
            }
            "system_notify_remove_widget" -> {
                // Resetting the UI update time to 0 makes needUpdateUi skip its hourly and cache
                // checks the next time a widget exists.
                MemoPrefs.setAppWidgetUiUpdateTime(0L)
                HourlyTimer.stopTiming()
            }
            "system_notify_update_ui" -> {
                scope.launch {
                    pullDataIfNeed(false)
                    updateUiIfNeed(intent, false)
                }
            }
            "app_widget_run_if_first_time" -> {
                firstWork(intent)
            }
            "start_the_next_timer" -> {
                scope.launch {
                    pullDataIfNeed(false)
                    updateUiIfNeed(intent, false)
                    AppUtils.logInfo("MemoAppWidgetService_: startNextTimer")
                    refreshWidgets()
                }
            }
            "turn_on_review_widget" -> {
                scope.launch { turnOnReviewWidget(intent) }
            }
            "turn_off_review_widget" -> {
                scope.launch { turnOffReviewWidget(intent) }
            }
            "user_deleted_all_memo" -> {
                scope.launch {
                    // Redraws at once, then clears the last pull time; 0 is not today, so the next
                    // pullDataIfNeed fetches the review list again.
                    updateUiIfNeed(intent, true)
                    MemoPrefs.setAppWidgetLastUpdateTime(0L)
                }

            }
            "user_update_config" -> {
                scope.launch {
                    updateUiIfNeed(intent, true)
                }
            }
            "action_user_log_in" -> {
                firstWork(intent)
            }
            "action_user_log_out" -> {
                scope.launch { userLogOut(intent) }
            }
            else -> return false
        }
        return true
    }

    /**
     * Named as a refresh, but all it does is start HourlyTimer.
     */
    internal fun refreshWidgets() = HourlyTimer.startTiming()


    /**
     * 判断是否需要更新应用内回顾widget
     */
    private fun needUpdateUi(forceUpdate: Boolean): Boolean {
        // With no widget placed nothing is drawn, even when forced.
        val widgetExistOnTheDesktop = isWidgetExistOnTheDesktop()
        if (!widgetExistOnTheDesktop) {
            AppUtils.logInfo("MemoAppWidgetService_: needUpdateUi: widget not exist on the desktop")
            return false
        }
        // The checks below apply only to an unforced call after an earlier redraw. A stored time
        // of 0 always allows a redraw.
        if (!forceUpdate && MemoPrefs.getAppWidgetUiUpdateTime() != 0L) {
            val reviewList = reviewManager.readCachedReviews()
            if (reviewList.isNullOrEmpty()) {
                AppUtils.logInfo("MemoAppWidgetService_: needUpdateUi  reviewList.isNullOrEmpty()")
                return false
            }
            // 60 * 60 * 1000 = 3,600,000 ms. If the last redraw was 30 minutes ago, this returns
            // false; after 61 minutes it falls through to true.
            if (System.currentTimeMillis() - MemoPrefs.getAppWidgetUiUpdateTime() < (60 * 60 * 1000)) {
                //一小时之内更新不了一个ui 如果手动将时间调到了下一天 是看不到最新的回顾数据的
                return false
            }
        }
        return true
    }


    /**
     * 回顾轻记更新
     */
    internal suspend fun updateUi(intent: Intent, retried: Boolean) {
        // Null when the intent has no widget ids; updateAllWidgets then finds the ids itself.
        val allAppWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)
        // The log-out action is treated as logged out no matter what the account manager reports.
        val isLoggedIn = if (intent.action == "action_user_log_out") {
            false
        } else {
            Global.accountManager().isLoggedIn
        }
        AppUtils.logInfo("MemoAppWidgetService_: updateUi isLoggedIn=$isLoggedIn")
        // States are checked in a fixed order: logged out → 2 (and the timer stops), free account
        // → 4, review off → 2, no memos → 1, otherwise review state 3.
        if (!isLoggedIn) {
            updateAllWidgets(allAppWidgetIds, null, 0, 2)
            HourlyTimer.stopTiming()
            return
        }

        val accountManager = Global.accountManager()
        val accountInfo = accountManager.account.info()
        if (!accountInfo.isPremium) {
            updateAllWidgets(allAppWidgetIds, null, 0, 4)
            return
        }
        val reviewSetting = MemoPrefs.getWidgetReviewSetting()
        AppUtils.logInfo("MemoAppWidgetService_ initLocalWidgetReviewSetting $reviewSetting")
        // Malformed JSON gives null rather than throwing. Review counts as on only when a setting
        // is stored, it parses, and settingValue is exactly 1.
        val reviewSettingConfig = runCatching {
            JSON.parseObject(reviewSetting, ReviewSettingConfig::class.java)
        }.getOrNull()
        val reviewIsTurnOn =
            reviewSetting.isNotEmpty() && reviewSettingConfig != null && reviewSettingConfig.settingValue == 1
        AppUtils.logInfo("MemoAppWidgetService_: reviewIsTurnOn = $reviewIsTurnOn")
        if (!reviewIsTurnOn) {
            updateAllWidgets(allAppWidgetIds, null, 0, 2)
            return
        }
        val memoNoteCount =
            withContext(Dispatchers.IO) { repository.getMemoCount().memoNoteCount }

        if (memoNoteCount == 0) {
            // On log-in a zero count still tries the cached reviews. With count 0 the widget tap
            // then opens memo creation, and an empty list still ends in state 1.
            if (intent.action == "action_user_log_in") {
                getReviewInfoAndShow(allAppWidgetIds, retried, intent, memoNoteCount)
            } else {
                updateAllWidgets(allAppWidgetIds, null, 0, 1)
            }
            return
        }
        getReviewInfoAndShow(allAppWidgetIds, retried, intent, memoNoteCount)
    }

    private suspend fun getReviewInfoAndShow(
        allAppWidgetIds: IntArray?,
        retried: Boolean,
        intent: Intent,
        memoNoteCount: Int
    ) {
        // A null cache is handled as an empty list, which leads straight to state 1 below.
        val reviewList =
            withContext(Dispatchers.IO) { reviewManager.readCachedReviews() } ?: emptyList()
        var guidIsNullOrEmpty = true
        var nullCount = 0
        var index = 0
        // 跳过已删除的轻记，直到找到可展示的一条或全部检查完
        while (true) {
            // The index is read from MemoPrefs on every pass, after advanceReviewIndex has been
            // called for any skipped entry; a negative stored value is clamped to 0.
            index = MemoPrefs.getAppWidgetReviewIndex()
            if (index < 0) {
                index = 0
            }

            if (reviewList.isNullOrEmpty() || index < 0) {
                AppUtils.logInfo("MemoAppWidgetService_: updateUi  memoReviewList.size=${reviewList.size}, (index=${index})")
                updateAllWidgets(allAppWidgetIds, null, 0, 1)
                return
            }
            // Wraps a stale index into range: with 5 reviews and a stored index of 7, 7 % 5 = 2 is
            // shown.
            if (index >= reviewList.size) {
                //防止越界异常
                index %= reviewList.size
            }
            guidIsNullOrEmpty = reviewList[index].guid.isNullOrEmpty()
            val relation = if (guidIsNullOrEmpty) {
                null
            } else {
                withContext(Dispatchers.IO) { repository.getMemoByGuid(reviewList[index].guid ?: "") }
            }
            // An entry is skipped if it has no guid, if no memo matches the guid, or if the memo's
            // deleted status is not ORDINARY.
            if (relation == null || relation.memo?.deleted != TagStatus.ORDINARY.value) {
                withContext(Dispatchers.IO) {
                    reviewManager.advanceReviewIndex(reviewList)
                }
                AppUtils.logInfo("MemoAppWidgetService_ 有数据被删了 ${relation?.memo?.memoGuid}")
                nullCount++
            } else {
                break
            }
            // Ends the loop after as many skips as there are entries, so nullCount == size means
            // every cached review was unusable.
            if (nullCount >= reviewList.size) {
                break
            }
        }


        // Only one retry: a forced pull, then updateUi again with retried = true, so a second
        // all-deleted result shows state 1 instead of recursing.
        if (nullCount == reviewList.size && !retried) {
            AppUtils.logInfo("MemoAppWidgetService_ 服务端返回的所有的回顾轻记都被删完了,去拉一下回顾数据  updateUi retry")
            pullDataIfNeed(true)
            updateUi(intent, true)
            return
        }
        if (nullCount == reviewList.size && retried) {
            AppUtils.logInfo("MemoAppWidgetService_ retry了一次,还是没有数据")
            updateAllWidgets(allAppWidgetIds, null, 0, 1)
            return
        }

        // After the break, index points at the first usable entry. The index is advanced after
        // drawing so the next refresh shows the following review, and the update time is saved so
        // the hourly limit applies.
        val reviewInfo = reviewList[index]
        updateAllWidgets(allAppWidgetIds, reviewInfo, memoNoteCount, 3)

        withContext(Dispatchers.IO) {
            reviewManager.advanceReviewIndex(reviewList)
        }

        MemoPrefs.setAppWidgetUiUpdateTime(System.currentTimeMillis())
        AppUtils.logInfo("MemoAppWidgetService_: appwidget ui 更新时间戳")
    }


    /**
     * 只更新需要更新的widget实例
     */
    private fun updateAllWidgets(
        needUpdateWidgetIds: IntArray?,
        reviewInfo: ReviewInfo?,
        memoNoteCount: Int,
        widgetStatus: Int
    ) {
        // Ids from the intent win; if there are none, every instance of
        // MemoReviewAppWidgetProvider is looked up, and if that also finds none, the update goes
        // by component name.
        if (needUpdateWidgetIds != null && needUpdateWidgetIds.isNotEmpty()) {
            for (appWidgetId in needUpdateWidgetIds) {
                updateWidget(appWidgetId, reviewInfo, memoNoteCount, widgetStatus)
            }
        } else {
            val packageName = applicationContext.packageName
            val appWidgetProviderClassName =
                MemoReviewAppWidgetProvider::class.java.name
            val componentName = ComponentName(packageName, appWidgetProviderClassName)
            val appWidgetIds =
                AppWidgetManager.getInstance(Evernote.getEvernoteApplicationContext())
                    .getAppWidgetIds(componentName)
            if (appWidgetIds != null && appWidgetIds.isNotEmpty()) {
                for (appWidgetId in appWidgetIds) {
                    updateWidget(appWidgetId, reviewInfo, memoNoteCount, widgetStatus)
                }
            } else {
                updateWidget(null, reviewInfo, memoNoteCount, widgetStatus)
            }
        }
    }

    /**
     * 单个 Widget实例的样式更新
     * 1 === 没有轻记
     * 2 === 关闭回顾
     * 3 === 有回顾轻记
     * 4 === 免费账户开启回顾
     */
    private fun updateWidget(widgetId: Int?, reviewInfo: ReviewInfo?, memoNoteCount: Int, widgetStatus: Int) {
        AppUtils.logInfo("MemoAppWidgetService_: reviewInfo=$reviewInfo memoNoteCount=$memoNoteCount widgetStatus=$widgetStatus")
        val packageName = context.packageName
        // A fresh RemoteViews each call, so nothing set for an earlier state carries over.
        val views = RemoteViews(packageName, R.layout.memo_review_appwidget)
        var isShowGridView = false
        // State 3 fills in the review's date, text and memo count. If reviewInfo is null, only the
        // grid is hidden.
        if (widgetStatus == 3) {
            AppUtils.logInfo("MemoAppWidgetService_: showNormalUI reviewInfo=$reviewInfo memoNoteCount=$memoNoteCount")
            views.setViewVisibility(R.id.memo_review_gridview, View.GONE)
            reviewInfo?.let {
                views.setTextViewText(
                    R.id.memo_review_appwidget_memo_date,
                    reviewInfo.date
                )
                val reviewText: String? = reviewInfo.plainText

                views.setTextViewText(
                    R.id.memo_review_appwidget_text,
                    reviewText ?: ""
                )

                views.setViewVisibility(
                    R.id.memo_review_appwidget_memo_count,
                    View.VISIBLE
                )
                views.setTextViewText(
                    R.id.memo_review_appwidget_memo_count,
                    applicationContext.getString(R.string.memo_review_widget_memo_count, memoNoteCount)
                )

                val imgs = reviewInfo.urls
                if (imgs.isNullOrEmpty()) {
                    views.setViewVisibility(R.id.memo_review_gridview, View.GONE)
                } else {
                    val safeRun = runCatching {
                        views.setViewVisibility(R.id.memo_review_gridview, View.VISIBLE)
                        val intent =
                            Intent(context, ReviewImgGridWidgetService::class.java)
                        // A random type makes this intent unequal under Intent.filterEquals, so
                        // the adapter is not matched to an earlier one; values run 0–999, so a
                        // repeat is possible.
                        intent.type = Random().nextInt(1000).toString()
                        // If urls is not an ArrayList, the cast throws; runCatching catches it and
                        // the grid is hidden again below.
                        intent.putStringArrayListExtra("key_for_urls", imgs as ArrayList<String>)
                        views.setRemoteAdapter(R.id.memo_review_gridview, intent)
                    }
                    if (safeRun.isFailure) {
                        views.setViewVisibility(R.id.memo_review_gridview, View.GONE)
                    }
                    isShowGridView = true
                }
                AppUtils.logInfo("MemoAppWidgetService_: updateWidget: reviewInfo.plainText:${reviewInfo.plainText}")
            }
        } else if (widgetStatus == 2 ||
            widgetStatus == 1 ||
            widgetStatus == 4
        ) {
            AppUtils.logInfo("MemoAppWidgetService_: showNoDataUI: widgetStatus=$widgetStatus")
            // Every non-review state shows today's date in yyyy.MM.dd form, with the message
            // chosen by state, and hides the count and the grid.
            views.setTextViewText(
                R.id.memo_review_appwidget_memo_date,
                SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(Date())
            )
            views.setTextViewText(
                R.id.memo_review_appwidget_text, when (widgetStatus) {
                    2 -> context.getString(R.string.memo_review_appwidget_text_turn_off_review)
                    4 -> context.getString(R.string.memo_review_appwidget_text_free_account_review)
                    else -> context.getString(R.string.memo_review_appwidget_text_no_memo)
                }
            )
            views.setViewVisibility(R.id.memo_review_appwidget_text, View.VISIBLE)
            views.setViewVisibility(R.id.memo_review_appwidget_memo_count, View.GONE)
            views.setViewVisibility(R.id.memo_review_gridview, View.GONE)
        }

        val rootIntent: PendingIntent
        // Tap target: logged out or free account → HomeActivity; zero memos → memo creation;
        // otherwise the detail page of the shown review.
        if (!Global.accountManager().isLoggedIn || widgetStatus == 4) {
            //未登录 或者 免费账户 会跳到app首页
            val intent = Intent(context, HomeActivity::class.java)
            rootIntent = PendingIntent.getActivity(
                context, 0, intent, PendingIntentFlags.of(0, false)
            )
        } else {
            //跳到轻记详情页 还是创建轻记页面
            if (memoNoteCount == 0) {
                // CLEAR_TOP together with start_create_memo_extra opens MemoMainActivity straight
                // into creating a memo.
                val createMemoIntent = Intent(context, MemoMainActivity::class.java)
                createMemoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                createMemoIntent.putExtra("start_create_memo_extra", true)
                rootIntent =
                    PendingIntent.getActivity(
                        context,
                        0,
                        createMemoIntent,
                        PendingIntentFlags.of(0, false)
                    )
            } else {
                //直接拉到轻记详情页
                val intent = MemoImgTextNoteDetailActivity.createIntent(
                    context,
                    reviewInfo?.guid ?: "",
                    false,
                    true
                )
                // Every branch uses request code 0. FLAG_UPDATE_CURRENT makes this intent's
                // extras, including the guid, replace those of a matching existing PendingIntent.
                rootIntent = PendingIntent.getActivity(
                    context, 0, intent, PendingIntentFlags.of(PendingIntent.FLAG_UPDATE_CURRENT, false)
                )
            }
        }
        views.setOnClickPendingIntent(R.id.ll_memo_review_appwidget_root, rootIntent)
        //更新UI
        AppUtils.logInfo("MemoAppWidgetService_: updateWidget widgetId=$widgetId")
        val appWidgetManager = AppWidgetManager.getInstance(Evernote.getEvernoteApplicationContext())
        // A null id pushes the same views to every instance of the provider.
        if (null == widgetId) {
            appWidgetManager.updateAppWidget(
                ComponentName(applicationContext, MemoReviewAppWidgetProvider::class.java),
                views
            )
        } else {
            appWidgetManager.updateAppWidget(widgetId, views)
            // Tells the grid's adapter service to reload the image URLs for this instance.
            if (isShowGridView) {
                appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.memo_review_gridview)
            }
        }
    }

    /**
     * Pulls the review list when forced, or when the last pull time is not today, so an unforced
     * pull happens at most once per calendar day.
     */
    internal suspend fun pullDataIfNeed(forceUpdate: Boolean) {
        if (forceUpdate || !DateUtils.isToday(MemoPrefs.getAppWidgetLastUpdateTime())) {
            withContext(Dispatchers.IO) {
                AppUtils.logInfo("MemoAppWidgetService_: 拉数据 forceUpdate=$forceUpdate  ")
                reviewManager.pullMemoReviewList()
            }
        }
        // The review setting is requested only when nothing is stored yet; a stored setting is
        // never refreshed here.
        if (MemoPrefs.getWidgetReviewSetting().isEmpty()) {
            withContext(Dispatchers.IO) {
                reviewManager.requestReviewSetting()
            }
        }
    }

    /**
     * needUpdateUi runs on IO because it reads the review cache. The redraw is forced by the
     * argument or by the key_force_update_ui extra, and it always starts with retried = false.
     */
    internal suspend fun updateUiIfNeed(intent: Intent, forceUpdate: Boolean) {
        val needUpdateUI = withContext(Dispatchers.IO) {
            needUpdateUi(forceUpdate || intent.getBooleanExtra("key_force_update_ui", false))
        }
        AppUtils.logInfo("MemoAppWidgetService_: needUpdateUI:$needUpdateUI")
        if (needUpdateUI) {
            updateUi(intent, false)
        }
    }

    /**
     * Receives the CoroutineExceptionHandler key from the field above, which is what makes the
     * coroutine machinery look it up as the handler.
     */
    private class ExceptionHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        /**
         * Only logs; the failed coroutine is not restarted and the widget keeps its last views.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            AppUtils.logInfo("MemoAppWidgetService_ exceptionHandler: ${exception}")
        }
    }

    companion object {
        @JvmStatic
        fun enqueueWork(intent: Intent) {
            // Entry point for callers: queues the intent for onHandleWork.
            EvernoteJobIntentService.enqueueWork(MemoAppWidgetService::class.java, intent)
        }

        @JvmStatic
        fun isWidgetExistOnTheDesktop(): Boolean {
            val packageName = Evernote.getEvernoteApplicationContext().packageName
            val appWidgetProviderClassName = MemoReviewAppWidgetProvider::class.java.name
            val componentName = ComponentName(packageName, appWidgetProviderClassName)
            val ids = AppWidgetManager.getInstance(Evernote.getEvernoteApplicationContext())
                .getAppWidgetIds(componentName)
            val isExist = ids != null && ids.isNotEmpty()
            AppUtils.logInfo("MemoAppWidgetService_ isWidgetExistOnTheDesktop: $isExist")
            return isExist
        }
    }
}
