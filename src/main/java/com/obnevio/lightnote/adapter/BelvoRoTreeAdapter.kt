/*
 * Shows a tree of tags in a RecyclerView and highlights at most one selected tag.
 * TagTreeViewHolder draws each row: onBind sets the title and the selection style, and
 * onBindWithPayloads redraws only the selection style when a row gets the REFRESH_SELECTED_TAG
 * payload. selectTag stores the chosen BelvoRo and sends that payload to the old and the new
 * selected rows, so only those two rows are redrawn. replaceNodes swaps in a new node list through
 * DiffUtil, and getItemViewType splits rows into stuck (1) and other (2).
 */
package com.obnevio.lightnote.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import app.tree.LayoutInsets
import app.tree.TreeNode
import com.evernote.android.room.entity.BelvoRo
import com.obnevio.lightnote.R
import com.obnevio.lightnote.bean.OriginDataHolder

/**
 * 标签树适配器
 *
 */
class BelvoRoTreeAdapter(treeDisplayParams: LayoutInsets) : TreeRecyclerAdapter<OriginDataHolder>(treeDisplayParams) {

    /**
     * The selection is kept as a BelvoRo, not a position. Rows are matched by node.id == tagId, so
     * it survives replaceNodes reordering the list.
     */
    private var selectedTag: BelvoRo? = null

    /**
     * Both view types inflate the same item_light_note_tag layout and TagTreeViewHolder, so the
     * 1/2 split from getItemViewType does not change how a row looks.
     */
    override fun createNodeViewHolder(parent: ViewGroup, viewType: Int): BaseTreeViewHolder<OriginDataHolder> {
        return TagTreeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_light_note_tag, parent, false))
    }


    /**
     * All full binding is done by the holder's onBind, which reads selectedTag to choose the row's
     * colours.
     */
    override fun bindNode(node: TreeNode<OriginDataHolder>, holder: BaseTreeViewHolder<OriginDataHolder>, position: Int) {
        holder.onBind(node)
    }

    override fun getItemViewType(position: Int): Int {
        // A position outside nodes gives a null tag, and a null tag falls through to type 2.
        val tag = if (position in 0 until nodes.size) {
            nodes[position]
        } else {
            null
        }
        //是置顶节点返回1,否则返回2
        return if ((tag?.data?.getOriginData<BelvoRo>())?.isStick == 1) 1 else 2
    }

    fun getSelectedTag(): BelvoRo? {
        return selectedTag
    }

    fun replaceNodes(list: List<TreeNode<OriginDataHolder>>) {
        // calculateDiff runs at once and reads the same nodes list object that is cleared just
        // below, so it must run before clear(). Called after clear(), it would compare against an
        // empty old list. The true argument turns on move detection.
        val result = DiffUtil.calculateDiff(TreeNodeItemCallBack(nodes, list), true)
        with(nodes) {
            clear()
            addAll(list)
        }
        // Updates are sent only after nodes holds the new list, so any rebind they cause reads the
        // new data.
        result.dispatchUpdatesTo(this)
    }

    /**
     *
     * 选择标签并展示不同颜色
     * @param node
     */
    fun selectTag(node: TreeNode<OriginDataHolder>?) {
        // The old row is found while selectedTag still holds the previous tag, and gets the
        // payload so it is redrawn unselected. A null node clears the selection, and then only
        // this old row is refreshed.
        val previousSelectedPosition = nodes.indexOfFirst { node -> selectedTag != null && node.id == selectedTag!!.tagId }
        if (previousSelectedPosition != -1) {
            notifyItemChanged(previousSelectedPosition, Companion.REFRESH_SELECTED_TAG)
        }
        selectedTag = (node?.data?.getOriginData<BelvoRo>())
        // If the same tag is picked again, both lookups find the same position and that row is
        // notified twice.
        val currentSelectedPosition =  nodes.indexOfFirst { node -> selectedTag != null && node.id == selectedTag!!.tagId }
        if (currentSelectedPosition != -1) {
            notifyItemChanged(currentSelectedPosition, Companion.REFRESH_SELECTED_TAG)
        }
    }

    /**
     * Draws one tag row. onBind sets the whole row, and onBindWithPayloads restyles only the
     * selection. The role properties look up their views with findViewById on every access,
     * returning the ids in this layout as they stand.
     */
    inner class TagTreeViewHolder(itemView: View) : BaseTreeViewHolder<OriginDataHolder>(itemView) {

        @SuppressLint("SetTextI18n")
        override fun onBind(node: TreeNode<OriginDataHolder>) {
            // A node with no data is left as the recycled view last showed it.
            val noteTag = node.data ?: return
            itemView.apply {
                findViewById<AppCompatTextView>(R.id.tv_tag_name).text = noteTag.nodeTitle()
                findViewById<AppCompatTextView>(R.id.tv_note_count).apply {
                    // The note count is hidden on every bind in this adapter.
                    visibility = View.GONE
                }
                val selectTagBg = findViewById<View>(R.id.select_bg)
                // Text colour, hash icon and background are set together in each branch, so a
                // recycled row never keeps part of the other state.
                selectTagBg.background = if (node.id == selectedTag?.tagId) {
                    findViewById<AppCompatTextView>(R.id.tv_tag_name).setTextColor(
                            ContextCompat.getColor(
                                    context,
                                    R.color.light_tag_item_selected_text_color
                            )
                    )
                    findViewById<AppCompatImageView>(R.id.iv_hash_tag).setImageDrawable(
                            ContextCompat.getDrawable(context, R.drawable.ic_memo_tag_indicator_selected)
                    )
                    ContextCompat.getDrawable(context, R.drawable.bg_light_tag_select)
                } else {
                    findViewById<AppCompatTextView>(R.id.tv_tag_name).setTextColor(
                            ContextCompat.getColor(
                                    context,
                                    R.color.light_tag_item_text_color
                            )
                    )
                    findViewById<AppCompatImageView>(R.id.iv_hash_tag).setImageDrawable(
                            ContextCompat.getDrawable(context, R.drawable.ic_memo_tag_indicator)
                    )
                    ColorDrawable(Color.TRANSPARENT)
                }

            }
        }

        override fun onBindWithPayloads(node: TreeNode<OriginDataHolder>, payloads: List<Any>) {
            // Without this payload, or without node data, this method changes nothing. The title
            // text is not touched here, only the three selection views.
            if (payloads.contains(REFRESH_SELECTED_TAG) && node?.data != null) {
                itemView.apply {
                    findViewById<View>(R.id.select_bg).background = if (node.id == selectedTag?.tagId) {
                        findViewById<AppCompatTextView>(R.id.tv_tag_name).setTextColor(
                                ContextCompat.getColor(
                                        context,
                                        R.color.light_tag_item_selected_text_color
                                )
                        )
                        findViewById<AppCompatImageView>(R.id.iv_hash_tag).setImageDrawable(
                                ContextCompat.getDrawable(context, R.drawable.ic_memo_tag_indicator_selected)
                        )
                        ContextCompat.getDrawable(context, R.drawable.bg_light_tag_select)
                    } else {
                        findViewById<AppCompatTextView>(R.id.tv_tag_name).setTextColor(
                                ContextCompat.getColor(
                                        context,
                                        R.color.light_tag_item_text_color
                                )
                        )
                        findViewById<AppCompatImageView>(R.id.iv_hash_tag).setImageDrawable(
                                ContextCompat.getDrawable(context, R.drawable.ic_memo_tag_indicator)
                        )
                        ColorDrawable(Color.TRANSPARENT)
                    }
                }
            }
        }

        override val itemContentView: View get() {
            return itemView.findViewById<AppCompatImageView>(R.id.iv_expand)
        }

        override val titleView: TextView get() {
            return itemView.findViewById<AppCompatTextView>(R.id.tv_tag_name)
        }

        override val arrowView: View get() {
            return itemView.findViewById(R.id.left_space)
        }

        override val dividerView: View get() {
            return itemView.findViewById<AppCompatImageView>(R.id.iv_setting)
        }

        override val indentView: View get() {
            return itemView.findViewById<AppCompatImageView>(R.id.iv_top_indicator)
        }
    }

    companion object {
        /**
         * The payload key shared by selectTag and onBindWithPayloads. contains() matches it by
         * equality.
         */
        const val REFRESH_SELECTED_TAG = "REFRESH_SELECTED_TAG"
    }
}
