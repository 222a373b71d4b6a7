/*
 * Registers this module's deep-link routes. initMap fills the inherited routerBeanMap with one
 * RouterBean per route key, and each bean carries an anonymous CustomerIntentCall whose get builds
 * the Intent for that route from a RouterRequest. Nothing is computed when a route is registered.
 * Bundle values, remote config, account state and system services are read only inside get, on
 * every request. Most handlers hand off to DeepLinkRouter or to an activity's createIntent
 * factory, and many paths are registered twice under different schemes with the same body. Some
 * handlers return null instead of an Intent: when required input is missing, when a feature flag
 * is off, or when the handler has already started an activity or triggered an update itself.
 */
package com.xiaojinzi.component.impl

import app.note.ServiceLevel
import app.remoteconfig.ConfigManager

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.net.Uri
import android.os.UserManager
import android.text.TextUtils

import androidx.annotation.Keep

import com.evernote.Evernote
import com.evernote.billing.TransparentBillingActivity
import com.evernote.clipper.ClipperEducationDialogActivity
import com.evernote.messages.ExploreEvernoteActivity
import com.evernote.paymentNew.MultiTabPaymentActivity
import com.evernote.ui.HomePageActivity
import com.evernote.ui.WebActivity
import com.evernote.ui.skittles.SkittleType
import com.evernote.ui.skittles.SkittlesManager
import com.evernote.util.Global
import com.evernote.util.RouterContextUtil
import com.xiaojinzi.component.anno.support.ComponentGeneratedAnno
import com.xiaojinzi.component.bean.RouterBean
import com.xiaojinzi.component.support.CustomerIntentCall
import com.obnevio.lightnote.activity.LightNoteProxyActivity
import com.obnevio.lightnote.activity.MemoImgTextNoteDetailActivity
import com.obnevio.lightnote.activity.PrivilegeActivity
import com.obnevio.lightnote.ui.LightPaymentActivity
import com.obnevio.lightnote.ui.MemoMainActivity
import com.obnevio.mine.activity.MineMessageActivity
import com.obnevio.promotion.AddCalendarEventActivity
import com.obnevio.login.LoginGate
import app.util.AppUtils
import com.obnevio.wallet.TranscriptionsPaymentActivity
import com.obnevio.wallet.WalletRechargeActivity

import deeplink.DeepLinkRouter

import pack.PackType

import content.NoteIntentValues

import intents.NoteListIntents

@ComponentGeneratedAnno
@Keep
class AppRouterGenerated : ModuleRouterImpl() {

    /**
     * Returns the fixed host "app", which identifies this module to ModuleRouterImpl.
     */
    override fun getHost(): String {
        return "app"
    }

    /**
     * Calls super.initMap first, so the base class sets up its entries before these are added.
     * Assigning a key that already exists in the map replaces the earlier bean, so a key used
     * twice keeps only the later handler.
     */
    override fun initMap() {
        super.initMap()
        // obnevio:/openDiscoveryHomePage
        run {
            val routerBean = RouterBean()
            // desc is set to the empty string for every route in this table.
            routerBean.desc = ""
            // The CustomerIntentCall is stored here, not invoked. get runs later once per request,
            // so flags and bundle values are read fresh each time.
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // The config result is cast to Boolean, so a stored value of another type
                    // throws ClassCastException here. When the flag is false, get returns null and
                    // builds no intent.
                    val visible = ConfigManager.getInstance()
                        .getValue("discovery_homepage_visible", false) as Boolean
                    return if (visible) {
                        // userID arrives as a string. A missing value becomes 0 through the elvis,
                        // "12" becomes 12, and a non-numeric value such as "abc" throws
                        // NumberFormatException, which is caught and also gives 0. createIntent
                        // therefore always receives an Int.
                        val userId = try {
                            request.bundle.getString("userID")?.toInt() ?: 0
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                            0
                        }
                        HomePageActivity.createIntent(RouterContextUtil.getContext(request), userId)
                    } else {
                        null
                    }
                }
            }
            // Attaches an empty page-interceptor list; every route in this table gets one.
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/openDiscoveryHomePage"] = routerBean
        }
        // evernote:/allNotes
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // The two booleans pick the home variant. This key passes (true, false), the
                    // other allNotes key passes (false, true), and both notebooks keys pass
                    // (false, false).
                    return DeepLinkRouter.homeIntent(request, true, false)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["evernote:/allNotes"] = routerBean
        }
        // obnevio:/create_supernote
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // The content class starts as SUPER_NOTE and switches only for type=audio,
                    // compared case-insensitively, so "AUDIO" also gives AUDIO. Any other type, or
                    // no type, keeps SUPER_NOTE.
                    val extras = request.bundle
                    var contentClass = SkittleType.SUPER_NOTE
                    val intent = Intent()
                    if (extras.containsKey("type")) {
                        val value = extras.getString("type")
                        if ("audio".equals(value, ignoreCase = true)) {
                            contentClass = SkittleType.AUDIO
                        }
                        // type=fonts keeps SUPER_NOTE but copies the type onto the seed intent
                        // handed to createNoteIntent. The two checks are independent, yet a single
                        // value can match at most one of them.
                        if ("fonts".equals(value, ignoreCase = true)) {
                            intent.putExtra("type", "fonts")
                        }
                    }
                    // The seed intent carries only the optional fonts extra. The two false flags
                    // and the two empty strings pass unchanged to SkittlesManager, which decides
                    // what they mean.
                    return SkittlesManager.createNoteIntent(RouterContextUtil.getContext(request), intent, contentClass, false, false, "", "")
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/create_supernote"] = routerBean
        }
        // obnevio:/commeng/purchase
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Without itemCode there is nothing to bill, so get returns null before the
                    // context is fetched.
                    val itemCode = request.bundle.getString("itemCode") ?: return null
                    return TransparentBillingActivity.createIntent(RouterContextUtil.getContext(request), itemCode, null)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/commeng/purchase"] = routerBean
        }
        // obnevio:/upgradeToPremium
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Premium tier. The Plus and Professional routes differ from this one only in
                    // the ServiceLevel they pass.
                    return DeepLinkRouter.tierIntentForLevel(request, ServiceLevel.PREMIUM)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/upgradeToPremium"] = routerBean
        }
        // evernote:/invite
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // The invite route opens MineMessageActivity and takes no values from the
                    // request bundle.
                    return MineMessageActivity.createIntent(RouterContextUtil.getContext(request))
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["evernote:/invite"] = routerBean
        }
        // evernote:/upgradeViaWebActivity
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // All query handling for the web upgrade happens inside
                    // DeepLinkRouter.webIntent, which receives the whole request.
                    return DeepLinkRouter.webIntent(request)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["evernote:/upgradeViaWebActivity"] = routerBean
        }
        // evernote:/commeng/purchase
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Same body as the other commeng/purchase key. Changing only one of them makes
                    // the two schemes behave differently.
                    val itemCode = request.bundle.getString("itemCode") ?: return null
                    return TransparentBillingActivity.createIntent(RouterContextUtil.getContext(request), itemCode, null)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["evernote:/commeng/purchase"] = routerBean
        }
        // evernote:/create_supernote
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Mirrors the other create_supernote handler: for example, type=Audio gives
                    // AUDIO, and type=fonts gives SUPER_NOTE plus a type extra set to "fonts".
                    val extras = request.bundle
                    var contentClass = SkittleType.SUPER_NOTE
                    val intent = Intent()
                    if (extras.containsKey("type")) {
                        val value = extras.getString("type")
                        if ("audio".equals(value, ignoreCase = true)) {
                            contentClass = SkittleType.AUDIO
                        }
                        if ("fonts".equals(value, ignoreCase = true)) {
                            intent.putExtra("type", "fonts")
                        }
                    }
                    return SkittlesManager.createNoteIntent(RouterContextUtil.getContext(request), intent, contentClass, false, false, "", "")
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["evernote:/create_supernote"] = routerBean
        }
        // obnevio:/super/paywall
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // This uses buildUpgradeIntent with a true flag rather than
                    // tierIntentForLevel, even though it also passes ServiceLevel.PRO like the
                    // upgradeToProfessional routes.
                    return DeepLinkRouter.buildUpgradeIntent(
                        request,
                        ServiceLevel.PRO,
                        true
                    )
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/super/paywall"] = routerBean
        }
        // yxlightnote:/openApp
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                // request is declared nullable here but dereferenced with !!. A null request
                // therefore throws NullPointerException inside the try and is caught like any
                // other failure.
                override fun get(request: RouterRequest?): Intent? {
                    // Starts the home activity through LauncherApps for the first user profile
                    try {
                        // startMainActivity needs a UserHandle, taken from
                        // UserManager.userProfiles. If the list were empty, index 0 would throw,
                        // and the catch below would absorb that too.
                        val launcherApps = (RouterContextUtil.getContext(request!!).getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps)
                        val mUserManager = RouterContextUtil.getContext(request).getSystemService(Context.USER_SERVICE) as UserManager
                        val userHandle = mUserManager.userProfiles[0]
                        // The component is named by a class-name string within the app's own
                        // package, not by a class reference. A renamed activity is therefore not
                        // caught at compile time and fails here at runtime, inside the try.
                        launcherApps.startMainActivity(
                            ComponentName(
                                RouterContextUtil.getContext(request).packageName,
                                "com.evernote.ui.HomeActivity"
                            ), userHandle, null, null
                        )
                    } catch (e: Exception) {
                        // Failures are only printed, and the method still returns null.
                        e.printStackTrace()
                    }

                    // Always returns null. Any activity was started directly above, so no Intent
                    // is handed back.
                    return null
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["yxlightnote:/openApp"] = routerBean
        }
        // obnevio:/upgradeViaWebActivity
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Identical to the other upgradeViaWebActivity handler; both pass the whole
                    // request to webIntent.
                    return DeepLinkRouter.webIntent(request)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/upgradeViaWebActivity"] = routerBean
        }
        // evernote:/newNote
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest?): Intent? {
                    // Builds an action-only Intent with no component or extras, so the receiver is
                    // resolved through intent filters declared for this action. The request is not
                    // used.
                    return Intent("com.obnevio.action.CREATE_NEW_NOTE")
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["evernote:/newNote"] = routerBean
        }
        // obnevio:/upgradeToPlus
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    val level = ServiceLevel.PLUS
                    DeepLinkRouter.tierIntentForLevel(request, level)
                    return DeepLinkRouter.tierIntentForLevel(request, level)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/upgradeToPlus"] = routerBean
        }
        // evernote:/upgradeToPremium
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Same tier mapping as the other upgradeToPremium key.
                    return DeepLinkRouter.tierIntentForLevel(request, ServiceLevel.PREMIUM)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["evernote:/upgradeToPremium"] = routerBean
        }
        // obnevio:/newNote
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest?): Intent? {
                    // Same action string as the other newNote key; the request is not read.
                    return Intent("com.obnevio.action.CREATE_NEW_NOTE")
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/newNote"] = routerBean
        }
        // evernote:/choice/purchase
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Tier carousel purchase page; DeepLinkRouter reads any needed parameters from
                    // the request.
                    return DeepLinkRouter.tierCarouselIntent(request)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["evernote:/choice/purchase"] = routerBean
        }
        // evernote:/notebooks
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // (false, false) is the homeIntent variant shared with the other notebooks
                    // key.
                    return DeepLinkRouter.homeIntent(request, false, false)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["evernote:/notebooks"] = routerBean
        }
        // obnevio:/exploreEvernote
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Explicit intent to the explore activity, built from the router context; no
                    // request values are forwarded.
                    return Intent(RouterContextUtil.getContext(request), ExploreEvernoteActivity::class.java)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/exploreEvernote"] = routerBean
        }
        // obnevio:/discoverPublicNotebook
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Public notebook list intent from NoteListIntents; only the router context is
                    // taken from the request.
                    val intent: Intent = NoteListIntents.createPublicNotebookIntent(RouterContextUtil.getContext(request))
                    return intent
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/discoverPublicNotebook"] = routerBean
        }
        // evernote:/mindmap
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest?): Intent? {
                    // Action intent carrying CONTENT_CLASS set to NoteIntentValues.MIND_MAP; no
                    // request values are read, and the request may be null.
                    val intent = Intent("com.obnevio.action.NEW_MINDMAP_NOTE")
                    intent.putExtra("CONTENT_CLASS", NoteIntentValues.MIND_MAP)
                    return intent
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["evernote:/mindmap"] = routerBean
        }
        // obnevio:/wallet/recharge
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // If promoCode is absent, Bundle.getString returns null and null is passed on.
                    // The trailing true is a fixed argument.
                    return WalletRechargeActivity.createIntent(RouterContextUtil.getContext(request), request.bundle.getString("promoCode"), true)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/wallet/recharge"] = routerBean
        }
        // obnevio:/mindmap
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest?): Intent? {
                    // Same action and CONTENT_CLASS extra as the other mindmap key.
                    val intent = Intent("com.obnevio.action.NEW_MINDMAP_NOTE")
                    intent.putExtra("CONTENT_CLASS", NoteIntentValues.MIND_MAP)
                    return intent
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/mindmap"] = routerBean
        }
        // yxlightnote:/openNoteDetail
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // guid is required. A missing value or an empty one (for example guid=)
                    // returns null; otherwise the detail intent is built with the fixed flags true
                    // and false.
                    val guid = request.bundle.getString("guid")
                    return if (guid.isNullOrEmpty()) {
                        null
                    } else {
                        MemoImgTextNoteDetailActivity.createIntent(RouterContextUtil.getContext(request), guid, true, false)
                    }
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["yxlightnote:/openNoteDetail"] = routerBean
        }
        // obnevio:/material/paywall
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // The three codes are optional bundle strings passed through as they are,
                    // possibly null. PackType.RES_PACK is the only difference from aipack/paywall,
                    // which passes AI_PACK.
                    return MultiTabPaymentActivity.createIntent(
                        RouterContextUtil.getContext(request),
                        request.bundle.getString("offerCode"),
                        request.bundle.getString("promoCode"),
                        request.bundle.getString("superPromoCode"),
                        PackType.RES_PACK
                    )
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/material/paywall"] = routerBean
        }
        // obnevio:/choice/purchase
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Same carousel builder as the other choice/purchase key.
                    return DeepLinkRouter.tierCarouselIntent(request)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/choice/purchase"] = routerBean
        }
        // evernote:/camera
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // type is copied as CAMERA_OCR_KEY only when the key is present. A key that is
                    // present with no value copies null.
                    val extras = request.bundle
                    val intent = Intent("com.obnevio.action.NEW_PAGE_CAMERA_SNAPSHOT")
                    if (extras.containsKey("type")) {
                        intent.putExtra("CAMERA_OCR_KEY", extras.getString("type"))
                    }
                    return intent
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["evernote:/camera"] = routerBean
        }
        // evernote:/exploreEvernote
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Same explicit explore intent as the other exploreEvernote key.
                    return Intent(RouterContextUtil.getContext(request), ExploreEvernoteActivity::class.java)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["evernote:/exploreEvernote"] = routerBean
        }
        // obnevio:/camera
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    val extras = request.bundle
                    val intent = Intent("com.obnevio.action.NEW_PAGE_CAMERA_SNAPSHOT")
                    // Mirrors the other camera handler: for example, type=x becomes
                    // CAMERA_OCR_KEY=x, and no type key means no extra.
                    if (extras.containsKey("type")) {
                        intent.putExtra("CAMERA_OCR_KEY", extras.getString("type"))
                    }
                    return intent
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/camera"] = routerBean
        }
        // obnevio:/upgradeToProfessional
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // The Professional tier maps to ServiceLevel.PRO through tierIntentForLevel.
                    return DeepLinkRouter.tierIntentForLevel(request, ServiceLevel.PRO)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/upgradeToProfessional"] = routerBean
        }
        // obnevio:/discovery/channels
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // FRAGMENT_ID carries the same fixed value as openDiscoveryList. This route
                    // also sets extra_show_all_channel to true, which is the only difference
                    // between the two.
                    val intent = Intent()
                    intent.putExtra("FRAGMENT_ID", 6975)
                    intent.putExtra("extra_show_all_channel", true)
                    // setClass comes after the extras are added and makes the intent explicit for
                    // MemoMainActivity.
                    intent.setClass(RouterContextUtil.getContext(request), MemoMainActivity::class.java)
                    return intent
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/discovery/channels"] = routerBean
        }
        // obnevio:/yesterday
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Explicit intent to LightNoteProxyActivity with no extras; nothing from the
                    // path or bundle is passed along.
                    val intent = Intent(RouterContextUtil.getContext(request), LightNoteProxyActivity::class.java)
                    return intent
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/yesterday"] = routerBean
        }
        // obnevio:/allNotes
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Passes (false, true), unlike the other allNotes key, which passes (true,
                    // false).
                    return DeepLinkRouter.homeIntent(request, false, true)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/allNotes"] = routerBean
        }
        // evernote:/upgradeToProfessional
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Same ServiceLevel.PRO mapping as the other upgradeToProfessional key.
                    return DeepLinkRouter.tierIntentForLevel(request, ServiceLevel.PRO)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["evernote:/upgradeToProfessional"] = routerBean
        }
        // obnevio:/openWebActivity
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    val extras = request.bundle
                    // The url value is parsed into a Uri for WebActivity.createUrlIntent. title
                    // and can_share are optional and are copied only when their keys exist.
                    val intent = WebActivity.createUrlIntent(RouterContextUtil.getContext(request), Uri.parse(extras.getString("url")))
                    if (extras.containsKey("title")) {
                        intent.putExtra("title_extra", extras.getString("title"))
                    }
                    if (extras.containsKey("can_share")) {
                        // can_share is compared case-insensitively with "true": "TRUE" gives true,
                        // while "yes" or a missing value gives false. Whenever the key is present,
                        // EXTRA_SHOW_HEADER is set to true regardless of that result.
                        intent.putExtra("can_share_extra", extras.getString("can_share").equals("true", ignoreCase = true))
                        intent.putExtra("EXTRA_SHOW_HEADER", true)
                    }
                    return intent
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/openWebActivity"] = routerBean
        }
        // obnevio:/invite
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Same MineMessageActivity intent as the other invite key.
                    return MineMessageActivity.createIntent(RouterContextUtil.getContext(request))
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/invite"] = routerBean
        }
        // obnevio:/openDiscoveryList
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Same FRAGMENT_ID value as discovery/channels, but without the
                    // show-all-channel flag.
                    val intent = Intent()
                    intent.putExtra("FRAGMENT_ID", 6975)
                    intent.setClass(RouterContextUtil.getContext(request), MemoMainActivity::class.java)
                    return intent
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/openDiscoveryList"] = routerBean
        }
        // evernote:/update
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                // The update is carried out as a side effect of the DeepLinkRouter call, and get
                // returns null. A null request fails at !! before that call.
                override fun get(request: RouterRequest?): Intent? {
                    DeepLinkRouter.evernoteUpdate(request!!)
                    return null
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["evernote:/update"] = routerBean
        }
        // evernote:/mobileBinding
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // from defaults to "deeplink" when missing or empty, so LoginGate always gets
                    // a non-empty source. For example, from= gives "deeplink" and from=banner
                    // stays "banner".
                    var strFrom: String? = request.bundle.getString("from")
                    if(TextUtils.isEmpty(strFrom)){
                        strFrom = "deeplink"
                    }
                    return LoginGate.createIntent(RouterContextUtil.getContext(request), strFrom)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["evernote:/mobileBinding"] = routerBean
        }
        // evernote:/upgradeToPlus
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Same PLUS tier mapping as the other upgradeToPlus key.
                    return DeepLinkRouter.tierIntentForLevel(request, ServiceLevel.PLUS)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["evernote:/upgradeToPlus"] = routerBean
        }
        // obnevio:/clipperEducation
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Explicit intent for ClipperEducationDialogActivity; no request values are
                    // used.
                    return Intent(RouterContextUtil.getContext(request), ClipperEducationDialogActivity::class.java)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/clipperEducation"] = routerBean
        }
        // obnevio:/update
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest?): Intent? {
                    // Mirrors the other update route: the work is done inside DeepLinkRouter, get
                    // returns null, and a null request fails at !!.
                    DeepLinkRouter.obnevioUpdate(request!!)
                    return null
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/update"] = routerBean
        }
        // evernote:/register
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Registration landing page; both register keys share
                    // DeepLinkRouter.landingIntent.
                    return DeepLinkRouter.landingIntent(request)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["evernote:/register"] = routerBean
        }
        // obnevio:/register
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    return DeepLinkRouter.landingIntent(request)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/register"] = routerBean
        }
        // obnevio:/aipack/paywall
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Same three optional codes as material/paywall, but with PackType.AI_PACK.
                    return MultiTabPaymentActivity.createIntent(
                        RouterContextUtil.getContext(request),
                        request.bundle.getString("offerCode"),
                        request.bundle.getString("promoCode"),
                        request.bundle.getString("superPromoCode"),
                        PackType.AI_PACK
                    )
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/aipack/paywall"] = routerBean
        }
        // evernote:/clipperEducation
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Same clipper education intent as the other clipperEducation key.
                    return Intent(RouterContextUtil.getContext(request), ClipperEducationDialogActivity::class.java)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["evernote:/clipperEducation"] = routerBean
        }
        // evernote:/discoverPublicNotebook
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Same public notebook intent as the other discoverPublicNotebook key.
                    val intent: Intent = NoteListIntents.createPublicNotebookIntent(RouterContextUtil.getContext(request))
                    return intent
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["evernote:/discoverPublicNotebook"] = routerBean
        }
        // yxlightnote:/openCashier
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest?): Intent? {
                    // Tolerates a null request: a missing request, bundle or offerCode all give an
                    // empty string, so the extra put below is never null.
                    val offerCode: String =
                        request?.bundle?.getString("offerCode") ?: ""
                    // Uses the application context instead of the router context, so the request's
                    // context plays no part in this route.
                    val context = Evernote.getEvernoteApplicationContext()
                    // The page is chosen by account privilege. Privileged accounts get
                    // PrivilegeActivity, others get LightPaymentActivity, and the same offer code
                    // is stored under a different extra name on each page.
                    val privilege = Global.accountManager().account.info()
                    return if (privilege.isPrivileged()) {
                        Intent(context, PrivilegeActivity::class.java).apply {
                            putExtra("OfferCode", offerCode)
                        }
                    } else {
                        Intent(context, LightPaymentActivity::class.java).apply {
                            putExtra("OFFER_CODE_INTENT_EXTRA", offerCode)
                        }
                    }
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["yxlightnote:/openCashier"] = routerBean
        }
        // evernote:/openWebActivity
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    val extras = request.bundle
                    // Mirrors the other openWebActivity handler, including the header flag set
                    // whenever can_share is present.
                    val intent = WebActivity.createUrlIntent(RouterContextUtil.getContext(request), Uri.parse(extras.getString("url")))
                    if (extras.containsKey("title")) {
                        intent.putExtra("title_extra", extras.getString("title"))
                    }
                    if (extras.containsKey("can_share")) {
                        intent.putExtra("can_share_extra", extras.getString("can_share").equals("true", ignoreCase = true))
                        intent.putExtra("EXTRA_SHOW_HEADER", true)
                    }
                    return intent
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["evernote:/openWebActivity"] = routerBean
        }
        // obnevio:/addCalendarEvent?from=calendar
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Explicit intent to AddCalendarEventActivity. The from=calendar text is part
                    // of the route key itself, and nothing from the request bundle is forwarded.
                    val intent = Intent(RouterContextUtil.getContext(request), AddCalendarEventActivity::class.java)
                    return intent
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/addCalendarEvent?from=calendar"] = routerBean
        }
        // obnevio:/notebooks
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Same (false, false) homeIntent variant as the other notebooks key.
                    return DeepLinkRouter.homeIntent(request, false, false)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/notebooks"] = routerBean
        }
        // obnevio:/mobileBinding
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Same from defaulting as the other mobileBinding key: an empty or missing
                    // value becomes "deeplink" before LoginGate.createIntent.
                    var strFrom: String? = request.bundle.getString("from")
                    if(TextUtils.isEmpty(strFrom)){
                        strFrom = "deeplink"
                    }
                    return LoginGate.createIntent(RouterContextUtil.getContext(request), strFrom)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/mobileBinding"] = routerBean
        }
        // obnevio:/voice/transcriptions
        run {
            val routerBean = RouterBean()
            routerBean.desc = ""
            routerBean.customerIntentCall = object : CustomerIntentCall {
                override fun get(request: RouterRequest): Intent? {
                    // Transcriptions payment page, built only from the router context, with no
                    // bundle values.
                    return TranscriptionsPaymentActivity.createIntent(RouterContextUtil.getContext(request))
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/voice/transcriptions"] = routerBean
        }
    }

}
