package collect

import android.content.SharedPreferences
import app.provider.ReleaseChannel
import com.evernote.android.collect.CollectManager
import com.evernote.client.AccountManager
import com.evernote.client.gtm.TestGroupResolver
import com.evernote.client.gtm.tests.TestGroup
import util.system.Clock

/**
 * Collect is offered to a signed-in user, switched on or off as the app's setting stands. The
 * collect test (which has no groups), clock, test preferences and release channel are held for
 * the checks that depend on them.
 */
class CollectHelperImpl(
    private val accountManager: AccountManager,
    private val testGroupResolver: TestGroupResolver<TestGroup>,
    private val clock: Clock,
    private val collectManager: CollectManager,
    private val testPreferences: SharedPreferences,
    private val releaseType: ReleaseChannel?
) : CollectAvailableHelper {
    override fun currentConfig(): FeatureConfig? =
        if (accountManager.isLoggedIn()) FeatureConfig(collectManager.isEnabled()) else null
}
