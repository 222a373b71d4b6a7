/*
 * Main memo screen: it hosts the home feed fragment and finishes at once when checkIfLoginNeeded
 * reports true. Accounts created within the last minute are sent to the nickname editor, and the
 * beginner guide is held back on the following resume. onCreate wires the drawer, menu, search and
 * floating-button listeners, a shake listener, tag sync, side-bar and share observers, and a local
 * broadcast receiver for auth errors and avatar updates. The receiver is registered in onCreate
 * and unregistered in onDestroy, while the shake sensor follows onResume and onPause. Create-memo
 * intents are handled both at creation and in onNewIntent.
 */
package com.obnevio.lightnote.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Vibrator
import android.widget.ImageView
import androidx.activity.viewModels
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.landing.LandingAuthUtils
import com.obnevio.lightnote.R
import com.obnevio.lightnote.activity.MemoNewNoteActivity
import com.obnevio.lightnote.activity.MemoUserNameUpdateActivity
import com.obnevio.lightnote.bean.PageType
import com.obnevio.lightnote.livedata.MemoViewModel
import com.obnevio.lightnote.repository.BelvoRoSyncService
import com.obnevio.lightnote.util.ShakeDetector
import com.obnevio.lightnote.viewmodel.MemoSideBarViewModel
import com.obnevio.lightnote.widget.FloatMemoButtonView
import com.obnevio.lightnote.widget.GestureDrawerLayout
import com.obnevio.lightnote.widget.beginnerguidance.BeginnerGuidanceManager
import app.prefs.observeShareLiveData
import app.push.PushHelper
import app.util.AppUtils
import intents.DialogHelper

class MemoMainActivity : EvernoteFragmentActivity() {

    companion object {

        const val NO_FLAGS = 0

        /**
         * Static accessor for the activity's internal view model, for callers that hold only the
         * activity.
         */
        fun getMemoViewModel(activity: MemoMainActivity): MemoViewModel {
            return activity.memoViewModel
        }

        /**
         * Looks up the vibrator service on the first call and caches it on the activity; each call
         * then vibrates for 500 ms, or does nothing if the service is unavailable.
         */
        fun vibrate(activity: MemoMainActivity) {
            if (activity.vibrator == null) {
                activity.vibrator = activity.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            }
            activity.vibrator?.vibrate(500)
        }
    }

    /**
     * 需要输入一个昵称
     */
    private var firstEditPending: Boolean = false

    internal val memoViewModel by viewModels<MemoViewModel>()
    private val sideBarViewModel by viewModels<MemoSideBarViewModel>()

    /**
     * Cached by vibrate(); null until its first call.
     */
    private var vibrator: Vibrator? = null
    /**
     * Built on first access during onCreate's listener setup; its sensor is registered in onResume
     * and unregistered in onPause.
     */
    private val noteUtils by lazy(LazyThreadSafetyMode.NONE) { ShakeDetector(this) }
    /**
     * 初次进入页面时创建的fragment
     */
    override fun createFragment(): EvernoteFragment {
        val fragment = MemoFeedsFragment()
        val bundle = Bundle()
        // RecycleBinActivity passes PAGE_RECYCLE_BIN under the same key, so this argument is what
        // separates the two screens' feeds.
        bundle.putSerializable("page_type", PageType.PAGE_HOME)
        fragment.arguments = bundle
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // finish() only schedules closing, so the setup below is skipped by returning here.
        if (checkIfLoginNeeded()) {
            finish()
            return
        }
        AppUtils.logInfo("LightNoteMainActivity_ account userId is " + this.account.info().accountType)

        //获取账号的创建时间
        val date: Long = this.account.info().accountCreatedDate
        AppUtils.logInfo("LightNoteMainActivity_ ifShowFirstEditNickName accountCreatedDate is $date")

        //获取现在时间
        val currentDate = System.currentTimeMillis()

        //当前时间和注册时间之间的时间差
        val diffDate = currentDate - date
        AppUtils.logInfo("LightNoteMainActivity_ ifShowFirstEditNickName diffDate is $diffDate")
        // Accounts created at most 60,000 ms ago count as new: created 45 s ago gives diffDate
        // 45000 and opens the nickname editor, while 61 s gives 61000 and skips it. A creation
        // date later than the device clock gives a negative diff, which also counts as new.
        if (diffDate <= 1000 * 60) {
            // Set before the editor is started so that the next onResume skips the beginner guide
            // once.
            firstEditPending = true
            //是首次修改昵称,时间控制在1分钟之内,新用户
            val activityClass = MemoUserNameUpdateActivity::class.java
            DialogHelper.startActivity(this, activityClass, arrayOf<Pair<String, Any?>>())
        }

        setStatusBarGrayBg()

        this.findViewById<GestureDrawerLayout>(R.id.drawer_layout).addDrawerListener(DrawerSlideListener(this))
        this.findViewById<ImageView>(R.id.iv_menu).setOnClickListener(MemoMainDrawerClickListener(this))
        this.findViewById<ImageView>(R.id.iv_search).setOnClickListener(MemoSearchClickListener(this))
        this.findViewById<FloatMemoButtonView>(R.id.floating_button).setOnClickListener(NewNoteClickListener(this))

        // The listener is attached here, but the sensor itself is only registered later, in
        // onResume.
        noteUtils.setOnShakeListener(NewNoteBackListener(this))

        BelvoRoSyncService.syncTags(true)

        // Observed with this activity as lifecycle owner, so updates stop reaching the observer
        // once the activity is destroyed.
        sideBarViewModel.getLiveData().observe(
            this,
            MainActivityIntentObserver(this)
        )
        // A memo shared from the feed (MemoFeedsFragment posts its link) opens its share card.
        observeShareLiveData(this, this, memoViewModel.memoLink)

        // Handles a create-memo request in the intent that started the activity; requests in later
        // intents arrive through onNewIntent.
        handleCreateMemoIntent(intent)


        /**
         * 监听AnthError的广播
         */
        val intentFilter = IntentFilter("AuthErrorBroadcastId")
        // A single filter covers both actions that the receiver below tells apart.
        intentFilter.addAction("action_avatar_is_update")
        // Paired with unregisterReceiver in onDestroy; the early return for login skips this
        // registration.
        localBroadcastManager.registerReceiver(authErrorReceiver, intentFilter)

        PushHelper.openPendingLink(this)


        //获取用户的个人信息
        supportFragmentManager.beginTransaction()
            .add(R.id.fl_user_info, userInfoFragment, "mUserInfoFragment").commitAllowingStateLoss()
    }

    /**
     * Created on first access by the transaction in onCreate, which places it in fl_user_info
     * under the tag mUserInfoFragment; commitAllowingStateLoss lets that commit go through even
     * after state has been saved.
     */
    private val userInfoFragment by lazy(LazyThreadSafetyMode.NONE) {
        UserInfoFragment()
    }

    override fun onDestroy() {
        super.onDestroy()
        // runCatching keeps a failure while unregistering from escaping onDestroy, for example
        // after the early finish in onCreate, when the receiver was never registered.
        runCatching {
            localBroadcastManager.unregisterReceiver(authErrorReceiver)
        }
    }

    private val authErrorReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "AuthErrorBroadcastId" -> {
                    AppUtils.logInfo("mAuthErrorBroadcastReceiver/onReceive - called")
                    try {
                        // If the auth helper reports that it handled this intent, this screen
                        // closes; any exception it throws is only logged.
                        if (LandingAuthUtils.launchAuthForIntent(
                                this@MemoMainActivity, intent
                            )
                        ) {
                            finish()
                            AppUtils.logInfo(
                                "mAuthErrorBroadcastReceiver/onReceive - launchAuthActivityIfNeeded " + "returned true"
                            )
                        }
                    } catch (e: java.lang.Exception) {
                        AppUtils.logInfo("mAuthErrorBroadcastReceiver/onReceive - exception: $e")
                    }
                }
                "action_avatar_is_update" -> {
                    // Avatar updates are only logged here.
                    AppUtils.logInfo("LightNoteMainActivity_ 头像修改了")
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        AppUtils.logInfo("LightNoteMainActivity_ onNewIntent action is ${intent?.action ?: "无action"}")
        handleCreateMemoIntent(intent)

    }

    private fun handleCreateMemoIntent(intent: Intent?) {
        if (intent != null && intent.getBooleanExtra("start_create_memo_extra", false)) {
            // Returns early while the launcher's isStarting flag is set, so a repeated intent does
            // not start the new-note screen a second time.
            if (MemoNewNoteActivity.launcher.isStarting.get()) {
                return
            }
            // On the main thread runOnUiThread runs the block at once; from any other thread it
            // posts the block.
            runOnUiThread {
                MemoNewNoteActivity.launcher.start(this)
            }
        }
    }

    override fun onPause() {
        // The sensor is released before super.onPause, mirroring its registration after
        // super.onResume.
        noteUtils.unregisterSensor()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        AppUtils.logInfo("LightNoteMainActivity_ onResume")
        // The guide shows on every resume except the first one after onCreate opened the nickname
        // editor; clearing the flag right after makes that skip apply only once.
        if (!firstEditPending) {
            BeginnerGuidanceManager.showGuide(this)
        }
        firstEditPending = false
        noteUtils.registerSensor()
    }

    override fun getGAName(): String {
        return "LightNoteMainActivity_"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main_note_light
    }

    override fun isPinLockable(): Boolean {
        return false
    }
}
