/*
 * Main screen that hosts a single lazily created HomeFragment and a bottom tab container. onCreate
 * shows the home fragment, lays out the container, binds WebSocketService for a logged-in account
 * and handles launch intents. updateTabMenuLayout switches between a tablet-or-pad landscape
 * layout, with a 50 dp start margin, and a layout with a 50 dp bottom margin; it reruns on
 * configuration changes and before a note opens beside the home list. The static
 * WebSocketService.sharedHandler and isActive are set when binding and cleared when unbinding.
 * onStop, onRestart and onResume write the popup preferences in turn.
 */
package com.obnevio.main.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import bus.RxBus
import app.remoteconfig.ConfigManager
import app.service.ServiceConnectionAdapter
import content.ContentClasses
import app.log.AppLogger
import app.tasks.OcrManager
import app.push.PushHelper
import com.evernote.util.ActivityHelper.isLandscape
import app.session.SessionState

import com.evernote.Evernote
import com.evernote.AppPrefs
import com.evernote.client.Account
import com.evernote.client.tracker.AnalyticsTracker
import intents.NoteListIntents
import com.evernote.ui.NewNoteFragment
import com.evernote.util.DeviceUtils
import com.evernote.util.Global
import app.util.AppUtils2
import com.obnevio.base.BaseActivity
import com.obnevio.home.bean.HomeRxBusBean
import com.obnevio.home.fragment.HomeFragment
import com.obnevio.lightnote.R
import com.obnevio.main.presenter.MainPresenter
import com.obnevio.main.presenter.MainPresenterFactory
import com.obnevio.main.view.MainTabIndexModel
import com.obnevio.mine.activity.MineMessageActivity
import com.obnevio.utils.AccountPrefs
import com.obnevio.websocket.service.WebSocketService

import io.reactivex.disposables.CompositeDisposable

class MainActivity : BaseActivity() {
    /**
     * Obtained through a ViewModel provider, so the same presenter survives configuration changes.
     */
    private lateinit var presenter: MainPresenter

    /**
     * 底部菜单
     */
    private lateinit var mMainTabMenuContainer: LinearLayout

    /**
     * 首页
     */
    private var mHomeFragment: HomeFragment? = null

    /**
     * Set to true at the end of the first onCreate.
     */
    private var mHasInitialized = false

    /**
     * Disposed in onDestroy together with the RxBus unregistration.
     */
    private val mDisposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Paired with the unregister call in onDestroy.
        RxBus.getDefault().register(this)
        presenter = ViewModelProviders.of(this, MainPresenterFactory()).get(MainPresenter::class.java)
        mMainTabMenuContainer = findViewById(R.id.main_tab_bottom_container)
        val mFloatingContainer = findViewById<ConstraintLayout>(R.id.floating_container)
        val floatingLogo = findViewById<ImageView>(R.id.floating_logo)
        val floatingLogoClose = findViewById<ImageView>(R.id.floating_logo_close)
        // getHomeFragment creates the fragment here on first use. updateTabMenuLayout runs
        // afterwards because it calls layout methods on that same instance.
        switchFragment(getHomeFragment())
        updateTabMenuLayout()
        PushHelper.openPendingLink(this)
        // Read with a default of false and only written to the log.
        val showPrompt = AccountPrefs.getBoolean(this, "sp_home_main_tab_create_note_show_prompt", false)
        val tag = loggerTag
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, "showPrompt - $showPrompt")
        }
        AnalyticsTracker.trackEvent("abtest",
                "redesign",
                "a",
                null)
        // All three sign-in checks must hold before the socket service is bound.
        if (Global.accountManager().account.isSignedIn && Global.accountManager().account.info().isLoggedIn
                && Global.accountManager().isLoggedIn) {
            try {
                // The connection is kept in a static field so that onDestroy can unbind the same
                // object. isActive stores bindService's boolean result.
                WebSocketService.sharedHandler = ServiceConnectionAdapter()
                val serviceIntent = Intent(this, WebSocketService::class.javaObjectType)
                WebSocketService.isActive = bindService(serviceIntent,
                        WebSocketService.sharedHandler!!, Context.BIND_AUTO_CREATE)
            } catch (e: Throwable) {
                if (AppLogger.isLoggable(Log.ERROR, null)) {
                    AppLogger.log(Log.ERROR, null, null, "WebSocketService" + "WebSocketService bindService error =$e")
                }
            }

        }
        // Runs only on a fresh launch, not on recreation, so a widget OCR request is not replayed.
        if (savedInstanceState == null) {
            val intent = intent
            handleWidgetOcrIntent(intent)
        }
        if (savedInstanceState == null && getIntent() != null) {
            // Deferred through mHandler, so handleIntent runs after onCreate has returned.
            mHandler.post { handleIntent(this, getIntent()) }
        }
        if (!mHasInitialized) {
            mHasInitialized = true
        }
        // Creates MainTabIndexModel in this activity's ViewModel store, so later lookups with this
        // owner get the same instance.
        ViewModelProvider(this,
                ViewModelProvider.AndroidViewModelFactory.getInstance(Evernote.getEvernoteApplication()))
                .get(MainTabIndexModel::class.java)
    }

    /**
     * In tablet or pad landscape, main_frame gets a 50 dp start margin, and the tab container
     * takes the home container's width with the same start margin. Otherwise main_frame gets a 50
     * dp bottom margin and the container fills the parent. Both cases pin the container to the
     * bottom-start corner.
     */
    private fun updateTabMenuLayout() {
        val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT)
        if ((DeviceUtils.isTablet() || DeviceUtils.isPad())
                && isLandscape(this)) {
            layoutParams.setMargins(AppUtils2.dpToPx(this, 50), 0, 0, 0)
            val mFrameLayout = findViewById<FrameLayout>(R.id.main_frame)
            mFrameLayout.layoutParams = layoutParams
            getHomeFragment().applyTabletLayout()
            // mainContainer!! throws while the home fragment has no container. The catch then
            // keeps the old container params, but the frame margin below is still applied.
            try {
                val homeFragContainerWidth =
                        getHomeFragment().mainContainer!!.layoutParams.width
                val params = RelativeLayout.LayoutParams(
                        homeFragContainerWidth, RelativeLayout.LayoutParams.MATCH_PARENT)
                params.marginStart = AppUtils2.dpToPx(this, 50)
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                params.addRule(RelativeLayout.ALIGN_PARENT_START)
                mMainTabMenuContainer.layoutParams = params
            } catch (e: Exception) {
                val tag = loggerTag
                if (Log.isLoggable(tag, Log.ERROR)) {
                    Log.e(tag, e.toString())
                }
            }

        } else {
            layoutParams.setMargins(0, 0, 0, AppUtils2.dpToPx(this, 50))
            if (mMainTabMenuContainer.childCount > 0) {
                if (mMainTabMenuContainer.visibility == View.VISIBLE) {
                }
            }
            getHomeFragment().applyFullWidthLayout()
            val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT)
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            params.addRule(RelativeLayout.ALIGN_PARENT_START)
            mMainTabMenuContainer.layoutParams = params
        }
        val mFrameLayout = findViewById<FrameLayout>(R.id.main_frame)
        mFrameLayout.layoutParams = layoutParams
    }

    /**
     * Returns the home fragment's appBarState, or 0 if reading it throws.
     */
    fun fetchHomeMode(): Int {
        return try {
            getHomeFragment().appBarState
        } catch (e: Exception) {
            val tag = loggerTag
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, e.toString())
            }
            0
        }

    }

    /**
     * Every call also sets the gray status bar background. The fragment is created once and the
     * same instance is returned afterwards.
     */
    fun getHomeFragment(): HomeFragment {
        setStatusBarGrayBg()
        if (null == mHomeFragment) {
            mHomeFragment = HomeFragment()
        }
        val promotionFloating = ConfigManager.getInstance().getValue("promotion_floating", "")
        return mHomeFragment!!
    }

    /**
     * GONE hides the container and also removes its space from the layout.
     */
    fun clearTabMenu() {
        if (mMainTabMenuContainer.childCount > 0) {
            mMainTabMenuContainer.removeAllViews()
        }
        mMainTabMenuContainer.visibility = View.GONE
    }

    /**
     * 展示首页底部菜单
     */
    fun showCustomBottomView(view: View) {
        // Replaces any current content, so the container holds only the view passed in.
        if (mMainTabMenuContainer.childCount > 0) {
            mMainTabMenuContainer.removeAllViews()
        }
        mMainTabMenuContainer.addView(view)
        mMainTabMenuContainer.visibility = View.VISIBLE
        // Same tablet sizing as updateTabMenuLayout, but without a try. The home fragment's
        // mainContainer must already exist here, or !! throws.
        if ((DeviceUtils.isTablet() || DeviceUtils.isPad())
                && isLandscape(this)) {
            val homeFragContainerWidth = getHomeFragment().mainContainer!!.layoutParams.width
            val params = RelativeLayout.LayoutParams(
                    homeFragContainerWidth, RelativeLayout.LayoutParams.MATCH_PARENT)
            params.marginStart = AppUtils2.dpToPx(this, 50)
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            params.addRule(RelativeLayout.ALIGN_PARENT_START)
            mMainTabMenuContainer.layoutParams = params
        }
    }


    /**
     * Any exception from expandAppBar is logged at INFO and swallowed.
     */
    fun expandAppBarSafely() {
        try {
            getHomeFragment().expandAppBar()
        } catch (e: Exception) {
            val tag = loggerTag
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, e.toString())
            }
        }

    }

    /**
     * In tablet or pad landscape, note screen intents open as a secondary fragment inside the
     * home fragment's mTableLandNoteContainer. The intent_param_pad_land_edit_click extra set to
     * true sends them through default handling instead.
     */
    override fun handleFragmentAction(fragment: Fragment, intent: Intent,
                                      compatFlags: Int, eventFlags: Bundle?) {
        var skip = false
        if ((DeviceUtils.isTablet() || DeviceUtils.isPad())
                && isLandscape(this) && intent.component != null && intent.component!!.className == NoteListIntents.noteActivityClass().name) {

            if (intent.hasExtra("intent_param_pad_land_edit_click") && intent.getBooleanExtra("intent_param_pad_land_edit_click", false)) {
                skip = true
            }
            if (skip) {
                super.handleFragmentAction(fragment, intent, compatFlags, eventFlags)
            } else {
                // Reapplies the tablet layout first, so the home fragment is sized before the note
                // fragment is placed beside it.
                updateTabMenuLayout()
                // The note fragment is built from the intent, the current account and the intent's
                // content class. It becomes mMainFragment and is hosted inside the home fragment
                // rather than the activity.
                val noteFragment = NewNoteFragment.createFragment(
                        intent, account, ContentClasses.fromIntent(intent))
                mMainFragment = noteFragment

                val homeFragment = getHomeFragment()
                getHomeFragment()
                homeFragment.setSecondaryFragment(noteFragment, R.id.mTableLandNoteContainer)
            }
        } else {
            super.handleFragmentAction(fragment, intent, compatFlags, eventFlags)
        }
    }

    override fun onActiveAccountChanged(account: Account) {
        super.onActiveAccountChanged(account)
        // The session token is dropped whenever the active account changes.
        SessionState.clearToken()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // These three request codes go to OcrManager with null as its second argument, and
            // resultCode is not passed on. All other codes go to the superclass.
            1001, 401, 404 -> {
                OcrManager.getInstance().handleActivityResult(this, null, requestCode, data)
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * This empty override does not call the superclass, so the activity writes no state into
     * outState.
     */
    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A null intent is ignored; otherwise it is handled on a later handler turn, as in
        // onCreate.
        intent?.let {
            mHandler.post { handleIntent(this, it) }
        }
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rotation switches the tab container between its side and bottom placements.
        updateTabMenuLayout()
    }

    /**
     * Back opens the launcher's home screen instead of finishing this activity.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.action = Intent.ACTION_MAIN
        intent.addCategory(Intent.CATEGORY_HOME)
        startActivity(intent)
    }

    /**
     * Needs both the widget action and the extra set to true. Resetting the extra stops a second
     * pass over the same Intent from repeating the OCR. This happens on a fresh launch: onCreate
     * calls this, and then the posted handleIntent calls it again with getIntent().
     */
    private fun handleWidgetOcrIntent(intent: Intent) {
        if (intent.action == "com.evernote.widget.action.WIDGET_OCR"
                && intent.getBooleanExtra("extra_from_widget_ocr", false)) {
            OcrManager.getInstance().handleWidgetIntent(intent, this)
            intent.putExtra("extra_from_widget_ocr", false)
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        // Only for a logged-in account: clears the popup flag that onStop set.
        if (Global.accountManager().isLoggedIn) {
            if (AppPrefs.EVERHUB_POPUP_SHOW.value) {
                AppPrefs.EVERHUB_POPUP_SHOW.putValue(false)
            }
            if (AppLogger.isLoggable(Log.INFO, null)) {
                AppLogger.log(Log.INFO, null, null, "popup: onResume startPopupInterval")
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Records when the screen was left and sets the popup flags, which onRestart sets back to
        // -1 and false.
        if (Global.accountManager().isLoggedIn) {
            AppPrefs.EVERHUB_POPUP_LAST_DISMISS_TIME.putValue(System.currentTimeMillis())
            AppPrefs.V8_EVERLAPSE_POPUP_SHOW.putInt(1)
            AppPrefs.V8_EVERLAPSE_POPUP_SHOW_INTERVAL.putInt(1)
            AppPrefs.EVERHUB_POPUP_SHOW.putValue(true)
        }
    }

    override fun onDestroy() {
        // Teardown runs before super.onDestroy: disposables first, then the RxBus registration,
        // then the service binding.
        mDisposables.dispose()
        RxBus.getDefault().unregister(this)
        try {
            val handler = WebSocketService.sharedHandler
            if (handler != null) {
                // Unbinds only when a connection exists and the bind succeeded, then clears both
                // static fields so a later activity starts clean.
                if (WebSocketService.isActive) {
                    unbindService(handler)
                    WebSocketService.isActive = false
                    WebSocketService.sharedHandler = null
                }
            }
        } catch (e: Throwable) {
            if (AppLogger.isLoggable(Log.ERROR, null)) {
                AppLogger.log(Log.ERROR, null, null, "WebSocketService" + "WebSocketService unbindService error =$e")
            }
        }

        super.onDestroy()
    }

    override fun onRestart() {
        super.onRestart()
        if (Global.accountManager().isLoggedIn) {
            AppPrefs.V8_EVERLAPSE_POPUP_SHOW.putInt(-1)
            AppPrefs.V8_EVERLAPSE_POPUP_SHOW_INTERVAL.putInt(-1)
            AppPrefs.EVERHUB_POPUP_SHOW.putValue(false)
        }
    }

    companion object {
        @JvmStatic
        fun handleIntent(activity: MainActivity, intent: Intent) {
            var hasHandled = false
            if (intent.getBooleanExtra("shortcut_start_to_note_list", false)) {
                //点击 app的 shortcut 打开笔记列表
                val rxBusBean = HomeRxBusBean()
                rxBusBean.intent = intent
                rxBusBean.type = 0
                rxBusBean.notebookGuid = intent.getStringExtra("KEY") ?: ""
                RxBus.getDefault().post(rxBusBean)
                hasHandled = true
            }
            if (!hasHandled) {
                val fragmentId = intent.getIntExtra("FRAGMENT_ID", 0)
                intent.getBooleanExtra("extra_show_all_channel", false)
                when (fragmentId) {
                    2100 -> {
                        activity.switchFragment(activity.getHomeFragment())
                    }
                }
                activity.handleWidgetOcrIntent(intent)
                when (fragmentId) {
                    3750 -> {
                        // This local intent shadows the parameter and forwards the same
                        // FRAGMENT_ID of 3750 to MineMessageActivity.
                        val intent = Intent(activity, MineMessageActivity::class.java)
                        intent.putExtra("FRAGMENT_ID", 3750)
                        activity.startActivity(intent)
                    }
                }
            }
        }
    }

}
