/*
 * Shows a two-item menu (pin/unpin and rename) for one tree node whose data wraps a BelvoRo
 * entity. The pin item's label comes from the entity's top flag, and the pin item is shown only
 * for root-level entries. Each click calls the matching MenuActionListener method first and then
 * dismisses the dialog. The constructor is private, so callers open the dialog through
 * Launcher.show.
 */
package com.obnevio.lightnote.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.evernote.android.room.entity.BelvoRo
import com.obnevio.lightnote.R
import com.obnevio.lightnote.bean.BelvoRoNodeData
import com.obnevio.share.dialog.ShareBaseDialog
import app.tree.TreeNode

class BelvoRoItemMenuDialog private constructor(
    activity: Activity,
    private val node: TreeNode<BelvoRoNodeData>,
    private val listener: MenuActionListener
) : ShareBaseDialog(activity) {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.dialog_memo_tag_more_menu)

    // The label reads "cancel top" only when top equals 1. A null node.data or null originData
    // falls through to the plain "top" label. A non-null originData that is not a BelvoRo makes
    // the cast throw ClassCastException.
    findViewById<TextView>(R.id.menu_click_top).setText(
        if ((node.data?.originData as BelvoRo?)?.top == 1) R.string.kollector_operate_cancel_top
        else R.string.kollector_operate_top)

    // The pin row and its divider appear only when parentId is exactly 0L. If the entity is
    // missing, parentId is null, so both views are hidden and only rename stays reachable.
    if ((node.data?.originData as BelvoRo?)?.parentId == 0L) {
      findViewById<TextView>(R.id.menu_click_top).visibility = View.VISIBLE
      findViewById<View>(R.id.divider_line).visibility = View.VISIBLE
    } else {
      findViewById<TextView>(R.id.menu_click_top).visibility = View.GONE
      findViewById<View>(R.id.divider_line).visibility = View.GONE
    }
    findViewById<TextView>(R.id.menu_click_top).setOnClickListener {
      listener.onTop()
      dismiss()
    }
    findViewById<TextView>(R.id.menu_click_rename).setOnClickListener {
      listener.onRename()
      dismiss()
    }
  }
  companion object Launcher {
    fun show(activity: Activity, node: TreeNode<BelvoRoNodeData>, listener: MenuActionListener) {
      BelvoRoItemMenuDialog(activity, node, listener).show()
    }
  }

  interface MenuActionListener {
    fun onTop()

    fun onRename()
  }
}
