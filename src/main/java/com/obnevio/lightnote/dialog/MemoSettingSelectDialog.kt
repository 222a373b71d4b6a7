/*
 * Dialog that builds option items, each an image and a text, from a MemoSettingStyle and tracks
 * which one is checked. onCreate creates one MemoSettingDialogItem per image, sizes its icon from
 * the screen width, adds it to the container, and registers its generated id with a Flow helper.
 * Item clicks and the initial selectIndex both go through applySelection, which records
 * lastSelectIndex and updates the check marks. confirmSelection reports lastSelectIndex to
 * onSelected and dismisses.
 */
package com.obnevio.lightnote.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import com.obnevio.lightnote.R
import com.obnevio.lightnote.widget.MemoSettingDialogItem
import com.obnevio.share.dialog.ShareBaseDialog

class MemoSettingSelectDialog(
        private val activity: Activity,
        private val selectStyle: MemoSettingStyle,
        private val selectIndex: Int
) : ShareBaseDialog(activity) {

    var onSelected: ((Int) -> Unit)? = null
    private val items: ArrayList<MemoSettingDialogItem> = ArrayList()
    /**
     * Stays -1 only until onCreate calls applySelection.
     */
    private var lastSelectIndex = -1
    /**
     * One lambda is shared by all items, so clicking any item checks it and unchecks the rest.
     */
    private val itemClickListener = { index: Int ->
        applySelection(index)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_setting_common_select)

        findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener(MemoSettingCancelListener(this))

        findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener(MemoSettingActionListener(this))

        val idList = ArrayList<Int>()

        // textResIdList is read at the same index, so it must have at least as many entries as
        // imgResIdList.
        selectStyle.imgResIdList.forEachIndexed { index, it ->

            val item = MemoSettingDialogItem(activity).apply {

                setImage(it)
                setText(selectStyle.textResIdList[index])
                // Item 0 starts checked, but the applySelection(selectIndex) call at the end of
                // onCreate overrides this.
                setChecked(index == 0)
                this.index = index
                // A generated id is needed because Flow refers to its children by id.
                id = View.generateViewId()

                val iconWidthPercent = selectStyle.imgWidthProportion
                val iconHeightPercent = selectStyle.aspectRatio
                val screenWidth = context.resources.displayMetrics.widthPixels
                val icon = findViewById<ImageView>(R.id.iv_memo_setting_dialog_item_icon)
                val layoutParams = icon.layoutParams

                // Icon width is the screen width times imgWidthProportion, for example 1080 × 0.4
                // = 432 px. A value of zero or less keeps the layout's width.
                if (iconWidthPercent > 0) {
                    layoutParams.width = (screenWidth * iconWidthPercent).toInt()
                }
                // Height is the width divided by aspectRatio, for example 432 / 1.5 = 288 px.
                if (iconHeightPercent > 0) {
                    layoutParams.height = (layoutParams.width / iconHeightPercent).toInt()
                }
                icon.layoutParams = layoutParams

                this.itemClickListener = this@MemoSettingSelectDialog.itemClickListener
            }.also {
                idList.add(it.id)
                items.add(it)
            }
            findViewById<ConstraintLayout>(R.id.cl_bottom_container).addView(item)
        }

        // Set after all items are added, so the ids follow creation order.
        findViewById<Flow>(R.id.cl_bottom_flow).referencedIds = idList.toIntArray()

        applySelection(selectIndex)
    }

    /**
     * An index that matches no item leaves every item unchecked, yet it is still stored and later
     * reported.
     */
    private fun applySelection(index: Int) {
        lastSelectIndex = index
        items.forEach {
            it.setChecked(it.index == index)
        }
    }

    fun confirmSelection() {
        onSelected?.invoke(lastSelectIndex)
        dismiss()
    }

}
