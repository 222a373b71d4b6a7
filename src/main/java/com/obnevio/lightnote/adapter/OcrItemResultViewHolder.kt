/*
 * Holds one OCR result cell's text view and switches its background between the selected and
 * normal drawables. The adapter sets the text and visibility.
 */
package com.obnevio.lightnote.adapter

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.lightnote.R

/**
 * 定义 ViewHolder 类
 */
class OcrItemResultViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val textView: TextView = view.findViewById(R.id.tv_result)

    fun getTextView(): TextView = textView

    fun setSelectedState(isSelected: Boolean) {
        textView.background = ContextCompat.getDrawable(
            itemView.context,
            if (isSelected) R.drawable.bg_orc_result_text_select else R.drawable.bg_orc_result_text_normal
        )
    }
}
