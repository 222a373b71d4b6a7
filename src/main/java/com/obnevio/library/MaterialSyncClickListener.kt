/*
 * Acts on a tap on a material's sync indicator according to its sync state. Size-limit and quota
 * failures show the matching banner. A network failure changes the state and saves it through
 * MaterialRepository, then updates the fragment on the main thread, since the follow-up calls
 * change its UI. Any other state only refreshes the row's download progress.
 */
package com.obnevio.library

import android.view.View
import com.evernote.ui.widget.EvernoteBanner
import com.obnevio.library.MyLibraryFragment.MaterialListAdapter
import com.obnevio.library.bean.Material
import app.material.MaterialRepository
import com.obnevio.library.constants.SyncState
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.internal.functions.Functions

internal class MaterialSyncClickListener(
    private val adapter: MaterialListAdapter,
    private val material: Material,
    private val position: Int
) :
    View.OnClickListener {
    override fun onClick(v: View) {
        when {
            // Showing the banner is tracked first, and its dismiss listener tracks the click, so
            // the two events are recorded separately.
            material.syncState == SyncState.FAILED_SINGLE_LIMIT.id -> {
                adapter.fragment.trackFileSizeShow()
                with(adapter.fragment) {
                    EvernoteBanner.showSizeLimitBanner(getHostActivity(), this, bannerContainer,
                        object : EvernoteBanner.OnDismissListener {
                            override fun onDismiss() {
                                adapter.fragment.trackFileSizeClick()
                            }

                        })
                }
            }
            material.syncState == SyncState.FAILED_QUOTA.id -> {
                adapter.fragment.showQuotaBanner()
            }
            material.syncState == SyncState.FAILED_NET.id -> {
                if (material.hasLocalFile) {
                    // With a local copy the item goes back to unsynced; once saved, the recording
                    // UI is reset and the item is removed from the list.
                    material.syncState = SyncState.UN_SYNC.id
                    MaterialRepository.countMaterial(material)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            adapter.fragment.resetRecordingUi()
                            adapter.fragment.removeMaterial(material)
                        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
                } else {
                    // Without a local file the state is set to success, and once saved only this
                    // row's download progress is refreshed.
                    material.syncState = SyncState.SUCCESS.id
                    MaterialRepository.countMaterial(material)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            adapter.fragment.updateDownloadProgress(material, position)
                        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
                }
            }
            else -> {
                adapter.fragment.updateDownloadProgress(material, position)
            }
        }
    }
}
