/*
 * Shows the gallery detail screen's overflow popup, creating it on the first click and keeping it
 * on the activity for reuse. Each click rebinds the popup's action callback, which acts on the
 * image shown on the pager's current page. Action types 1 and 3 show a progress bar and start a
 * download through the view model. Any other type opens that memo's detail screen. In every case
 * the popup is then dismissed.
 */
package com.obnevio.lightnote.activity

import android.view.Gravity
import android.view.View
import com.evernote.android.room.entity.MemoRes
import com.evernote.ui.gallery.GalleryViewPager
import com.obnevio.lightnote.R
import com.obnevio.lightnote.widget.GalleryOperatePopup
import com.obnevio.lightnote.widget.calendar.CalendarUtils
import com.obnevio.lightnote.widget.showProgressBar

internal class GalleryMoreMenuClickListener(private val activity: MemoGalleryDetailActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (activity.moreMenu == null) {
            activity.moreMenu = GalleryOperatePopup(activity)
        }
        // The callback reads the pager position when a menu item is chosen, not when the popup
        // opens, so it targets whichever page is visible at that moment.
        activity.moreMenu?.actionCallback = { type: Int ->
            val res: MemoRes = activity.galleryPicList.get(activity.findViewById<GalleryViewPager>(R.id.gallery_view_pager).currentItem)
            when (type) {
                1, 3 -> {
                    activity.showProgressBar()
                    activity.viewModel.downloadFile(res)
                }
                else -> {
                    MemoImgTextNoteDetailActivity.start(activity, res.memoGuid, false)
                }
            }
            activity.moreMenu?.dismiss()
        }
        // Anchored below the clicked view, aligned to its end edge and shifted by -20dp
        // horizontally.
        activity.moreMenu?.showAsDropDown(view, CalendarUtils.dpToPx(-20), 0, Gravity.END)
    }
}
