/*
 * Builds Intents for deep link routes from a RouterRequest's bundle: tier carousels, landing, the
 * note list home, upgrade screens, the upgrade web page and the app update page. Each method reads
 * string keys from the bundle, picks a target screen from them, and adds extras; the Intent's
 * context comes from RouterContextUtil. Only the two update methods carry RouterAnno host-and-path
 * annotations. The update route opens the app page itself and returns null instead of an Intent.
 */
package deeplink

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import app.note.ServiceLevel
import com.evernote.Evernote
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.ui.TierCarouselActivity
import com.evernote.ui.WebActivity
import com.evernote.ui.landing.LandingActivityV7
import com.evernote.util.AppUpdateUtils
import com.evernote.util.Global
import com.evernote.util.RouterContextUtil
import com.evernote.util.TextHighlightUtil
import com.xiaojinzi.component.anno.RouterAnno
import com.xiaojinzi.component.impl.RouterRequest
import intents.NoteListIntents

object DeepLinkRouter {

    /**
     * Builds the tier carousel Intent, preselecting the tier named in DEEP_LINK_URL unless the
     * offer code starts with ctxt_.
     */
    @JvmStatic
    fun tierCarouselIntent(request: RouterRequest): Intent {
        val param = request.bundle

        val deepLinkUrl = param.getString("DEEP_LINK_URL")
        var offerCode = if (param.containsKey("offerCode"))
            param.getString("offerCode")
        else
            "choice_screen"
        // An offerCode key present with a null or empty value also falls back to "choice_screen",
        // so offerCode is non-empty from here on.
        if (!TextUtils.isEmpty(offerCode)) {
            offerCode = offerCode
        } else {
            offerCode = "choice_screen"
        }

        var context: Context? = RouterContextUtil.contextFrom(request)
        var preSelectLevel: ServiceLevel? = null
        if (offerCode != null && !TextUtils.isEmpty(offerCode) && !offerCode!!.startsWith("ctxt_")) {
            // Offer codes starting with ctxt_ skip parsing the tier from the URL
            val serviceLevel = DeepLinkHelper.getServiceLevelFromUrl(deepLinkUrl)
            // Matching ignores case: "Premium" selects PREMIUM and "professional" maps to PRO; any
            // other value leaves no tier preselected.
            if (!TextUtils.isEmpty(serviceLevel)) {
                if ("plus".equals(serviceLevel, ignoreCase = true)) {
                    preSelectLevel = ServiceLevel.PLUS
                } else if ("premium".equals(serviceLevel, ignoreCase = true)) {
                    preSelectLevel = ServiceLevel.PREMIUM
                } else if ("professional".equals(serviceLevel, ignoreCase = true)) {
                    preSelectLevel = ServiceLevel.PRO
                }
            }
        }

        val intent: Intent
        val account = Global.accountManager().account
        intent = TierCarouselActivity.createOpaqueIntent(account, context, true, preSelectLevel, offerCode)
        TierCarouselActivity.prepareIntent(intent)
        return intent
    }

    /**
     * Builds the landing screen Intent; action "login" or "register" sets the matching landing
     * flag, and any other action adds nothing.
     */
    @JvmStatic
    fun landingIntent(request: RouterRequest): Intent {
        val params = request.bundle

        val context = RouterContextUtil.contextFrom(request)
        val intent = Intent(context, LandingActivityV7::class.java)
        intent.putExtra("FROM_ENGINE_HELPER_EXTRA", true)

        if (params.containsKey("action")) {

            val action = params.getString("action")
            if ("login" == action) {
                intent.putExtra("EXTRA_LAND_ON_LOGIN", true)
            } else if ("register" == action) {
                intent.putExtra("EXTRA_LAND_ON_REGISTER", true)
            }
        }

        if (params.containsKey("group")) {
            // A group that is not an integer, such as "abc", or a null group makes parseInt throw;
            // the exception is swallowed and the override extra is left out.
            try {
                val group = params.getString("group")
                intent.putExtra("EXTRA_OVERRIDE_LANDING_GROUP", Integer.parseInt(group))
            } catch (e: Exception) {
            }

        }

        return intent
    }

    /**
     * skipAutoOpen also stops a named notebook from being auto-opened, while useAlternate only
     * changes the list shown.
     */
    @JvmStatic
    fun homeIntent(request: RouterRequest, skipAutoOpen: Boolean, useAlternate: Boolean): Intent {
        val params = request.bundle

        val intent: Intent
        // Either flag selects the all-notes list; the notebooks list is used only when both are false.
        if (skipAutoOpen || useAlternate) {
            intent = NoteListIntents.createAllNotesIntent(RouterContextUtil.contextFrom(request))
        } else {
            intent = NoteListIntents.createNotebooksIntent(RouterContextUtil.contextFrom(request))
        }
        if (!skipAutoOpen && params.containsKey("notebookName")) {
            intent.putExtra("AUTO_OPEN_NOTEBOOK_NAME", params.getString("notebookName"))
            // The mere presence of the skittle key adds the with-skittle flag here, while
            // AUTO_OPEN_SKITTLE_EXTRA below needs the value "open".
            if (params.containsKey("skittle")) {
                intent.putExtra("AUTO_OPEN_NOTEBOOK_WITH_SKITTLE", "skittle")
            }
        }

        if (params.containsKey("skittle")) {
            val `val` = params.getString("skittle")
            if ("open" == `val`) {
                intent.putExtra("AUTO_OPEN_SKITTLE_EXTRA", true)
            }
        }

        if (params.containsKey("_from")) {
            val from = params.getString("_from")
            // A _from value containing "calendar", such as "app_calendar", records an analytics
            // event; the Intent itself is unchanged.
            if (!TextUtils.isEmpty(from) && from != null && from.contains("calendar")){
                AnalyticsTracker.trackEvent("2020_double_11_promotion", "click_calendar_open_app", "", null)
            }
        }

        intent.putExtra("FROM_ENGINE_HELPER_EXTRA", true)
        return intent
    }


    /**
     * Same as buildUpgradeIntent with the free trial flag off.
     */
    @JvmStatic
    fun tierIntentForLevel(request: RouterRequest, serviceLevel: ServiceLevel): Intent {
        return buildUpgradeIntent(request, serviceLevel, false)
    }

    /**
     * Chooses the new or old tier carousel by the account's isEligibleForNewTiers, and an
     * offer-driven or "engine" entry by whether offerCode is present.
     */
    @JvmStatic
    fun buildUpgradeIntent(request: RouterRequest, sl: ServiceLevel, freeTrail: Boolean): Intent {
        val params = request.bundle
        val account = Global.accountManager().account
        val info = account.info()

        val isEligibleNewTier = info.isEligibleForNewTiers
        val superPromoCode = params.getString("superPromoCode")

        val intent: Intent
        if (params.containsKey("offerCode")) {
            if (isEligibleNewTier) {
                // True only for the exact string "true"; a missing key or any other text gives
                // false.
                val incentiveRevokable = TextUtils.equals("true", params.getString("incentiveRevokable"))
                // The first two branches make the same call and differ only in whether
                // superPromoCode or promoCode is checked alongside activityCode and
                // incentiveRevokable.
                intent = if (params.containsKey("superPromoCode") && params.containsKey("activityCode") && params.containsKey("incentiveRevokable")) {
                    NewTierCarouselActivity.createOpaqueIntentFull(account, RouterContextUtil.contextFrom(request), true, sl,
                            params.getString("offerCode"), params.getString("promoCode"), params.getString("activityCode"),
                            incentiveRevokable, freeTrail, superPromoCode)
                } else if (params.containsKey("promoCode") && params.containsKey("activityCode") && params.containsKey("incentiveRevokable")) {
                    NewTierCarouselActivity.createOpaqueIntentFull(account, RouterContextUtil.contextFrom(request), true, sl,
                            params.getString("offerCode"), params.getString("promoCode"), params.getString("activityCode"),
                            incentiveRevokable, freeTrail, superPromoCode)
                } else if (params.containsKey("promoCode")) {
                    NewTierCarouselActivity.createOpaqueIntentFull(account, RouterContextUtil.contextFrom(request), true, sl,
                            params.getString("offerCode"), params.getString("promoCode"), null, false, freeTrail, superPromoCode)
                } else {
                    NewTierCarouselActivity.createOpaqueIntentFull(account, RouterContextUtil.contextFrom(request), true, sl,
                            params.getString("offerCode"), null, null, false, freeTrail, superPromoCode)
                }
            } else {
                // The old carousel receives only the tier and offerCode; promo, activity, free
                // trial and super promo values are dropped.
                intent = TierCarouselActivity.createOpaqueIntent(account,
                        RouterContextUtil.contextFrom(request), true, sl, params.getString("offerCode"))
            }
        } else {
            // With no offerCode, "engine" is passed as the offer code to whichever carousel is
            // chosen.
            intent = if (isEligibleNewTier) {
                NewTierCarouselActivity.createOpaqueIntentSvip(account,
                        RouterContextUtil.contextFrom(request), true, sl, "engine", freeTrail, superPromoCode)
            } else {
                TierCarouselActivity.createOpaqueIntent(account,
                        RouterContextUtil.contextFrom(request), true, sl, "engine")
            }
        }
        return intent
    }

    /**
     * Picks the upgrade web page variant; an itemCode without an offerCode is ignored and the
     * plain page with a null offer is built.
     */
    @JvmStatic
    fun webIntent(request: RouterRequest): Intent? {
        var intent: Intent? = null
        val params = request.bundle

        val itemCode = params.getString("itemCode")
        val offerCode = params.getString("offerCode")
        // Example: itemCode "x" with an empty offerCode fails this test and the next, landing in
        // the null-offer branch.
        if (!TextUtils.isEmpty(itemCode) && !TextUtils.isEmpty(offerCode)) {
            intent = WebActivity.createUpgradeIntentWithOffer(Global.accountManager().account,
                    RouterContextUtil.contextFrom(request), itemCode, offerCode)
        } else if (!TextUtils.isEmpty(offerCode)) {
            intent = WebActivity.createUpgradeIntent(Global.accountManager().account,
                    RouterContextUtil.contextFrom(request), offerCode)
        } else {
            intent = WebActivity.createUpgradeIntent(Global.accountManager().account,
                    RouterContextUtil.contextFrom(request), null)
        }
        return intent
    }

    /**
     * evernote://update
     */
    @RouterAnno(hostAndPath = "evernote://update")
    @JvmStatic
    fun evernoteUpdate(request: RouterRequest): Intent? {
        return openUpdate(request)
    }

    /**
     * obnevio://update
     */
    @RouterAnno(hostAndPath = "obnevio://update")
    @JvmStatic
    fun obnevioUpdate(request: RouterRequest): Intent? {
        return openUpdate(request)
    }

    /**
     * pkg "evernote" opens com.evernote only when this app's own package is com.evernote; every
     * other case opens com.obnevio. The page is opened here directly and null is returned.
     */
    private fun openUpdate(request: RouterRequest): Intent? {
        val params = request.bundle
        val pkg = params.getString("pkg")
        // This initial value is always overwritten by one of the branches below.
        var type = "com.evernote"
        if (TextHighlightUtil.contentEquals(pkg, "evernote"))
            type = if (TextHighlightUtil.contentEquals(Evernote.getEvernoteApplicationContext().packageName, "com.evernote"))
                "com.evernote"
            else
                "com.obnevio"
        else
            type = "com.obnevio"
        AppUpdateUtils.openAppPage(RouterContextUtil.contextFrom(request), type, 1)
        return null
    }
}
