/*
 * Handles the tag menu actions for one tree node. Rename starts BelvoRoRenameActivity with the
 * node's BelvoRo for a result, and toggle-top passes that BelvoRo to the activity's tag view
 * model.
 */
package com.obnevio.lightnote.ui

import android.content.Intent
import com.evernote.android.room.entity.BelvoRo
import com.obnevio.lightnote.activity.BelvoRoRenameActivity
import com.obnevio.lightnote.bean.OriginDataHolder
import com.obnevio.lightnote.dialog.TagMoreMenuPopup
import app.tree.TreeNode

class TagRenameListener(
    private val activity: UserInfoMainActivity,
    private val tagNode: TreeNode<OriginDataHolder>
) : TagMoreMenuPopup.TagMenuListener {
    override fun onRename() {
        // 点击重命名 rename 标签
        val belvoRo = tagNode.data?.originData as BelvoRo?
        val intent = Intent(activity, BelvoRoRenameActivity::class.java)
        // The extra key is belvoRo, and its value is null when the node holds no BelvoRo.
        intent.putExtra("belvoRo", belvoRo)
        // The rename result comes back to this activity under request code 1.
        activity.startActivityForResult(intent, 1)
    }

    /**
     * Does nothing when the node holds no BelvoRo.
     */
    override fun onToggleTop() {
        (tagNode.data?.originData as BelvoRo?)?.let { UserInfoMainActivity.tagViewModelOf(activity).toggleTop(it) }
    }
}
