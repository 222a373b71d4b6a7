/*
 * Dialog that lists caller-supplied strings and marks the row at selectIndex with a check icon.
 * onCreate wires the cancel and confirm buttons to listener objects holding this dialog, fills the
 * RecyclerView through the inner adapter, and posts a runnable for a later pass. Row clicks go to
 * a per-position listener holding the adapter, which exposes the dialog through its dialog
 * property. confirmSelection reports selectIndex and closes.
 */
package com.obnevio.lightnote.dialog

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.lightnote.R
import com.obnevio.share.dialog.ShareBaseDialog

class MemoReviewSelectDialog(
        private val activity: Activity,
        var selectIndex: Int,
        private val checkList: List<String>
) : ShareBaseDialog(activity) {

    var onSelected: ((Int) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_review_select)

        findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener(ReviewSelectCancelListener(this))
        findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener(ReviewSelectActionListener(this))
        findViewById<RecyclerView>(R.id.rv_dialog_review_select).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = ReviewSelectAdapter(activity, checkList)
        }

        // Posting queues the runnable on the main thread, so it runs after this onCreate has
        // finished setting up the list.
        findViewById<RecyclerView>(R.id.rv_dialog_review_select).post(ReviewSelectLayoutRunnable(this))
    }

    /**
     * Passes the current selectIndex to onSelected, even if it lies outside checkList, then
     * dismisses. With no callback set, it only dismisses.
     */
    fun  confirmSelection() {
        onSelected?.invoke(selectIndex)
        dismiss()
    }

    inner class ReviewSelectAdapter(
            activity: Activity,
            private val checkList: List<String>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Lets listeners that hold only the adapter reach the outer dialog.
         */
        internal val dialog get() = this@MemoReviewSelectDialog

        /**
         * Created on the first onCreateViewHolder call, from the activity passed in.
         */
        private val inflater: LayoutInflater by lazy {
            LayoutInflater.from(activity)
        }

        override fun getItemCount(): Int {
            return checkList.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder only ever creates ItemViewHolder.
            val iHolder = holder as ItemViewHolder
            iHolder.titleView.text = checkList[position]
            iHolder.checkIcon.visibility = if (position == selectIndex) View.VISIBLE else View.GONE

            // A fresh listener is attached on every bind, capturing the bound position.
            holder.itemView.setOnClickListener(ReviewSelectItemListener(this, position))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ItemViewHolder(
                    inflater.inflate(
                            R.layout.item_dialog_review_select,
                            parent,
                            false
                    )
            )
        }

        inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val titleView: TextView = itemView.findViewById(R.id.tv_select_item_title)
            val checkIcon: ImageView = itemView.findViewById(R.id.iv_select_item_check)
        }
    }
}
