/*
 * Carries a deferred paywall launch. It captures the router, the offer, promo and activity codes
 * and the service level from SubAppRouter.routePayWall. When an activity becomes ready, it passes
 * them with that activity to SubAppRouter.launchFromCallback.
 */
package subapp.router

import android.app.Activity
import app.note.ServiceLevel
import com.obnevio.subapp.SubAppRouter.ActivityCallback

class LaunchCallback internal constructor(
    private val router: SubAppRouter,
    private val offerCode: String,
    private val promoCode: String,
    private val activityCode: String,
    private val serviceLevel: ServiceLevel
) : ActivityCallback {
    public override fun onActivityReady(activity: Activity) {
        SubAppRouter.launchFromCallback(
            router,
            activity,
            offerCode,
            promoCode,
            activityCode,
            serviceLevel
        )
    }
}
