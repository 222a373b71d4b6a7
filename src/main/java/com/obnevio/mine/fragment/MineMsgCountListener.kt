/*
 * Shows the message count as a badge on the fragment's message icon, capping the text at "99+" and
 * shifting the icon to make room. A zero or negative count hides the badge and moves the icon
 * back.
 */
package com.obnevio.mine.fragment

import android.view.View
import com.obnevio.lightnote.R
import com.obnevio.websocket.db.WebSocketDbHelper
import kotlinx.android.synthetic.main.fragment_mine.*

class MineMsgCountListener(
        private val fragment: MineFragment
) : WebSocketDbHelper.CountListener {

    override fun updateMsgCount(count: Int) {
        // Stops here when the badge view cannot be found, as when the fragment has no view.
        fragment.mine_msg_count ?: return
        if (count > 0) {
            // 消息总数
            val countLimit = 99
            var countStr = count.toString()
            // For example, 150 shows "99+", while 99 shows "99".
            if (count > countLimit) {
                countStr = "$countLimit+"
            }

            fragment.mine_msg_count.text = countStr
            fragment.mine_msg_count.visibility = View.VISIBLE
            val translateX = fragment.resources.getDimension(R.dimen.redesign_translation_x_8dp)
            fragment.mine_msg_icon.translationX = translateX
        } else {
            fragment.mine_msg_count.visibility = View.GONE
            fragment.mine_msg_icon.translationX = 0f
        }
    }
}
