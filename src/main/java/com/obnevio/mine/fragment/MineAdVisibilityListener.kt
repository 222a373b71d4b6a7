/*
 * Pauses the fragment's ad auto-scroll while a finger is down on the ad area, and posts it again
 * 1.5 seconds after the finger lifts.
 */
package com.obnevio.mine.fragment

import com.obnevio.mine.ad.AdFrameLayout
import kotlinx.android.synthetic.main.fragment_mine.*

class MineAdVisibilityListener(private val fragment: MineFragment) : AdFrameLayout.OnUserTouchListener {
    override fun onUserTouch(isFingerDown: Boolean) {
        if (isFingerDown) {
            // remove
            fragment.mine_area_ad.removeCallbacks(fragment.autoScrollTask)

        } else {
            // start
            fragment.mine_area_ad.postDelayed(fragment.autoScrollTask, 1500)
        }
    }
}
