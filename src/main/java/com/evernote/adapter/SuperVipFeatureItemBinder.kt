/*
 * Binds SuperVipFeatureBean items into item_super_vip_feature rows for a MultiType list.
 * onCreateViewHolder inflates a row, and onBindViewHolder hands each bean to
 * ItemHolder.bindFeature. bindFeature looks up the row's views on every bind and fills them from
 * the bean's resources. Two string resources are special-cased and formatted with PRO quota values
 * from AppPreferences.QuotaFormatter.
 */
package com.evernote.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import me.drakeet.multitype.ItemViewBinder
import app.note.ServiceLevel
import com.evernote.AppPreferences
import com.evernote.android.font.FontFamily
import com.evernote.ui.helper.NetworkUtils
import com.obnevio.lightnote.R

class SuperVipFeatureItemBinder : ItemViewBinder<SuperVipFeatureBean, SuperVipFeatureItemBinder.ItemHolder>() {
    inner class ItemHolder(private val containerView: View) : RecyclerView.ViewHolder(containerView) {

        fun bindFeature(featureBean: SuperVipFeatureBean) {

            val tvIcon = containerView.findViewById<TextView>(R.id.tv_feature_icon)
            val icIcon = containerView.findViewById<ImageView>(R.id.iv_feature_icon)

            // Font icons render iconRes as text in the PUCK typeface, and other icons load iconRes
            // as a drawable. Only one of the two views is shown, so a recycled row never keeps the
            // other kind visible.
            if (featureBean.isFontIcon) {
                tvIcon.setTypeface(FontFamily.PUCK.getTypeface(containerView.context))
                tvIcon.setText(featureBean.iconRes)
                icIcon.visibility = View.GONE
                tvIcon.visibility = View.VISIBLE
            } else {
                icIcon.visibility = View.VISIBLE
                tvIcon.visibility = View.GONE
                icIcon.setImageResource(featureBean.iconRes)
            }

            val tvTitle = containerView.findViewById<TextView>(R.id.tv_feature_title)
            // The pro_quota title is a format string whose argument is the formatted PRO quota,
            // while other titles are set as they are.
            if (featureBean.featureTitleRes == R.string.pro_quota) {
                tvTitle?.text =
                    containerView.context.getString(
                        featureBean.featureTitleRes,
                        AppPreferences.QuotaFormatter.formatQuota(ServiceLevel.PRO)
                    )
            } else {
                tvTitle?.setText(featureBean.featureTitleRes)
            }

            val tvDesc = containerView.findViewById<TextView>(R.id.tv_feature_desc)

            // The pro_quota_description text takes the PRO level's maximum note size as formatted
            // by NetworkUtils.formatSize, and the !! throws if the limits have no PRO entry.
            if (featureBean.featureDescRes == R.string.pro_quota_description) {
                tvDesc?.text =
                    containerView.context.getString(
                        featureBean.featureDescRes,
                        NetworkUtils.formatSize(
                            AppPreferences.QuotaFormatter.limitsFor(containerView.context)
                                .get(ServiceLevel.PRO)!!.noteSizeMax
                        )
                    )
            } else {
                tvDesc?.setText(featureBean.featureDescRes)
            }

            val tvNew = containerView.findViewById<View>(R.id.tv_feature_new)
            tvNew.visibility = if (featureBean.isNew) View.VISIBLE else View.GONE

        }

    }


    override fun onBindViewHolder(holder: ItemHolder, feature: SuperVipFeatureBean) {
        holder.bindFeature(feature)
    }

    /**
     * This uses the parent's context rather than the passed inflater, and attachToRoot is false
     * because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ItemHolder {
        return ItemHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_super_vip_feature, parent, false
            )
        )
    }

}
