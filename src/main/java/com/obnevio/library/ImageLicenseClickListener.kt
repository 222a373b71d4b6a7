/*
 * Opens the fixed image-license web page on click by building a plain-URL intent for WebActivity
 * inside the lifecycle scope and starting it from the detail activity.
 */
package com.obnevio.library

import android.net.Uri
import android.view.View
import androidx.lifecycle.LifecycleCoroutineScope
import com.evernote.ui.WebActivity
import kotlinx.coroutines.launch

class ImageLicenseClickListener(
    private val scope: LifecycleCoroutineScope,
    private val activity: ThirdPartyMaterialDetailActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        scope.launch {
            val intent = WebActivity.createPlainUrlIntent(activity, Uri.parse("https://www.notes.example/legal/image-license/"))
            activity.startActivity(intent)
        }

    }
}
