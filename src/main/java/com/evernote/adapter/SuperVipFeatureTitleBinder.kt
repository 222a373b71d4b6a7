/*
 * Binds TitleBean items into item_super_vip_feature_title rows for a MultiType list.
 * onCreateViewHolder inflates a row, and onBindViewHolder passes each bean to
 * ItemHolder.bindTitle, which sets the title and description text from the bean's string
 * resources.
 */
package com.evernote.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import me.drakeet.multitype.ItemViewBinder
import com.obnevio.lightnote.R

class SuperVipFeatureTitleBinder : ItemViewBinder<TitleBean, SuperVipFeatureTitleBinder.ItemHolder>() {



    inner class ItemHolder(private val containerView: View) : RecyclerView.ViewHolder(containerView) {

        fun bindTitle(titleBean: TitleBean) {

            val tvTitle = containerView.findViewById<TextView>(R.id.tv_title)
            tvTitle.setText(titleBean.titleRes)

            val tvDesc = containerView.findViewById<TextView>(R.id.tv_desc)
            tvDesc.setText(titleBean.desc)

        }

    }

    override fun onBindViewHolder(holder: ItemHolder, title: TitleBean) {
        holder.bindTitle(title)

    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ItemHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return ItemHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_super_vip_feature_title, parent, false
            )
        )
    }

}
