/*
 * Shows a dialog that lists share targets taken from shareInfo.showChannels in a five-column grid,
 * then reports the user's choice to analytics. onCreate builds the target list and hands it to
 * ActivityShareAdapter together with a ShareChannelClickHandler. It also wires the dismiss text to
 * DismissClickListener. A tap on a cell goes from ShareItemClickListener through the adapter's
 * onItemClick into the handler, which reads and changes this dialog's ShareInfo through
 * getShareInfo. The companion keeps the latest dialog in a static field.
 */
package com.evernote.share

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.share.model.ShareInfo
import com.evernote.ui.helper.NetworkUtils
import com.obnevio.lightnote.R
import com.obnevio.share.dialog.ShareBaseDialog

import share.ShareTarget

/**
 * The constructor is private, so instances come only from showShareDialog, which also stores them
 * in the companion.
 */
class ActivityShareDialog private constructor(activity: Activity, private var shareInfo: ShareInfo) :
    ShareBaseDialog(activity) {

    private lateinit var shareAdapter: ActivityShareAdapter
    /**
     * This is the span count for the GridLayoutManager; since at most three targets are added, the
     * grid never fills more than one row.
     */
    private val columnCount = 5

    init {
        attachActivity(activity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_activity_share)
        // Targets are added in a fixed order (WECHAT, MOMENTS, then CopyLink), which is the grid
        // order; if no channel passes its check, the list stays empty and the grid shows nothing.
        val datas =  mutableListOf<ShareTarget>()

        // WECHAT and MOMENTS each need their name in showChannels and the same package installed
        // on the device, or they are left out.
        if (shareInfo.showChannels.contains("wechat") && NetworkUtils.isPackageInstalled(getHostActivity(),
                "com.tencent.mm"
            )){
            // apply sets the label and icon resource ids that onBindViewHolder later reads from
            // the target.
            val wechat = ShareTarget.WECHAT.apply {
                desc = R.string.share_dialog_wechat
                drawableId = R.mipmap.ic_share_dialog_wechat
            }
            datas.add(wechat)
        }

        if (shareInfo.showChannels.contains("moments") && NetworkUtils.isPackageInstalled(getHostActivity(),
                "com.tencent.mm"
            )){
            val monents = ShareTarget.MOMENTS.apply {
                desc = R.string.share_dialog_moments
                drawableId = R.mipmap.ic_share_dialog_monents
            }
            datas.add(monents)
        }

        // CopyLink needs no installed package, only its name in showChannels.
        if (shareInfo.showChannels.contains("copylink")){
            val copyLink = ShareTarget.CopyLink.apply {
                desc = R.string.share_dialog_copylink
                drawableId = R.mipmap.ic_share_dialog_link
            }
            datas.add(copyLink)
        }

        shareAdapter = ActivityShareAdapter(datas, ShareChannelClickHandler(this))

        // The ?. calls skip setup when the view id is not found in the layout.
        findViewById<RecyclerView>(R.id.share_content)?.apply {
            layoutManager = GridLayoutManager(getHostActivity(), columnCount)
            adapter = shareAdapter
        }

        findViewById<TextView>(R.id.dialog_share_dismiss)?.apply {
            setOnClickListener(DismissClickListener(this@ActivityShareDialog))
        }
    }


    companion object {

        /**
         * The static field holds a Context-bound dialog, so the lint warning is suppressed;
         * setInstance(null) drops the reference.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: ActivityShareDialog? = null

        fun getInstance() = instance

        fun setInstance(dialog: ActivityShareDialog?) {
            instance = dialog
        }

        fun getShareInfo(dialog: ActivityShareDialog) = dialog.shareInfo

        /**
         * A second call replaces the stored dialog without dismissing the earlier one here; the
         * value returned is the dialog just created and shown.
         */
        fun showShareDialog(activity: Activity, info: ShareInfo): ActivityShareDialog {
            setInstance(ActivityShareDialog(activity, info))
            getInstance()?.show()
            return getInstance()!!
        }


    }


    class ActivityShareAdapter(
        private var items : List<ShareTarget>,
        val onItemClick: (model: ShareTarget) -> Unit
    ) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ShareViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_activity_share, parent, false
                )
            )
        }

        override fun getItemCount() = items.size

        /**
         * The click listener is set on every bind, so a recycled holder always forwards the target
         * for its current position.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ShareViewHolder) {
                val data = items[position]
                holder.apply {
                    imageView.setImageResource(data.drawableId)
                    titleView.text = titleView.context.getText(data.desc)
                    itemView.setOnClickListener(ShareItemClickListener(data, this@ActivityShareAdapter, this))
                }
            }
        }

        class ShareViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val imageView: ImageView = view.findViewById(R.id.share_img)
            val titleView: TextView = view.findViewById(R.id.share_title)
        }

    }

    /**
     * A null channel, as sent by the dismiss button, is tracked as "cancel", and so is any target
     * the when does not list; for CopyLink the second argument becomes "commonShare_pasteLink" and
     * the third "pasteLink".
     */
    fun trackShareChannel(channel: ShareTarget?) {
        var channelValue = "cancel"
        channel?.let {
            channelValue = when (channel) {
                ShareTarget.WECHAT -> "wechat"
                ShareTarget.MOMENTS -> "moments"
                ShareTarget.QQ -> "QQ"
                ShareTarget.WEIBO -> "weibo"
                ShareTarget.CopyLink -> "pasteLink"
                else -> "cancel"
            }
        }

        AnalyticsTracker.trackEvent(
            "commonShare",
            "commonShare_$channelValue",
            channelValue,
            null
        )
    }

}
