/*
 * On a tap, downloads the shown third-party material in the lifecycle scope and imports the file
 * into the account's materials through MaterialManager, tracking the save click first. A null
 * download shows a network-error toast and imports nothing.
 */
package com.obnevio.library

import android.net.Uri
import android.view.View
import android.webkit.MimeTypeMap
import androidx.lifecycle.LifecycleCoroutineScope
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.util.ToastUtils
import com.evernote.util.BundleUtils
import com.obnevio.lightnote.R
import kotlinx.coroutines.launch
import logging.Logger
import android.util.Log

class ThirdPartySaveClickListener(private val scope: LifecycleCoroutineScope,
                                  private val activity: ThirdPartyMaterialDetailActivity
) : View.OnClickListener {

    override fun onClick(view: View) {
        scope.launch {
            val file = activity.viewModel.downloadMaterial(activity.getMaterial()!!)
            if (file == null) {
                ToastUtils.showToast(R.string.library_third_party_network_error)
            }
            if (file != null) {
                // The material is read from the activity again after the download and must still
                // be non-null here.
                val material = activity.getMaterial()!!

                AnalyticsTracker.trackEvent("Library", "click_save_to_my_footage", "preview_window", null)
                val uri: Uri? = Uri.fromFile(file)
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "fileUri = $uri")
                }
                val pathListItemList = ArrayList<BundleUtils.UriAndMime>()
                val pathListItem = BundleUtils.UriAndMime().apply {
                    this.uri = uri
                    // The MIME type is looked up with the asset format as a file extension, so an
                    // unknown format leaves it null.
                    this.mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(material.assetFormat)
                }
                pathListItemList.add(pathListItem)
                // A one-item list is imported for the activity's account, and MaterialLimitUpsell
                // answers if the size limit is exceeded.
                MaterialManager.getInstance().importMaterials(pathListItemList, activity.getAccount(), MaterialLimitUpsell())
            }
        }
    }
}
