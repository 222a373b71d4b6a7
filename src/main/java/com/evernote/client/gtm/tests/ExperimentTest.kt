package com.evernote.client.gtm.tests

import android.content.Context
import com.evernote.AppPreferences
import com.evernote.client.gtm.TestId
import com.evernote.util.Global
import android.provider.Settings

/**
 * An experiment: its groups (the constants of groupClass) and the group this device is in. With no
 * experiment service to assign groups, a device is in the default group unless a group was chosen
 * for it in the test settings (an override, kept in the app's preferences).
 */
abstract class ExperimentTest<G>(val testId: TestId, private val groupClass: Class<G>) where G : Enum<G>, G : TestGroup {

    abstract fun getDefaultGroup(): G

    /** Forgets what the experiment stored; true when there was state to clear. */
    abstract fun clearTestState(): Boolean

    abstract fun shouldIncludeDeviceInTest(): Boolean

    open fun sendAnalyticsEventOnlyOnce(): Boolean = false

    open fun useVersionCodeInBucketCalculation(): Boolean = false

    val testIdAsString: String
        get() = testId.name

    val testGroups: List<G>
        get() = groupClass.enumConstants.toList()

    val groupNamesArray: Array<String>
        get() = testGroups.map { it.getGroupName() }.toTypedArray()

    val groupNames: String
        get() = groupNamesArray.joinToString(", ")

    var overrideGroup: String?
        get() = AppPreferences.getPreferences().getString(OVERRIDE_PREFIX + testIdAsString, null)
        set(value) {
            AppPreferences.getPreferences().edit().putString(OVERRIDE_PREFIX + testIdAsString, value).apply()
        }

    val isGroupOverridden: Boolean
        get() = !overrideGroup.isNullOrEmpty()

    fun clearGroupOverride() {
        AppPreferences.getPreferences().edit().remove(OVERRIDE_PREFIX + testIdAsString).apply()
    }

    /** The group of this name, or the default group when none has it. */
    fun groupNameToGroup(name: String?): G = testGroups.firstOrNull { it.getGroupName() == name } ?: getDefaultGroup()

    /** Whether the account in use pays for its service level. */
    protected fun isPayingCurrentAccount(): Boolean = Global.accountManager().account.info().isPayingUser()

    /** The device's group: the override when allowed and set, else the default group. */
    open fun getEnabledTestGroup(allowOverrides: Boolean): G {
        if (allowOverrides && isGroupOverridden) {
            return groupNameToGroup(overrideGroup)
        }
        return getDefaultGroup()
    }

    /** A stable number for this device and experiment. */
    fun getTestHash(context: Context): Int {
        val version = if (useVersionCodeInBucketCalculation())
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toString() else ""
        val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        return (deviceId + testIdAsString + version).hashCode()
    }

    /** The bucket, 0 to 99, that the device's hash falls in. */
    fun getTestBucket(context: Context): Int = Math.floorMod(getTestHash(context), 100)

    companion object {
        private const val OVERRIDE_PREFIX = "test_group_override_"
    }
}
