/*
 * RecyclerView adapter that shows one cover image per JourneyResource. A resource with a local
 * file path is loaded from disk. Otherwise its thumbUrl is fetched through a HeaderUrl that adds
 * AuthHeaderProvider's headers. Both paths use the same Glide options.
 */
package com.obnevio.lightnote.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.obnevio.lightnote.R
import com.obnevio.lightnote.bean.JourneyResource
import kotlinx.android.synthetic.main.item_summary_pic_layout.view.*
import app.text.CommonUtils
import web.HeaderUrl
import com.obnevio.lightnote.util.AuthHeaderProvider
import java.io.File
import java.net.URL

class SummaryPicAdapter(private val journeyResources: List<JourneyResource>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Placeholder and error both show the default album drawable. Images are center-cropped, kept
     * in the memory cache and stored on disk as decoded resources rather than source data.
     */
    private var requestOptions: RequestOptions = RequestOptions()
        .placeholder(R.drawable.vd_album_default)
        .error(R.drawable.vd_album_default)
        .centerCrop()
        .skipMemoryCache(false)
        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            CommonUtils.inflateView(parent, R.layout.item_summary_pic_layout, parent, false)
        // Rows need no fields of their own, because binding reaches iv_cover through the item
        // view's synthetic accessor.
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun getItemCount(): Int {
        return journeyResources.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A null or empty localFilePath falls through to the URL branch.
        if (!journeyResources[position].localFilePath.isNullOrEmpty()) {

            val filepath = journeyResources[position].localFilePath ?: ""
            Glide.with(holder.itemView.iv_cover)
                .load(File(filepath))
                .apply(requestOptions)
                .into(holder.itemView.iv_cover)
        } else {
            // A thumbUrl that URL cannot parse throws MalformedURLException out of binding.
            val glideUrl = HeaderUrl(URL(journeyResources[position].thumbUrl), AuthHeaderProvider)
            glideUrl.let {
                Glide.with(holder.itemView.iv_cover)
                    .load(it)
                    .apply(requestOptions)
                    .into(holder.itemView.iv_cover)
            }
        }
    }
}
