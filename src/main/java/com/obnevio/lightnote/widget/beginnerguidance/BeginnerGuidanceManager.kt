/*
 * Walks a logged-in user through a chain of three tooltips and stores progress as an integer step
 * in WithoutAccountPrefs. Dismissing the create tip opens the start drawer and shows the journey
 * tip. Dismissing the journey tip shows the replay tip, after which the step stays at 3. The
 * stored step is advanced before each tip is shown, so a later showGuide call resumes at the next
 * tip instead of repeating one. The callbacks share the guideShowing flag, the weakly held tooltip
 * and the drawer listener.
 */
package com.obnevio.lightnote.widget.beginnerguidance

import android.view.Gravity
import android.view.View
import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import com.evernote.Evernote
import com.evernote.util.Global
import com.obnevio.lightnote.R
import com.obnevio.lightnote.ui.MemoMainActivity
import com.obnevio.lightnote.widget.GestureDrawerLayout
import com.obnevio.lightnote.widget.IconTitleClickLayout
import com.obnevio.utils.WithoutAccountPrefs
import app.context.dpToPx
import logging.logError
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

object BeginnerGuidanceManager {

    /**
     * Stored values: 0 means nothing shown yet, 1 means the create tip was shown, 2 the journey
     * tip, and 3 the replay tip, which ends the guide.
     */
    private const val KEY_BEGINNER_GUIDANCE_STEP_V2 = "beginner_guidance_step_v2"

    /**
     * Held weakly so this singleton does not keep a tooltip, or the views behind it, alive; it is
     * cleared only when the replay tip is dismissed.
     */
    private var guideRef: WeakReference<GuidanceHelper>? = null
    /**
     * Stays registered until the journey tip is dismissed, so until then every drawer opening
     * calls the pending callback again.
     */
    private var drawerListener: GestureDrawerLayout.DrawerListener? = null
    /**
     * Set when any tip is requested and reset only when the replay tip closes, so it stays true
     * for the whole chain and makes showGuide return early.
     */
    private val guideShowing = AtomicBoolean(false)

    /**
     * Acts only while the step is still 1, so repeated drawer-opened callbacks do nothing once the
     * step has become 2.
     */
    private fun showGuideJourney(activity: MemoMainActivity) {
        when (WithoutAccountPrefs.getInt(
            Evernote.getAppContext(),
            KEY_BEGINNER_GUIDANCE_STEP_V2,
            0
        )) {
            1 -> {
                WithoutAccountPrefs.putInt(
                    Evernote.getAppContext(),
                    KEY_BEGINNER_GUIDANCE_STEP_V2,
                    2
                )
                val myNoteJourney = activity.findViewById<IconTitleClickLayout>(
                    R.id.view_click_note_journey
                )
                showGuideOnView(
                    myNoteJourney.title,
                    R.string.beginner_guidance_step4,
                    Gravity.END,
                    R.dimen.light_note_drawer_guidance_max_width,
                    ReplayStepCallback(activity)
                )
            }
            else -> Unit
        }
    }

    /**
     * Resumes at the stored step; step 1 reopens the drawer first because the journey anchor sits
     * inside it. Exceptions on this synchronous path are logged, while callbacks that fire later
     * run outside this guard.
     */
    fun showGuide(memoMainActivity: MemoMainActivity) {
        runCatching {
            val accountManager = Global.accountManager()
            if (!accountManager.isLoggedIn()) {
                return@runCatching
            }
            if (guideShowing.get()) {
                return@runCatching
            }
            when (WithoutAccountPrefs.getInt(
                Evernote.getAppContext(),
                KEY_BEGINNER_GUIDANCE_STEP_V2,
                0
            )) {
                0 -> {
                    // The step is written before the tip is posted, so the create tip is offered
                    // at most once even if no anchor view is found.
                    WithoutAccountPrefs.putInt(
                        Evernote.getAppContext(),
                        KEY_BEGINNER_GUIDANCE_STEP_V2,
                        1
                    )
                    val placeholder =
                        memoMainActivity.findViewById<View>(R.id.place_holder_create)
                    showGuideOnView(
                        placeholder,
                        R.string.beginner_guidance_step1,
                        Gravity.TOP,
                        R.dimen.light_note_guidance_max_width,
                        ShowJourneyCallback(memoMainActivity)
                    )
                }
                1 -> {
                    openDrawerThen(memoMainActivity, ::showGuideJourney)
                }
                2 -> {
                    showGuideReplay(memoMainActivity)
                }
                else -> Unit
            }
        }.exceptionOrNull()?.let {
            logError("新手引导显示异常", it)
        }
    }

    /**
     * If the start drawer is already open, onOpened runs at once; otherwise the drawer is opened
     * and onOpened waits for the opened event through a listener kept in drawerListener.
     */
    private fun openDrawerThen(
        activity: MemoMainActivity,
        onOpened: (MemoMainActivity) -> Unit
    ) {
        val drawerLayout = activity.findViewById<GestureDrawerLayout>(R.id.drawer_layout)
        if (!drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.openDrawer(Gravity.START)
            DrawerOpenedListener(onOpened, activity).also {
                drawerLayout.addDrawerListener(it)
                drawerListener = it
            }
        } else {
            onOpened(activity)
        }
    }

    private fun showGuideOnView(
        view: View?,
        @StringRes guideStringRes: Int,
        guideGravity: Int,
        @DimenRes maxWidthRes: Int,
        guideViewListener: GuidanceHelper.GuideViewListener
    ) {
        guideShowing.set(true)
        // Posting to the anchor's queue builds the tooltip on the UI thread after the current work
        // has finished; a null view posts nothing.
        view?.post(
            GuideShowRunnable(
                view,
                guideGravity,
                maxWidthRes,
                guideStringRes,
                guideViewListener
            )
        )
    }

    /**
     * Runs only at step 2 and moves it to 3, so the replay tip shows once, whether it is reached
     * from showGuide or from ReplayStepCallback.
     */
    private fun showGuideReplay(activity: MemoMainActivity) {
        if (WithoutAccountPrefs.getInt(
                Evernote.getAppContext(),
                KEY_BEGINNER_GUIDANCE_STEP_V2,
                0
            ) != 2
        ) {
            return
        }
        WithoutAccountPrefs.putInt(
            Evernote.getAppContext(),
            KEY_BEGINNER_GUIDANCE_STEP_V2,
            3
        )
        val myNoteJourney =
            activity.findViewById<IconTitleClickLayout>(R.id.view_click_note_replay)
        showGuideOnView(
            myNoteJourney.title,
            R.string.beginner_guidance_step7,
            Gravity.END,
            R.dimen.light_note_drawer_guidance_max_width,
            GuideDismissCallback
        )
    }

    private class GuideShowRunnable(
        private val view: View,
        private val gravity: Int,
        private val dimen: Int,
        private val stringRes: Int,
        private val listener: GuidanceHelper.GuideViewListener
    ) : Runnable {
        /**
         * Builds a tooltip with an 18dp arrow pinned to the anchor, which closes on a touch inside
         * or outside it, stores it weakly and shows it; the listener decides what follows.
         */
        override fun run() {
            GuidanceHelper.GuideViewBuilder(view.context).apply {
                setAnchorView(view)
                setGravity(gravity)
                setShowArrow(true)
                setArrowWidth(view.context.dpToPx(18))
                setArrowHeight(view.context.dpToPx(18))
                setMaxWidth(dimen)
                setText(stringRes)
                setDismissOnOutsideTouch(true)
                setDismissOnInsideTouch(true)
                setOnDismissListener(listener)
            }.build().also {
                guideRef = WeakReference(it)
                it.show()
            }
        }
    }

    private class DrawerOpenedListener(
        private val onOpened: (MemoMainActivity) -> Unit,
        private val activity: MemoMainActivity
    ) : GestureDrawerLayout.DrawerListener() {
        override fun onDrawerOpened(view: View) {
            onOpened(activity)
        }
    }

    /**
     * Last link of the chain: it resets guideShowing, so a later showGuide finds step 3 and shows
     * nothing.
     */
    private object GuideDismissCallback : GuidanceHelper.GuideViewListener {
        override fun onGuideDismissed(guide: GuidanceHelper?) {
            guideShowing.set(false)
            guideRef?.clear()
            guideRef = null
        }
    }

    private class ReplayStepCallback(private val activity: MemoMainActivity) :
        GuidanceHelper.GuideViewListener {
        /**
         * The drawer listener is removed first, so later drawer openings no longer re-enter
         * showGuideJourney; then the replay tip is shown.
         */
        override fun onGuideDismissed(guide: GuidanceHelper?) {
            drawerListener?.let {
                activity.findViewById<GestureDrawerLayout>(R.id.drawer_layout)
                    .removeDrawerListener(it)
            }
            drawerListener = null
            showGuideReplay(activity)
        }
    }

    private class ShowJourneyCallback(private val activity: MemoMainActivity) :
        GuidanceHelper.GuideViewListener {
        override fun onGuideDismissed(guide: GuidanceHelper?) {
            openDrawerThen(activity, ::showGuideJourney)
        }
    }
}
