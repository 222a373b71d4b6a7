/*
 * Shows background materials as a list where each row has a VIP tag, a thumbnail, a selection
 * overlay and a dot. A row is selected if it is the clicked position. While selectable is true, a
 * row is also selected if its background equals defaultUrl, or, in non-VIP lists with an empty
 * defaultUrl, if its id is 102. The first click turns selectable off for good, and clearSelection
 * does not turn it back on.
 */
package com.obnevio.mine.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.rounded.RoundedImageView
import com.obnevio.lightnote.R
import com.obnevio.material.vip.common.bean.MaterialVip
import com.obnevio.material.vip.common.bean.ProfileBackground
import image.ImageLoader

class ChooseMaterialAdapter(
        private val vip: Boolean,
        private val authToken: String?,
        private val defaultUrl: String?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays null until setItems is called, and until then the adapter reports zero rows.
     */
    internal var items: ArrayList<MaterialVip<ProfileBackground>>? = null
    var listener: MaterialClickCallback? = null
    /**
     * -1 means no row has been clicked; MaterialItemClickListener writes this value.
     */
    internal var selectedPosition = -1
    internal var selectable = true

    override fun getItemCount(): Int = items?.size ?: 0

    fun setItems(items: ArrayList<MaterialVip<ProfileBackground>>?) {
        // The previous list is emptied before it is replaced, so any other holder of that list
        // sees it cleared.
        this.items?.clear()
        this.items = items
        notifyDataSetChanged()
    }

    fun clearSelection() {
        selectedPosition = -1
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val item = LayoutInflater.from(parent.context).inflate(R.layout.choose_material_item,
                parent, false)
        return ChooseMaterialHolder(item)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder as ChooseMaterialHolder) {
            val item = items?.get(position)
            val wrapper = item?.entity
            var selected = selectedPosition == position
            if (selectable) {
                // For example, with selectedPosition -1, a row whose background equals defaultUrl
                // is still highlighted. If several rows match, several are highlighted at once.
                if (TextUtils.equals(wrapper?.background, defaultUrl)) {
                    selected = true
                }

                if (!vip) {
                    val mType = items?.get(position)?.id
                    if (mType == 102 && TextUtils.isEmpty(defaultUrl)) {
                        selected = true // 免费图片中系统背景为默认选择第一项
                    }
                }
            }


            itemView.run {
                findViewById<ImageView>(R.id.tv_tag).run {
                    visibility =
                            if (vip) View.VISIBLE
                            else View.GONE
                }

                findViewById<RoundedImageView>(R.id.iv_material).run {
                    // The auth token goes into the request map under the key "auth" for the
                    // thumbnail load.
                    ImageLoader.loadImage(this, mapOf(Pair("auth", authToken)), wrapper?.thumbnail, 0)
                }

                findViewById<View>(R.id.material_foreground).run {
                    visibility =
                            if (selected) View.VISIBLE
                            else View.GONE
                }

                findViewById<ImageView>(R.id.dot).run {
                    isSelected = selected
                }

                setOnClickListener(MaterialItemClickListener(this@ChooseMaterialAdapter, position))
            }
        }
    }

    inner class ChooseMaterialHolder(view: View) : RecyclerView.ViewHolder(view)

    interface MaterialClickCallback {
        fun onMaterialClick(view: View, position: Int, vip: MaterialVip<ProfileBackground>?)
    }
}
