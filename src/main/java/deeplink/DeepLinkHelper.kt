package deeplink

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.net.Uri
import android.os.Bundle
import android.os.UserManager
import android.text.TextUtils
import app.log.AppLogger
import app.note.ServiceLevel
import app.remoteconfig.ConfigManager
import com.evernote.Evernote
import com.evernote.billing.BillingFragmentInterface
import com.evernote.billing.GoogleBillingFragment
import com.evernote.billing.TransparentBillingActivity
import com.evernote.billing.WebBilling
import com.evernote.client.Account
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.clipper.ClipperEducationDialogActivity
import com.evernote.engine.ProxyIntentActivity
import com.evernote.messages.ExploreEvernoteActivity
import com.evernote.paymentNew.MultiTabPaymentActivity
import com.evernote.ui.HomePageActivity
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.ui.TierCarouselActivity
import com.evernote.ui.WebActivity
import com.evernote.ui.landing.LandingActivityV7
import com.evernote.util.Global
import com.evernote.util.TextHighlightUtil
import com.evernote.util.UrlUtil
import com.evernote.util.AppUpdateUtils
import com.xiaojinzi.component.impl.Router
import com.obnevio.lightnote.activity.LightNoteProxyActivity
import com.obnevio.lightnote.activity.MemoImgTextNoteDetailActivity
import com.obnevio.lightnote.activity.PrivilegeActivity
import com.obnevio.lightnote.ui.LightPaymentActivity
import com.obnevio.lightnote.ui.MemoMainActivity
import com.obnevio.login.LoginGate
import com.obnevio.mine.activity.MineMessageActivity
import com.obnevio.promotion.AddCalendarEventActivity
import app.util.AppUtils
import com.obnevio.wallet.TranscriptionsPaymentActivity
import com.obnevio.wallet.WalletRechargeActivity
import com.evernote.ui.skittles.SkittleType
import com.evernote.ui.skittles.SkittlesManager
import engine.EngineFlags
import app.commengine.MessageManager
import provider.BillingType
import app.placement.EmbeddedViewType
import content.NoteIntentValues
import intents.NoteListIntents
import pack.PackType
import java.lang.ref.WeakReference

/**
 * Holds no mutable state: every member is a constant or a function of its arguments and of global
 * singletons (ConfigManager, the Global account manager, MessageManager), so calls need no setup
 * and can come in any order.
 */
object DeepLinkHelper {

    const val NONE = 0

    /**
     * Logger shared by every method here; overrideUrlLoading also passes it to
     * UrlHandler.handleUrl.
     */
    private val LOG = AppLogger.forClass(DeepLinkHelper::class.java)

    // results of getActionForLink
    private const val CLOSE = 1
    private const val LOGOUT = 2
    private const val START_PURCHASE = 3
    /**
     * Returned for every link the billing checks do not claim. isHandledByBilling treats any other
     * value as handled, so this value must stay distinct from CLOSE, LOGOUT and START_PURCHASE.
     */
    private const val ACTION_NONE = 4

    /**
     * Bit tested with EngineFlags.hasFlag against the caller's engine flags. Only when it is set
     * do choice/close, choice/logout and choice/purchase links get billing actions, and only then
     * does isKnownDeepLinkForFlags accept choice/purchase links.
     */
    private const val ENABLED = 2
    /**
     * Filter flag that overrideUrlLoading passes to UrlHandler.handleUrl.
     */
    private const val ENGINE_HELPER_FILTER_FLAG = 1
    /**
     * Value put under the FRAGMENT_ID extra for MemoMainActivity by the openDiscoveryList,
     * discovery/index and discovery/channels branches.
     */
    private const val DISCOVER_FRAGMENT_ID = 6975

    /**
     * Remote-config switch with default false. When true, getIntentForDeepLink sends every URL
     * through the router proxy and none of the prefix branches run.
     */
    private const val OLD_DEEPLINK_ENABLED = "old_deeplink_enabled"
    /**
     * Remote-config switch with default false. While it is off, openDiscoveryHomePage links
     * produce no intent.
     */
    private const val DISCOVERY_HOMEPAGE_VISIBLE = "discovery_homepage_visible"

    private const val PARAM_OPEN_NOTE_DETAIL_GUID_KEY = "guid"
    private const val ITEM_CODE_EXTRA = "itemCode"
    private const val OFFER_CODE_EXTRA = "offerCode"
    /**
     * Extra key that carries the offer code into LightPaymentActivity; it differs from the plain
     * offerCode query key read from the URL.
     */
    private const val OFFER_CODE_INTENT_EXTRA = "OFFER_CODE_INTENT_EXTRA"
    private const val PROMO_CODE_EXTRA = "promoCode"
    private const val SUPER_PROMO_CODE = "superPromoCode"
    private const val ACTIVITY_CODE_EXTRA = "activityCode"
    private const val INCENTIVE_REVOCABLE_QUERY_PARAM_KEY = "incentiveRevokable"
    /**
     * Offer code used when a choice/purchase link, or getOfferCodeFromUrl, finds no offerCode
     * parameter.
     */
    private const val STUB_OFFER_CODE = "choice_screen"
    private const val ENGINE = "engine"
    private const val SUBSCRIPTION_PERIOD_KEY = "subscriptionPeriod"
    private const val SERVICE_LEVEL_KEY = "serviceLevel"

    private const val LINK_QUERY_PARAM_KEY = "url"
    private const val TITLE = "title"
    private const val TITLE_EXTRA = "title_extra"
    private const val CAN_SHARE = "can_share"
    private const val CAN_SHARE_EXTRA = "can_share_extra"
    /**
     * Boolean extra set for redeem pages and whenever a can_share parameter is present.
     */
    private const val EXTRA_SHOW_HEADER = "EXTRA_SHOW_HEADER"

    private const val CREATE_NEW_NOTE_ACTION = "com.obnevio.action.CREATE_NEW_NOTE"
    private const val NEW_MINDMAP_NOTE = "com.obnevio.action.NEW_MINDMAP_NOTE"
    private const val CONTENT_CLASS = "CONTENT_CLASS"
    private const val AUDIO = "audio"
    private const val CAMERA_SNAPSHOT_ACTION = "com.obnevio.action.NEW_PAGE_CAMERA_SNAPSHOT"
    private const val CAMERA_OCR_KEY = "CAMERA_OCR_KEY"

    /**
     * Boolean extra that marks intents built here for the landing screen and the note-list
     * screens.
     */
    private const val FROM_ENGINE_HELPER_EXTRA = "FROM_ENGINE_HELPER_EXTRA"
    private const val REGISTER_ACTION_QUERY_PARAM_KEY = "action"
    private const val REGISTER_LANDING_LOGIN_ACTION_CODE = "login"
    private const val REGISTER_LANDING_REGISTER_ACTION_CODE = "register"
    private const val REGISTER_LANDING_GROUP_QUERY_PARAM_KEY = "group"
    private const val EXTRA_LAND_ON_LOGIN = "EXTRA_LAND_ON_LOGIN"
    private const val EXTRA_LAND_ON_REGISTER = "EXTRA_LAND_ON_REGISTER"
    private const val EXTRA_OVERRIDE_LANDING_GROUP = "EXTRA_OVERRIDE_LANDING_GROUP"

    private const val NAME_QUERY_PARAM_KEY = "notebookName"
    private const val SKITTLE_QUERY_PARAM_KEY = "skittle"
    private const val OPEN = "open"
    private const val NOTE_LIST_KEY_AUTO_OPEN_NOTEBOOK_NAME = "AUTO_OPEN_NOTEBOOK_NAME"
    private const val NOTE_LIST_KEY_AUTO_OPEN_NOTEBOOK_SKITTLE = "AUTO_OPEN_NOTEBOOK_WITH_SKITTLE"
    private const val AUTO_OPEN_SKITTLE_EXTRA = "AUTO_OPEN_SKITTLE_EXTRA"

    private const val FRAGMENT_ID = "FRAGMENT_ID"
    private const val EXTRA_SHOW_ALL_CHANNEL = "extra_show_all_channel"

    private const val YXLIGHTNOTE_SCHEME_OPEN_APP = "yxlightnote://openApp"
    private const val YXLIGHTNOTE_SCHEME_OPEN_CASHIER = "yxlightnote://openCashier"
    private const val YXLIGHTNOTE_SCHEME_OPEN_NOTE = "yxlightnote://openNoteDetail"
    private const val UPGRADE_TO_PROFESSIONAL_PREFIX_EVERNOTE_SCHEME = "evernote://upgradeToProfessional"
    private const val UPGRADE_TO_PROFESSIONAL_PREFIX_OBNEVIO_SCHEME = "obnevio://upgradeToProfessional"
    private const val UPGRADE_TO_PREMIUM_PREFIX_EVERNOTE_SCHEME = "evernote://upgradeToPremium"
    private const val UPGRADE_TO_PREMIUM_PREFIX_OBNEVIO_SCHEME = "obnevio://upgradeToPremium"
    private const val UPGRADE_TO_PLUS_PREFIX_EVERNOTE_SCHEME = "evernote://upgradeToPlus"
    private const val UPGRADE_TO_PLUS_PREFIX_OBNEVIO_SCHEME = "obnevio://upgradeToPlus"
    private const val UPGRADE_VIA_WEB_ACTIVITY_PREFIX_EVERNOTE_SCHEME = "evernote://upgradeViaWebActivity"
    private const val UPGRADE_VIA_WEB_ACTIVITY_PREFIX_OBNEVIO_SCHEME = "obnevio://upgradeViaWebActivity"
    private const val OPEN_WEB_ACTIVITY_PREFIX_EVERNOTE_SCHEME = "evernote://openWebActivity"
    private const val OPEN_WEB_ACTIVITY_PREFIX_OBNEVIO_SCHEME = "obnevio://openWebActivity"
    private const val NEW_NOTE_PREFIX_EVERNOTE_SCHEME = "evernote://newNote"
    private const val NEW_NOTE_PREFIX_OBNEVIO_SCHEME = "obnevio://newNote"
    private const val CAMERA_PREFIX_EVERNOTE_SCHEME = "evernote://camera"
    private const val CAMERA_PREFIX_OBNEVIO_SCHEME = "obnevio://camera"
    private const val CLIPPER_EDUCATION_SCHEME = "evernote://clipperEducation"
    private const val OBNEVIO_CLIPPER_EDUCATION_SCHEME = "obnevio://clipperEducation"
    private const val REGISTER_SCHEME = "evernote://register"
    private const val OBNEVIO_REGISTER_SCHEME = "obnevio://register"
    private const val ALL_NOTES_PREFIX_EVERNOTE_SCHEME = "evernote://allNotes"
    private const val ALL_NOTES_PREFIX_OBNEVIO_SCHEME = "obnevio://allNotes"
    private const val NOTEBOOKS_PREFIX_EVERNOTE_SCHEME = "evernote://notebooks"
    private const val NOTEBOOKS_PREFIX_OBNEVIO_SCHEME = "obnevio://notebooks"
    private const val EVERPEN_PREFIX_EVERNOTE_SCHEME = "evernote://everpen"
    private const val EVERPEN_PREFIX_OBNEVIO_SCHEME = "obnevio://everpen"
    private const val DISCOVER_PUBLIC_NOTEBOOK_SCHEME_EVERNOTE = "evernote://discoverPublicNotebook"
    private const val DISCOVER_PUBLIC_NOTEBOOK_SCHEME_OBNEVIO = "obnevio://discoverPublicNotebook"
    private const val TODO_LISTS_PREFIX_EVERNOTE_SCHEME = "evernote://todoLists"
    private const val TODO_LISTS_PREFIX_OBNEVIO_SCHEME = "obnevio://todoLists"
    private const val EXPLORE_EVERNOTE_PREFIX_EVERNOTE_SCHEME = "evernote://exploreEvernote"
    private const val EXPLORE_EVERNOTE_PREFIX_OBNEVIO_SCHEME = "obnevio://exploreEvernote"
    private const val SPACE_PREFIX_EVERNOTE_SCHEME = "evernote://space"
    private const val SPACE_PREFIX_OBNEVIO_SCHEME = "obnevio://space"
    private const val LIBRARY_PREFIX_EVERNOTE_SCHEME = "evernote://library"
    private const val LIBRARY_PREFIX_OBNEVIO_SCHEME = "obnevio://library"
    private const val MINDMAP_PREFIX_EVERNOTE_SCHEME = "evernote://mindmap"
    private const val MINDMAP_PREFIX_OBNEVIO_SCHEME = "obnevio://mindmap"
    private const val CREATE_SUPER_NOTE_PREFIX_EVERNOTE_SCHEME = "evernote://create_supernote"
    private const val CREATE_SUPER_NOTE_PREFIX_OBNEVIO_SCHEME = "obnevio://create_supernote"
    private const val INVITE_PREFIX_EVERNOTE_SCHEME = "evernote://invite"
    private const val INVITE_PREFIX_OBNEVIO_SCHEME = "obnevio://invite"
    private const val CE_CHECKOUT_EVERNOTE_SCHEME = "evernote://commeng/purchase"
    private const val CE_CHECKOUT_OBNEVIO_SCHEME = "obnevio://commeng/purchase"
    private const val CHOICE_PURCHASE_PREFIX_EVERNOTE_SCHEME = "evernote://choice/purchase"
    private const val CHOICE_PURCHASE_PREFIX_OBNEVIO_SCHEME = "obnevio://choice/purchase"
    private const val MOBILE_BINDING_PREFIX_EVERNOTE_SCHEME = "evernote://mobileBinding"
    private const val MOBILE_BINDING_PREFIX_OBNEVIO_SCHEME = "obnevio://mobileBinding"
    private const val UPDATE_SCHEME_EVERNOTE = "evernote://update"
    private const val UPDATE_SCHEME_OBNEVIO = "obnevio://update"
    private const val OPEN_DISCOVERY_NOTE_DETAIL_SCHEME = "obnevio://openDiscoveryNoteDetail"
    private const val OPEN_DISCOVERY_LIST_SCHEME = "obnevio://openDiscoveryList"
    private const val OPEN_DISCOVERY_HOMEPAGE_SCHEME = "obnevio://openDiscoveryHomePage"
    private const val DISCOVERY_SUBJECT = "obnevio://discovery/subject"
    /**
     * This prefix includes a fixed query string, so only URLs that begin with exactly
     * ?from=calendar match it.
     */
    private const val ADDCALENDAREVENTCSJ = "obnevio://addCalendarEvent?from=calendar"
    private const val SUPERTEMPLATEPREFIX = "obnevio://superTemplate"
    private const val DISCOVERY_COURSE = "obnevio://discovery/course"
    private const val WALLET_RECHARGE = "obnevio://wallet/recharge"
    private const val VOICE_TRANSCRIPTIONS = "obnevio://voice/transcriptions"
    private const val MATERIAL_PAYWALL = "obnevio://material/paywall"
    private const val DISCOVERY_INDEX = "obnevio://discovery/index"
    private const val DISCOVERY_CHANNELS = "obnevio://discovery/channels"
    private const val AIPACK_PAYWALL = "obnevio://aipack/paywall"
    private const val SUPER_PAYWALL = "obnevio://super/paywall"
    private const val YXN_YESTERDAY = "obnevio://yesterday"


    @JvmStatic
    fun getActionForLink(url: String, fragment: BillingFragmentInterface?, billingType: BillingType?, engineFlags: Int): Int {
        // Checked before the flag test, so plain close links work even when the choice flow is
        // off. choice/close does not start with this prefix and is handled inside the flag block
        // instead.
        if (url.startsWith("evernote://close") || url.startsWith("obnevio://close")) {
            return CLOSE
        } else if (EngineFlags.hasFlag(ENABLED, engineFlags)) {
            if (url.startsWith("evernote://choice/close") || url.startsWith("obnevio://choice/close")) {
                return CLOSE
            } else if (url.startsWith("evernote://choice/logout") || url.startsWith("obnevio://choice/logout")) {
                return LOGOUT
            } else if (url.startsWith("evernote://choice/purchase") || url.startsWith("obnevio://choice/purchase")) {
                // The Google SKU path is tried first. If it fails, through a missing SKU or the
                // wrong fragment or billing type, control falls through to the web itemCode path
                // on the same URL.
                val purchaseSku = getInternalSkuFromUrl(url)
                if (!TextUtils.isEmpty(purchaseSku)) {
                    if (fragment is GoogleBillingFragment && billingType == BillingType.GOOGLE) {
                        LOG.logDebug("getActionForLink - returning START_PURCHASE for GOOGLE", null)
                        return START_PURCHASE
                    } else {
                        LOG.logWarn("getActionForLink - found purchaseSku but not GOOGLE billing", null)
                    }
                }

                // Also reached after a Google SKU mismatch, so a URL that carries both
                // serviceLevel/subscriptionPeriod and itemCode can still start a web purchase
                // here.
                val itemCode = getItemCodeFromUrl(url)
                if (!TextUtils.isEmpty(itemCode)) {
                    if (fragment is WebBilling && billingType == BillingType.WEB) {
                        LOG.logDebug("getActionForLink - returning START_PURCHASE for WEB", null)
                        return START_PURCHASE
                    } else {
                        LOG.logWarn("getActionForLink - found itemCode but not WEB billing", null)
                    }
                }
            }
        }
        // Also reached by choice/purchase links whose two checks both fail, and by every URL that
        // no test above recognizes.
        return ACTION_NONE
    }

    /**
     * Builds the intent for a deep link by testing prefixes in a fixed order, and the first
     * matching branch decides. A new prefix that begins with an existing one must therefore go
     * above it. Returns null when no branch matches, when a branch lacks a required query
     * parameter, and for branches that act directly (openApp, update). The account argument is
     * used by the upgrade, web-upgrade and choice-purchase branches; openCashier and
     * openDiscoveryHomePage read the current account from Global instead.
     */
    @JvmStatic
    fun getIntentForDeepLink(account: Account, context: Context, url: String): Intent? {
        // With the old-deep-link config on, every URL is turned into a router proxy intent, even
        // one that no branch below knows.
        if (ConfigManager.getInstance().getValue(OLD_DEEPLINK_ENABLED, false)) {
            val uri = Uri.parse(url)
            var hostAndPath = uri.scheme + "://" + uri.host
            val path = uri.path
            if (path != null) {
                try {
                    if (path.trim() != "/") {
                        hostAndPath += path
                    }
                } catch (ignore: Exception) {
                    AppLogger.error("hostAndPath getPath error ")
                }

            }
            val extras = Bundle()
            // Every query parameter is copied as a string extra, then the full URL is put under
            // DEEP_LINK_URL. A query parameter named DEEP_LINK_URL is therefore overwritten by the
            // URL.
            for (p in UrlUtil.getQueryParamsSafe(url))
                extras.putString(p.key,  p.value)
            extras.putString("DEEP_LINK_URL",  url)
            // The built intent targets ProxyIntentActivity with the route key and extras; which
            // screen it reaches depends on the routes registered with the router.
            return Router.newProxyIntentBuilder()
                .hostAndPath(hostAndPath)
                .proxyActivity(ProxyIntentActivity::class.java)
                .putAll(extras)
                .buildProxyIntent()
        } else if (url.startsWith("yxlightnote://openNoteDetail")) {
            // Needs a non-empty guid parameter; without one, the branch ends and the method
            // returns null.
            val queryParams = UrlUtil.getQueryParamsSafe(url)
            if (queryParams.containsKey(PARAM_OPEN_NOTE_DETAIL_GUID_KEY)) {
                val guid = queryParams[PARAM_OPEN_NOTE_DETAIL_GUID_KEY]
                if (!TextHighlightUtil.isEmpty(guid)) {
                    return MemoImgTextNoteDetailActivity.createIntent(context, guid!!, false, false)
                }
            }
        } else if (url.startsWith("evernote://commeng/purchase") || url.startsWith("obnevio://commeng/purchase")) {
            val queryParams = UrlUtil.getQueryParamsSafe(url)
            if (queryParams.containsKey(ITEM_CODE_EXTRA)) {
                // itemCode is required. Without it, only an error is logged and null is returned.
                return TransparentBillingActivity.createIntent(context, queryParams[ITEM_CODE_EXTRA]!!, null)
            } else {
                LOG.logError("No itemCode found when handling CE_CHECKOUT", null)
            }
        } else if (url.startsWith("yxlightnote://openCashier")) {
            val queryParams = UrlUtil.getQueryParamsSafe(url)
            // offerCode defaults to an empty string, so whichever activity is chosen always
            // receives a non-null extra.
            val offerCode = if (queryParams.containsKey("offerCode")) queryParams["offerCode"] else ""
            // The tier comes from the global current account, not the account argument.
            // Premium-or-higher users go to PrivilegeActivity with the extra key OfferCode; all
            // other users go to LightPaymentActivity with OFFER_CODE_INTENT_EXTRA.
            val userInfo = Global.accountManager().account.info()
            var intent = if (userInfo.isPremiumOrHigher) {
                // 已经是vip用户
                Intent(context, PrivilegeActivity::class.java).also { it.putExtra("OfferCode", offerCode ?: "") }
            } else {
                // 普通用户
                Intent(context, LightPaymentActivity::class.java).apply { putExtra(OFFER_CODE_INTENT_EXTRA, offerCode ?: "") }
            }
            return intent
        } else if (url.startsWith("yxlightnote://openApp")) {
            // Starts the app's HomeActivity directly through LauncherApps, using the first user
            // profile that UserManager lists, then returns null, so the caller has nothing further
            // to launch. Any exception is printed and also yields null.
            try {
                val launcherService = context.
                    getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps
                val userManager = context.getSystemService(Context.USER_SERVICE) as UserManager
                val longProfiles = userManager.getUserProfiles()[0]
                launcherService.startMainActivity(
                    ComponentName(context.packageName, "com.evernote.ui.HomeActivity"),
                    longProfiles, null, null
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        } else if (url.startsWith("obnevio://yesterday")) {
            try {
                // Opens LightNoteProxyActivity with no extras and reads no query parameters.
                return Intent(context, LightNoteProxyActivity::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (url.startsWith("obnevio://super/paywall") || url.startsWith("evernote://upgradeToProfessional") || url.startsWith("evernote://upgradeToPremium") ||
                   url.startsWith("evernote://upgradeToPlus") || url.startsWith("obnevio://upgradeToProfessional") || url.startsWith("obnevio://upgradeToPremium") ||
                   url.startsWith("obnevio://upgradeToPlus")) {

            // This branch is shared by super/paywall and the three upgrade tiers. The starting tab
            // is PRO for upgradeToProfessional and PREMIUM for upgradeToPremium. It is PLUS
            // otherwise, which covers upgradeToPlus and super/paywall before its override below.
            val queryParams = UrlUtil.getQueryParamsSafe(url)
            var startingTabLevel = if (url.startsWith("evernote://upgradeToProfessional") || url.startsWith("obnevio://upgradeToProfessional")) {
                ServiceLevel.PRO
            } else if (url.startsWith("evernote://upgradeToPremium") || url.startsWith("obnevio://upgradeToPremium")) {
                ServiceLevel.PREMIUM
            } else { // nothing specified; use plus
                ServiceLevel.PLUS
            }

            var needSuper = false
            // Accounts not eligible for new tiers cannot open on PRO, so the tab drops to PREMIUM.
            // For example, upgradeToProfessional for such an account opens the Premium tab.
            if (startingTabLevel == ServiceLevel.PRO && !account.info().isEligibleForNewTiers) {
                startingTabLevel = ServiceLevel.PREMIUM
            }

            val superPromoCode = queryParams[SUPER_PROMO_CODE]
            // Runs after the eligibility downgrade, so super/paywall always starts on PRO with
            // needSuper set, even for accounts not eligible for new tiers.
            if (url.startsWith("obnevio://super/paywall")) {
                needSuper = true
                startingTabLevel = ServiceLevel.PRO
            }

            // With an offerCode, eligible accounts get NewTierCarouselActivity. Other accounts get
            // TierCarouselActivity, which takes only the offer code and ignores the promo,
            // activity, incentive and super fields.
            if (queryParams.containsKey(OFFER_CODE_EXTRA)) {
                if (account.info().isEligibleForNewTiers) {
                    // Only the exact, case-sensitive string true makes the incentive revocable;
                    // any other value, or a missing key, gives false.
                    val incentiveRevocable = TextUtils.equals(queryParams[INCENTIVE_REVOCABLE_QUERY_PARAM_KEY], "true")

                    // The first two branches pass identical arguments. The first fires when
                    // superPromoCode, activityCode and incentiveRevokable are all present;
                    // promoCode may then be absent and is passed as null.
                    return if (queryParams.containsKey(SUPER_PROMO_CODE) && queryParams.containsKey(ACTIVITY_CODE_EXTRA) && queryParams.containsKey(INCENTIVE_REVOCABLE_QUERY_PARAM_KEY)) {
                        NewTierCarouselActivity.createOpaqueIntentFull(
                            account, context, true, startingTabLevel,
                            queryParams[OFFER_CODE_EXTRA], queryParams[PROMO_CODE_EXTRA],
                            queryParams[ACTIVITY_CODE_EXTRA], incentiveRevocable, needSuper, superPromoCode
                        )
                    } else if (queryParams.containsKey(PROMO_CODE_EXTRA) && queryParams.containsKey(ACTIVITY_CODE_EXTRA) && queryParams.containsKey(INCENTIVE_REVOCABLE_QUERY_PARAM_KEY)) {
                        NewTierCarouselActivity.createOpaqueIntentFull(
                            account, context, true, startingTabLevel,
                            queryParams[OFFER_CODE_EXTRA], queryParams[PROMO_CODE_EXTRA],
                            queryParams[ACTIVITY_CODE_EXTRA], incentiveRevocable, needSuper, superPromoCode
                        )
                    } else if(queryParams.containsKey(PROMO_CODE_EXTRA)) {
                        // Promo code without the activity/incentive pair: the activity code is
                        // passed as null and incentive revocable as false.
                        NewTierCarouselActivity.createOpaqueIntentFull(
                            account, context, true, startingTabLevel,
                            queryParams[OFFER_CODE_EXTRA], queryParams[PROMO_CODE_EXTRA],
                            null, false, needSuper, superPromoCode
                        )
                    } else {
                        // Offer code alone: promo and activity codes are null and incentive is
                        // false, but needSuper and superPromoCode are still forwarded.
                        NewTierCarouselActivity.createOpaqueIntentFull(
                            account, context, true, startingTabLevel,
                            queryParams[OFFER_CODE_EXTRA], null, null, false, needSuper, superPromoCode
                        )
                    }
                } else {
                    return TierCarouselActivity.createOpaqueIntent(account, context, true, startingTabLevel, queryParams[OFFER_CODE_EXTRA])
                }
            } else {
                // Without an offerCode, the fixed value ENGINE takes its place for either
                // carousel.
                LOG.logWarn("getIntentForDeepLink - UPGRADE_TO_PREMIUM_PREFIX url missing offer code query param", null)
                if (account.info().isEligibleForNewTiers) {
                    return NewTierCarouselActivity.createOpaqueIntentSvip(account, context, true, startingTabLevel, ENGINE, needSuper, superPromoCode)
                } else  {
                    return TierCarouselActivity.createOpaqueIntent(account, context, true, startingTabLevel, ENGINE)
                }
            }

            // obnevio://openWebActivity?url=url, obnevio://openWebActivity?url=url&title=title obnevio://openWebActivity?url=url&title=title&can_share=true
        } else if (url.startsWith(OPEN_WEB_ACTIVITY_PREFIX_EVERNOTE_SCHEME) || url.startsWith(OPEN_WEB_ACTIVITY_PREFIX_OBNEVIO_SCHEME)) {
            val queryParams = UrlUtil.getQueryParamsSafe(url)
            // Reads the url query parameter through a cast to String. isKnownDeepLinkForFlags
            // reports openWebActivity links as known only when that parameter exists.
            val webIntent: Intent = WebActivity.createPlainUrlIntent(context, Uri.parse(queryParams[LINK_QUERY_PARAM_KEY] as String))
            // A url value that contains /redeem/index.html anywhere sets EXTRA_SHOW_HEADER.
            if (queryParams[LINK_QUERY_PARAM_KEY] != null && queryParams[LINK_QUERY_PARAM_KEY]!!.contains("/redeem/index.html")) {
                webIntent.putExtra(EXTRA_SHOW_HEADER, true)
            }
            if (queryParams.containsKey(TITLE)){
                webIntent.putExtra(TITLE_EXTRA, queryParams[TITLE])}

            // A can_share parameter forces the header on even when its value is false. The share
            // flag itself is true only for a case-insensitive match of true, so TRUE gives true
            // and yes gives false.
            if (queryParams.containsKey(CAN_SHARE)) {
                val canShare = queryParams[CAN_SHARE]!!.equals("true", ignoreCase = true)
                webIntent.putExtra(CAN_SHARE_EXTRA, canShare)
                webIntent.putExtra(EXTRA_SHOW_HEADER, true)
            }

            return webIntent
        } else if (url.startsWith(UPGRADE_VIA_WEB_ACTIVITY_PREFIX_EVERNOTE_SCHEME) || url.startsWith(UPGRADE_VIA_WEB_ACTIVITY_PREFIX_OBNEVIO_SCHEME)) {
            // Picks the most specific upgrade intent. itemCode and offerCode together give the
            // offer-specific intent, and offerCode alone gives the plain intent with that code.
            // Anything else, including itemCode alone, gives the plain intent with a null offer.
            val queryParams = UrlUtil.getQueryParamsSafe(url)
            val itemCode = queryParams[ITEM_CODE_EXTRA]
            val offerCode = queryParams[OFFER_CODE_EXTRA]
            if (!TextUtils.isEmpty(itemCode) && !TextUtils.isEmpty(offerCode)) {
                return WebActivity.createUpgradeIntentWithOffer(account, context, itemCode, offerCode)
            }
            if (!TextUtils.isEmpty(offerCode)) {
                return WebActivity.createUpgradeIntent(account, context, offerCode)
            }
            return WebActivity.createUpgradeIntent(account, context, null)
        } else if (url.startsWith(NEW_NOTE_PREFIX_EVERNOTE_SCHEME) || url.startsWith(NEW_NOTE_PREFIX_OBNEVIO_SCHEME)) {
            // Implicit intent by action name; the system resolves which activity handles it, and
            // no query parameters are read.
            return Intent(CREATE_NEW_NOTE_ACTION)
        } else if (url.startsWith(MINDMAP_PREFIX_EVERNOTE_SCHEME) || url.startsWith(MINDMAP_PREFIX_OBNEVIO_SCHEME)) {
            return Intent(NEW_MINDMAP_NOTE).apply {
                putExtra(CONTENT_CLASS, NoteIntentValues.MINDMAP)
            }
        } else if (url.startsWith(CREATE_SUPER_NOTE_PREFIX_EVERNOTE_SCHEME) || url.startsWith(CREATE_SUPER_NOTE_PREFIX_OBNEVIO_SCHEME)) {

            // The default skittle is SUPER_NOTE. type=audio in any case switches it to AUDIO.
            // type=fonts keeps SUPER_NOTE and adds a type extra to the base intent handed to
            // SkittlesManager.
            val queryParams = UrlUtil.getQueryParamsSafe(url)
            var skittle = SkittleType.SUPER_NOTE
            val intent = Intent()
            if (queryParams.containsKey("type")) {
                val type = queryParams["type"]
                if ( AUDIO.equals(type, ignoreCase = true)) {
                    skittle = SkittleType.AUDIO
                }
                if ("fonts".equals(type, ignoreCase = true)) {
                    intent.putExtra("type", "fonts")
                }
            }
            return SkittlesManager.createNoteIntent(context, intent, skittle, false, false, "", "")
        } else if (url.startsWith(EXPLORE_EVERNOTE_PREFIX_EVERNOTE_SCHEME) || url.startsWith(EXPLORE_EVERNOTE_PREFIX_OBNEVIO_SCHEME)) {
            return Intent(context, ExploreEvernoteActivity::class.java)
        } else if (url.startsWith(INVITE_PREFIX_EVERNOTE_SCHEME) || url.startsWith(INVITE_PREFIX_OBNEVIO_SCHEME)) {
            return MineMessageActivity.createIntent(context)
        } else if (url.startsWith(CAMERA_PREFIX_EVERNOTE_SCHEME) || url.startsWith(CAMERA_PREFIX_OBNEVIO_SCHEME)) {
            // type is copied unchanged into CAMERA_OCR_KEY; without it, the snapshot intent
            // carries no OCR extra.
            val queryParams = UrlUtil.getQueryParamsSafe(url)
            val cameraIntent = Intent(CAMERA_SNAPSHOT_ACTION)
            if (queryParams.containsKey("type")) {
                cameraIntent.putExtra(CAMERA_OCR_KEY, queryParams["type"])
            }
            return cameraIntent
        } else if (url.startsWith(CLIPPER_EDUCATION_SCHEME) || url.startsWith(OBNEVIO_CLIPPER_EDUCATION_SCHEME)) {
            return Intent(context, ClipperEducationDialogActivity::class.java)
        } else if (url.startsWith(REGISTER_SCHEME) || url.startsWith(OBNEVIO_REGISTER_SCHEME)) {
            // action=login or action=register, in exact case, picks which landing screen opens;
            // other values are logged and ignored. group must parse as an Int: group=3 sets
            // EXTRA_OVERRIDE_LANDING_GROUP to 3, while group=abc is logged and the extra is left
            // out.
            val landingIntent = Intent(context, LandingActivityV7::class.java)
            landingIntent.putExtra(FROM_ENGINE_HELPER_EXTRA, true)
            val queryParams = UrlUtil.getQueryParamsSafe(url)
            if (queryParams.containsKey(REGISTER_ACTION_QUERY_PARAM_KEY)) {
                val action = queryParams[REGISTER_ACTION_QUERY_PARAM_KEY]
                if (REGISTER_LANDING_LOGIN_ACTION_CODE == action) {
                    landingIntent.putExtra(EXTRA_LAND_ON_LOGIN, true)
                } else if (REGISTER_LANDING_REGISTER_ACTION_CODE == action) {
                    landingIntent.putExtra(EXTRA_LAND_ON_REGISTER, true)
                } else {
                    LOG.logWarn("getIntentForDeepLink - unsupported value for REGISTER_ACTION_QUERY_PARAM_KEY: $action", null)
                }
            }

            if (queryParams.containsKey(REGISTER_LANDING_GROUP_QUERY_PARAM_KEY)) {
                try {
                    val landingGroup = Integer.parseInt(queryParams[REGISTER_LANDING_GROUP_QUERY_PARAM_KEY])
                    landingIntent.putExtra(EXTRA_OVERRIDE_LANDING_GROUP, landingGroup)
                } catch (e: Exception) {
                    LOG.logWarn("getIntentForDeepLink - exception thrown parsing REGISTER_LANDING_GROUP_QUERY_PARAM_KEY: ", e)
                }

            }
            return landingIntent
        } else if (url.startsWith(ALL_NOTES_PREFIX_EVERNOTE_SCHEME) ||
                   url.startsWith(NOTEBOOKS_PREFIX_EVERNOTE_SCHEME) ||
                   url.startsWith(ALL_NOTES_PREFIX_OBNEVIO_SCHEME) ||
                   url.startsWith(NOTEBOOKS_PREFIX_OBNEVIO_SCHEME)) {
            // allNotes and notebooks share one branch, but only the notebooks form honours
            // notebookName. Its skittle flag is true only for skittle=open; for example,
            // notebooks?notebookName=Work&skittle=close opens Work with that flag false.
            val allNotes = url.startsWith(ALL_NOTES_PREFIX_EVERNOTE_SCHEME) || url.startsWith(ALL_NOTES_PREFIX_OBNEVIO_SCHEME)
            val allNotesIntent = if (allNotes) NoteListIntents.createAllNotesIntent(context) else NoteListIntents.createNotebooksIntent(context)

            val queryParams = UrlUtil.getQueryParamsSafe(url)
            if (!allNotes && queryParams.containsKey(NAME_QUERY_PARAM_KEY)) {
                allNotesIntent.putExtra(NOTE_LIST_KEY_AUTO_OPEN_NOTEBOOK_NAME, queryParams[NAME_QUERY_PARAM_KEY])
                if (queryParams.containsKey(SKITTLE_QUERY_PARAM_KEY)) {
                    val openSkittle = OPEN == queryParams[SKITTLE_QUERY_PARAM_KEY]
                    allNotesIntent.putExtra(NOTE_LIST_KEY_AUTO_OPEN_NOTEBOOK_SKITTLE, openSkittle)
                }
            }

            // Applies to both forms, so skittle=open on a notebooks link with a notebookName sets
            // this extra as well as the notebook-specific flag.
            if (queryParams.containsKey(SKITTLE_QUERY_PARAM_KEY) && OPEN == queryParams[SKITTLE_QUERY_PARAM_KEY]) {
                allNotesIntent.putExtra(AUTO_OPEN_SKITTLE_EXTRA, true)
            }
            // Only _from=calendar sends the analytics event, and it leaves the intent unchanged.
            if (queryParams.containsKey("_from")) {
                val from = queryParams["_from"]
                if (!TextUtils.isEmpty(from) && from == "calendar") {
                    AnalyticsTracker.trackEvent("2020_double_11_promotion", "click_calendar_open_app", "", null)
                }
            }

            allNotesIntent.putExtra(FROM_ENGINE_HELPER_EXTRA, true)
            return allNotesIntent
        } else if (url.startsWith(DISCOVER_PUBLIC_NOTEBOOK_SCHEME_EVERNOTE) || url.startsWith(DISCOVER_PUBLIC_NOTEBOOK_SCHEME_OBNEVIO)) {
            return NoteListIntents.createPublicNotebookIntent(context)
        } else if (url.startsWith(CHOICE_PURCHASE_PREFIX_EVERNOTE_SCHEME) || url.startsWith(CHOICE_PURCHASE_PREFIX_OBNEVIO_SCHEME)) {
            val queryParams = UrlUtil.getQueryParamsSafe(url)
            // The offer code falls back to STUB_OFFER_CODE when the parameter is missing or empty.
            // Codes that start with ctxt_ skip the serviceLevel parameter and leave the starting
            // tab null. Otherwise plus, premium or professional, in any case, map to PLUS, PREMIUM
            // or PRO. Example: offerCode=spring&serviceLevel=Premium opens on PREMIUM, while
            // offerCode=ctxt_a&serviceLevel=plus opens with no tab chosen.
            var offerCode = STUB_OFFER_CODE
            val urlOfferCode = if (queryParams.containsKey(OFFER_CODE_EXTRA)) queryParams[OFFER_CODE_EXTRA] else STUB_OFFER_CODE
            if (TextUtils.isEmpty(urlOfferCode)) {
                LOG.logWarn("getIntentForDeepLink - offer code pulled from url is empty; defaulting to stub", null)
            } else {
                offerCode = urlOfferCode!!
            }
            var startingTabLevel: ServiceLevel? = null
            if (!TextUtils.isEmpty(offerCode)) {
                // contextual offer codes ignore the service level query param
                if (!offerCode.startsWith("ctxt_")) {
                    val serviceLevel = getServiceLevelFromUrl(url)
                    if (!TextUtils.isEmpty(serviceLevel)) {
                        startingTabLevel = if ("plus".equals(serviceLevel, ignoreCase = true)) {
                            ServiceLevel.PLUS
                        } else if ("premium".equals(serviceLevel, ignoreCase = true)) {
                            ServiceLevel.PREMIUM
                        } else if ("professional".equals(serviceLevel, ignoreCase = true)) {
                            ServiceLevel.PRO
                        } else {
                            LOG.logWarn("getIntentForDeepLink - unhandled service level in url = $serviceLevel", null)
                            null
                        }
                    }
                } else {
                    LOG.logDebug("getIntentForDeepLink - offer code is contextual; ignoring service level query param", null)
                }
            }
            // prepareIntent is applied only to this carousel intent; the upgrade branches above
            // return their carousel intents without it.
            val carouselIntent = TierCarouselActivity.createOpaqueIntent(account, context, true, startingTabLevel, offerCode)
            TierCarouselActivity.prepareIntent(carouselIntent)
            return carouselIntent
        } else  if (url.startsWith(MOBILE_BINDING_PREFIX_EVERNOTE_SCHEME) || url.startsWith(MOBILE_BINDING_PREFIX_OBNEVIO_SCHEME)) {
            val from = UrlUtil.getQueryParamsSafe(url)["from"]
            // from defaults to deeplink when it is missing or empty, so LoginGate always receives
            // a source.
            return LoginGate.createIntent(context, if (TextUtils.isEmpty(from)) "deeplink" else from)
        } else if (url.startsWith(UPDATE_SCHEME_EVERNOTE) || url.startsWith(UPDATE_SCHEME_OBNEVIO)) {
            // The target package is com.evernote only when pkg=evernote and the running app's
            // package is com.evernote; every other case uses com.obnevio. The update is launched
            // here, and the method then returns null.
            val currentPkg = UrlUtil.getQueryParamsSafe(url)["pkg"]
            val pkg = if(TextHighlightUtil.contentEquals(currentPkg,"evernote") && TextHighlightUtil.contentEquals(Evernote.getAppContext().packageName,"com.evernote")) "com.evernote" else "com.obnevio"
            AppUpdateUtils.launchUpdate(context,pkg,1)
        }else if (url.startsWith(OPEN_DISCOVERY_NOTE_DETAIL_SCHEME)) {
            val queryParams = UrlUtil.getQueryParamsSafe(url)
            val noteGuid = queryParams["noteGuid"]
            val userId = queryParams["userId"]
            val widgetUrl = queryParams["widgetUrl"]
        } else if (url.startsWith(OPEN_DISCOVERY_LIST_SCHEME)) {
            // Opens MemoMainActivity on DISCOVER_FRAGMENT_ID. discovery/index adds
            // FLAG_ACTIVITY_CLEAR_TOP, and discovery/channels adds the show-all-channel flag
            // instead.
            val home = Intent()
            home.putExtra(FRAGMENT_ID, DISCOVER_FRAGMENT_ID)
            home.setClass(context, MemoMainActivity::class.java)
            return home
        } else if (url.startsWith(OPEN_DISCOVERY_HOMEPAGE_SCHEME)) {
            // With the config off, the result is null. With neither userID nor encryptedUserId,
            // the current user's page opens. A numeric userID opens that user's page; a
            // non-numeric one throws NumberFormatException, which is caught and falls back to the
            // current user. The key is userID with a capital ID.
            if (ConfigManager.getInstance().getValue(DISCOVERY_HOMEPAGE_VISIBLE, false)) {
                val userId = UrlUtil.getQueryParamsSafe(url)["userID"]
                val encryptedUserId = UrlUtil.getQueryParamsSafe(url)["encryptedUserId"]
                if (TextUtils.isEmpty(userId) && TextHighlightUtil.isEmpty(encryptedUserId)) {
                    return HomePageActivity.createIntent(context, Global.accountManager().account.userId)
                }
                try {
                    if (!TextHighlightUtil.isEmpty(userId)) {
                        val home = HomePageActivity.createIntent(context, Integer.parseInt(userId))
                        if (home != null) {
                            return home
                        }
                    } else if (!TextHighlightUtil.isEmpty(encryptedUserId)) {
                        // With only encryptedUserId, HomePageActivity opens without any user id;
                        // the encrypted value is not passed on.
                        val home = Intent(context, HomePageActivity::class.java)
                        if (!TextUtils.isEmpty("")) {
                            home.putExtra("SOURCE", "")
                        }
                        return home
                    }
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
                return HomePageActivity.createIntent(context, Global.accountManager().account.userId)
            }
        } else if (url.startsWith(ADDCALENDAREVENTCSJ)) {
            // Reads no parameters beyond the fixed from=calendar in the prefix.
            return Intent(context, AddCalendarEventActivity::class.java)
        } else if (url.startsWith(DISCOVERY_COURSE)) {
            val queryParams = UrlUtil.getQueryParamsSafe(url)
            val address = UrlUtil.substringAfter(url, "url=")
            TextUtils.isEmpty(queryParams["from"])
        } else if (url.startsWith(WALLET_RECHARGE)) {
            // promoCode is passed through as found, and is null when absent.
            val queryParams = UrlUtil.getQueryParamsSafe(url)

            val promoCode: String? = if (queryParams == null) {
                null
            } else {
                queryParams["promoCode"]
            }

            return WalletRechargeActivity.createIntent(context, promoCode, true)
        } else if (url.startsWith(VOICE_TRANSCRIPTIONS)) {
            return TranscriptionsPaymentActivity.createIntent(context)
        } else if (url.startsWith(MATERIAL_PAYWALL) || url.startsWith(AIPACK_PAYWALL)) {
            // Both paywalls open MultiTabPaymentActivity with the offerCode, promoCode and
            // superPromoCode taken from the query; the prefix picks RES_PACK for material and
            // AI_PACK for aipack.
            val queryParams = UrlUtil.getQueryParamsSafe(url)
            val promoCode = queryParams["promoCode"]
            return MultiTabPaymentActivity.createIntent(
                context,
                queryParams["offerCode"],
                promoCode,
                queryParams["superPromoCode"],
                if (url.startsWith(MATERIAL_PAYWALL)) PackType.RES_PACK
                else PackType.AI_PACK
            )
        } else if (url.startsWith(DISCOVERY_INDEX)) {
            val home = Intent()
            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            home.putExtra(FRAGMENT_ID, DISCOVER_FRAGMENT_ID)
            home.setClass(context, MemoMainActivity::class.java)
            return home
        } else if (url.startsWith(DISCOVERY_CHANNELS)) {
            val home = Intent()
            home.putExtra(FRAGMENT_ID, DISCOVER_FRAGMENT_ID)
            home.putExtra(EXTRA_SHOW_ALL_CHANNEL, true)
            home.setClass(context, MemoMainActivity::class.java)
            return home
        }
        // Reached by unmatched URLs and by branches that did not return an intent.
        return null
    }

    /**
     * Turns the serviceLevel and subscriptionPeriod query values into an internal SKU name.
     * Returns null when the URL or its query is empty, when either value is missing, or when
     * either is outside the accepted set. Matching ignores case:
     * serviceLevel=Professional&subscriptionPeriod=YEARLY gives pro_one_1year, while
     * subscriptionPeriod=weekly is cleared and gives null.
     */
    @JvmStatic
    fun getInternalSkuFromUrl(url: String?): String? {
        var internalSku: String? = null
        if (TextUtils.isEmpty(url)) {
            LOG.logWarn("getInternalSkuForPurchaseFromUrl - url is empty; returning null", null)
        } else {
            val queryParams = UrlUtil.getQueryParamsSafe(url!!)
            if (queryParams.isEmpty()) {
                LOG.logWarn("getInternalSkuForPurchaseFromUrl - queryParams is null or empty; returning null", null)
            } else {
                // getServiceLevelFromUrl already returns null for any level other than plus,
                // premium or professional, so only those three reach the mapping below.
                val serviceLevel = getServiceLevelFromUrl(url)
                var period: String? = null
                if (queryParams.containsKey(SUBSCRIPTION_PERIOD_KEY)) {
                    period = queryParams[SUBSCRIPTION_PERIOD_KEY]
                    if (period != null && !period.equals("monthly", ignoreCase = true) && !period.equals("yearly", ignoreCase = true)) {
                        LOG.logWarn("getInternalSkuForPurchaseFromUrl - clearing bad period = $period", null)
                        period = null
                    }
                }

                if (TextUtils.isEmpty(serviceLevel) || TextUtils.isEmpty(period)) {
                    LOG.logWarn("getInternalSkuForPurchaseFromUrl - serviceLevel and/or period are empty; returning null", null)
                } else {
                    if (serviceLevel.equals("plus", ignoreCase = true)) {
                        if (period!!.equals("monthly", ignoreCase = true)) {
                            internalSku = "plus_1mon"
                        } else if (period.equals("yearly", ignoreCase = true)) {
                            internalSku = "plus_1year"
                        }
                    } else if (serviceLevel.equals("premium", ignoreCase = true)) {
                        if (period!!.equals("monthly", ignoreCase = true)) {
                            internalSku = "premium_1mon"
                        } else if (period.equals("yearly", ignoreCase = true)) {
                            internalSku = "premium_1year"
                        }
                    } else if (serviceLevel.equals("professional", ignoreCase = true)) {
                        if (period!!.equals("monthly", ignoreCase = true)) {
                            internalSku = "pro_one_1mon"
                        } else if (period.equals("yearly", ignoreCase = true)) {
                            internalSku = "pro_one_1year"
                        }
                    }
                    if (TextUtils.isEmpty(internalSku)) {
                        LOG.logWarn("getInternalSkuForPurchaseFromUrl - no match found for serviceLevel = $serviceLevel; period = $period", null)
                    }
                    LOG.logDebug("getInternalSkuForPurchaseFromUrl - returning $internalSku", null)
                }
            }
        }
        return internalSku
    }

    /**
     * Returns the raw itemCode query value with no validation. The result is null if the URL is
     * empty, has no query parameters or lacks itemCode. getActionForLink uses it to choose the web
     * purchase path.
     */
    @JvmStatic
    fun getItemCodeFromUrl(url: String?): String? {
        var itemCode: String? = null
        if (TextUtils.isEmpty(url)) {
            LOG.logWarn("getItemCodeFromUrl - url is empty; returning null", null)
        } else {
            val queryParams = UrlUtil.getQueryParamsSafe(url!!)
            if (queryParams.isEmpty()) {
                LOG.logWarn("getItemCodeFromUrl - queryParams is null or empty; returning null", null)
            } else {
                itemCode = queryParams[ITEM_CODE_EXTRA]
                LOG.logDebug("getItemCodeFromUrl - itemCode = $itemCode", null)
            }
        }
        return itemCode
    }

    /**
     * Returns null only for an empty URL; a missing offerCode gives STUB_OFFER_CODE. A value that
     * is present is returned as is, unlike the choice/purchase branch, which also replaces an
     * empty value with the stub.
     */
    @JvmStatic
    fun getOfferCodeFromUrl(url: String?): String? {
        if (TextUtils.isEmpty(url)) {
            LOG.logWarn("getServiceLevelFromUrl - url is empty; returning null", null)
            return null
        }
        val queryParams = UrlUtil.getQueryParamsSafe(url!!)
        val offerCode = if (queryParams.containsKey(OFFER_CODE_EXTRA)) queryParams[OFFER_CODE_EXTRA] else STUB_OFFER_CODE
        LOG.logDebug("getOfferCodeFromUrl - returning offer code = $offerCode", null)
        return offerCode
    }

    /**
     * Returns the serviceLevel value in its original case when it matches plus, premium or
     * professional ignoring case. Returns null when the URL is empty, the key is missing or the
     * value is anything else. For example, PLUS is returned as PLUS, and gold gives null.
     */
    @JvmStatic
    fun getServiceLevelFromUrl(url: String?): String? {
        var serviceLevel: String? = null
        if (TextUtils.isEmpty(url)) {
            LOG.logWarn("getServiceLevelFromUrl - url is empty; returning null", null)
        } else {
            val queryParams = UrlUtil.getQueryParamsSafe(url!!)
            if (queryParams.containsKey(SERVICE_LEVEL_KEY)) {
                serviceLevel = queryParams[SERVICE_LEVEL_KEY]
                if (serviceLevel != null &&
                    !serviceLevel.equals("plus", ignoreCase = true) &&
                    !serviceLevel.equals("premium", ignoreCase = true) &&
                    !serviceLevel.equals("professional", ignoreCase = true)) {
                    LOG.logWarn("getServiceLevelFromUrl - clearing bad service level = $serviceLevel", null)
                    serviceLevel = null
                }
            }
            LOG.logDebug("getOfferCodeFromUrl - returning service level = $serviceLevel", null)
        }
        return serviceLevel
    }

    /**
     * Matches only the update prefixes of both schemes; a null or empty URL is false.
     */
    @JvmStatic
    fun isUpdateUrl(url: String?): Boolean {
        if (TextUtils.isEmpty(url)) {
            return false
        }
        return url!!.startsWith(UPDATE_SCHEME_EVERNOTE) || url.startsWith(UPDATE_SCHEME_OBNEVIO)
    }


    /**
     * True when getActionForLink returns anything other than ACTION_NONE, that is CLOSE, LOGOUT or
     * START_PURCHASE. Null or empty URLs give false without calling it.
     */
    @JvmStatic
    fun isHandledByBilling(url: String?, fragment: BillingFragmentInterface?, billingType: BillingType?, engineFlags: Int): Boolean {
        return if (TextUtils.isEmpty(url)) {
            false
        } else getActionForLink(url!!, fragment, billingType, engineFlags) != ACTION_NONE
    }

    /**
     * Checks with fixed engine flags of 1; whether that value includes the ENABLED bit is decided
     * by EngineFlags.hasFlag.
     */
    @JvmStatic
    fun isKnownDeepLink(url: String?): Boolean {
        return isKnownDeepLinkForFlags(url, 1)
    }

    @JvmStatic
    fun isKnownDeepLinkForFlags(url: String?, engineFlags: Int): Boolean {
        if (TextUtils.isEmpty(url)) {
            return false
        }
        if (EngineFlags.hasFlag(ENABLED, engineFlags) && (url!!.startsWith(CHOICE_PURCHASE_PREFIX_EVERNOTE_SCHEME) || url.startsWith(CHOICE_PURCHASE_PREFIX_OBNEVIO_SCHEME))) {
            return true
        }
        if (url!!.startsWith(OPEN_WEB_ACTIVITY_PREFIX_EVERNOTE_SCHEME) || url.startsWith(OPEN_WEB_ACTIVITY_PREFIX_OBNEVIO_SCHEME)) {
            return UrlUtil.urlContainsQueryParam(url, LINK_QUERY_PARAM_KEY)
        }
        if (url.startsWith(REGISTER_SCHEME) || url.startsWith(OBNEVIO_REGISTER_SCHEME)) {
            return !Global.accountManager().isLoggedIn()
        }

        val knownSchemas = arrayOf(

                YXLIGHTNOTE_SCHEME_OPEN_APP,

                UPGRADE_TO_PROFESSIONAL_PREFIX_EVERNOTE_SCHEME, UPGRADE_TO_PROFESSIONAL_PREFIX_OBNEVIO_SCHEME,
                UPGRADE_TO_PREMIUM_PREFIX_EVERNOTE_SCHEME, UPGRADE_TO_PREMIUM_PREFIX_OBNEVIO_SCHEME,
                UPGRADE_TO_PLUS_PREFIX_EVERNOTE_SCHEME, UPGRADE_TO_PLUS_PREFIX_OBNEVIO_SCHEME,

                UPGRADE_VIA_WEB_ACTIVITY_PREFIX_EVERNOTE_SCHEME,
                UPGRADE_VIA_WEB_ACTIVITY_PREFIX_OBNEVIO_SCHEME,
                NEW_NOTE_PREFIX_EVERNOTE_SCHEME, NEW_NOTE_PREFIX_OBNEVIO_SCHEME,
                CAMERA_PREFIX_EVERNOTE_SCHEME, CAMERA_PREFIX_OBNEVIO_SCHEME,
                CLIPPER_EDUCATION_SCHEME, OBNEVIO_CLIPPER_EDUCATION_SCHEME,
                ALL_NOTES_PREFIX_EVERNOTE_SCHEME,ALL_NOTES_PREFIX_OBNEVIO_SCHEME,
                NOTEBOOKS_PREFIX_EVERNOTE_SCHEME,NOTEBOOKS_PREFIX_OBNEVIO_SCHEME,
                EVERPEN_PREFIX_EVERNOTE_SCHEME,EVERPEN_PREFIX_OBNEVIO_SCHEME,
                DISCOVER_PUBLIC_NOTEBOOK_SCHEME_EVERNOTE,DISCOVER_PUBLIC_NOTEBOOK_SCHEME_OBNEVIO,
                TODO_LISTS_PREFIX_EVERNOTE_SCHEME,TODO_LISTS_PREFIX_OBNEVIO_SCHEME,
                EXPLORE_EVERNOTE_PREFIX_EVERNOTE_SCHEME,EXPLORE_EVERNOTE_PREFIX_OBNEVIO_SCHEME,
                SPACE_PREFIX_EVERNOTE_SCHEME,SPACE_PREFIX_OBNEVIO_SCHEME,
                LIBRARY_PREFIX_EVERNOTE_SCHEME,LIBRARY_PREFIX_OBNEVIO_SCHEME,
                MINDMAP_PREFIX_EVERNOTE_SCHEME, MINDMAP_PREFIX_OBNEVIO_SCHEME,
                CREATE_SUPER_NOTE_PREFIX_EVERNOTE_SCHEME,CREATE_SUPER_NOTE_PREFIX_OBNEVIO_SCHEME,
                INVITE_PREFIX_EVERNOTE_SCHEME, INVITE_PREFIX_OBNEVIO_SCHEME,
                CE_CHECKOUT_EVERNOTE_SCHEME, CE_CHECKOUT_OBNEVIO_SCHEME,
                MOBILE_BINDING_PREFIX_EVERNOTE_SCHEME, MOBILE_BINDING_PREFIX_OBNEVIO_SCHEME,

                UPDATE_SCHEME_EVERNOTE, UPDATE_SCHEME_OBNEVIO, OPEN_DISCOVERY_NOTE_DETAIL_SCHEME,
                OPEN_DISCOVERY_LIST_SCHEME, OPEN_DISCOVERY_HOMEPAGE_SCHEME,
                DISCOVERY_SUBJECT, ADDCALENDAREVENTCSJ, SUPERTEMPLATEPREFIX,DISCOVERY_COURSE,WALLET_RECHARGE, VOICE_TRANSCRIPTIONS,
                MATERIAL_PAYWALL,DISCOVERY_INDEX,DISCOVERY_CHANNELS,AIPACK_PAYWALL, SUPER_PAYWALL, YXN_YESTERDAY, YXLIGHTNOTE_SCHEME_OPEN_CASHIER, YXLIGHTNOTE_SCHEME_OPEN_NOTE)
        // The array holds exactly 60 prefixes and the loop reads indices 0 through 59, so adding
        // or removing a prefix means changing this bound as well.
        val MAX_KNOWN_SCHEMA_LOOKUP = 60
        for (i in 0 until MAX_KNOWN_SCHEMA_LOOKUP) {
            if (url.startsWith(knownSchemas[i])) {
                return true
            }
        }
        return false
    }

    /**
     * Handles a URL clicked inside an embedded message view. MessageManager.processUrl first
     * rewrites it for the placement, then UrlHandler.handleUrl tries it with the activity, and
     * true is returned at once if that succeeds. If the activity is null or the URL is not
     * handled, the placement's message is dismissed and an unhandled-URL error is reported. Every
     * path returns true.
     */
    @JvmStatic
    fun overrideUrlLoading(caller: String, account: Account?, activity: Activity?, placement: EmbeddedViewType, url: String): Boolean {
        LOG.logDebug("overrideUrlLoading - caller = ${caller}placement = $placement; url = $url", null)
        var currentUrl = MessageManager.getInstance().processUrl(placement, url)
        LOG.logDebug("overrideUrlLoading - url after processing = $currentUrl", null)

        if (activity != null) {
            val handleUrl = UrlHandler.handleUrl(activity, currentUrl, account, ENGINE_HELPER_FILTER_FLAG, LOG)
            if (handleUrl) {
                return true
            }
        } else {
            LOG.logWarn("overrideUrlLoadingForCommEngine - activity param is null so unable to call handleUrl", null)
        }

        MessageManager.getInstance().dismissMessage(placement)
        MessageManager.getInstance().reportError(Exception("$caller - unhandled URL"), placement)

        return true
    }

    /**
     * Dereferences the weak reference and delegates to overrideUrlLoading. A null reference, or
     * one whose activity has been collected, passes a null activity, so the message is dismissed
     * and the error reported instead of the URL being handled.
     */
    @JvmStatic
    fun overrideUrlLoadingForCommEngine(caller: String, account: Account?, activityWeakReference: WeakReference<out Activity>?, placement: EmbeddedViewType, url: String): Boolean {
        var activity: Activity? = null
        if (activityWeakReference != null) {
            activity = activityWeakReference.get()
        } else {
            LOG.logWarn("overrideUrlLoadingForCommEngine - activityWeakReference param is null", null)
        }
        return overrideUrlLoading(caller, account, activity, placement, url)
    }


}
