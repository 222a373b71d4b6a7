/*
 * Handles the rename and pin actions from a tag's overflow menu. Both read the tag from the tree
 * node's data, which must be an OriginDataHolder. Rename starts a rename screen, and toggling the
 * pin goes through the fragment's tag view model.
 */
package com.obnevio.lightnote.ui

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.evernote.android.room.entity.BelvoRo
import com.obnevio.lightnote.activity.BelvoRoRenameActivity
import com.obnevio.lightnote.bean.OriginDataHolder
import com.obnevio.lightnote.dialog.TagMoreMenuPopup
import app.tree.TreeNode

/**
 * 标签二级菜单action
 */
class BelvoRoActionListener(
    private val userInfoFragment: UserInfoFragment,
    private val itemHolder: TreeNode<*>,
    private val activity: FragmentActivity
) : TagMoreMenuPopup.TagMenuListener {

    override fun onRename() {
        // If the node has no data, tag is null and the rename screen is still started with a null
        // extra.
        val tag = (itemHolder.data as OriginDataHolder?)?.getOriginData<BelvoRo>()

        Intent(
            activity,
            BelvoRoRenameActivity::class.java
        )
            .putExtra(
                "belvoRo",
                tag
            )
            .apply {
                // Started through the fragment with request code 1, so the result comes back to
                // the fragment's onActivityResult rather than to the activity.
                userInfoFragment.startActivityForResult(
                    this,
                    1
                )
            }
    }

    override fun onToggleTop() {
        // Unlike rename, a missing tag returns early, so nothing is toggled.
        val tag = (itemHolder.data as OriginDataHolder?)?.getOriginData<BelvoRo>() ?: return

        userInfoFragment.tagViewModel.topOrCancelNode(tag)
    }

}
