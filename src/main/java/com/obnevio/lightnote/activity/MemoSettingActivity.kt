/*
 * Drives a settings screen: it wires every row of the layout to one click handler, opens dialogs,
 * web pages and other activities from it, and fills the row labels from stored preferences.
 * Display text for font size, theme and layout comes from MemoPrefs and AppPrefs through the
 * refresh methods, which run once in onCreate; the font and layout dialogs get
 * SettingsIndexSelectLambda and SettingsViewModeLambda as selection callbacks, and the theme
 * dialog gets DarkModeSelectListener. Avatar, request status and storage data flow from
 * MemoSettingViewModel into observers registered in onCreate. The avatar picker returns through
 * onActivityResult under request code 2.
 */
package com.obnevio.lightnote.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.client.AccountManager
import com.evernote.client.EvernoteService
import com.evernote.constants.ServiceURLs
import com.evernote.ui.Exitable
import com.evernote.ui.InformationActivity
import com.evernote.ui.WebActivity
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.expungeuser.activity.VerifyAccountActivity
import com.evernote.ui.helper.BootstrapManager
import com.evernote.ui.helper.NetworkUtils
import com.evernote.util.Global
import com.obnevio.album.bean.AlbumFile
import com.obnevio.album.ui.AlbumActivity
import com.obnevio.base.BaseActivity
import com.obnevio.lightnote.R
import com.obnevio.lightnote.bean.LayoutMode
import com.obnevio.lightnote.dialog.CommonConfirmDialog
import com.obnevio.lightnote.dialog.ConfirmLogoutDialog
import com.obnevio.lightnote.dialog.MemoSettingSelectDialog
import com.obnevio.lightnote.dialog.MemoSettingStyle
import com.obnevio.lightnote.ui.LightPaymentActivity
import com.obnevio.lightnote.util.LightNoteTracker
import com.obnevio.lightnote.util.MemoPrefs
import com.obnevio.lightnote.viewmodel.LightNoteMembershipDisplayInfoVM
import com.obnevio.lightnote.viewmodel.MemoSettingViewModel
import com.obnevio.lightnote.widget.SimpleTitleBar
import app.remoteconfig.ConfigManager
import intents.DialogHelper
import buildinfo.BuildInfo
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Acts as its own click listener for every settings row, so onClick must have a branch for each
 * view id registered in onCreate. It also implements Exitable so helpers can check whether the
 * screen is still alive.
 */
class MemoSettingActivity : BaseActivity(), View.OnClickListener, Exitable {

    /**
     * True once the activity is finishing or already destroyed. Callers can use this to avoid
     * touching the UI after the screen has gone.
     */
    override fun isExited() = isFinishing || isDestroyed

    /**
     * Returns this activity as the Activity that Exitable callers work with.
     */
    override fun self(): Activity = this

    companion object {
        const val DEFAULT_INT = 0
    }

    /**
     * Base address for the feedback page. onClick appends account and app query parameters to a
     * copy built from it, so this string itself is never changed.
     */
    private val supportUrl = "https://www.notes-vendor.example/contact/support/lightnote/?"

    /**
     * Created on first use by logOut. It is shared for the life of the activity, and nothing here
     * dismisses it.
     */
    private val progressDialog by lazy { ProgressDialog(this) }

    /**
     * Resolved once, on first access, and then cached. A logged-in user with a selected bootstrap
     * profile gets that profile's marketing URL, falling back to a fixed default if it is null.
     * Otherwise the value comes from remote config. Because it is lazy, a later change in login
     * state is not picked up.
     */
    internal val markingUrl by lazy {
        if (Global.accountManager()
                .isLoggedIn && BootstrapManager.getInstance().selectedBootstrapProfile != null
        ) BootstrapManager.getInstance().selectedBootstrapProfile?.settings?.marketingUrl
            ?: "https://www.notes-vendor.example" else ConfigManager.getInstance()
            .getValue("landing_disclaimer_url", "https://www.notes-vendor.example")
    }

    internal val membershipViewModel: LightNoteMembershipDisplayInfoVM by viewModels()
    private val memoSettingViewModel: MemoSettingViewModel by viewModels()
    /**
     * Allows at most one decimal digit and drops trailing zeros, so 1.0 prints as "1" and 1.55
     * prints with one digit.
     */
    private val sizeFormat = DecimalFormat("#.#")

    /**
     * Opens the in-app web view with a title. It is used for the help, terms and privacy rows.
     */
    internal fun openWebActivity(url: String, title: String) {
        startActivity(WebActivity.createTitledIntent(this, url.toUri(), title))
    }

    // Theme index: 0 light, 1 dark, 2 follow system
    private fun getThemeSetting(): Pair<Int, MemoSettingStyle> {
        // The returned pair is consumed in two places. refreshThemeText uses the index, and the
        // theme dialog uses both the index and the option style.
        val currentTheme: Int
        val selectStyle: MemoSettingStyle
        // Before Android Q there is no follow-system option, so only indexes 0 and 1 can occur and
        // the two-option dialog style is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            selectStyle = MemoSettingStyle.SELECT_THEME_BELOW_VERSION_Q_STYLE
            currentTheme =
                if (AppPrefs.darkThemePrefs.value()) 1 else 0
        } else {
            selectStyle = MemoSettingStyle.SELECT_THEME_ABOVE_VERSION_Q_STYLE
            // Follow-system is checked first and wins over the dark flag. If both prefs are true,
            // the result is 2.
            currentTheme = when {
                AppPrefs.followSystemPrefs.value() -> 2
                AppPrefs.darkThemePrefs.value() -> 1
                else -> 0
            }
        }
        return currentTheme to selectStyle
    }

    /**
     * Picks the largest binary unit the value stays under, divides by that many powers of 1024,
     * and formats with one decimal. For example, 1536 is not below 1024 but is below 1048576, so
     * it becomes 1536/1024 = 1.5 followed by the KB unit. Sizes of 1 GiB or more all use the GB
     * unit, and negative values fall into the bytes branch.
     */
    internal fun formatFileSize(size: Long): String {
        return when {
            size < 1024 -> {
                sizeFormat.format(size / 1f) + resources.getString(R.string.size_unit_bytes)
            }

            size < 1024 * 1024 -> {
                sizeFormat.format(size / 1024f) + resources.getString(R.string.size_unit_kb)
            }

            // 1024 * 1024 * 1024 is 1073741824, which still fits in an Int, so this comparison
            // with the Long size does not overflow.
            size < 1024 * 1024 * 1024 -> {
                sizeFormat.format(size / 1024f / 1024f) + resources.getString(R.string.size_unit_mb)
            }

            else -> {
                sizeFormat.format(size / 1024f / 1024f / 1024f) + resources.getString(R.string.size_unit_gb)
            }
        }
    }

    internal fun logOut() {
        // One intent instance carrying the sign-out action is handed both to the account manager
        // and to the background service queue.
        val logoutIntent = Intent().apply {
            action = "com.obnevio.action.LOG_OUT"
        }

        Global.accountManager().logout(logoutIntent, account)
        EvernoteService.enqueueWork(logoutIntent)

        // Show a progress dialog while signing out
        progressDialog.apply {
            setMessage(getString(R.string.signing_out))
            isIndeterminate = true
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            show()
        }
    }

    internal fun refreshFontSizeText() {
        val view = this.findViewById<TextView>(R.id.tv_setting_font_size)
        val text = with(Evernote.getAppContext()) {
            // Stored sizes 1, 2 and 3 map to small, default and large. Any other stored value
            // shows the default label.
            when (MemoPrefs.getMemoFontSize()) {
                1 -> getString(R.string.memo_font_dialog_small)
                2 -> getString(R.string.memo_font_dialog_default)
                3 -> getString(R.string.memo_font_dialog_big)
                else -> getString(R.string.memo_font_dialog_default)
            }
        }
        view.text = text
    }

    internal fun refreshMemoViewText() {
        val view = this.findViewById<TextView>(R.id.tv_setting_memo_view)
        // Only list and staggered-grid layouts have their own labels. Any other stored type is
        // shown as list, matching the dialog index chosen in onClick.
        val text = when (MemoPrefs.getMemoLayoutStyle()) {
            LayoutMode.LIST.type -> {
                getString(R.string.memo_layout_dialog_list)
            }

            LayoutMode.STAGGERED_GRID.type -> {
                getString(R.string.memo_layout_dialog_sticky_note)
            }

            else -> {
                getString(R.string.memo_layout_dialog_list)
            }
        }
        view.text = text
    }

    internal fun refreshThemeText() {
        val currentTheme = getThemeSetting().first
        val view = this.findViewById<TextView>(R.id.tv_setting_style)
        // Index 0, 1 or 2 from getThemeSetting selects the light, night or follow-system label.
        // Anything else falls back to the light label.
        val text = when (currentTheme) {
            0 -> {
                getString(R.string.memo_theme_dialog_normal)
            }

            1 -> {
                getString(R.string.memo_theme_dialog_night)
            }

            2 -> {
                getString(R.string.memo_theme_dialog_follow_system)
            }

            else -> {
                getString(R.string.memo_theme_dialog_normal)
            }
        }
        view.text = text
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results are ignored for every request code, including ones meant for
        // the superclass.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            // Code 2 is the request code passed when launching the album picker from the avatar
            // row.
            2->{
                // If the picker returned no checked-images extra, the method returns without
                // changing the avatar.
                val imageList: ArrayList<AlbumFile> =
                    data?.getParcelableArrayListExtra("EXTRA_CHECKED_IMAGES")
                        ?: return
                // Only the first selected file is used. Its path is turned into a Uri and handed
                // to the view model to load.
                if (imageList.size > 0) {
                    val avatar = imageList[0]
                    memoSettingViewModel.loadAvatarFromUri(avatar.path.toUri())
                }
            }
            else->super.onActivityResult(requestCode, resultCode, data)
        }
    }

    @SuppressLint("NonConstantResourceId")
    override fun onClick(v: View?) {
        // A null view or an unregistered id matches no branch and does nothing.
        when (v?.id) {
            R.id.cl_setting_exchange -> {
                LightNoteTracker.track {
                    setCategory("settings")
                    setAction("click_activation_code")
                    setType("click")
                    setPage("settings")
                }
                val accountManager: AccountManager = Global.accountManager()
                val accountInfo = accountManager.account.info()
                // The redeem page is addressed under the signed-in account's own service URL, so
                // it always targets that account's service.
                val url =
                    "${accountInfo.serviceUrl}/embedded-web/redeem?appName=Lightnote#/inputRedeem"
                startActivity(
                    WebActivity.createActivateIntent(
                        this@MemoSettingActivity,
                        url.toUri()
                    )
                )
            }

            R.id.cl_setting_name -> {
                //修改名字
                LightNoteTracker.track {
                    setCategory("settings")
                    setAction("edit_name")
                    setType("click")
                    setPage("settings")
                }
                DialogHelper.launchScreen(this, MemoUserNameUpdateActivity::class.java)
            }

            R.id.cl_setting_avatar -> {
                //修改头像
                LightNoteTracker.track(EditPhotoTracker)
                // The result arrives in onActivityResult under request code 2.
                startActivityForResult(
                    AlbumActivity.createIntent(
                        this@MemoSettingActivity,
                        null,
                        1,
                        true,
                        0,
                        true,
                        Long.MAX_VALUE,
                        null,
                    ), 2
                )
            }

            R.id.cl_setting_font -> {
                //字体大小
                LightNoteTracker.track(TextSizeTrackingLambda)
                // Stored font sizes run from 1 to 3, while dialog indexes are zero-based, hence
                // the minus one. For example, a stored 2 preselects index 1.
                val fontDialog = MemoSettingSelectDialog(
                    this,
                    MemoSettingStyle.SELECT_FONT_STYLE,
                    MemoPrefs.getMemoFontSize() - 1
                )
                fontDialog.onSelected = SettingsIndexSelectLambda(this)
                fontDialog.show()
            }

            R.id.cl_setting_style -> {
                //主题模式
                val showTheme = getThemeSetting()
                // The option style and preselected index both come from getThemeSetting. This way
                // the dialog shows two options below Android Q and three from Q on.
                val modeDialog =
                    MemoSettingSelectDialog(this, showTheme.second, showTheme.first)
                // The listener is given the index that was current when the dialog opened,
                // alongside the activity.
                modeDialog.onSelected = DarkModeSelectListener(this, showTheme.first)
                modeDialog.show()
            }

            R.id.cl_setting_memo_view -> {
                //便贴模式 这里是便贴的展示方式 设置
                val selectIndex = when (MemoPrefs.getMemoLayoutStyle()) {
                    LayoutMode.LIST.type -> {
                        0
                    }

                    LayoutMode.STAGGERED_GRID.type -> {
                        1
                    }

                    else -> {
                        0
                    }
                }
                val memoViewDialog = MemoSettingSelectDialog(
                    this,
                    MemoSettingStyle.SELECT_MEMO_LAYOUT_STYLE,
                    selectIndex
                )
                memoViewDialog.onSelected = SettingsViewModeLambda(this)
                memoViewDialog.show()
            }

            R.id.cl_setting_feedback_and_suggestions -> {
                //意见反馈
                val builder = supportUrl.toUri().buildUpon()
                // Reading account details is wrapped so any exception is swallowed. The page still
                // opens with the application and date parameters even if account info cannot be
                // read.
                kotlin.runCatching {
                    if (Global.accountManager()?.isLoggedIn == true) {
                        builder.appendQueryParameter(
                            "uid",
                            Global.accountManager().account.info().accountType.toString()
                        )
                            .appendQueryParameter("em", Global.accountManager().account.info().email)
                            .appendQueryParameter(
                                "un",
                                Global.accountManager().account.info().username
                            )
                            .appendQueryParameter("sla", "SLA_KEY_PLACEHOLDER")

                    }
                }
                // These two parameters are appended whether or not the user is logged in. The date
                // is today's date as an eight-digit year-month-day string in the default locale.
                builder.appendQueryParameter("application", "LightNoteAndroid").appendQueryParameter(
                    "createdate", SimpleDateFormat(
                        "yyyyMMdd",
                        Locale.getDefault()
                    ).format(Date())
                )
                startActivity(
                    WebActivity.createWorkOrderIntent(
                        this@MemoSettingActivity, builder.build(), true, getString(
                            R.string.setting_feedback_and_suggestions_title
                        )
                    )
                )
            }

            R.id.cl_setting_user_help -> {
                //帮助中心
                val urlTitle = getString(R.string.setting_user_help_title)
                openWebActivity("https://www.notes-vendor.example/team/docs/lightnote-helpcenter/", urlTitle)
            }

            R.id.cl_setting_user_agreement -> {
                //用户协议
                LightNoteTracker.track {
                    setCategory("settings")
                    setAction("check_service_terms")
                    setType("click")
                    setPage("settings")
                }
                val urlString = ServiceURLs.getTermsOfServiceUrl(markingUrl)
                val urlTitle = getString(R.string.setting_user_agreement_title)
                openWebActivity(urlString, urlTitle)
            }

            R.id.cl_setting_privacy_agreement -> {
                //隐私协议
                LightNoteTracker.track {
                    setCategory("settings")
                    setAction("check_privacy_policy")
                    setType("click")
                    setPage("settings")
                }
                val urlString = ServiceURLs.getLegalPrivacyPolicyUrl(markingUrl)
                val urlTitle = getString(R.string.setting_privacy_agreement_title)
                openWebActivity(urlString, urlTitle)
            }

            R.id.cl_setting_log_out_account -> {
                //注销账号
                LightNoteTracker.track(SettingsDeleteAccountConfigurator)
                // Checks run in a fixed order: no network first, then a non-Evernote account, then
                // a business user or member. Only an account that passes all three reaches the
                // verification screen.
                if (NetworkUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                    CommonConfirmDialog(
                        this,
                        getString(R.string.network_unreachable_tip)
                    ).show()
                } else when {
                    !account.info().isEvernoteAccount -> {
                        CommonConfirmDialog(
                            this,
                            getString(R.string.expunge_user_evernote_type)
                        ).show()
                    }

                    account.info().isBusinessUserOrMember -> {
                        CommonConfirmDialog(
                            this,
                            getString(R.string.expunge_user_business_type)
                        ).show()
                    }

                    else -> {
                        startActivity(Intent(this, VerifyAccountActivity::class.java))
                    }
                }
            }

            R.id.cl_setting_send_log -> {
                //日志上传
                val linkTag = getString(R.string.kollector_privacy_policy)
                val msgTemplate = getString(R.string.memo_privacy_policy_msg)
                // The link label is substituted into the message template, so the label text
                // appears inside the full message.
                val fullMessage = String.format(msgTemplate, linkTag)

                // 找到链接文本的位置
                val start = fullMessage.indexOf(linkTag)
                val end = start + linkTag.length

                val spannableStringBuilder = SpannableStringBuilder(fullMessage)
                // 设置可点击的 Span
                val clickableSpan = PrivacyPolicySpan(this)
                // Exclusive-exclusive flags keep text inserted at either edge from joining the
                // span.
                spannableStringBuilder.setSpan(
                    clickableSpan,
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // 设置前景色
                spannableStringBuilder.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            this,
                            R.color.yxcommon_day_00abff
                        )
                    ), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                // The positive button is wired to SendLogClickListener.
                val dialog = AlertDialog
                    .Builder(this)
                    .setTitle(R.string.activity_log)
                    .setMessage(spannableStringBuilder)
                    .setPositiveButton(R.string.ok, SendLogClickListener(this))
                    .create()
                // The show listener is given the dialog itself together with the activity.
                dialog.setOnShowListener(MessageLinkDialogListener(this, dialog))
                dialog.show()
            }

            R.id.btn_setting_logout -> {
                // 退出登录
                LightNoteTracker.track(SignoutTrackingLambda)
                // No sign-out happens directly here. The confirm callback is set to
                // PasswordCheckAction, which receives this activity.
                val confirmDialog = ConfirmLogoutDialog(this)
                confirmDialog.onConfirm = PasswordCheckAction(this)
                confirmDialog.show()
            }

            R.id.cl_setting_copyright_notice -> {
                //版权声明
                startActivity(
                    DialogHelper.createIntent(
                        this@MemoSettingActivity,
                        InformationActivity::class.java
                    )
                )
            }

            R.id.cl_membership -> {
                //权益
                if (Global.accountManager().account.info().isPrivileged) {
                    val i = Intent(this, PrivilegeActivity::class.java)
                    //提权用户，跳转至权益页
                    i.putExtra("OfferCode", "settings")
                    startActivity(i)
                } else {
                    val i = Intent(this@MemoSettingActivity, LightPaymentActivity::class.java)
                    i.putExtra("OFFER_CODE_INTENT_EXTRA", "settings")
                    i.putExtra("PROMO_CODE_INTENT_EXTRA", "")
                    startActivity(i)
                }
                // Runs after either branch, so every membership click is tracked with the same
                // offer code.
                membershipViewModel.trackOfferClick("settings")
            }

            R.id.cl_setting_push_relevant -> {
                //推送相关
                val intent = Intent(this, PushRelevantActivity::class.java)
                startActivity(intent)
            }

            R.id.cl_setting_about -> {
                //关于
                startActivity(Intent(this, MemoAboutActivity::class.java))
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById call below, or those lookups fail.
        setContentView(R.layout.activity_memo_setting)
        setStatusBarGrayBg()

        val titleBar: SimpleTitleBar = findViewById(R.id.title_bar)
        // The title bar's back action is handled by SettingCloseClickListener.
        titleBar.setBackClickListener(SettingCloseClickListener(this))

        /**
         * 通用
         */
        //修改名字
        val clName: ConstraintLayout = this.findViewById(R.id.cl_setting_name)
        clName.setOnClickListener(this)
        //修改头像
        val clAvatar: ConstraintLayout = this.findViewById(R.id.cl_setting_avatar)
        clAvatar.setOnClickListener(this)
        //字体大小
        val clFont: ConstraintLayout = this.findViewById(R.id.cl_setting_font)
        clFont.setOnClickListener(this)
        //主题模式
        val clStyle: ConstraintLayout = this.findViewById(R.id.cl_setting_style)
        clStyle.setOnClickListener(this)
        //便贴模式
        val clMemoView: ConstraintLayout = this.findViewById(R.id.cl_setting_memo_view)
        clMemoView.setOnClickListener(this)

        /**
         * 帮助
         */
        //意见反馈
        val clFeedBack: ConstraintLayout =
            this.findViewById(R.id.cl_setting_feedback_and_suggestions)
        clFeedBack.setOnClickListener(this)
        //帮助中心
        val clUserHelp: ConstraintLayout = this.findViewById(R.id.cl_setting_user_help)
        clUserHelp.setOnClickListener(this)

        /**
         * 声明
         */
        //用户协议
        val clUserAgreement: ConstraintLayout =
            this.findViewById(R.id.cl_setting_user_agreement)
        clUserAgreement.setOnClickListener(this)
        //隐私协议
        val clPrivacyAgreement: ConstraintLayout =
            this.findViewById(R.id.cl_setting_privacy_agreement)
        clPrivacyAgreement.setOnClickListener(this)
        //用户注销
        val clLogOutAccount: ConstraintLayout =
            this.findViewById(R.id.cl_setting_log_out_account)
        clLogOutAccount.setOnClickListener(this)
        //上传日志
        val clSendLog: ConstraintLayout =
            this.findViewById(R.id.cl_setting_send_log)
        clSendLog.setOnClickListener(this)
        //版权声明
        val clCopyRightNotice: ConstraintLayout =
            this.findViewById(R.id.cl_setting_copyright_notice)
        clCopyRightNotice.setOnClickListener(this)
        //退出登录
        val btLogout: Button =
            this.findViewById(R.id.btn_setting_logout)
        btLogout.setOnClickListener(this)
        //权益
        val memberShip: ConstraintLayout =
            this.findViewById(R.id.cl_membership)
        memberShip.setOnClickListener(this)
        //兑换码
        val exchange: ConstraintLayout = findViewById(R.id.cl_setting_exchange)
        exchange.setOnClickListener(this)
        //推送相关
        val pushRelevant: View = findViewById(R.id.cl_setting_push_relevant)
        // Defaults to true, so the push row stays visible unless remote config explicitly turns it
        // off. The click listener is attached even when the row is hidden.
        val publishVerify: Boolean = ConfigManager.getInstance().getValue("isPublishVerify", true)
        pushRelevant.visibility = if (publishVerify) View.VISIBLE else View.GONE
        pushRelevant.setOnClickListener(this)
        //关于
        val about: ConstraintLayout = findViewById(R.id.cl_setting_about)
        about.setOnClickListener(this)
        // Observers are bound to this activity's lifecycle, so they stop receiving updates once it
        // is destroyed.
        membershipViewModel.membershipLiveData.observe(this, MembershipTextObserver(this))

        //当前登录的用户账号名字
        val accountInfo = Global.accountManager().account.info()
        val userNameTV = this.findViewById<TextView>(R.id.tv_setting_name_content)
        // Set here from the display name only. onResume overwrites it right after with a username
        // fallback.
        userNameTV.text = accountInfo.displayName
        //用户头像
        val avatar: AvatarImageView = this.findViewById(R.id.iv_user_avatar)
        // Shows the account's avatar URL at first. A new avatar picked in the album flows through
        // the view model's avatar LiveData.
        avatar.loadAvatar(accountInfo.avatarUrl)
        memoSettingViewModel.avatar.observe(
            this,
            AvatarGlideObserver(this)
        )
        // 显示请求状态
        memoSettingViewModel.status.observe(this, SettingsStateObserver(this))

        // 获取用户信息结果
        memoSettingViewModel.userInfoLiveData.observe(this, StorageSpaceObserver(this))
        // The storage observer must be registered before this request, so the result it posts to
        // userInfoLiveData is seen.
        memoSettingViewModel.getYxUserInfo()

        //字体大小
        refreshFontSizeText()
        //主题模式
        refreshThemeText()
        //便贴模式
        refreshMemoViewText()

        // Stays empty if reading package info fails, in which case the version label is formatted
        // with an empty string.
        var displayVersion = ""
        // Add build info
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            displayVersion = pInfo.versionName

            val features = Global.features()
            // Only the first true flag adds a suffix, in the order CI, Dev, Beta. For example,
            // isDismissed and isTrialActive both true gives " CI" only.
            if (features.isDismissed) {
                displayVersion = "$displayVersion CI"
            } else if (features.isEligible) {
                displayVersion = "$displayVersion Dev"
            } else if (features.isTrialActive) {
                displayVersion = "$displayVersion Beta"
            }

            // For CI or Beta builds, the build revision and git hash are appended in angle
            // brackets. For example, "1.2 Beta" becomes "1.2 Beta <build text/hash>".
            if (features.isDismissed || features.isTrialActive) {
                val buildInfo: BuildInfo = BuildInfo.from(Evernote.getAppContext())
                val build = buildInfo.get(BuildInfo.Section.BUILD, BuildInfo.Key.REVISION)
                val message = resources.getString(R.string.build, build)
                val gitHash = buildInfo.get(BuildInfo.Section.BUILD, BuildInfo.Key.GIT_HASH)
                displayVersion = "$displayVersion <$message/$gitHash>"

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val versionTV = this.findViewById<TextView>(R.id.mine_current_version)
        versionTV.text = resources.getString(R.string.version_number, displayVersion)

        LightNoteTracker.track {
            setCategory("settings")
            setAction("page_shown")
            setPage("settings")
        }
    }

    override fun onResume() {
        super.onResume()
        //当前登录的用户账号名字
        val userNameTV = this.findViewById<TextView>(R.id.tv_setting_name_content)
        // Runs after onCreate and again on each return to this screen, so a name edited elsewhere
        // shows up. If the account has no display name, the username is shown instead.
        userNameTV.text = if (account.info().hasDisplayName()) {
            account.info().displayName
        } else account.info().username
    }

}
