/*
 * On a tap, downloads the shown third-party material in the lifecycle scope and creates a note
 * from the file, or shows a network-error toast when the download returns null.
 */
package com.obnevio.library

import android.view.View
import androidx.lifecycle.LifecycleCoroutineScope
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import kotlinx.coroutines.launch

class ThirdPartyDownloadClickListener(
    private val scope: LifecycleCoroutineScope,
    private val activity: ThirdPartyMaterialDetailActivity
) : View.OnClickListener {

    override fun onClick(view: View) {
        scope.launch {
            val file = activity.viewModel.downloadMaterial(activity.getMaterial()!!)
            if (file == null) {
                ToastUtils.showToast(R.string.library_third_party_network_error)
            }
            file?.let { activity.createNoteWithFile(it) }
        }
    }

}
