/*
 * Hosts the home screen, which has an app bar, a main container, and a lazily created note list
 * set as the primary fragment. Between onCreate and onDestroy it listens on the bus for sticky
 * notebook-switch events. For each one it stamps the notebook's order time in the database, sets
 * the session token, and forwards the event's intent to the note list. The header view is
 * registered as an account callback from onActivityCreated until onDestroyView. Child views are
 * looked up through an id-keyed cache, which is cleared when the view is destroyed or detached.
 */
package com.obnevio.home.fragment

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.annotation.IdRes
import androidx.annotation.Keep
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment

import app.util.AppUtils2

import com.evernote.client.AccountRegistry
import com.evernote.ui.NoteListFragment
import com.evernote.util.AppComponents
import com.evernote.util.ToastUtils
import com.google.android.material.appbar.AppBarLayout
import com.obnevio.base.BaseFragment
import com.obnevio.home.bean.HomeRxBusBean
import com.obnevio.home.view.HomeHeaderView
import com.obnevio.lightnote.R
import com.obnevio.rxbus.RxBusSubscribe

import java.util.HashMap
import java.util.Objects

import kotlin.math.abs

import intents.NoteListIntents
import bus.RxBus
import app.session.SessionState

class HomeFragment : BaseFragment(), AppBarLayout.OnOffsetChangedListener {
    internal var mainContainer: CoordinatorLayout? = null
    private lateinit var appBarLayout: AppBarLayout
    /**
     * Created on first lookup. It holds only views found under the fragment's current root.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Created once on first request and then reused across view recreations.
     */
    private var noteListFragment: NoteListFragment? = null

    // 1: offset is 0, 2: scrolled by the full range, 3: anywhere in between
    internal var appBarState = 3

    /**
     * The cast to HomeHeaderView throws if the header isn't found, so this must run while the
     * fragment has a view.
     */
    override fun clearSecondaryFragment(containerId: Int) {
        super.clearSecondaryFragment(containerId)
        getCachedView(R.id.homeHeaderView).let { it as HomeHeaderView }.setCardLP()
    }

    /**
     * Header card params are reapplied after every change of secondary fragment.
     */
    override fun setSecondaryFragment(fragment: Fragment, containerId: Int) {
        super.setSecondaryFragment(fragment, containerId)
        getCachedView(R.id.homeHeaderView).let { it as HomeHeaderView }.setCardLP()
    }

    /**
     * Creates the note list if needed and forwards the event to it. It always returns false,
     * whatever the note list does.
     */
    override fun handleSyncEvent(c: Context?, data: Intent?): Boolean {
        getNoteListFragment().handleSyncEvent(c, data)
        return false
    }

    /**
     * With a totalScrollRange of 300: an offset of 0 gives 1, -300 gives 2, and -120 gives 3.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        appBarState =
            if (verticalOffset == 0)
                1
            else if (abs(verticalOffset) >= appBarLayout.totalScrollRange)
                2
            else
                3
    }

    fun getAppBarState(): Int {
        return this.appBarState
    }

    /**
     * The new instance gets the all-notes intent before anything else uses it.
     */
    fun getNoteListFragment(): NoteListFragment {
        val tag = loggerTag
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, "getNoteListFragment")
        }
        if (noteListFragment == null) {
            val logTag = loggerTag
            if (Log.isLoggable(logTag, Log.INFO)) {
                Log.i(logTag, "getNoteListFragment Create a new Fragment")
            }
            noteListFragment = NoteListFragment()
            val intent =
                NoteListIntents.createAllNotesIntent(context)
            noteListFragment!!.handleNewIntent(intent)
        }
        return noteListFragment!!
    }

    /**
     * The offset change this causes reaches onOffsetChanged and updates appBarState.
     */
    fun collapseAppBar() {
        appBarLayout.setExpanded(false)
    }

    /**
     * Sets the main container to 360dp wide when a secondary fragment exists, or full width
     * otherwise. It then re-attaches that fragment into the tablet container through the base
     * class, bypassing this class's override, so the header is refreshed explicitly after it.
     * Nothing happens before onCreateView sets mainContainer.
     */
    fun applyTabletLayout() {
        mainContainer?.let {
            it.layoutParams = LinearLayout.LayoutParams(
                    if (secondaryFragment != null) AppUtils2.dpToPx(requireActivity(), 360) else ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
            getCachedView(R.id.homeHeaderView).let { view -> view as HomeHeaderView }.setCardLP()
            secondaryFragment?.let { secondaryFragment: Fragment ->
                super.setSecondaryFragment(secondaryFragment,
                        R.id.mTableLandNoteContainer)
                getCachedView(R.id.homeHeaderView).let { it as HomeHeaderView }.setCardLP()
            }
        }
    }

    /**
     * Like applyTabletLayout, it does nothing until mainContainer is set.
     */
    fun applyFullWidthLayout() {
        mainContainer?.let {
            it.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
            getCachedView(R.id.homeHeaderView).let { it as HomeHeaderView }.setCardLP()
        }
    }

    fun expandAppBar() {
        appBarLayout.setExpanded(true)
    }

    /**
     * The cast here is nullable, so a missing header passes null to addCallback instead of
     * throwing.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Paired with unregister in onDestroyView.
        AccountRegistry.getInstance().addCallback(getCachedView(R.id.homeHeaderView).let { it as HomeHeaderView? })
    }

    /**
     * Registration lasts until onDestroy, across view recreations.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.getInstance().register(this)
    }

    /**
     * mainContainer and appBarLayout are only set here. collapseAppBar and expandAppBar throw,
     * because of lateinit, if they are called before this runs.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        mainContainer = view.findViewById(R.id.mHomeMainContainer)
        appBarLayout = view.findViewById<AppBarLayout>(R.id.mAppBarLayout)
        appBarLayout.addOnOffsetChangedListener(this)
        return view
    }

    /**
     * Throws if called before onCreateView or after a failed lookup.
     */
    fun getMainContainer(): CoordinatorLayout {
        return mainContainer!!
    }

    /**
     * Removing the sticky HomeRxBusBean after unregistering means the last notebook-switch event
     * is not kept for later subscribers.
     */
    override fun onDestroy() {
        super.onDestroy()

        RxBus.getInstance().unregister(this)
        RxBus.getInstance().removeStickyEvent(HomeRxBusBean::class.java)
    }

    /**
     * Clearing the cache after super drops views from the destroyed hierarchy, so lookups after
     * the next onCreateView find the new views.
     */
    override fun onDestroyView() {
        // The header view is still found here; by onDestroy the view is gone.
        AccountRegistry.getInstance().removeCallback(getCachedView(R.id.homeHeaderView).let { it as HomeHeaderView? })
        super.onDestroyView()
        //flush here
        viewCache?.clear()
    }

    /**
     * The header is refreshed only when the fragment becomes visible again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            getCachedView(R.id.homeHeaderView).let { it as HomeHeaderView }.refreshHeaderState()
        }
    }

    /**
     * Any exception from the lookup, the cast, or setAvatar is caught and logged, so a missing
     * header doesn't escape onResume.
     */
    override fun onResume() {
        super.onResume()
        try {
            getCachedView(R.id.homeHeaderView).let { it as HomeHeaderView }.apply {
                setAvatar()
                // fails if the header view is missing
                Objects.requireNonNull(this)
            }
        } catch (exception: Exception) {
            val tag = loggerTag
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, exception.toString())
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getNoteListFragment returns the cached instance, so the same note list is reattached
        // after a view recreation.
        setPrimaryFragment(getNoteListFragment(), R.id.fragment_container_home_note_list)
    }

    @Keep
    @RxBusSubscribe(sticky = true)
    fun switchNotebook(bean: HomeRxBusBean) {
        // Only TYPE_NOTEBOOK_ITEM_CLICK is handled; TYPE_GRAPH_NOTEBOOK_ITEM_CLICK and any other
        // type are ignored.
        if (bean.type == HomeRxBusBean.TYPE_NOTEBOOK_ITEM_CLICK) {
            SessionState.token = bean.notebookGuid
            val notebookGuid = bean.notebookGuid
            // Each switch writes a larger timestamp, so the most recently chosen notebook ends up
            // with the highest nb_order.
            val time = System.currentTimeMillis()
            try {
                val account = AppComponents.defaultAccount()
                val dh = account.databaseHelper
                val db = dh.writableDatabase
                val values = ContentValues()
                values.put("nb_order", time)
                // affected is 0 when no row has this guid. Database errors are logged, and the
                // intent and toast below still run.
                val affected = db.update("remote_notebooks", values, "guid=?", arrayOf(notebookGuid))
                val tag = loggerTag
                if (Log.isLoggable(tag, Log.INFO)) {
                    Log.i(tag, "updated::$affected")
                }
            } catch (throwable: Throwable) {
                val tag = loggerTag
                if (Log.isLoggable(tag, Log.INFO)) {
                    Log.i(tag, throwable.toString())
                }
            }

            // A null intent skips the note list update, but the toast still shows.
            bean.intent?.let {
                getNoteListFragment().handleNewIntent(it)
            }
            ToastUtils.showToast(R.string.notebook_switched)
        }
    }

    override fun onViewDetached() {
        // Does the same flush as onDestroyView.
        viewCache?.clear()
    }

    /**
     * The first call for an id runs findViewById and stores the result, and later calls return the
     * stored view. A stored null is looked up again on the next call. With no fragment view it
     * returns null without touching the cache.
     */
    fun getCachedView(@IdRes id: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }

        var cached = viewCache!![id]
        if (cached == null) {
            val root = view ?: return null
            cached = root.findViewById(id)
            viewCache!![id] = cached
        }
        return cached
    }
}
