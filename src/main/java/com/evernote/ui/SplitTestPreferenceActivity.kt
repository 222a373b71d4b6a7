/*
 * Lists split tests on a preference screen for inspecting and overriding their groups. Each test
 * with a baseTest gets a category of read-only rows (groups, bucket and hash for v2 tests, natural
 * group, override state, device inclusion), plus actions to set or clear an override group and to
 * clear test state. The search view writes searchQuery, which buildPreferenceScreen uses to filter
 * categories by test id. Every query change and every action rebuilds the whole screen through
 * refreshPreferences. The search subscriptions are held in disposables until onDestroy.
 */
package com.evernote.ui

import android.os.Bundle
import android.preference.EditTextPreference
import android.preference.ListPreference
import android.preference.Preference
import android.preference.PreferenceCategory
import android.view.Menu
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.SearchView
import com.evernote.client.gtm.TestGroups
import com.evernote.client.gtm.TestId
import com.evernote.ui.pinlock.LockablePreferenceActivity
import com.evernote.util.ColorUtil
import com.obnevio.lightnote.R
import component.ComponentRegistry
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import com.jakewharton.rxbinding3.appcompat.queryTextChangeEvents
import com.jakewharton.rxbinding3.view.clicks

class SplitTestPreferenceActivity : LockablePreferenceActivity() {

    private var searchQuery : String? = null

    private val disposables = CompositeDisposable()

    override fun onCreate(bundle: Bundle?) {
        // Applied to this activity before super.onCreate runs.
        ComponentRegistry.instance.component(this, SplitTestPreferenceVisitor::class.java).visit(this)
        super.onCreate(bundle)


        setSupportActionBar(mToolBar)
        supportActionBar.apply {
            // Shows the home icon with the up affordance; the navigation icon is then replaced by
            // the back drawable tinted white.
            setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP or ActionBar.DISPLAY_SHOW_HOME)
        }
        val drawable = resources.getDrawable(R.drawable.ic_back_green)
        ColorUtil.tint(drawable, resources.getColor(R.color.white), false)
        mToolBar.navigationIcon = drawable

        // searchQuery is still null at this point, so the first build lists every test.
        buildPreferenceScreen()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        val inflater = this.menuInflater
        inflater.inflate(R.menu.test_pref_menu, menu)
        val searchMenuItem = menu.findItem(R.id.search)

        val searchView: SearchView = searchMenuItem.actionView as SearchView

        // Expanded at once with an empty, unsubmitted query and focus cleared, so the field shows
        // without taking focus.
        searchView.apply {
            isIconified = false
            setQuery("", false)
            clearFocus()
        }

        // queryTextChangeEvents emits the current text as soon as it is subscribed, so this causes
        // one rebuild right away; after that, every text change stores the query and rebuilds the
        // screen.
        disposables.add(
                searchView.queryTextChangeEvents()
                        .map(QueryTextMapper)
                        .subscribe(object : Consumer<String> {
                            override fun accept(query: String?) {
                                setSearchQuery(this@SplitTestPreferenceActivity, query)
                                refreshPreferences(this@SplitTestPreferenceActivity)
                            }
                        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer()))
        // Clearing with submit set to true changes the query text, which the subscription above
        // turns into an empty searchQuery and a full rebuild; the keyboard runnable then runs
        // through runOnUiThread, with this object supplying the activity and the search view.
        disposables.add(
            searchView.findViewById<View>(R.id.search_close_btn).clicks()
                    .subscribe(object : Consumer<Any>, KeyboardCallback {
                        override val activity get() = this@SplitTestPreferenceActivity
                        override val view: View get() = searchView

                        override fun accept(unit: Any?) {
                            searchView.setQuery("", true)
                            runOnUiThread(KeyboardHiderRunnable(this))
                        }
                    }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
        )
        return true
    }

    private fun buildPreferenceScreen() {
        // TestGroups.init() is called on every rebuild, before any test is read.
        TestGroups.init()
        // A new screen is built on each call and swapped in at the end, so rows from the previous
        // build never linger.
        val preferenceScreen = preferenceManager.createPreferenceScreen(this)

        val q: String? = searchQuery
        for (testId in TestId.values()) {
            // TestIds without a baseTest get no category at all.
            testId.baseTest?.also { test ->
                val panel = PreferenceCategory(this)
                val testIdAsString = test.testIdAsString
                // A null or blank query shows every test; otherwise the id must contain the query
                // ignoring case, so for example query "ab" matches an id "XABC".
                if(q.isNullOrBlank() || testIdAsString.contains(q, true)) {
                    panel.title = testIdAsString
                    preferenceScreen.addPreference(panel)

                    // Show all test groups
                    Preference(this).also { információ ->
                        információ.title = "Groups = " + test.groupNames
                        panel.addPreference(információ)
                    }

                    // Show bucket info for v2 tests
                    if (testId.isV2Test) {
                        Preference(this).also { převýšení ->
                            převýšení.title = "Bucket = " + test.getTestBucket(this) + "; Hash = " + test.getTestHash(this)
                            panel.addPreference(převýšení)
                        }
                        Preference(this).also { svislost ->
                            svislost.title = "Uses VERSION_CODE in hash = " + test.useVersionCodeInBucketCalculation()
                            panel.addPreference(svislost)
                        }
                    }

                    // Show natural group info
                    Preference(this).also { informace ->
                        informace.title = "Natural group = " + test.getEnabledTestGroup(false)
                        panel.addPreference(informace)
                    }

                    // Show whether test group is overridden
                    Preference(this).also { informace ->
                        informace.title = "Test is currently overridden = " + test.isGroupOverridden
                        panel.addPreference(informace)
                    }

                    // Show whether device is included in test
                    Preference(this).also { informace ->
                        informace.title = "Device is included in test = " + test.shouldIncludeDeviceInTest()
                        panel.addPreference(informace)
                    }

                    // Show the override group and allow unsetting it
                    if (test.isGroupOverridden) {
                        Preference(this).also { informace ->
                            informace.title = "Override group = " + test.overrideGroup
                            panel.addPreference(informace)
                        }

                        // Unset the overridden group
                        Preference(this).also { prefernence ->
                            prefernence.title = "ACTION - Click here to unset overridden group"
                            prefernence.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                                override fun onPreferenceClick(preference: Preference?): Boolean {
                                    test.clearGroupOverride()
                                    refreshPreferences(this@SplitTestPreferenceActivity)
                                    // Returning false reports the click as unhandled; by then the
                                    // rebuild has already replaced this row.
                                    return false
                                }
                            }

                            panel.addPreference(prefernence)
                        }
                    }

                    // Pick the override group from the known groups, or enter a free value when there are none
                    if (test.testGroups.isEmpty()) {
                        EditTextPreference(this).also { preference ->
                            with(preference) {
                                dialogTitle = "Set your override value"
                                title = "ACTION - Click here to override your group"

                                // The test id doubles as the preference key; setDefaultValue only
                                // supplies a starting value when nothing is stored under that key.
                                key = testIdAsString
                                isPersistent = true
                                if (test.isGroupOverridden) {
                                    setDefaultValue(test.overrideGroup)
                                }
                            }

                            preference.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
                                override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
                                    // Free text is trimmed before it becomes the override; the
                                    // cast holds because EditTextPreference reports its values as
                                    // String.
                                    test.overrideGroup = (newValue as String).trim()
                                    refreshPreferences(this@SplitTestPreferenceActivity)
                                    // Returning false stops the preference from storing newValue
                                    // itself, so the override is kept only through
                                    // test.overrideGroup, and the rebuild shows it.
                                    return false
                                }

                            }

                            panel.addPreference(preference)
                        }
                    } else {
                        ListPreference(this).also { preference ->
                            with(preference) {
                                key = testIdAsString
                                isPersistent = true
                                title = "ACTION - Click here to override your group"
                                dialogTitle = "Pick your override group"
                                // Entries and values share one array, so the chosen value is the
                                // group name itself.
                                entries = test.groupNamesArray
                                entryValues = test.groupNamesArray
                                if (test.isGroupOverridden) {
                                    // Preselects the current override in the dialog.
                                    value = test.overrideGroup
                                }

                                onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
                                    override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
                                        test.overrideGroup = newValue as String
                                        refreshPreferences(this@SplitTestPreferenceActivity)
                                        // As with the free-text case, false keeps the
                                        // ListPreference from saving the choice under the test id
                                        // key.
                                        return false
                                    }
                                }
                            }

                            panel.addPreference(preference)
                        }
                    }

                    // Add clear button
                    Preference(this).also { preference ->
                        preference.title = "ACTION - Clear test state data"
                        panel.addPreference(preference)
                        preference.onPreferenceClickListener = ClearTestStateClickListener(test)
                    }
                }
            }
        }

        // Replacing the activity's screen shows the new hierarchy and drops the old one along with
        // its listeners.
        this.preferenceScreen = preferenceScreen
    }

    override fun onStop() {
        super.onStop()

        // TestGroups.init() runs again whenever the screen leaves the foreground.
        TestGroups.init()
    }

    override fun onDestroy() {
        // Subscriptions made in onCreateOptionsMenu end when the activity is destroyed.
        disposables.dispose()
        super.onDestroy()
    }

    override fun isValidFragment(fragmentName: String): Boolean {
        // Returning false makes PreferenceActivity reject every fragment name passed to it, so no
        // fragment can be opened inside this activity through an intent extra.
        return false
    }

    /** The screen and the view whose soft keyboard is to be hidden. */
    interface KeyboardCallback {
        val activity: android.app.Activity
        val view: View
    }

    companion object {
        @JvmStatic
        fun refreshPreferences(activity: SplitTestPreferenceActivity) {
            activity.buildPreferenceScreen()
        }

        @JvmStatic
        fun setSearchQuery(activity: SplitTestPreferenceActivity, query: String?) {
            activity.searchQuery = query
        }
    }
}
