/*
 * Handles a tap on an entity chip by opening MemoAggregateEntityActivity with the tapped entity
 * under the "memo_entity" extra, built through DialogHelper.createIntent with no extra arguments.
 */
package com.obnevio.lightnote.adapter.viewholder

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.obnevio.discoveryinxiang.ui.FlowLayout
import com.obnevio.lightnote.activity.MemoAggregateEntityActivity
import com.obnevio.lightnote.bean.EntityCategoryBean
import intents.DialogHelper

internal class EntityClickListener(
    private val layout: LinearLayout,
    private val entity: EntityCategoryBean,
    flowLayout: FlowLayout,
    params: ViewGroup.LayoutParams
) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        // The screen is started only when the layout's context is an Activity that is not
        // finishing; in every other case the tap does nothing.
        if (layout.context is Activity) {
            val activity = layout.context as Activity
            if (!activity.isFinishing) {
                val intent = DialogHelper.createIntent(activity, MemoAggregateEntityActivity::class.java, emptyArray())
                intent.putExtra("memo_entity", entity)
                activity.startActivity(intent)
            }
        }
    }
}
