/*
 * Builds the account settings screen from an XML preference resource, removes entries that don't
 * apply to the current account, and wires click handlers that open tier carousels, payment tabs,
 * device management, login and WeChat binding. onCreate inflates the preferences, registers a
 * non-exported receiver for the WeChat code broadcast, starts a background user-preference write
 * and the country loader, and subscribes to two membership types. onResume registers a
 * shared-preference listener and calls fillAccountInfo, which sets titles, summaries and enabled
 * state from the account info; the listener calls it again when the user refresh time changes, and
 * onPause removes the listener. WeChat binding runs from WechatBindingReceiver through
 * verifyWechatCode to bindWechat and refreshWechatStatus, and that last step updates the "Wechat"
 * entry on the main thread. onStop persists a changed country choice, and onDestroy disposes
 * pending status queries and releases the receiver and membership listeners.
 */
package com.evernote.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.preference.ListPreference
import android.preference.Preference
import android.preference.PreferenceCategory
import android.text.TextUtils
import android.text.format.DateFormat
import android.view.View
import androidx.core.content.ContextCompat
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.client.EvernoteService
import com.evernote.client.SyncService
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.engine.gnome.GnomeWebViewActivity
import com.evernote.paymentNew.MultiTabPaymentActivity
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.landing.LandingAuthUtils
import com.evernote.ui.pinlock.PinLockHelper
import com.evernote.ui.securitypreference.SecurityPreferenceFragment
import com.evernote.util.BillingCycleUtil
import com.evernote.util.Global
import com.evernote.util.UpsellTracker
import com.obnevio.lightnote.R
import com.obnevio.lightnote.util.DisplayUtil
import com.obnevio.login.LoginGate
import com.obnevio.membership.model.MembershipType
import com.obnevio.wxapi.BridgeCallback
import com.obnevio.wxapi.JsonResultCallback
import com.obnevio.wxapi.WechatApiHolder
import com.obnevio.wxapi.WechatLoginHelper
import component.ComponentRegistry
import io.reactivex.functions.Consumer
import io.reactivex.disposables.CompositeDisposable
import errorhandling.ErrorHandlers
import io.reactivex.schedulers.Schedulers
import location.CountryUtils
import app.log.AppLogger
import io.reactivex.android.schedulers.AndroidSchedulers
import app.membership.MembershipListener
import app.membership.MembershipManager
import payment.PaymentStrategy
import pack.PackType
import app.remoteconfig.ConfigManager
import app.note.BusinessInfo
import app.note.ServiceLevel
import java.util.Date
import org.json.JSONObject

/**
 * Registered with MembershipManager in onCreate for the MATERIAL_VIP and AI_VIP types. Most
 * entries are looked up by key in the inflated resource and dropped from accountInfoCategory when
 * they don't apply to the account.
 */
class AccountInfoPreferenceFragment : EvernotePreferenceFragment(), MembershipListener {

    /**
     * Nullable, so the removal code checks it first; when the category is absent, removing an
     * entry does nothing instead of throwing.
     */
    private var accountInfoCategory: PreferenceCategory? = null
    /**
     * Unlike accountInfoCategory, this one is dereferenced with !! in removeExpungeUserCategory,
     * so the resource must contain it whenever onResume decides to hide the delete entry.
     */
    private var expungeUserCategory: PreferenceCategory? = null

    /**
     * Shared by the "Upgrade" and "ServiceLevel" entries. It returns true to consume the click for
     * those two keys and false for any other key, so the framework's default click handling still
     * runs there.
     */
    private val serviceLevelClickListener = object : Preference.OnPreferenceClickListener {
        override fun onPreferenceClick(pref: Preference): Boolean {
            when (pref.key) {
                "ServiceLevel" -> {
                    // The China edition opens NewTierCarouselActivity with source
                    // "pro_settings_account"; every other build opens TierCarouselActivity with
                    // "perm_settings_account". Both preselect PREMIUM.
                    if (com.evernote.util.EditionHelper.isChinaEdition()) {
                        startActivity(NewTierCarouselActivity.createIntent(account, preferenceActivity, NewTierCarouselActivity::class.java, true, ServiceLevel.PREMIUM, "pro_settings_account", null, null, false, false, null))
                    } else {
                        startActivity(TierCarouselActivity.createIntent(account, preferenceActivity, true, ServiceLevel.PREMIUM, "perm_settings_account"))
                    }
                }



                "Upgrade" -> {
                    // Tracking runs before the tier screen is launched. The source string passed
                    // to createTierIntent depends only on whether the account is a promo account.
                    UpsellTracker.track(Evernote.getAppContext(), "accountSettingsPremium", "action.tracker.upgrade_to_premium")
                    AnalyticsTracker.trackEvent("settings", "account", "go_pro", 0L)
                    startActivity(DisplayUtil.createTierIntent(account, preferenceActivity, null, if (account.info.isPromoAccount) "pro_settings_account" else "perm_settings_account"))
                }
                else -> {
                    return false
                }
            }

            return true
        }
    }

    /**
     * Returns the result of removePreference, or false when the category is missing; every caller
     * in this class ignores the return value.
     */
    private fun removeFromCategory(pref: Preference): Boolean {
        return if (accountInfoCategory != null) {
            accountInfoCategory!!.removePreference(pref)
        } else {
            false
        }
    }

    /**
     * Assigned in onCreate and used in onResume to show the pin lock state and open the security
     * fragment.
     */
    private lateinit var pinPreference: EvernotePreference
    private var upgradePreference: Preference? = null

    /**
     * Shows dialog 8 while the user info query runs with the account's auth token. On any result
     * it clears wechatQueryPending and removes dialog 8. It logs a connect success for code 200,
     * shows dialog 11 for code 423, and in every case refreshes the WeChat summary.
     */
    fun bindWechat(helper: WechatLoginHelper) {
        val token = account.info.getAuthToken()
        preferenceActivity.showDialog(8)
        helper.queryUserInfo(token, object : JsonResultCallback {
            override fun onResult(result: JSONObject) {
                wechatQueryPending = false
                preferenceActivity.removeDialog(8)
                val code = result.optInt("code")
                if (code == 200) {
                    AnalyticsTracker.logEvent("account_login", "success_wechat_connect", "setting_page", null)
                } else if (code == 423) {
                    preferenceActivity.showDialog(11)
                }
                // Runs for every result code, so the summary reflects the server's binding state
                // even after a failed or rejected bind.
                refreshWechatStatus()
            }
        })
    }

    /**
     * Throws if expungeUserCategory was not found in the resource.
     */
    private fun removeExpungeUserCategory() {
        preferenceScreen.removePreference(expungeUserCategory!!)
    }

    /**
     * Handles the broadcast that carries the WeChat authorization code. It passes the code to a
     * fresh WechatLoginHelper for verification. The helper's onStart callback hands that same
     * helper to bindWechat, while onError and onSuccess show their own dialogs and remove dialog
     * 8, which bindWechat put up.
     */
    inner class WechatBindingReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val code = intent.getStringExtra("WECHAT_CODE")
            val helper = WechatLoginHelper(null)
            helper.verifyWechatCode(object : BridgeCallback {
                override fun getContext(): Context = preferenceActivity

                override fun onStart() {
                    bindWechat(helper)
                }

                override fun onError(error: String?) {
                    preferenceActivity.showDialog(12)
                    preferenceActivity.removeDialog(8)
                }

                override fun onSuccess(param: JSONObject?) {
                    preferenceActivity.showDialog(10)
                    preferenceActivity.removeDialog(8)
                    AnalyticsTracker.logEvent("account_login", "show_wechat_login_dialog", "wechat_used", null)
                }
            }, code)
        }
    }

    /**
     * Created and registered in onCreate; unregistered in onDestroy.
     */
    private var wechatBindingReceiver: WechatBindingReceiver? = null
    /**
     * Collects every bind-status subscription made by refreshWechatStatus, so onDestroy can cancel
     * those still in flight with one call.
     */
    private val wechatStatusDisposables = CompositeDisposable()
    /**
     * Guards unregisterReceiver so it runs only once, and only after a successful registration.
     */
    private var receiverRegistered = false

    /**
     * onCreate checks it before the first status refresh; bindWechat clears it when its query
     * returns.
     */
    var wechatQueryPending = false

    /**
     * The order matters: the resource must be inflated before any findPreference, and an inactive
     * account returns early before any click wiring or listener registration.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The receiver is registered before the inactive-account return, so on that path too it
        // stays registered until onDestroy releases it through the receiverRegistered flag.
        // RECEIVER_NOT_EXPORTED means broadcasts from other apps never reach it.
        wechatBindingReceiver = WechatBindingReceiver()
        val filter = IntentFilter()
        filter.addAction("com.obnevio.action.ACTION_AFTER_GET_WECHAT_CODE")
        ContextCompat.registerReceiver(activity, wechatBindingReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        receiverRegistered = true
        addPreferencesFromResource(R.xml.accountinfo_preferences)
        accountInfoCategory = findPreference("accountInfoCategory") as PreferenceCategory?
        expungeUserCategory = findPreference("expungeUserCategory") as PreferenceCategory?
        val activity = preferenceActivity
        val intent = activity.intent

        val applicationContext = activity.applicationContext
        // appContext is stored in a field because the background thread below reads it.
        // pluralsFormatter is a lateinit that fillAccountInfo needs for the quota and points
        // summaries.
        appContext = applicationContext
        pluralsFormatter = ComponentRegistry.instance.getComponent(applicationContext, PluralFormatterProvider::class.java).pluralFormatter
        // The cast throws if the entry is missing or has a different type. The placeholder summary
        // is set before CountryLoaderThread is started further down.
        countryPreference = findPreference("CountryUserConfirmed") as ListPreference
        countryPreference!!.setSummary(R.string.loading)

        WechatApiHolder.getWxApi()

        // The account is not active: show the toast if eligible, then finish with no transition
        // animation (0, 0). None of the preference wiring below runs.
        if (!account.isActive) {
            LandingAuthUtils.showActiveAccountNotFoundToastIfEligible("AccountInfoPreferenceFragment")
            activity.finish()
            activity.overridePendingTransition(0, 0)
            return
        }

        // Runs only on a fresh creation, not when state is restored, and only when the launching
        // intent does not carry the skip extra. The work happens off the main thread and any
        // failure is just logged.
        if (savedInstanceState == null
                && !intent.getBooleanExtra("SKIP_USER_REFRESH", false)) {
            object : Thread() {
                override fun run() {
                    try {
                        val session = EvernoteService.getSession2(appContext, account.info)
                        SyncService.writeUserPreferences(session)
                    } catch (e: Exception) {
                        LOG.logError("failed to write preferences from user: ", e)
                    }

                }
            }.start()
        }

        val pref = findPreference("OPTION_MENU_CONTROL_ACTION_BAR")

        // The action-bar option entry is dropped on devices where the feature reports no support.
        if (!Global.features().isActionBarControlSupported(activity)) {
            removeFromCategory(pref)
        }

        val setPasswordPreference: Preference = findPreference("SET_PASSWORD")

        // The entry exists only while pin lock is enabled. Its click starts UserSetupActivity
        // through the hosting activity with request code 100, so the result arrives in that
        // activity, not in this fragment.
        if (!account.info.isPinLockEnabled) {
            removeFromCategory(setPasswordPreference)
        } else {
            setPasswordPreference.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(p: Preference): Boolean {
                    preferenceActivity.startActivityForResult(Intent(preferenceActivity, UserSetupActivity::class.java), 100)
                    return true
                }
            }
        }

        // Logout only opens dialog 901 here; nothing is logged out directly from this click.
        findPreference("Logout").onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(p: Preference): Boolean {
                preferenceActivity.showDialog(901)
                return true
            }
        }

        // The cast throws if the PIN_SETTING entry is not an EvernotePreference.
        pinPreference = findPreference("PIN_SETTING") as EvernotePreference
        upgradePreference = findPreference("Upgrade")
        upgradePreference!!.onPreferenceClickListener = serviceLevelClickListener

        // Promo accounts open a two-tab payment screen, RES_PACK plus SUPER_VIP, with both tabs
        // tagged "perm_settings_account_peanuts". Any other account loses the entry.
        val peanutsPrefence = findPreference("PEANUTS_TIER")

        if(account.info.isPromoAccount){
            peanutsPrefence.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(p: Preference): Boolean {
                    val resPackBuilder = PaymentStrategy.PaymentStrategyBuilder()
                    resPackBuilder.setPackType(PackType.RES_PACK)
                    resPackBuilder.setSource("perm_settings_account_peanuts")
                    val resPack = resPackBuilder.build()
                    val superVipBuilder = PaymentStrategy.PaymentStrategyBuilder()
                    superVipBuilder.setPackType(PackType.SUPER_VIP)
                    superVipBuilder.setSource("perm_settings_account_peanuts")
                    val superVip = superVipBuilder.build()
                    MultiTabPaymentActivity.start(preferenceActivity, resPack, superVip)
                    AnalyticsTracker.logEvent("upgrade_peanuts", "accepted_upsell", "perm_settings_account_peanuts", null)

                    return true
                }
            }
        }else{
            removeFromCategory(peanutsPrefence)
        }



        // Same pattern as PEANUTS_TIER, but with AI_PACK plus SUPER_VIP and source
        // "perm_settings_link"; non-promo accounts lose the entry.
        val aiTierPreference = findPreference("AI_TIER")

        if(account.info.isPromoAccount){
            aiTierPreference.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(p: Preference): Boolean {
                    val aiPackBuilder = PaymentStrategy.PaymentStrategyBuilder()
                    aiPackBuilder.setPackType(PackType.AI_PACK)
                    aiPackBuilder.setSource("perm_settings_link")
                    val aiPack = aiPackBuilder.build()
                    val superVipBuilder = PaymentStrategy.PaymentStrategyBuilder()
                    superVipBuilder.setPackType(PackType.SUPER_VIP)
                    superVipBuilder.setSource("perm_settings_link")
                    val superVip = superVipBuilder.build()
                    MultiTabPaymentActivity.start(preferenceActivity, aiPack, superVip)
                    AnalyticsTracker.logEvent("upgrade_walnuts", "accepted_upsell_walnuts", "perm_settings_link", null)

                    return true
                }
            }
        }else{
            removeFromCategory(aiTierPreference)
        }

        if (upgradePreference == null) {
            LOG.logWarn("refreshUpdatePreferenceSummaryText - mUpgradePreference is null; aborting", null)
        } else {
            upgradePreference!!.setSummary(R.string.pref_status_non_premium_summary_gnome)
        }

        // Opens the device management web view for the current account.
        val manageDeviceSettingPreference = findPreference("MANAGE_DEVICES_SETTING")
        manageDeviceSettingPreference.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                startActivity(GnomeWebViewActivity.createIntent(preferenceActivity, account))
                return true
            }
        }

        // Started only after countryPreference has been assigned and given its placeholder
        // summary.
        CountryLoaderThread(this).start()

        // Outside the China edition the entry is removed. In the China edition it starts as "not
        // bound" until refreshWechatStatus replaces the summary with the server's answer.
        val wechatPref = findPreference("Wechat")
        if (!com.evernote.util.EditionHelper.isChinaEdition()) {
            removeFromCategory(wechatPref)
        } else {
            wechatPref.setTitle(R.string.wechat_bind_status_title)
            wechatPref.setSummary(R.string.wechat_bind_status_summary_no)
            if (!wechatQueryPending) {
                refreshWechatStatus()
            }
        }

        // Only the click handler is set here; onResume decides from remote config whether the
        // delete category stays visible.
        findPreference("expungeUser").onPreferenceClickListener = DeleteAccountClickListener(this)


        // These two registrations are paired with the removal calls in onDestroy.
        MembershipManager.getInstance().addListener(MembershipType.MATERIAL_VIP, this)
        MembershipManager.getInstance().addListener(MembershipType.AI_VIP, this)
    }

    /**
     * Marks the fragment stopped, cancels outstanding WeChat status queries, and unregisters the
     * receiver only if onCreate registered it.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopped = true
        wechatStatusDisposables.dispose()
        if (receiverRegistered) {
            preferenceActivity.unregisterReceiver(wechatBindingReceiver)
            receiverRegistered = false
        }
        MembershipManager.getInstance().removeMaterialVipListener(this)
        MembershipManager.getInstance().removeListener(MembershipType.AI_VIP, this)
    }

    /**
     * Paired with the registration in onResume, so refresh-time changes refill the screen only
     * while the fragment is resumed.
     */
    override fun onPause() {
        super.onPause()
        account.info.unregisterListener(preferenceChangeListener)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackPage("/accountSettings")
        AnalyticsTracker.logEvent("account_login", "enter_my_account", "", null)

        // With no account info, nothing below can be filled in, so the host activity is closed.
        if (account.info == null) {
            preferenceActivity.finish()
            return
        }

        // The title and summary switch between "manage" and "set" wording on each resume, so they
        // follow changes made in the security screen.
        if (PinLockHelper.isEnabled("AccountInfoPreferenceFragment/onResume", true)) {
            pinPreference.setTitle(R.string.manage_pinlock_title)
            pinPreference.setSummary(R.string.change_pinlock_summary)
        } else {
            pinPreference.setTitle(R.string.set_pinlock_title)
            pinPreference.setSummary(R.string.set_pinlock_summary)
        }

        account.info.registerListener(preferenceChangeListener)

        pinPreference.disableUpsellBadge()

        // BusinessSSO gets a click handler only for WeChat-bound accounts; for other accounts the
        // entry is removed a few lines below, after fillAccountInfo.
        if (account.info.isWechatBound) {
            val ssoPref = findPreference("BusinessSSO")
            if (ssoPref != null) {
                ssoPref.onPreferenceClickListener = AccountInfoPreferenceClickListener(this)
            }
        }

        // Clicking the pin entry opens SecurityPreferenceFragment.
        pinPreference.fragment = SecurityPreferenceFragment::class.java.name
        fillAccountInfo()
        val ssoPref = findPreference("BusinessSSO")
        if (ssoPref != null && !account.info.isWechatBound) {
            if (accountInfoCategory != null) {
                accountInfoCategory!!.removePreference(ssoPref)
            }
        }
        // The config value is a comma-separated list, and the delete entry stays only if some
        // token equals "all" or the app's channel id, ignoring case. For example, "storeA,ALL"
        // keeps it because of "ALL", while an empty value removes the category. A list that
        // doesn't name the channel id also removes it.
        val expungeUserOnOff = ConfigManager.getInstance().getValue("show_delete_account_entry", "")
        if (TextUtils.isEmpty(expungeUserOnOff)) {
            removeExpungeUserCategory()
        } else {
            val types = expungeUserOnOff.split(",")
            if (types.isNotEmpty()) {
                var found = false
                for (type in types) {
                    if (!TextUtils.isEmpty(type) && (type.equals("all", ignoreCase = true)
                                    || type.equals(Evernote.channelId, ignoreCase = true))) {
                        found = true
                        break
                    }
                }
                if (!found) {
                    removeExpungeUserCategory()
                } else {
                    // The show event is logged on every resume where the entry stays visible.
                    AnalyticsTracker.logEvent("delete_account", "delete_account_entr_show", " ", null)
                }
            } else {
                removeExpungeUserCategory()
            }
        }
    }

    /**
     * onCreate checks pin lock only once, so this check on each start drops SET_PASSWORD if pin
     * lock is off by the time the screen starts again.
     */
    override fun onStart() {
        super.onStart()

        if (!account.info.isPinLockEnabled) {
            val setPasswordPreference: Preference? = findPreference("SET_PASSWORD")
            if (setPasswordPreference != null && accountInfoCategory != null) {
                accountInfoCategory!!.removePreference(setPasswordPreference)
            }
        }
    }

    /**
     * Persists the chosen country only when both values are known and differ ignoring case. Saved
     * "CN" with pending "cn" writes nothing; saved "CN" with pending "US" writes "US".
     */
    override fun onStop() {
        super.onStop()
        if (savedCountry != null && pendingCountry != null && !savedCountry.equals(pendingCountry, ignoreCase = true)) {
            CountryUtils.setUserConfirmedCountry(preferenceActivity, pendingCountry!!)
        }
        stopped = true
    }

    /**
     * Called from onResume and from the refresh-time listener. It sets the upgrade entry's title,
     * summary and enabled state from the service level and billing state. It then fills the
     * account and business headers, requests a sync if the email is unknown, and shows or removes
     * the service-level, email, usage, mobile and points entries.
     */
    protected fun fillAccountInfo() {
        val res = preferenceActivity.resources

        // For BASIC accounts, an in-progress transaction or pending premium turns the entry into a
        // disabled "billing incomplete" item; otherwise it shows the non-premium upgrade text.
        if (account.info.getServiceLevel() === ServiceLevel.BASIC) {
            upgradePreference!!.isEnabled = true
            if (account.billingUtil.isTransactionInProgress(preferenceActivity) || account.info.isPremiumPending()) {
                LOG.logInfo("fillAccountInfo: billing pending", null)
                upgradePreference!!.setSummary(R.string.billing_incomplete_msg)
                upgradePreference!!.setTitle(R.string.billing_incomplete_title)
                EvernotePreferenceActivity.disablePreference(upgradePreference!!)
            } else {
                if (upgradePreference == null) {
                    LOG.logWarn("refreshUpdatePreferenceSummaryText - mUpgradePreference is null; aborting", null)
                } else {
                    upgradePreference!!.setSummary(R.string.pref_status_non_premium_summary_gnome)
                }

                upgradePreference!!.setTitle(R.string.pref_status_non_premium_title)
            }
        } else {
            // For accounts above BASIC, business users lose the upgrade entry. Everyone else gets
            // a title, then a summary resource and enabled flag, where the sentinel -1 means no
            // summary fits and the entry is removed.
            if (upgradePreference == null) {
                LOG.logWarn("handleNonBasicUser - mUpgradePreference is null; aborting", null)
            } else {
                if (account.info.isBusinessUser()) {
                    removeFromCategory(upgradePreference!!)
                } else {
                    var summaryText: Int = R.string.premium_extend_normal_expires
                    var isEnabled: Boolean = false
                    var svipDetailDateTx: String? = null
                    var svipGiftDateTx: String? = null
                    // Promo accounts take their title from super VIP status; a gifted super VIP
                    // gets the plain master title instead of the extend one.
                    if (account.info.isPromoAccount) {
                        if (account.info.isSuperVip() && account.info.getBusinessInfo() == BusinessInfo.GIFT) {
                            upgradePreference!!.setTitle(R.string.master)
                        } else if (account.info.isSuperVip()) {
                            upgradePreference!!.setTitle(R.string.extend_master_title)
                        } else {
                            upgradePreference!!.setTitle(R.string.upgrade_account)
                        }
                    } else {
                        // Non-promo titles depend on the service level and on whether the store
                        // reports a recurring subscription.
                        val isRecurring: Boolean = account.billingUtil.isUserRecurringSubscription(preferenceActivity)
                        if (ServiceLevel.PRO === account.info.getServiceLevel()) {
                            upgradePreference!!.setTitle(if (isRecurring) R.string.subscription_pro_title else R.string.extend_pro_title)
                        } else if (ServiceLevel.PREMIUM === account.info.getServiceLevel()) {
                            upgradePreference!!.setTitle(if (isRecurring) R.string.subscription_premium_title else R.string.extend_premium_title)
                            upgradePreference!!.setTitle(R.string.extend_pro_title)
                        } else {
                            upgradePreference!!.setTitle(if (isRecurring) R.string.subscription_plus_title else R.string.extend_plus_title)
                            upgradePreference!!.setTitle(R.string.upgrade_account)
                        }
                    }

                    // Summary priority: a transaction in progress comes first, then premium group
                    // membership (the sponsor text for the group owner), then the expiration-based
                    // rules.
                    if (account.billingUtil.isTransactionInProgress(preferenceActivity)) {
                        isEnabled = false
                        summaryText = R.string.premium_extend_processing
                    } else if (account.info.isPremiumGroupMember()) {
                        isEnabled = false
                        summaryText = R.string.premium_extend_group_member
                        if (account.info.isPremiumGroupOwner()) {
                            summaryText = R.string.premium_extend_group_sponsor
                        }
                    } else {
                        // An expiration of 0 sets the -1 sentinel, so the entry is removed. Any
                        // other value is rendered in the locale's long date format.
                        val endTime: Long = account.info.getPremiumExpiration()
                        if (endTime == 0L) {
                            isEnabled = false
                            summaryText = -1
                        } else {
                            svipDetailDateTx = DateFormat.getLongDateFormat(preferenceActivity)
                                    .format(Date(endTime))
                            // Recurring and active shows the renews text. Recurring with a pending
                            // cancellation sets -1 and removes the entry. Any other recurring
                            // state keeps the default expires text. All three recurring cases
                            // leave the entry enabled.
                            if (account.info.isPremiumRecurring()) {
                                if (account.info.isPremiumActive()) {
                                    summaryText = R.string.premium_extend_renews
                                    isEnabled = true
                                } else if (account.info.isSubscriptionCancellationPending()) {
                                    summaryText = -1
                                    isEnabled = true
                                } else {
                                    isEnabled = true
                                }
                            } else {
                                // PayPal and Amazon recurring summaries drop the date, so no
                                // formatting step applies later. All non-recurring cases end
                                // disabled.
                                if (account.info.isPremiumPaypalRecurring()) {
                                    summaryText = R.string.premium_extend_recurring_paypal
                                    svipDetailDateTx = null
                                } else if (account.info.isPremiumAmazonRecurring()) {
                                    summaryText = R.string.premium_extend_recurring_amazon
                                    svipDetailDateTx = null
                                } else if (account.info.isPremiumActive()) {
                                    summaryText = R.string.recurring_premium_extend_normal_expires
                                }
                                isEnabled = false
                            }
                        }
                    }

                    // Promo accounts use the computed isEnabled; other accounts are enabled unless
                    // payment is restricted. Example: a non-promo PREMIUM account, recurring and
                    // active, gets the renews string formatted with its long-form expiration date.
                    val summaryTextStr: String
                    if (summaryText != -1) {
                        upgradePreference!!.isEnabled =
                                if (account.info.isPromoAccount) isEnabled else !account.info.isPaymentRestricted()
                        // A gifted super VIP gets svip_gift_desc with the gift payment date first
                        // and the expiration date second, but only when both dates are non-empty;
                        // otherwise it gets the bare summary string.
                        if (account.info.isSuperVip() && account.info.getBusinessInfo() == BusinessInfo.GIFT) {
                            val svipGiftDate: Long = account.info.getNextPaymentDueOfSuperVip()
                            if (svipGiftDate != 0L) {
                                svipGiftDateTx = DateFormat.getLongDateFormat(preferenceActivity)
                                        .format(Date(svipGiftDate))
                            }


                            summaryTextStr = if(TextUtils.isEmpty(svipDetailDateTx) || TextUtils.isEmpty(svipGiftDateTx)) {
                               getString(summaryText)
                            } else {
                                getString(R.string.svip_gift_desc, svipGiftDateTx, svipDetailDateTx)
                            }
                        } else {
                            // The sponsor text is formatted first with the incentive name, and the
                            // result is then formatted again with the date when one is available.
                            var summaryTextNew = if (summaryText == R.string.premium_extend_group_sponsor) {
                                String.format(getString(R.string.premium_extend_group_sponsor),
                                        account.info.getIncentiveName())
                            } else {
                                getString(summaryText)
                            }

                            summaryTextStr = if (svipDetailDateTx != null) {
                                String.format(summaryTextNew, svipDetailDateTx)
                            } else {
                                summaryTextNew
                            }

                        }

                        upgradePreference!!.summary = summaryTextStr
                    } else {
                        // If no strings applied then remove preference
                        LOG.logDebug("handleNonBasicUser - no strings applied so removing upgrade preference", null)
                        removeFromCategory(upgradePreference!!)
                    }
                }
            }
        }

        val unknownStr = res.getString(R.string.unknown)
        // Consumes taps on the account and business headers without doing anything, so the
        // framework's default click handling never runs for them.
        val clickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                return true
            }
        }


        val emailAddress: String? = account.info.getEmail()
        // Falls back to the localized "unknown" string, which later triggers a sync request.
        val userEmail: String = if (TextUtils.isEmpty(emailAddress)) unknownStr else emailAddress!!

        val pref = findPreference("Account") as EvernotePreference?
        if (pref != null) {
            pref.title = account.info.getDisplayName()
            // With business access and a business domain, the email summary is shown under a
            // larger title; otherwise the summary is hidden and a smaller title size is used.
            if (account.info.canAccessBusiness() && account.info.isBusinessDomainSet()) {
                pref.setSummaryVisibility(View.VISIBLE)
                val dimesion: Int = preferenceActivity.resources
                        .getDimensionPixelSize(R.dimen.pref_account_info_title_size)
                pref.setTitleTextSize(dimesion.toFloat())
                pref.summary = userEmail
            } else {
                pref.setSummaryVisibility(View.GONE)
                val dimesion: Int = preferenceActivity.resources
                        .getDimensionPixelSize(R.dimen.pref_account_info_title_size_smaller)
                pref.setTitleTextSize(dimesion.toFloat())
            }
            pref.onPreferenceClickListener = clickListener
        }
        val businessPref = findPreference("BusinessAccount") as EvernotePreference?
        if (businessPref != null) {
            // The summary starts with the business name, and " · " plus the business name (or the
            // email when that name is empty) is appended only when the account can access
            // business.
            if (account.info.isBusinessUserOrMember() && account.info.isBusinessUser) {
                val bizName: String? = account.info.getBusinessName()
                val display = if (TextUtils.isEmpty(bizName)) userEmail else bizName
                var bizSummary = account.info.getBusinessName()
                if (account.info.canAccessBusiness()) {
                    bizSummary += " \u00B7 $display"
                }

                businessPref.title = account.info.getDisplayName()
                businessPref.summary = bizSummary
                businessPref.onPreferenceClickListener = clickListener
            } else if (accountInfoCategory != null) {
                accountInfoCategory!!.removePreference(businessPref)
            }
        }
        // A missing email is taken to mean the data is stale, so an app-initiated sync is
        // requested with a reason string naming this class.
        if (userEmail == unknownStr) {
            // sync if it appears email address isn't available.
            SyncService.requestSync(preferenceActivity, SyncService.SyncOptions(true,
                    SyncService.SyncType.BY_APP_IMP), "email unknown,${javaClass.name}")
        }

        // The ServiceLevel entry appears only when the account has the feature. It reuses
        // serviceLevelClickListener, which routes the "ServiceLevel" key to the tier carousel.
        val hasFeature: Boolean = account.info.hasFeature()
        val serviceLevelPref = findPreference("ServiceLevel")
        if (serviceLevelPref != null) {
            if (hasFeature) {
                serviceLevelPref.setTitle(R.string.pref_premium_features_title)
                serviceLevelPref.summary = getString(R.string.pref_premium_features_summary,
                        AppPreferences.QuotaFormatter.getServiceLevelName(ServiceLevel.PREMIUM))
                serviceLevelPref.onPreferenceClickListener = serviceLevelClickListener
            } else if (accountInfoCategory != null) {
                accountInfoCategory!!.removePreference(serviceLevelPref)
            }
        }

        // A known email enables the entry with the address as summary; an unknown one disables it
        // and shows the "unknown" text.
        val emailPreference: Preference = findPreference("EvernoteEmail")
        val infoEmailAddress: String? = account.info.getEmail()
        val evernoteEmailAddress: String = if (TextUtils.isEmpty(infoEmailAddress)) unknownStr else infoEmailAddress!!
        if (evernoteEmailAddress != unknownStr) {
            emailPreference.isEnabled = true
            emailPreference.summary = evernoteEmailAddress
        } else {
            EvernotePreferenceActivity.disablePreference(emailPreference)
            emailPreference.summary = evernoteEmailAddress
        }
        val usagePref: Preference? = findPreference("Usage")
        if (usagePref != null) {
            if (account.info.isUsageHidden()) {
                if (accountInfoCategory != null) {
                    accountInfoCategory!!.removePreference(usagePref)
                }
            } else {

                // show quota summary
                val quotaUsed = if (account.isRestricted())
                    account.info.getUploaded()
                else
                    account.info.getUploaded()

                val quotaLimit = account.info.getUploadLimit()
                val quotaPercent = if (quotaLimit == 0L) {
                    0
                } else {
                    (quotaUsed * 100 / quotaLimit).toInt()
                }

                val summary = res.getString(R.string.pref_usage_summary,
                        NetworkUtils.formatSize(quotaLimit - quotaUsed), (100 - quotaPercent).toString() + "%")

                // With 0 remaining billing days, the reset text shows the limit and the account
                // label; otherwise the plural days text fills the QUOTA and N placeholders. The
                // result is appended to the usage summary after a space.
                val pattern = BillingCycleUtil.getRemainingBillingDays(account)

                val warningMsg = if (pattern == 0) {
                    String.format(preferenceActivity.resources.getString(R.string.upload_reset_time),
                            NetworkUtils.formatSize(quotaLimit), BillingCycleUtil.getAccountLabel(preferenceActivity, account.info))
                } else {
                    pluralsFormatter.format(R.string.plural_days,
                            "QUOTA", NetworkUtils.formatSize(quotaLimit), "N", Integer.toString(pattern))
                }

                if (pattern == 0) {
                    usagePref.summary = summary + " " + warningMsg
                } else {
                    usagePref.summary = summary + " " + warningMsg
                }
            }
        }
        // The Mobile entry stays only when the bind URL is non-empty and starts with "http". Its
        // summary shows the bound number with the modify label, or the add label when no number is
        // bound, and a tap starts the login flow.
        val mobilePreference: Preference = findPreference("Mobile")
        val mobileBindUrl: String? = account.info.getMobileBindUrl()
        if (preferenceScreen.findPreference("Mobile") != null) {
            if (TextUtils.isEmpty(mobileBindUrl) || !mobileBindUrl!!.startsWith("http")) {
                removeFromCategory(mobilePreference)
            } else {
                mobilePreference.setTitle(R.string.mobile_bind_item_title)
                val bigMobileNo: String? = account.info.getUserBoundMobile()
                if (TextUtils.isEmpty(bigMobileNo)) {
                    mobilePreference.setSummary(R.string.mobile_bind_add)
                } else {
                    mobilePreference.summary = bigMobileNo + "   " + getString(R.string.mobile_bind_modify)
                }
                mobilePreference.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                    override fun onPreferenceClick(preference: Preference): Boolean {
                        LoginGate.startLogin(activity, "account_preference_page")
                        return true
                    }
                }
            }
        }
        val pointsPref: Preference? = findPreference("Points")
        // A positive point balance enables the entry, with a plural summary and a tap that opens
        // the account's service URL plus "/Points.action?layout=embedded" in a web activity. A
        // zero or negative balance removes the entry.
        if (pointsPref != null) {
            val points: Long = account.info.getAvailablePoints().toLong()
            if (points > 0) {
                pointsPref.setEnabled(true)
                pointsPref.setSummary(pluralsFormatter.format(R.string.plural_points_available,
                        "N", java.lang.Long.toString(points)))
                pointsPref.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                    override fun onPreferenceClick(preference: Preference): Boolean {
                        val intent = WebActivity.createPlainUrlIntent(preferenceActivity,
                                Uri.parse(account.info.getServiceUrl() + "/Points.action?layout=embedded"))
                        preferenceActivity.startActivity(intent)
                        return true
                    }
                }
            } else {
                if (accountInfoCategory != null) {
                    accountInfoCategory!!.removePreference(pointsPref)
                }
            }
        }
    }

    /**
     * Queries the bind status on the io scheduler and handles the result on the main thread. Code
     * 200 counts as connected. The entry is updated only while it is still on the screen. Dialog 8
     * is then removed, and the click handler is replaced with one that knows the connected state.
     * Stream errors go to the default handler, while exceptions thrown while building the chain
     * are only printed.
     */
    fun refreshWechatStatus() {
        val token = account.info.getAuthToken()
        try {
            wechatStatusDisposables.add(WechatLoginHelper.checkBindStatus(token).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<Any> {
                        override fun accept(response: Any) {
                            response as JSONObject
                            val wechatPref = findPreference("Wechat")
                            val connected = response.optInt("code") == 200
                            if (preferenceScreen.findPreference("Wechat") != null) {
                                if (connected) {
                                    val content = response.optJSONObject("content")
                                    // getString needs an attached fragment, so a detached fragment
                                    // gets an empty summary. When attached, the nickname is shown
                                    // before the "bound" text if the response content has one.
                                    wechatPref.summary = if (isAdded && activity != null) {
                                        if (content != null && content.has("nickname")) {
                                            val name = content.optString("nickname")
                                            "$name  ${preferenceActivity.getString(R.string.wechat_bind_status_summary_yes)}"
                                        } else {
                                            getString(R.string.wechat_bind_status_summary_yes)
                                        }
                                    } else {
                                        ""
                                    }

                                } else {
                                    wechatPref.setSummary(R.string.wechat_bind_status_summary_no)
                                }
                                preferenceActivity.removeDialog(8)
                                wechatPref.onPreferenceClickListener = WeChatConnectClickListener(this@AccountInfoPreferenceFragment,
                                        connected)
                            }
                        }
                    }, ErrorHandlers.DEFAULT_ERROR_HANDLER))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Created with the looper of the thread that constructs the fragment; the preference listener
     * posts fillAccountInfo through it.
     */
    protected val handler = Handler()
    @JvmField
    protected var entries: Array<String>? = null
    @JvmField
    protected var entryValues: Array<String>? = null
    @JvmField
    protected var savedCountry: String? = null
    @JvmField
    protected var pendingCountry: String? = null
    @JvmField
    protected var stopped = false
    protected var appContext: Context? = null
    @JvmField
    protected var countryPreference: ListPreference? = null
    private lateinit var pluralsFormatter: PluralFormatter

    /**
     * Reacts only to the "last_user_refresh_time" key and ignores other changes. The refill is
     * posted through handler, so it runs on that handler's thread whichever thread wrote the
     * preference.
     */
    private val preferenceChangeListener = object : SharedPreferences.OnSharedPreferenceChangeListener {
        override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
            if ("last_user_refresh_time" == key) {
                handler.post(object : Runnable {
                    override fun run() {
                        fillAccountInfo()
                    }
                })
            }
        }
    }

    companion object {
        /**
         * Shared logger for this class, tagged with the class name.
         */
        @JvmField
        protected val LOG = AppLogger("AccountInfoPreferenceFragment", null)

        @JvmStatic
        fun handleNetworkUnreachable(accountInfoPreferenceFragment: AccountInfoPreferenceFragment): Boolean {
            var handled = false
            if (NetworkUtils.isNetworkUnreachable(accountInfoPreferenceFragment.preferenceActivity)) {
                handled = true
                accountInfoPreferenceFragment.preferenceActivity.pendingErrorMessage = accountInfoPreferenceFragment.preferenceActivity.getString(R.string.network_is_unreachable)
                accountInfoPreferenceFragment.preferenceActivity.showDialog(13)
            }
            return handled
        }
    }

}
