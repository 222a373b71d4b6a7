/*
 * Medium-size record widget: supplies its layout and the root view that takes the tap.
 */
package com.obnevio.lightnote.appwidget

import com.obnevio.lightnote.R

class MemoMiddleRecordAppWidgetProvider : BaseMemoRecordAppWidgetProvider() {
    override fun getLayoutId(): Int {
        return R.layout.memo_record_appwidget_middle
    }

    override fun getClickTargetId(): Int {
        return R.id.fl_record_middle_widget_root
    }
}
