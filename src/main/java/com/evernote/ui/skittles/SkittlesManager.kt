/*
 * Manages a screen's floating new-note control. attach puts either a locked placeholder or a
 * CreateNoteView into a container, chosen by the enabled flag, and the slide methods animate
 * whichever of the two matches that flag. Item clicks come back through onItemClick, which either
 * forwards them to an outside listener or builds an intent with createNoteIntent and starts it.
 * The activity, the container and the enabled flag are shared state, and setEnabledState and
 * preference changes remove the control and call attach again, so attach must run before either of
 * them. showTip and collapsed are carried across recreation by saveState and restoreState.
 */
package com.evernote.ui.skittles

import android.animation.TimeInterpolator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.log.AppLogger
import app.tasks.OcrManager
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.help.TutorialCards
import com.evernote.note.composer.NewNoteActivity
import com.evernote.note.composer.ReminderDialogActivity
import com.evernote.ui.behaviors.FloatingActionButtonBehavior
import com.evernote.util.ActivityHelper
import com.evernote.util.AppComponents
import com.evernote.util.TextHighlightUtil
import com.evernote.util.ToastUtils
import com.evernote.util.ViewUtil
import com.obnevio.common.views.CreateNoteView
import com.obnevio.lightnote.R
import app.util.AppUtils
import animation.CubicBezierInterpolator
import content.NoteIntentValues

/**
 * A concrete implementation of the <code>SkittlesController</code> interface.
 */
open class SkittlesManager : SkittlesController, SkittlesController.SkittlesItemListener,
    SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Set by attach. onItemClick returns early while this is null, and startOcr and the re-attach
     * paths also read it.
     */
    protected var activity: Activity? = null
    /**
     * Set by attach. The re-attach paths remove the quick_note_config view from it before
     * attaching again.
     */
    private var container: ViewGroup? = null
    /**
     * When this is non-null, onItemClick hands every non-OCR click to it instead of launching an
     * intent itself.
     */
    private var itemClickListener: SkittlesController.SkittlesItemListener? = null
    /**
     * Passed to createNoteIntent as linkToSelectedNb, so while it is true each intent gets a
     * LINKED_NOTEBOOK_GUID extra.
     */
    private var isBusiness = false

    init {
        Handler(Looper.getMainLooper())
    }

    /**
     * Written by collapse and restoreState and saved by saveState. Nothing in this class sets it
     * back to false.
     */
    private var collapsed = true
    /**
     * Cleared after a click is handled without a listener, and when onExpandedChanged reports a
     * collapse while enabled.
     */
    private var showTip = false
    // 1 = in, 2 = out, 3 = up, 4 = down
    private var slideState = 1
    /**
     * Created by attach only in enabled mode, and lockedView only in disabled mode. The slide
     * methods choose between the two by the current enabled flag, so a reference left over from
     * the other mode is never animated.
     */
    private var createNoteView: CreateNoteView? = null
    private var lockedView: View? = null
    private var enabled = true

    /**
     * Every tap on the locked placeholder shows the default-notebook message as a long toast. A
     * null view does nothing.
     */
    private class LockedClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            v?.apply {
                ToastUtils.showToastWithGravity(
                        R.string.default_notebook_msg,
                        Toast.LENGTH_LONG,
                        Gravity.NO_GRAVITY
                )
            }
        }
    }

    companion object {
        /**
         * Computed once in the companion init as bottomOffset plus 40, so slideOut pushes the
         * control down past its own height and margins.
         */
        private val slideOutDistance: Float

        protected val logger: AppLogger = AppLogger.forClass(
                SkittlesManager::class.java)
        /**
         * Sum in pixels of the FAB height, the FAB bottom margin and the shared bottom margin,
         * since getDimension returns pixels.
         */
        private val bottomOffset: Float
        private val slideInterpolator: TimeInterpolator
        private const val MAX_ITEMS = 10

        /**
         * Runs once when the class is first loaded and reads the application context's resources.
         * The distances therefore keep their first values for the life of the process, even after
         * a configuration change.
         */
        init {
            val res = Evernote.getAppContext().resources
            val config = res.configuration
            val extraSpace = res.getDimension(
                    R.dimen.material_note_fab_height) + res.getDimension(
                    R.dimen.material_note_fab_margin_bottom)
            bottomOffset = extraSpace + res.getDimension(
                    R.dimen.material_shared_margin_bottom)
            val h = (res.getDimension(R.dimen.material_shared_margin_bottom) + res.getDimension(
                    R.dimen.material_shared_margin_top) +
                    res.getDimension(
                            R.dimen.material_note_skittles_height) + res.getDimension(
                    R.dimen.standard_toolbar_height)).toInt()

            val availableHeight = config.screenHeightDp
            // For example, if the three dimensions in bottomOffset add up to 120 px,
            // slideOutDistance is 160 px.
            slideOutDistance = bottomOffset + 40.0f

            slideInterpolator = CubicBezierInterpolator(0.51f, 0.09f, 0.5f, 0.88f)
        }

        @JvmStatic
        fun getMaxItems(): Int {
            return MAX_ITEMS
        }

        @JvmStatic
        @JvmOverloads
        fun createNoteIntent(
                context: Context, intent: Intent,
                skittleType: SkittleType,
                trackEvent: Boolean,
                linkToSelectedNb: Boolean,
                coSpaceId: String? = null,
                coSpaceNotebookId: String? = null
        ): Intent? {
            var eventAction: String? = null
            // Each branch sets the target activity and the analytics label. TEXT and SUPER_NOTE
            // share the "new_note" label and differ only in their extras and action.
            val returnIntent: Intent? = when (skittleType) {
                SkittleType.HANDWRITING -> {
                    eventAction = "quick_handwriting"
                    intent.apply {
                        action = "com.obnevio.action.NEW_HANDWRITING"
                        setClass(context, NewNoteActivity::class.java)
                    }
                }
                SkittleType.AUDIO -> {
                    eventAction = "quick_audio"
                    intent.apply {
                        putExtra("NOTE_TYPE", 2)
                        setClass(context, NewNoteActivity::class.java)
                    }
                }
                SkittleType.REMINDER -> {
                    eventAction = "quick_reminder"
                    intent.apply {
                        setClass(context, ReminderDialogActivity::class.java)
                    }
                }
                SkittleType.ATTACHMENT -> {
                    eventAction = "quick_attach"
                    intent.apply {
                        putExtra("NOTE_TYPE", 7)
                        setClass(context, NewNoteActivity::class.java)
                    }
                }
                SkittleType.CAMERA -> {
                    eventAction = "quick_camera"
                    intent.apply {
                        putExtra("NOTE_TYPE", 1)
                        setClass(context, NewNoteActivity::class.java)
                    }
                }
                SkittleType.LIBRARY -> {
                    eventAction = "quick_library"
                    intent.apply {
                        putExtra("NOTE_TYPE", 14)
                        setClass(context, NewNoteActivity::class.java)
                    }
                }
                SkittleType.TEXT -> {
                    eventAction = "new_note"
                    intent.apply {
                        setClass(context, NewNoteActivity::class.java)
                    }
                }
                SkittleType.SUPER_NOTE -> {
                    eventAction = "new_note"
                    intent.apply {
                        putExtra(
                                "SOURCE",
                                NoteIntentValues.SUPER_NOTE_SOURCE
                        )
                        action = "com.obnevio.action.SUPER_NOTE"
                        setClass(context, NewNoteActivity::class.java)
                    }
                }
                else -> return null
            }
            // Every null case has already returned, so returnIntent is non-null from here on.
            if (linkToSelectedNb) {
                returnIntent?.apply {
                    // A linked notebook GUID already on the intent is kept. The account's default
                    // business notebook is used only when none is present.
                    if (!hasExtra("LINKED_NOTEBOOK_GUID")) {
                        putExtra(
                                "LINKED_NOTEBOOK_GUID",
                                AppComponents.accountManager().getAccount().info()
                                        .getDefaultBusinessNb()
                        )
                    }
                }
            }

            // Each co-space id is added only when TextHighlightUtil.isEmpty reports it as
            // non-empty.
            if (!TextHighlightUtil.isEmpty(coSpaceId)) {
                returnIntent?.putExtra("EXTRA_CO_SPACE_ID", coSpaceId)
            }

            if (!TextHighlightUtil.isEmpty(coSpaceNotebookId)) {
                returnIntent?.putExtra(
                        "EXTRA_CO_SPACE_NOTEBOOK_ID", coSpaceNotebookId)
            }

            // Set on every intent this method returns, whatever the skittle type.
            returnIntent?.putExtra(
                    "ACTION_CAUSE", 2)

            // eventAction is non-null here because every branch that does not return sets it.
            if (trackEvent) {
                AnalyticsTracker.trackEvent("new_note", eventAction, "skittle", null)
            }
            return returnIntent
        }

        /**
         * Returns the view id of the skittle at the position of the given type, or -1.
         */
        @JvmStatic
        fun getSkittleId(s: SkittleType): Int {
            // Uses the index of the first matching entry in the configured list. Only indexes 0 to
            // 4 map to view ids. For example, a type at index 2 gives R.id.skittle_2, while a
            // match at index 6 returns -1 at once without looking further.
            for ((i, possibility) in AppUtils.getSkittlesList().withIndex()) {
                if (possibility == s) {
                    return when (i) {
                        0 -> {
                            R.id.skittle_0
                        }
                        1 -> {
                            R.id.skittle_1
                        }
                        2 -> {
                            R.id.skittle_2
                        }
                        3 -> {
                            R.id.skittle_3
                        }
                        4 -> {
                            R.id.skittle_4
                        }
                        else -> -1
                    }
                }
            }

            return -1
        }
    }

    /**
     * A request for the state already recorded logs a warning and leaves any running animation
     * alone. The new state is recorded before the animation starts, so a second call with the same
     * target is dropped even while the first is still running.
     */
    private fun slide(viewToSlide: View, createNoteView: CreateNoteView?, slide: Float, slideState: Int, durationMillis: Long) {
        if (this.slideState == slideState) {
            logger.logWarn(
                    "slide - mSlideState is already equal to " +
                            "slideState = " + app.text.TextJoinHelper.slideStateName(slideState),
                    null
            )
            return
        }
        this.slideState = slideState
        // Cancelling first stops a slide that is still in progress, so the new translation starts
        // from the view's current position and two animators never drive the view at once.
        viewToSlide.animate().cancel()
        viewToSlide.animate().translationY(slide)
                .setDuration(durationMillis)
                .setInterpolator(slideInterpolator)
                .setListener(SlideListener(this, viewToSlide, createNoteView))
    }

    /**
     * A translation of 0 returns the live view to its resting position. checked stays false only
     * when the view for the current mode is null, for example before attach has run.
     */
    override fun slideIn() {
        var checked = false
        if (enabled) {
            createNoteView?.apply {
                slide(this, this, 0f, 1, 300)
                checked = true
            }
        }
        if (!enabled) {
            lockedView?.apply {
                slide(this, null, 0f, 1, 300)
                checked = true
            }
        }

        if (!checked) {
            logger.logWarn(
                    "slideIn - else branch reached; this should not happen", null)
        }

    }

    /**
     * Also moves to translation 0 but records state 4 rather than 1. A switch from in to down is
     * therefore not dropped as a duplicate, even though the position does not change.
     */
    override fun slideDown() {
        var checked = false
        if (enabled) {
            createNoteView?.apply {
                slide(this, this, 0f, 4, 300)
                checked = true
            }
        }

        if (!enabled) {
            lockedView?.apply {
                slide(this, null, 0f, 4, 300)
                checked = true
            }
        }

        if (!checked) {
            logger.logWarn(
                    "slideDown - else branch reached; this should not happen", null)
        }
    }

    /**
     * Moves the live view down by slideOutDistance pixels and records state 2.
     */
    override fun slideOut() {
        var checked = false
        if (enabled) {
            createNoteView?.apply {
                slide(this, this, slideOutDistance, 2, 300)
                checked = true
            }
        }

        if (!enabled) {
            lockedView?.apply {
                slide(this, null, slideOutDistance, 2, 300)
                checked = true
            }
        }

        if (!checked) {
            logger.logWarn(
                    "slideOut - else branch reached; this should not happen", null)
        }
    }

    /**
     * Moves the live view 100 px above its resting position and records state 3.
     */
    override fun slideUp() {
        var checked = false
        if (enabled) {
            createNoteView?.apply {
                slide(this, this, -100f, 3, 300)
                checked = true
            }
        }

        if (!enabled) {
            lockedView?.apply {
                slide(this, null, -100f, 3, 300)
                checked = true
            }
        }

        if (!checked) {
            logger.logWarn(
                    "slideUp - else branch reached; this should not happen", null)
        }
    }

    /**
     * Clears the OCR callback and source before launching the multishot camera, so nothing set by
     * an earlier OCR run is reused, then tracks the click.
     */
    private fun startOcr() {
        OcrManager.getInstance().setCallback(null)
        OcrManager.getInstance().resetSource(null, null)
        OcrManager.getInstance().launchMultishotCamera(activity, null, false)

        AnalyticsTracker.trackEvent("new_note", "click_ocr_btn", "skittle", null)
    }

    /**
     * Does nothing until attach has supplied an activity, and otherwise first records the tutorial
     * feature use. OCR is always handled here, even when a listener is set. showTip is reset only
     * on the path without a listener.
     */
    override fun onItemClick(view: View, skittle: SkittleType) {
        logger.logDebug("onItemClick() called", null)
        val a = activity ?: return

        TutorialCards.updateFeatureUsed(a,
                                        TutorialCards.FeatureType.NEW_NOTE_FROM_PLUS, true)
        itemClickListener?.apply {
            logger.logDebug("onItemClick() :: call overridden, calling listener",
                    null)

            if (skittle == SkittleType.OCR) {
                startOcr()
            } else {
                // Inside apply the receiver is the listener, so this calls the listener's
                // onItemClick rather than this method again.
                onItemClick(view, skittle)
            }
        } ?: run {
            // Runs only when itemClickListener is null, because apply returns its non-null
            // receiver.
            if (skittle == SkittleType.OCR) {
                startOcr()
            } else {
                val intent = createNoteIntent(
                        a,
                        Intent(),
                        skittle,
                        true,
                        isBusiness, null, null
                )

                // The account resolved from the clicked view is placed into the intent before the
                // activity starts.
                AppComponents.accountManager().putAccountInIntent(intent, ViewUtil.getAccount(view, view.getContext()))
                ActivityHelper.startActivity(a, intent, view)
            }

            showTip = false
        }
    }

    /**
     * Stored for the intents of later clicks and also pushed to the CreateNoteView when one
     * exists.
     */
    override fun setBusiness(b: Boolean) {
        isBusiness = b
        createNoteView?.setIsBusiness(b)
    }

    /**
     * Returns this so calls can be chained.
     */
    override fun setItemClickListener(l: SkittlesController.SkittlesItemListener?): SkittlesController {
        itemClickListener = l
        return this
    }

    override fun reset() {}

    /**
     * Uses the same keys that restoreState reads.
     */
    override fun saveState(outState: Bundle) {
        outState.apply {
            putBoolean("SI_SKITTLES_SHOW_TIP", showTip)
            putBoolean("SI_SKITTLES_COLLAPSED", collapsed)
        }
    }

    override fun setTipShown(b: Boolean) {}

    /**
     * Returns the arrow-menu id only when a CreateNoteView exists and its parent layout is
     * visible. In every other case it falls back to R.id.skittle_0.
     */
    @IdRes
    override fun getArrowViewId(): Int {
        val arrow = createNoteView?.let { c ->
            (c.findCachedViewById(R.id.bg_view_crate_note_parent) as LinearLayout)
                    .visibility.let {
                        if (it == View.VISIBLE)
                            R.id.ic_view_crate_note_arrow_menu
                        else return@let null
                    }
        }
        return arrow ?: R.id.skittle_0
    }

    /**
     * Unregisters the listener that attach registers in enabled mode.
     */
    override fun onDestroy() {
        val context = Evernote.getAppContext()
        val prefs = AppPreferences.getPreferences(context)
        prefs.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        savedInstanceState?.apply {
            // A missing key resets showTip to false, while a missing collapsed key keeps the
            // current value.
            showTip = getBoolean("SI_SKITTLES_SHOW_TIP", false)
            collapsed = getBoolean("SI_SKITTLES_COLLAPSED", collapsed)
        }
    }

    /**
     * Always false, whatever the state.
     */
    override fun isOpen(): Boolean {
        return false
    }

    /**
     * Always false, so callers never see the control as expanded.
     */
    override fun isExpanded(): Boolean {
        return false
    }

    /**
     * Ignored while disabled. A collapse clears showTip, and an expansion leaves it unchanged.
     */
    override fun onExpandedChanged(expanded: Boolean, dim: Boolean) {
        if (!enabled) return

        if (!expanded) {
            showTip = false
        }
    }

    override fun onDismiss() {}

    override fun onConfigurationChanged(config: Configuration?) {}

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
        // Only the quick-note button configuration key triggers a rebuild. The config view is
        // removed and attach runs again, which creates and adds a new CreateNoteView.
        if ("QUICK_NOTE_BUTTON_CONFIGURATION_V3" == key) {
            container?.apply {
                removeView(findViewById(R.id.quick_note_config))
                attach(activity!!, this)
            }
        }
    }

    override fun setVisibility(vis: Int) {}

    /**
     * Tells the CreateNoteView, if present, to collapse and records the collapsed state either
     * way.
     */
    fun collapse() {
        createNoteView?.collapse()
        collapsed = true
    }

    /**
     * Always updates the view, unlike setEnabledState with updateView false.
     */
    override fun setEnabled(enabled: Boolean) {
        setEnabledState(enabled, true)
    }

    fun getCreateNoteView(): CreateNoteView? {
        return createNoteView
    }

    /**
     * In disabled mode it inflates the locked layout into the container, wires the tap toast and
     * returns without adding a CreateNoteView or registering for preference changes. In enabled
     * mode each call creates a fresh CreateNoteView, makes this manager its item listener, adds it
     * and registers for preference changes.
     */
    fun attach(a: Activity, container: ViewGroup): SkittlesController {
        activity = a
        this.container = container
        val layoutInflater = a.layoutInflater

        var shouldReturn = false
        if (!enabled) {
            layoutInflater.inflate(R.layout.skittles_locked, container)
            lockedView = container.findViewById<View>(R.id.skittle_0)
                    .apply {
                        setOnClickListener(LockedClickListener())
                    }
            shouldReturn = true
        } else {
            createNoteView = CreateNoteView(a)
        }

        if (shouldReturn) return this

        val c = createNoteView!!.apply { setItemClickListener(this@SkittlesManager) }
        container.addView(c)
        val prefs = AppPreferences.getPreferences(a)
        prefs.registerOnSharedPreferenceChangeListener(this)

        // The cast of the layout params is made only for a CoordinatorLayout container, which lets
        // the FAB behavior react to sibling views.
        if (container is CoordinatorLayout) {
            val lp = c.getLayoutParams() as CoordinatorLayout.LayoutParams
            lp.setBehavior(FloatingActionButtonBehavior())
        }
        return this
    }

    fun isCollapsed(): Boolean {
        return collapsed
    }

    /**
     * Removes the quick_note_config view from the container without attaching anything again.
     */
    fun removeConfigView() {
        container?.apply {
            removeView(findViewById(R.id.quick_note_config))
        }
    }

    /**
     * Does nothing when the flag does not change. With updateView false only the flag is stored,
     * and the next attach uses it. For example, going from disabled to enabled with updateView
     * true removes the config view and attaches a CreateNoteView.
     */
    fun setEnabledState(enabled: Boolean, updateView: Boolean) {
        if (this.enabled != enabled) {
            this.enabled = enabled
            if (updateView) {
                container?.apply {
                    removeView(findViewById(R.id.quick_note_config))
                    attach(activity!!, this)
                }
            }
        }
    }
}
