/*
 * Switches the fragment's account when the business row is tapped, but only if that row is not
 * already checked.
 */
package com.obnevio.mine.fragment

import android.view.View
import kotlinx.android.synthetic.main.fragment_mine.*

class BusinessAccountClickListener(
        private val fragment: MineFragment
) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (!fragment.mine_account_list_item_business.isChecked) {
            fragment.switchToAccount()
        }
    }
}
