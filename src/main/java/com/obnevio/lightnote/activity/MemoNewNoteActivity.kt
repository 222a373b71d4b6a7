/*
 * Hosts the new-memo editor as one reused MemoNewImgTextNoteFragment under a tab bar, where the
 * chosen tab only decides whether OCR is on. The companion's start builds the launch intent and
 * blocks double launches through isStarting, which onDestroy clears. onCreate reads the extras,
 * sets up the tabs, focuses a hidden field for the keyboard and calls switchFragment.
 * switchFragment configures the fragment, then resizes main_frame to its height. The first resize
 * is applied at once and later ones are animated. The fragment's callbacks feed back into
 * setMainFrameHeight and the tab bar.
 */
package com.obnevio.lightnote.activity

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.os.Bundle
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import androidx.annotation.IdRes
import androidx.core.content.ContextCompat
import com.evernote.util.ActivityHelper
import com.evernote.util.ToolbarUtils
import com.obnevio.base.BaseActivity
import com.obnevio.lightnote.R
import com.obnevio.lightnote.fragment.BaseNewMemoFragment
import com.obnevio.lightnote.fragment.EditorActionCallback
import com.obnevio.lightnote.fragment.MemoNewImgTextNoteFragment
import com.obnevio.lightnote.util.LightNoteTracker
import com.obnevio.lightnote.widget.navigationbar.setupMenuTabs
import intents.DialogHelper
import kotlinx.android.synthetic.main.activity_memo_new_note.*
import java.util.concurrent.atomic.AtomicBoolean

class MemoNewNoteActivity : BaseActivity() {

    /**
     * Built on first access of fragment. The callbacks let the fragment resize main_frame,
     * reselect the first tab and turn the record tab on or off.
     */
    private val fragmentLazy: Lazy<MemoNewImgTextNoteFragment> = lazy {
        MemoNewImgTextNoteFragment().apply {
            setEditorListener(object : EditorActionCallback {

                override fun hideEditor() {
                    setMainFrameHeight(fragment.getPreviewLayoutRes())
                }

                override fun showEditor() {
                    this@MemoNewNoteActivity.editor_tab.modelIndex = 0
                }

                // Record stays enabled only while the editor is visible and no quoted memo guid
                // was passed. onCreate applies the same rule.
                override fun setEditorVisible(visible: Boolean) {
                    setupMenuTabs(this@MemoNewNoteActivity.editor_tab, isDark = false,
                            enabled = true,
                            recordEnabled = (visible && quoteMemoGuid.isNullOrEmpty())
                    )
                }
            })
        }
    }

    private val fragment by fragmentLazy
    /**
     * Zero means no height has been applied yet, so the next switchFragment sets the height at
     * once instead of animating it.
     */
    private var currentHeight = 0
    private var quoteMemoGuid: String? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_memo_new_note)
        // Falls back to the editor tab when the extra is missing.
        val clickedMenuId: Int = intent?.getIntExtra(
                "clicked_menu_id",
                R.id.light_note_home_menu_editor
        ) ?: R.id.light_note_home_menu_editor
        this.quoteMemoGuid = intent.getStringExtra("quote_memo_guid")
        ToolbarUtils.setSystemBarColors(this, ContextCompat.getColor(this, R.color.penkit_dialog_bg_half_transparent))
        setupMenuTabs(editor_tab, isDark = false,
                enabled = true,
                recordEnabled = quoteMemoGuid.isNullOrEmpty())
        // indexOfFirst gives -1 when no tab model has the clicked id.
        editor_tab.modelIndex = editor_tab.models.indexOfFirst { it.id == clickedMenuId }
        view_response_cancel_click.setOnClickListener(BackClickListener(this))
        // Focus goes to hidden_edit before the keyboard is shown, so the keyboard opens for that
        // field.
        hidden_edit.requestFocus()
        ActivityHelper.showKeyboard(this@MemoNewNoteActivity, hidden_edit)
        switchFragment(clickedMenuId)
        editor_tab.setOnTabBarSelectedIndexListener(NavigationTabSelectListener(this))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the launch guard so start can open the screen again.
        isStarting.set(false)
    }

    override fun onBackPressed() {
        LightNoteTracker.track {
            page = "editor"
            action = "editor_cancel"
            type = "click"
            category = "editor"
        }
        super.onBackPressed()
    }

    private fun switchFragment(id: Int) {
        // Every branch yields the same fragment instance. The tab only toggles OCR, and the OCR
        // tab also hides the keyboard.
        val targetFragment: BaseNewMemoFragment = when (id) {
            R.id.light_note_home_menu_editor -> fragment.apply {
                setOcrEnabled(false)
            }
            R.id.light_note_home_menu_ocr -> {
                ActivityHelper.hideKeyboard(this@MemoNewNoteActivity)
                fragment.apply {
                    setOcrEnabled(true)
                }
            }
            else -> fragment
        }.apply {
            // replenish_time falls back to the current time when the extra is absent.
            applyReplenish(
                    intent.getBooleanExtra("replenish", false),
                    intent.getLongExtra("replenish_time", System.currentTimeMillis()),
                    intent.getStringExtra("quote_memo_guid")
            )
        }

        switchFragment(targetFragment)

        // The returned value is assigned to layoutParams.height, so it is used as a pixel height
        // for main_frame.
        val newHeight = targetFragment.getPreviewLayoutRes()

        if (currentHeight == 0) {
            setMainFrameHeight(newHeight)
        } else {
            // Runs when the resize animation ends. Only the image-text fragment gets its byte
            // limit enabled, and the first switch, which is not animated, never calls this.
            val enableMemoByteLimit: (Animator?) -> Unit = {
                when (targetFragment) {
                    is MemoNewImgTextNoteFragment -> targetFragment.enableMemoByteLimit()
                }
            }
            // Example: switching from 600 to 900 eases the height over 400 ms and calls
            // setMainFrameHeight with each intermediate value.
            ValueAnimator.ofInt(currentHeight, newHeight).apply {
                interpolator = DecelerateInterpolator()
                duration = 400
                addUpdateListener {
                    setMainFrameHeight(it.animatedValue as Int)
                }
                addListener(AnimatorEndListener(enableMemoByteLimit))
                start()
            }
        }
        // Updated before the animation finishes, so a switch made during an animation starts from
        // this target height, not from the height on screen.
        currentHeight = newHeight
    }

    internal fun setMainFrameHeight(height: Int) {
        val mainFrame = findViewById<FrameLayout>(R.id.main_frame)
        // Skips requestLayout when the height is unchanged, so repeated animation values cause no
        // extra layout pass.
        if (mainFrame.layoutParams.height == height) {
            //没变化
            return
        }
        mainFrame.layoutParams.height = height
        mainFrame.requestLayout()
    }

    companion object {

        /**
         * Synchronized together with isStarting, so two quick calls open only one screen. Later
         * calls return early until onDestroy resets the flag.
         */
        @Synchronized
        fun start(
                activity: Activity,
                flag: Boolean = false,
                @IdRes clickedMenuId: Int? = R.id.light_note_home_menu_editor,
                isReplenish: Boolean = false,
                replenishTime: Long = 0,
                quoteMemoGuid: String? = null
        ) {
            if (isStarting.get()) return
            isStarting.set(true)
            activity.startActivity(
                    DialogHelper.createIntent(
                            activity,
                            MemoNewNoteActivity::class.java,
                            arrayOf(
                                    "clicked_menu_id" to clickedMenuId,
                                    "replenish" to isReplenish,
                                    "replenish_time" to replenishTime,
                                    "quote_memo_guid" to quoteMemoGuid
                            )
                    )
            )

            // Tracking is recorded after the launch request is sent.
            LightNoteTracker.track(NewNoteTrackingLambda(activity))
        }

        internal val isStarting = AtomicBoolean(false)

        /** Shows the editor of the tab at this position of the tab bar. */
        fun switchFragmentOf(activity: MemoNewNoteActivity, position: Int) {
            // position must be within editor_tab.models, or the indexing throws.
            activity.switchFragment(activity.editor_tab.models[position].id)
        }

        /** What the other screens start this one through. */
        val launcher: Companion get() = this

    }
}
