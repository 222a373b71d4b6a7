package com.obnevio.library

import android.os.Handler
import android.view.ActionMode
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.ui.EvernoteFragment
import com.obnevio.library.view.SectorProgressBar
import com.obnevio.lightnote.R.id.material_import_guide_btn
import com.obnevio.lightnote.R.id.material_import_guide_layout
import com.obnevio.lightnote.R.id.material_item_audio_length
import com.obnevio.lightnote.R.id.material_item_create_date
import com.obnevio.lightnote.R.id.material_item_download
import com.obnevio.lightnote.R.id.material_item_file_name
import com.obnevio.lightnote.R.id.material_item_file_size
import com.obnevio.lightnote.R.id.material_item_file_time
import com.obnevio.lightnote.R.id.material_item_icon
import com.obnevio.lightnote.R.id.material_item_img_src
import com.obnevio.lightnote.R.id.material_item_more
import com.obnevio.lightnote.R.id.material_item_multi_select
import com.obnevio.lightnote.R.id.material_item_play
import com.obnevio.lightnote.R.id.material_item_progressbar
import com.obnevio.lightnote.R.id.material_item_transcribe
import com.obnevio.lightnote.R.id.material_item_transcribe_container
import com.obnevio.lightnote.R.id.material_item_transcribe_loading
import com.obnevio.lightnote.R.id.material_item_upload_icon
import com.obnevio.lightnote.R.id.material_sort_order
import com.obnevio.lightnote.R.id.material_switch_view
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * The fragment is also its own refresh listener, Handler callback and ActionMode callback, so all
 * of those events come into this class.
 */
class MyLibraryFragment : EvernoteFragment(), SwipeRefreshLayout.OnRefreshListener, RefreshListener,
        Handler.Callback, ActionMode.Callback {

    /**
     * The holders are inner classes because their setup calls fragment members such as
     * getFilterAll(), and their click actions use this fragment's state.
     */
    inner class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val importGuideLayout: ViewGroup
        private val importGuideButton: Button

        /**
         * All view lookups happen once here, when RecyclerView creates the holder. Binding code
         * then reuses these fields every time the holder is recycled for another item.
         */
        init {
            // These fields are non-null vals. If the layout lacks one of these ids, the holder
            // fails when it is created rather than later during binding.
            importGuideLayout = itemView.findViewById(material_import_guide_layout)
            importGuideButton = itemView.findViewById(material_import_guide_btn)
            // The tag is set once per holder, not on each bind. It stays the same no matter which
            // items the holder shows after recycling.
            itemView.tag = getFilterAll()
            // Anko's onClick runs this body as a coroutine on the main thread. Every click builds
            // a fresh action that wraps this holder.
            importGuideButton.onClick {
                ImportBannerClickAction(this@EmptyViewHolder)(it)
            }
        }
    }

    inner class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val sortOrderView: TextView
        val switchView: ImageView
        /**
         * This uses the same import-guide ids as EmptyViewHolder, so both layouts must contain
         * those views for the lookups to succeed.
         */
        val importGuideLayout: ViewGroup
        private val importGuideButton: Button

        init {
            sortOrderView = itemView.findViewById(material_sort_order)
            switchView = itemView.findViewById(material_switch_view)
            importGuideLayout = itemView.findViewById(material_import_guide_layout)
            importGuideButton = itemView.findViewById(material_import_guide_btn)
            itemView.tag = getFilterAll()
            importGuideButton.onClick {
                HeaderImportBannerClickAction(this@HeaderHolder)(it)
            }
        }
    }

    inner class DateHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val createDateView: TextView

        init {
            createDateView = itemView.findViewById(material_item_create_date)
            itemView.tag = getFilterAll()
        }
    }

    inner class ListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView
        val fileNameView: TextView
        val fileTimeView: TextView
        val fileSizeView: TextView
        val audioLengthView: TextView
        val downloadView: ImageView
        val playView: ImageView
        val progressBar: SectorProgressBar
        val moreView: ImageView
        val uploadIconView: ImageView
        val multiSelectView: ImageView

        init {
            iconView = itemView.findViewById(material_item_icon)
            fileNameView = itemView.findViewById(material_item_file_name)
            fileTimeView = itemView.findViewById(material_item_file_time)
            fileSizeView = itemView.findViewById(material_item_file_size)
            audioLengthView = itemView.findViewById(material_item_audio_length)
            val transcribeContainer = itemView.findViewById<FrameLayout>(material_item_transcribe_container)
            val transcribeLoading = itemView.findViewById<ImageView>(material_item_transcribe_loading)
            val transcribe = itemView.findViewById<ImageView>(material_item_transcribe)

            downloadView = itemView.findViewById(material_item_download)
            playView = itemView.findViewById(material_item_play)
            progressBar = itemView.findViewById(material_item_progressbar)
            moreView = itemView.findViewById(material_item_more)
            uploadIconView = itemView.findViewById(material_item_upload_icon)
            multiSelectView = itemView.findViewById(material_item_multi_select)
            itemView.tag = getFilterPicture()
        }
    }

    inner class GridItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val downloadView: ImageView
        val playView: ImageView
        val multiSelectView: ImageView
        val progressBar: SectorProgressBar
        val moreView: ImageView
        val uploadIconView: ImageView
        val iconView: ImageView
        val imgSrcView: ImageView
        val fileNameView: TextView

        init {
            downloadView = itemView.findViewById(material_item_download)
            val transcribeContainer = itemView.findViewById<FrameLayout>(material_item_transcribe_container)
            val transcribeLoading = itemView.findViewById<ImageView>(material_item_transcribe_loading)
            val transcribe = itemView.findViewById<ImageView>(material_item_transcribe)
            playView = itemView.findViewById(material_item_play)
            multiSelectView = itemView.findViewById(material_item_multi_select)
            progressBar = itemView.findViewById(material_item_progressbar)
            moreView = itemView.findViewById(material_item_more)
            uploadIconView = itemView.findViewById(material_item_upload_icon)
            iconView = itemView.findViewById(material_item_icon)
            imgSrcView = itemView.findViewById(material_item_img_src)
            fileNameView = itemView.findViewById(material_item_file_name)
            itemView.tag = getFilterFile()
        }
    }

}
