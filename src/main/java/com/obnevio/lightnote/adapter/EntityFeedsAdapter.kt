/*
 * Shows a list of notes followed by one footer row that reports the loading or no-more state, in
 * either a list or a staggered-grid arrangement. getItemViewType separates note rows from the
 * footer, onCreateViewHolder inflates the matching holder, and onBindViewHolder hands notes to
 * VH.bind and the hasMore flag to the footer. VH.bind reads layoutType on every bind, so the text
 * line limit, photo grid size and click behaviour all follow the mode last set through
 * setLayoutType. Taps, double taps and the menu icon lead to the preview runnable, the detail
 * screen or the caller's menu callback.
 */
package com.obnevio.lightnote.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evernote.android.room.entity.EntityData
import com.obnevio.lightnote.R
import com.obnevio.lightnote.activity.MemoImgTextNoteDetailActivity
import com.obnevio.lightnote.adapter.viewholder.NoteFeedsBtmDescHolder
import com.obnevio.lightnote.bean.LayoutMode
import com.obnevio.lightnote.widget.LightNoteWebTextUtils
import com.obnevio.lightnote.widget.OrderConfirmGridView
import com.obnevio.lightnote.widget.RichTextView
import com.obnevio.lightnote.widget.SingleDoubleClickListener
import com.obnevio.lightnote.widget.SpanClickTouchListener
import com.obnevio.lightnote.widget.TextClickListener
import java.text.SimpleDateFormat
import java.util.Locale

class EntityFeedsAdapter(
    internal val activity: Activity,
    private val noteData: List<EntityData>,
    private val menuClickListener: ((View, EntityData) -> Unit)?
) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    /**
     * Read by onBindViewHolder and VH.bind; a change only takes effect once rows are rebound.
     */
    private var layoutType = LayoutMode.LIST

    /**
     * Rebinds the note rows, positions 0 until noteData.size, so span and line limits pick up the
     * new mode; the footer row is not in that range.
     */
    fun setLayoutType(type: LayoutMode) {
        layoutType = type
        notifyItemRangeChanged(0, noteData.size)
    }

    /**
     * Read only when the footer is bound, so a change shows once the footer row is rebound.
     */
    var hasMore = true

    /**
     * Created on first bind; formats the updated value as a millisecond timestamp in the device
     * locale.
     */
    private val dateFormat by lazy {
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    }

    companion object {
        /**
         * View type for note rows; the footer uses 2.
         */
        private const val DEFAULT_VALUE = 1
    }

    override fun getItemCount(): Int {
        // One extra position for the footer, so an empty list still has one row.
        return noteData.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // With 3 notes, positions 0 to 2 give 1 and position 3 gives 2; with no notes,
            // position 0 is the footer.
            noteData.isNotEmpty() && position < noteData.size -> DEFAULT_VALUE
            else -> 2
        }
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is NoteFeedsBtmDescHolder -> holder.showLoading(hasMore)
            is VH -> {
                // Note rows only exist below noteData.size, so position indexes noteData directly.
                holder.bind(noteData[position])
                holder.itemView.layoutParams?.let {
                    if (it is androidx.recyclerview.widget.StaggeredGridLayoutManager.LayoutParams) {
                        // In list mode each note spans the full width of a staggered grid; in grid
                        // mode it takes one column. Params from other layout managers are left
                        // alone.
                        it.isFullSpan = layoutType == LayoutMode.LIST
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        val holder: androidx.recyclerview.widget.RecyclerView.ViewHolder

        // Every type other than 2 gets a note row.
        if (viewType != 2) {
            val view = LayoutInflater.from(activity).inflate(R.layout.item_light_note_feeds, parent, false)
            holder = VH(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.note_feeds_btm_desc, parent, false)
            // Footer holder built with the loading text and the no-more text resources.
            holder = NoteFeedsBtmDescHolder(view, R.string.ever_hub_loading, R.string.ever_hub_follow_no_more)
        }
        return holder
    }

    inner class VH(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
        internal val adapter get() = this@EntityFeedsAdapter


        /**
         * Reads the adapter's mode at the time of the call, so click handlers created at bind time
         * see later mode changes.
         */
        private fun isStaggeredGrid(): Boolean {
            return layoutType == LayoutMode.STAGGERED_GRID
        }

        @SuppressLint("SetTextI18n")
        fun bind(entityData: EntityData) {
            with(itemView) {
                val tvItemTime = findViewById<TextView>(R.id.tv_item_time)
                tvItemTime.text = dateFormat.format(entityData.updated.toLong())
                val images = entityData.images
                var mergeContent: SpannableStringBuilder? = null
                // Shows the text-and-image area and hides the voice area on each bind, since
                // holders are reused.
                findViewById<ConstraintLayout>(R.id.view_memo_img_text).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.view_memo_voice).visibility = View.GONE
                val memoPureText = entityData.memoPureText
                // The index texts are passed to the capsule conversion together with the plain
                // text.
                val indexes = ArrayList<String>().apply {
                    entityData.indexes.forEach {
                        add(it.text)
                    }
                }
                // Any exception here is swallowed and leaves mergeContent null, which hides the
                // text view below as if the note had no text.
                try {
                    if (memoPureText != null) {
                        mergeContent = LightNoteWebTextUtils.toSpannableWithCapsules(activity, memoPureText,
                            null, indexes)
                    }
                } catch (e: Exception) {
                }

                // Missing or empty content hides both the text and the expand button.
                val emptyContent = mergeContent == null || mergeContent.isEmpty()
                if (emptyContent) {
                    val tvItemNoteContent = findViewById<RichTextView>(R.id.tv_item_note_content)
                    tvItemNoteContent.visibility = View.GONE
                    findViewById<AppCompatTextView>(R.id.iv_bt_expend_more).visibility = View.GONE
                } else {
                    val tvItemNoteContent = findViewById<RichTextView>(R.id.tv_item_note_content)
                    tvItemNoteContent.visibility = View.VISIBLE
                    // Limits lines by mode and images: without images 10 in grid and 5 in list,
                    // with images 6 in grid and 3 in list.
                    findViewById<RichTextView>(R.id.tv_item_note_content).maxLines = when {
                        images.isNullOrEmpty() -> if (isStaggeredGrid()) 10 else 5
                        else -> if (isStaggeredGrid()) 6 else 3
                    }
                    findViewById<RichTextView>(R.id.tv_item_note_content).text = mergeContent
                    // 列表样式下，内容被截断时显示展开按钮
                    if (!isStaggeredGrid()) {
                        // Posted so the check runs after the text is laid out; if layout is still
                        // null, nothing is changed.
                        findViewById<RichTextView>(R.id.tv_item_note_content).post {
                            val layout = findViewById<RichTextView>(R.id.tv_item_note_content).layout
                            if (layout != null) {
                                val maxLines = findViewById<RichTextView>(R.id.tv_item_note_content).maxLines
                                // Text counts as cut off when it fills exactly maxLines and the
                                // last of those lines has ellipsized characters; with a limit of
                                // 5, a long note gives lineCount 5 and an ellipsis on line index
                                // 4.
                                if (layout.lineCount == maxLines && layout.getEllipsisCount(maxLines - 1) > 0) {
                                    val expandMoreButton = findViewById<AppCompatTextView>(R.id.iv_bt_expend_more)
                                    expandMoreButton.visibility = visibility
                                    // Toggles between unlimited lines and the captured limit,
                                    // swapping the label between fold and expand.
                                    findViewById<AppCompatTextView>(R.id.iv_bt_expend_more).setOnClickListener {
                                        if (findViewById<RichTextView>(R.id.tv_item_note_content).maxLines == maxLines) {
                                            findViewById<RichTextView>(R.id.tv_item_note_content).maxLines = Integer.MAX_VALUE
                                            findViewById<AppCompatTextView>(R.id.iv_bt_expend_more).setText(R.string.memo_fold_all)
                                        } else {
                                            findViewById<RichTextView>(R.id.tv_item_note_content).maxLines = maxLines
                                            findViewById<AppCompatTextView>(R.id.iv_bt_expend_more).setText(R.string.memo_expand_more)
                                        }
                                    }
                                } else {
                                    findViewById<AppCompatTextView>(R.id.iv_bt_expend_more).visibility = View.GONE
                                }
                            }
                        }
                    } else {
                        // Grid mode never shows the expand button.
                        findViewById<AppCompatTextView>(R.id.iv_bt_expend_more).visibility = View.GONE
                    }

                    // mergeContent is non-null here because the empty case was handled above. A
                    // double tap on the text opens the detail screen; a single tap opens the
                    // preview only in grid mode.
                    findViewById<RichTextView>(R.id.tv_item_note_content)
                        .setOnTouchListener(SpanClickTouchListener(mergeContent!!, object : TextClickListener {
                            override fun onDoubleClick(v: View?) {
                                MemoImgTextNoteDetailActivity.start(activity, entityData.memoGuid, true)
                            }

                            override fun onSingleClick(v: View?) {
                                if (isStaggeredGrid()) {
                                    findViewById<RichTextView>(R.id.tv_item_note_content)
                                        .post(EntityPreviewRunnable(this@VH,
                                            findViewById<RichTextView>(R.id.tv_item_note_content),
                                            findViewById<ConstraintLayout>(R.id.container_preview),
                                            entityData))
                                }
                            }

                            override fun onLongClick(v: View?) {}
                        }))
                }

                val photoGridView = findViewById<OrderConfirmGridView>(R.id.rv_photo)
                // Same test as emptyContent: true when there is no text or it is empty.
                val emptySringContent = mergeContent?.isEmpty() ?: true
                if (images.isNullOrEmpty()) {
                    photoGridView.visibility = View.GONE
                } else {
                    photoGridView.visibility = View.VISIBLE
                    // Notes without text pass a larger count to MemoPhotoGridAdapter, 6 in grid
                    // and 12 in list, otherwise 4 in both; grid mode uses 2 columns and list mode
                    // 4.
                    val count = if (isStaggeredGrid()) {
                        if (emptySringContent) 6 else 4
                    } else {
                        if (emptySringContent) 12 else 4
                    }
                    photoGridView.numColumns = if(isStaggeredGrid()) 2 else 4
                    photoGridView.adapter = MemoPhotoGridAdapter(activity, images, count)
                }
                // A tap on the row itself posts the preview in both modes, and a double tap opens
                // the detail screen.
                itemView.setOnClickListener(object : SingleDoubleClickListener() {
                    override fun onDoubleClick(v: View?) {
                        MemoImgTextNoteDetailActivity.start(activity, entityData.memoGuid, true)
                    }

                    override fun onSingleClick(v: View?) {
                        findViewById<RichTextView>(R.id.tv_item_note_content)
                            .post(EntityPreviewRunnable(this@VH,
                                findViewById<RichTextView>(R.id.tv_item_note_content),
                                findViewById<ConstraintLayout>(R.id.container_preview),
                                entityData))
                    }
                })

                // Passes the clicked icon and this note to the optional menu callback; nothing
                // happens when the callback is null.
                findViewById<ImageView>(R.id.iv_item_menu).setOnClickListener {
                    menuClickListener?.invoke(it, entityData)
                }
            }
        }
    }
}
