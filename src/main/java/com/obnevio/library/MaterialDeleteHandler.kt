/*
 * Turns the outcome of deleting a fixed list of materials into UI updates on MyLibraryFragment.
 * Either server-success code also notifies DisplayUtil before the items are removed from the
 * fragment. Client success only removes them. Every success or failure ends by resetting the
 * recording UI, and a failure also logs and shows a network-error toast.
 */
package com.obnevio.library

import com.evernote.util.ToastUtils
import com.obnevio.library.bean.Material
import com.obnevio.lightnote.R
import com.obnevio.lightnote.util.DisplayUtil
import logging.Logger
import response.ResponseType
import android.util.Log

class MaterialDeleteHandler internal constructor(
    private val fragment: MyLibraryFragment,
    private val materials: List<Material>,
) : DeleteCallback {
    override fun onSuccess(responseType: ResponseType) {
        when (responseType) {
            // Both server variants are handled alike. DisplayUtil is told about the deletion
            // before the fragment drops the items locally.
            ResponseType.SERVER_SUCCESS, ResponseType.SERVER_SUCCESS_WITHOUT_CACHE -> {
                DisplayUtil.onMaterialsDeleted(materials)
                fragment.deleteMaterials(materials)
            }

            ResponseType.CLIENT_SUCCESS -> {
                fragment.deleteMaterials(materials)
            }

            else -> {}
        }

        // This runs for every response type, including codes matched by the empty else branch,
        // which delete nothing.
        fragment.resetRecordingUi()
    }

    override fun onFailure(responseType: ResponseType, error: Throwable?) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.write(Log.INFO, null, null, "deleteMaterial responseType = $responseType, error = $error")
        }
        fragment.resetRecordingUi()
        ToastUtils.showToast(R.string.library_network_error_tips)
    }
}
