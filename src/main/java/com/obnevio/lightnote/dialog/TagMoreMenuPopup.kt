/*
 * Shows a small popup menu for one tag tree node, with a pin or unpin entry and a rename entry.
 * The constructor inflates the layout and reads the node's BelvoRo data to choose the pin label
 * and whether that entry shows at all. Each entry calls the matching TagMenuListener method and
 * then dismisses the popup, so the listener does the actual change. Instances come only from show,
 * which anchors the popup to a view.
 */
package com.obnevio.lightnote.dialog

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import app.tree.TreeNode
import com.evernote.android.room.entity.BelvoRo
import com.evernote.messaging.notesoverview.showPopupAligned
import com.obnevio.lightnote.R
import com.obnevio.lightnote.bean.OriginDataHolder

class TagMoreMenuPopup private constructor(
    activity: Activity,
    private val node: TreeNode<OriginDataHolder>,
    private val listener: TagMenuListener
) : PopupWindow(activity) {

    /**
     * Callbacks run before the popup dismisses; the popup itself changes no tag data.
     */
    interface TagMenuListener {
        fun onToggleTop()
        fun onRename()
    }

    init {
        val contentView = FrameLayout(activity).apply {
            LayoutInflater.from(activity).inflate(R.layout.dialog_memo_tag_more_menu, this,
                true)
        }
        setContentView(contentView)
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        isOutsideTouchable = true
        isFocusable = true

        // Touches on the popup window's root view are handed to TouchDismissListener with this
        // popup.
        contentView.rootView.setOnTouchListener(TouchDismissListener(this))

        // 动态调整置顶状态
        val currentTopState = (node.data?.getOriginData<BelvoRo>())?.isStick
        if (currentTopState == 1) {
            contentView.findViewById<TextView>(R.id.menu_click_top)
                .setText(R.string.kollector_operate_cancel_top)
        } else {
            contentView.findViewById<TextView>(R.id.menu_click_top).setText(R.string.kollector_operate_top)
        }
        // The pin entry and its divider show only for tags whose parentId is 0; a node with no
        // BelvoRo data hides both.
        val tag = node.data?.getOriginData<BelvoRo>()
        if (tag != null && tag.parentId == 0L) {
            contentView.findViewById<TextView>(R.id.menu_click_top)
                .visibility = View.VISIBLE
            contentView.findViewById<View>(R.id.divider_line).visibility =
                View.VISIBLE
        } else {
            contentView.findViewById<TextView>(R.id.menu_click_top)
                .visibility = View.GONE
            contentView.findViewById<View>(R.id.divider_line).visibility =
                View.GONE
        }

        // The listener is attached even when the entry is GONE; a GONE view takes no clicks.
        contentView.findViewById<View>(R.id.menu_click_top).setOnClickListener {
            toggleTop()
        }

        contentView.findViewById<View>(R.id.menu_click_rename).setOnClickListener {
            renameTag()
        }
    }

    companion object {
        /**
         * JvmStatic lets Java callers call show directly on the class.
         */
        @JvmStatic
        fun show(
            activity: Activity,
            node: TreeNode<OriginDataHolder>,
            listener: TagMenuListener,
            anchorView: View
        ) {
            val popup = TagMoreMenuPopup(activity, node, listener)
            showPopupAligned(popup, anchorView, activity)
        }
    }

    private fun toggleTop() {
        listener.onToggleTop()
        dismiss() // 点击后直接关闭
    }

    private fun renameTag() {
        listener.onRename()
        dismiss()
    }
}
