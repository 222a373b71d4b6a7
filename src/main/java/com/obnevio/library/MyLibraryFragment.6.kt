package com.obnevio.library

import android.os.Handler
import android.view.ActionMode
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.util.AppUtils
import com.bumptech.glide.Glide
import com.evernote.ui.EvernoteFragment
import com.evernote.util.TextHighlightUtil
import com.obnevio.library.bean.Material
import com.obnevio.lightnote.R
import com.obnevio.lightnote.util.DisplayUtil
import dh.LibraryTab
import dh.SyncState
import h0.FileTypeUtils
import library.material.LibrarySortOrder
import library.material.MaterialSelection
import so.Logger2
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

open class MyLibraryFragment : EvernoteFragment(), SwipeRefreshLayout.OnRefreshListener, RefreshListener,
    Handler.Callback, ActionMode.Callback {

    private val gaName = ""
    private val columnCount = 0
    private var tab: LibraryTab? = null

    /**
     * Binds five row kinds by view type: gridViewType (grid cell), pictureFilter (list row),
     * allFilter (header), dateFilter (date divider) and videoFilter (empty view).
     */
    inner class MaterialListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var items: List<Material> = ArrayList(0)
        private val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            val itemViewType = getItemViewType(position)
            if (itemViewType == gridViewType) {//内容网格视图
                val holder = viewHolder as GridItemHolder
                // Outside edit mode, adapter position 0 holds no item, so the item index is
                // position - 1. In edit mode the two are equal.
                val material = if (isEditMode ) items[position] else items[position - 1]
                if (Logger2.isLoggable(4, null)) {
                    Logger2.log(4, null, null, "grid position = $position, hasLocalFile = ${material.hasLocalFile}")
                }
                // A material with an empty materialId is skipped. The recycled holder keeps its
                // previous text, visibility and listeners.
                if (!TextHighlightUtil.isEmpty(material.materialId)) {
                    holder.fileNameView.text = material.fullName
                    if (Logger2.isLoggable(4, null)) {
                        Logger2.log(4, null, null, "material.hasLocalFile = ${material.hasLocalFile}")
                    }
                    if (material.hasLocalFile) {//本地存在
                        holder.downloadView.visibility = View.GONE
                        holder.progressBar.visibility = View.GONE
                        // Any material with hasLocalFile must have a non-null extension, or this
                        // throws NullPointerException.
                        val extension = material.extension!!
                        // The play button shows when the extension matches an entry of a_2.d() or
                        // of exifinterface a_2.a(). The third argument true is passed to l_2.s for
                        // each comparison.
                        if (androidx.appcompat.widget.a_2.d().any { extension.equals(androidx.appcompat.widget.a_2.y(it), true) }) {
                            holder.playView.visibility = View.VISIBLE
                        } else if (material.extension!!.let { ext -> androidx.exifinterface.media.a_2.a().any { ext.equals(androidx.exifinterface.media.a_2.n(it), true) } }) {
                            holder.playView.visibility = View.VISIBLE
                        } else {
                            holder.playView.visibility = View.GONE
                        }
                        // The upload icon marks a local file that has not synced yet.
                        if (material.syncState == SyncState.UN_SYNC.id) {//未同步
                            holder.uploadIconView.visibility = View.VISIBLE
                        } else {
                            holder.uploadIconView.visibility = View.GONE
                        }
                        if (material.syncState == SyncState.SUCCESS.id) {
                            holder.progressBar.visibility = View.GONE
                            holder.downloadView.setImageResource(R.drawable.vd_library_grid_item_download)
                            holder.downloadView.visibility = View.GONE
                        } else if (material.syncState == SyncState.FAILED_QUOTA.id
                            || material.syncState == SyncState.FAILED_NET.id
                            || material.syncState == SyncState.FAILED_SINGLE_LIMIT.id
                        ) {//同步失败
                            holder.progressBar.visibility = View.GONE
                            holder.playView.visibility = View.GONE
                            holder.downloadView.setImageResource(R.drawable.vd_library_list_item_sync_fail)
                            holder.downloadView.visibility = View.VISIBLE
                        }
                    } else {//本地不存在
                        holder.playView.visibility = View.GONE
                        holder.uploadIconView.visibility = View.GONE
                        if (material.syncState == SyncState.SUCCESS.id) {
                            // A download counts as in progress only for values 1..100. A missing
                            // entry or 0 shows the download button instead.
                            if (indexMap.containsKey(material.materialId) && indexMap[material.materialId] in 1..100) {
                                holder.downloadView.visibility = View.GONE
                                holder.progressBar.setProgress(indexMap[material.materialId] ?: 100)
                                holder.progressBar.visibility = View.VISIBLE
                            } else {
                                holder.progressBar.visibility = View.GONE
                                holder.downloadView.setImageResource(R.drawable.vd_library_grid_item_download)
                                holder.downloadView.visibility = View.VISIBLE
                            }
                        } else if (material.syncState == SyncState.FAILED_NET.id) {
                            holder.playView.visibility = View.GONE
                            holder.progressBar.visibility = View.GONE
                            holder.downloadView.setImageResource(R.drawable.vd_library_list_item_sync_fail)
                            holder.downloadView.visibility = View.VISIBLE
                        }
                    }
                    // Click listeners capture the adapter position at bind time. When items shift,
                    // the row must be rebound before the position is correct again.
                    holder.downloadView.setOnClickListener(SyncStateClickListener(this, material, position))

                    // This runs after the sync-state block on purpose. Edit mode hides play and
                    // more whatever state was chosen above.
                    if (isEditMode) {
                        holder.moreView.visibility = View.GONE
                        holder.playView.visibility = View.GONE
                        holder.multiSelectView.visibility = View.VISIBLE
                        holder.multiSelectView.setImageResource(if (material.isSelected) R.drawable.vd_library_list_item_selected else R.drawable.vd_library_grid_item_normal)

                    } else {
                        holder.multiSelectView.setImageResource(R.drawable.vd_library_grid_item_normal)
                        holder.multiSelectView.visibility = View.GONE
                        holder.moreView.visibility = View.VISIBLE
                        // Outside edit mode, playView is set again from the extension alone. This
                        // overwrites what the failure branch above chose.
                        if (material.hasLocalFile){
                            val extension = material.extension!!
                            if (androidx.appcompat.widget.a_2.d().any { extension.equals(androidx.appcompat.widget.a_2.y(it), true) }){
                                holder.playView.visibility = View.VISIBLE
                            }else if (material.extension!!.let { ext -> androidx.exifinterface.media.a_2.a().any { ext.equals(androidx.exifinterface.media.a_2.n(it), true) } }){
                                holder.playView.visibility = View.VISIBLE
                            }else {
                                holder.playView.visibility = View.GONE
                            }
                        }else{
                            holder.playView.visibility = View.GONE
                        }
                    }
                    holder.moreView.setOnClickListener(GridMoreClickListener(this, material))
                    holder.playView.setOnClickListener(MaterialOpenClickListener(this, material))
                    // A null extension becomes "", which skips all icon and thumbnail work. The
                    // icon views then keep whatever the recycled holder showed.
                    val ext = material.extension ?: ""
                    if (!TextHighlightUtil.isEmpty(ext)) {
                        // Clearing any Glide request on iconView first stops a pending load from
                        // replacing the icon set on the next line.
                        Glide.with(requireContext()).clear(holder.iconView)
                        holder.iconView.setImageResource(MaterialSelection.getIconForExtension(ext))
                        // When the extension matches drawerlayout a_2.a() or exifinterface
                        // a_2.a(), the thumbnail goes into imgSrcView and the type icon is hidden.
                        // Otherwise imgSrcView shows the mask drawable.
                        if (androidx.drawerlayout.widget.a_2.a().any { ext.equals(androidx.drawerlayout.widget.a_2.s(it), true) }
                            || androidx.exifinterface.media.a_2.a().any { ext.equals(androidx.exifinterface.media.a_2.n(it), true) }
                        ) {//加载缩略图
                            holder.iconView.visibility = View.GONE
                            holder.imgSrcView.visibility = View.VISIBLE
                            loadThumbnail(material, holder.imgSrcView)
                        } else {
                            holder.iconView.visibility = View.VISIBLE
                            holder.imgSrcView.setImageResource(R.drawable.library_grid_item_mask)
                        }
                    }

                    holder.itemView.setOnClickListener(
                        GridItemClickListener(
                            this,
                            material,
                            position
                        )
                    )
                    holder.itemView.setOnLongClickListener(
                        GridItemLongClickListener(
                            this,
                            material,
                            position
                        )
                    )
                }
            } else if (itemViewType == pictureFilter) {
                val holder = viewHolder as ListItemHolder
                val material = if (isEditMode ) items[position] else items[position - 1]
                if (!TextHighlightUtil.isEmpty(material.materialId)) {
                    holder.fileNameView.text = material.fullName
                    // Pattern yyyy/MM/dd in the default locale, so the row shows year, month and
                    // day separated by slashes.
                    holder.fileTimeView.text = dateFormat.format(material.createTime)
                    holder.fileSizeView.text = MaterialSelection.formatFileSize(context, material.resourceSize)
                    if (Logger2.isLoggable(4, null)) {
                        Logger2.log(4, null, null, "material.hasLocalFile = ${material.hasLocalFile}")
                    }
                    if (material.hasLocalFile) {//本地存在
                        holder.progressBar.visibility = View.GONE
                        holder.downloadView.visibility = View.GONE
                        val extension = material.extension!!
                        if (androidx.appcompat.widget.a_2.d().any { extension.equals(androidx.appcompat.widget.a_2.y(it), true) }) {
                            holder.playView.visibility = View.VISIBLE
                        } else if (material.extension!!.let { ext -> androidx.exifinterface.media.a_2.a().any { ext.equals(androidx.exifinterface.media.a_2.n(it), true) } }) {
                            holder.playView.visibility = View.VISIBLE
                        } else {
                            holder.playView.visibility = View.GONE
                        }
                        if (material.syncState == SyncState.UN_SYNC.id) {//未同步
                            holder.uploadIconView.visibility = View.VISIBLE
                        } else {
                            holder.uploadIconView.visibility = View.GONE
                        }
                        if (material.syncState == SyncState.SUCCESS.id) {
                            holder.progressBar.visibility = View.GONE
                            holder.downloadView.setImageResource(R.drawable.vd_library_list_item_download)
                            holder.downloadView.visibility = View.GONE
                        } else if (material.syncState == SyncState.FAILED_QUOTA.id
                            || material.syncState == SyncState.FAILED_NET.id
                            || material.syncState == SyncState.FAILED_SINGLE_LIMIT.id
                        ) {//同步失败
                            holder.progressBar.visibility = View.GONE
                            holder.playView.visibility = View.GONE
                            holder.downloadView.setImageResource(R.drawable.vd_library_list_item_sync_fail)
                            holder.downloadView.visibility = View.VISIBLE
                        }
                    } else {//本地不存在
                        holder.playView.visibility = View.GONE
                        holder.uploadIconView.visibility = View.GONE
                        if (material.syncState == SyncState.SUCCESS.id) {
                            if (indexMap.containsKey(material.materialId) && indexMap[material.materialId] in 1..100) {
                                holder.downloadView.visibility = View.GONE
                                holder.progressBar.setProgress(indexMap[material.materialId] ?: 100)
                                holder.progressBar.visibility = View.VISIBLE
                            } else {
                                holder.progressBar.visibility = View.GONE
                                holder.downloadView.setImageResource(R.drawable.vd_library_list_item_download)
                                holder.downloadView.visibility = View.VISIBLE
                            }
                        } else if (material.syncState == SyncState.FAILED_NET.id) {
                            holder.playView.visibility = View.GONE
                            holder.progressBar.visibility = View.GONE
                            holder.downloadView.setImageResource(R.drawable.vd_library_list_item_sync_fail)
                            holder.downloadView.visibility = View.VISIBLE
                        }
                    }
                    // List rows use MaterialSyncClickListener, while grid cells use
                    // SyncStateClickListener for the same view.
                    holder.downloadView.setOnClickListener(MaterialSyncClickListener(this, material, position))

                    if (isEditMode) {
                        holder.moreView.visibility = View.GONE
                        // Edit mode shows the selection icon and also tints the row background by
                        // isSelected.
                        holder.multiSelectView.setImageResource(if (material.isSelected) R.drawable.vd_library_list_item_selected else R.drawable.vd_library_list_item_normal)
                        holder.multiSelectView.visibility = View.VISIBLE
                        if (material.isSelected) {
                            AppUtils.setViewBackgroundColor(holder.itemView, R.color.library_item_selected_bg)
                        } else {
                            AppUtils.setViewBackgroundColor(holder.itemView, R.color.white)

                        }

                    } else {
                        holder.multiSelectView.setImageResource(R.drawable.vd_library_list_item_normal)
                        holder.multiSelectView.visibility = View.GONE
                        holder.moreView.visibility = View.VISIBLE
                        // The background is reset to white so a recycled row that was selected
                        // does not stay tinted.
                        AppUtils.setViewBackgroundColor(holder.itemView, R.color.white)
                    }
                    holder.moreView.setOnClickListener(MaterialMoreClickListener(this, material))
                    holder.playView.setOnClickListener(MaterialPreviewClickListener(this, material))
                    val ext = material.extension ?: ""
                    if (!TextHighlightUtil.isEmpty(ext)) {
                        Glide.with(requireContext()).clear(holder.iconView)
                        holder.iconView.setImageResource(MaterialSelection.getIconForExtension(ext))
                        // The duration label shows only for audio or video. For those, audioLength
                        // is formatted by MaterialSelection.formatDuration.
                        if (!FileTypeUtils.isAudio(ext) && !FileTypeUtils.isVideo(ext)) {
                            holder.audioLengthView.visibility = View.GONE
                        } else {
                            holder.audioLengthView.text = MaterialSelection.formatDuration(material.audioLength)
                            holder.audioLengthView.visibility = View.VISIBLE
                        }
                        holder.iconView.visibility = View.VISIBLE
                        // List rows load images and videos into iconView itself, over the type
                        // icon. Grid cells use imgSrcView instead.
                        if (FileTypeUtils.isImage(ext) || FileTypeUtils.isVideo(ext)) {
                            loadThumbnail(material, holder.iconView)
                        }
                    }

                    holder.itemView.setOnClickListener(
                        MaterialItemClickListener(
                            this,
                            material,
                            position
                        )
                    )
                    holder.itemView.setOnLongClickListener(
                        MaterialLongClickListener(
                            this,
                            material,
                            position
                        )
                    )
                }
            } else if (itemViewType == allFilter) {
                val holder = viewHolder as HeaderHolder
                // The import guide appears in the header only on the TAB_ALL tab.
                if (dataLoader == LibraryTab.TAB_ALL) {
                    holder.importGuideLayout.visibility = View.VISIBLE
                } else {
                    holder.importGuideLayout.visibility = View.GONE
                }
                val order = sortOrder
                // Any other order leaves sortOrderView with whatever text it had before.
                when (order) {
                    LibrarySortOrder.TITLE -> DisplayUtil.setTextRes(
                        holder.sortOrderView,
                        LibrarySortOrder.TITLE.resId
                    )
                    LibrarySortOrder.SIZE -> DisplayUtil.setTextRes(
                        holder.sortOrderView,
                        LibrarySortOrder.SIZE.resId
                    )
                    LibrarySortOrder.DATE_CREATED -> DisplayUtil.setTextRes(
                        holder.sortOrderView,
                        LibrarySortOrder.DATE_CREATED.resId
                    )
                    else -> {
                    }
                }
                holder.sortOrderView.setOnClickListener(HeaderClickListener(this))
                // The switch icon follows sortType, not sortOrder.
                holder.switchView.setImageResource(MaterialSelection.getViewTypeIcon(sortType))
                holder.switchView.setOnClickListener(HeaderHolderClickListener(this, holder))
            } else if (itemViewType == dateFilter) {
                val holder = viewHolder as DateHolder
                // Date rows use the Material's name as the divider text, with the same position
                // offset as item rows.
                holder.createDateView.text = items[if (isEditMode) position else position - 1].name
            } else if (itemViewType == videoFilter){
                val holder = viewHolder as EmptyViewHolder
                // The empty view shows the import guide only on the TAB_ALL tab.
                if (dataLoader == LibraryTab.TAB_ALL) {
                    holder.importGuideLayout.visibility = View.VISIBLE
                } else {
                    holder.importGuideLayout.visibility = View.GONE
                }
            }
        }

    }

    /**
     * Holder for date divider rows.
     */
    inner class DateHolder(view: View) : RecyclerView.ViewHolder(view) {
        val createDateView: TextView = view.findViewById(R.id.material_item_create_date)

        /**
         * The root view is tagged with allFilter.
         */
        init {
            view.setTag(allFilter)
        }
    }

}
