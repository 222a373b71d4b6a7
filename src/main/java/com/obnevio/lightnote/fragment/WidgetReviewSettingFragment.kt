/*
 * Holds the widget review settings: a switch that turns memo review on or off, and count and scope
 * rows that open a selection dialog only while the switch is on. lazyLoad attaches the listeners
 * and the LiveData observers, then asks the view model for the saved setting and the memo count.
 * The observers receive this fragment, which exposes its view model, updateNoteCount and
 * applyReviewStyle to them. The switch listener reads noteCount, so the count that reaches
 * updateNoteCount decides whether review can be turned on.
 */
package com.obnevio.lightnote.fragment

import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import com.obnevio.lightnote.dialog.CommonConfirmDialog
import com.obnevio.lightnote.dialog.MemoReviewSelectDialog
import com.obnevio.lightnote.viewmodel.MemoWidgetReviewViewModel
import com.obnevio.lightnote.widget.SimpleSwitch

class WidgetReviewSettingFragment : BaseLazyFragment() {

    private val viewModel by viewModels<MemoWidgetReviewViewModel>()

    /**
     * Internal so that module-level helpers such as the observers built with this fragment can
     * reach the view model.
     */
    internal fun getViewModel() = viewModel

    /**
     * Starts at 0, so turning the switch on is refused until updateNoteCount supplies a positive
     * count.
     */
    private var noteCount: Int = 0

    internal fun updateNoteCount(count: Int) {
        noteCount = count
    }

    /**
     * Built lazily because getString needs an attached context; entry i stands for a count of i +
     * 1, so the five entries cover counts 1 to 5.
     */
    private val countItems : List<String> by lazy {
        mutableListOf<String>().apply {
            for (number in 1..5) {
                val item = getString(R.string.widget_review_dialog_item_content, number)
                add(item)
            }
        }
    }

    /**
     * The order matters: each label's position is the review type value it selects, from 0 for all
     * memos to 4 for memos without images.
     */
    private val scopeItems: List<String> by lazy {
        mutableListOf<String>().apply {
            val allScope = getString(R.string.memo_review_scope_all)
            add(allScope)
            val withTag = getString(R.string.memo_review_scope_with_tag)
            add(withTag)
            val withoutTag = getString(R.string.memo_review_scope_without_tag)
            add(withoutTag)
            val withImage = getString(R.string.memo_review_scope_with_image)
            add(withImage)
            val withoutImage = getString(R.string.memo_review_scope_without_image)
            add(withoutImage)
        }
    }

    /**
     * Receives the switch's new state; both branches refresh the memo count afterwards, so
     * noteCount can change before the next toggle.
     */
    private val switchListener : (Boolean) -> Unit = {
        if (noteCount <= 0) {
            // No memos to review: turn the switch back off silently and inform the user
            requireView().findViewById<SimpleSwitch>(R.id.iv_review_switch_arrow)
                .setNeedNotifyListener(false)
            requireView().findViewById<SimpleSwitch>(R.id.iv_review_switch_arrow)
                .setOn(false)
            applyReviewStyle(false)
            requireView().findViewById<SimpleSwitch>(R.id.iv_review_switch_arrow)
                .setNeedNotifyListener(true)
            CommonConfirmDialog(requireContext(), getString(R.string.widget_review_no_memo_confirm_dialog_content)).show()
            // Saves the switch as off even though the user just tried to turn it on.
            viewModel.changeReviewSwitch(false)
            viewModel.getMemoCount()
        } else {
            applyReviewStyle(it)
            viewModel.changeReviewSwitch(it)
            viewModel.getMemoCount()
        }
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_memo_widget_review_setting, container, false)
    }

    override fun lazyLoad() {
        // Listeners are attached before the data requests below, so results arriving later find
        // the views already wired.
        requireView().findViewById<SimpleSwitch>(R.id.iv_review_switch_arrow).setChangeListener(switchListener)
        requireView().findViewById<ConstraintLayout>(R.id.cl_review_count).setOnClickListener {
            if (requireView().findViewById<SimpleSwitch>(R.id.iv_review_switch_arrow).isOn()) {
                // The dialog starts at the saved count minus one; for example, a saved count of 3
                // preselects index 2, and picking index 2 stores 3 again.
                MemoReviewSelectDialog(
                    requireActivity(),
                    viewModel.getNoteCount() - 1,
                    countItems
                ).apply {
                    // Stores the new value in the view model first, then updateReviewSetting saves
                    // it.
                    onSelected = {
                        viewModel.setNoteCount(it + 1)
                        viewModel.updateReviewSetting()
                    }
                }.show()
            } else {
                ToastUtils.showToast(R.string.review_setting_first_open)
            }
        }
        requireView().findViewById<ConstraintLayout>(R.id.cl_review_scope).setOnClickListener {
            if (requireView().findViewById<SimpleSwitch>(R.id.iv_review_switch_arrow).isOn()) {
                // Unknown review types fall back to the first scope item
                val index = when (viewModel.getReviewType()) {
                    0 -> 0
                    1 -> 1
                    2 -> 2
                    3 -> 3
                    4 -> 4
                    else -> 0
                }
                MemoReviewSelectDialog(
                    requireActivity(),
                    index,
                    scopeItems
                ).apply {
                    // Any option outside 0 to 4 falls back to type 0, matching the fallback used
                    // for the starting index.
                    onSelected = { option ->
                        val type =
                            when (option) {
                                0 -> 0
                                1 -> 1
                                2 -> 2
                                3 -> 3
                                4 -> 4
                                else -> 0
                            }
                        viewModel.setReviewType(type)
                        viewModel.updateReviewSetting()
                    }
                }.show()
            } else {
                ToastUtils.showToast(R.string.review_setting_first_open)
            }
        }
        // Bound to viewLifecycleOwner, so updates stop once the view is destroyed; the two
        // requests below deliver their results through these observers.
        viewModel.successLiveData.observe(viewLifecycleOwner, UpdateResultObserver)
        viewModel.reviewLiveData.observe(viewLifecycleOwner, ReviewSettingObserver(this))
        viewModel.memoCountLiveData.observe(viewLifecycleOwner, ReviewSettingIntObserver(this))
        viewModel.requestReviewSetting()
        viewModel.getMemoCount()
    }

    /**
     * Resolves the theme's selectableItemBackground drawable and recycles the TypedArray after
     * reading it; returns null when the fragment has no context.
     */
    private fun getSelectableItemBackground(): Drawable? {
        val attributeArray = intArrayOf(android.R.attr.selectableItemBackground)
        val typedArray: TypedArray? = context?.theme?.obtainStyledAttributes(attributeArray)
        val backgroundDrawable = typedArray?.getDrawable(0)
        typedArray?.recycle()
        return backgroundDrawable
    }

    /**
     * When on, gives both rows the theme's touch feedback background and the normal text color;
     * when off, removes the background and grays the text, though the rows still respond to taps
     * with the toast.
     */
    internal fun applyReviewStyle(isOn: Boolean) {
        if (isOn) {
            requireView().findViewById<ConstraintLayout>(R.id.cl_review_count).background = getSelectableItemBackground()
            requireView().findViewById<ConstraintLayout>(R.id.cl_review_scope).background = getSelectableItemBackground()
            val onColor = resources.getColor(R.color.memo_text_color)
            requireView().findViewById<TextView>(R.id.tv_review_count_title).setTextColor(onColor)
            requireView().findViewById<TextView>(R.id.tv_review_count_content).setTextColor(onColor)
            requireView().findViewById<TextView>(R.id.tv_review_scope_title).setTextColor(onColor)
            requireView().findViewById<TextView>(R.id.tv_review_scope_content).setTextColor(onColor)
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.cl_review_count).background = null
            requireView().findViewById<ConstraintLayout>(R.id.cl_review_scope).background = null
            val offColor = resources.getColor(R.color.light_note_gray)
            requireView().findViewById<TextView>(R.id.tv_review_count_title).setTextColor(offColor)
            requireView().findViewById<TextView>(R.id.tv_review_count_content).setTextColor(offColor)
            requireView().findViewById<TextView>(R.id.tv_review_scope_title).setTextColor(offColor)
            requireView().findViewById<TextView>(R.id.tv_review_scope_content).setTextColor(offColor)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Always returns 0.
     */
    override fun getDialogId(): Int {
        return 0
    }

    /**
     * A fixed name that stays the same even if the class is renamed.
     */
    override fun getFragmentName(): String {
        return "WidgetReviewSettingFragment"
    }
}
