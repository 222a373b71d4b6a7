/*
 * Handles a tap on a material row's sync-state indicator by branching on material.syncState.
 * Size-limit and quota failures show a banner. A network failure resets the state and passes the
 * material to MaterialRepository.countMaterial, then updates the fragment on the main thread. Any
 * other state goes straight to updateDownloadProgress for the row at position.
 */
package com.obnevio.library

import android.view.View
import com.evernote.ui.widget.EvernoteBanner
import com.obnevio.library.bean.Material
import com.obnevio.library.constants.SyncState
import app.material.MaterialRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions

internal class SyncStateClickListener(
    private val adapter: MyLibraryFragment.MaterialListAdapter,
    private val material: Material,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        val syncState = material.syncState
        when {
            // Showing the size-limit banner is logged, and the banner's dismiss callback logs a
            // click through trackFileSizeClick.
            syncState == SyncState.FAILED_SINGLE_LIMIT.id -> {
                adapter.fragment.trackFileSizeShow()
                with(adapter.fragment) {
                    EvernoteBanner.showSizeLimitBanner(
                        getHostActivity(), this, bannerContainer,
                        object : EvernoteBanner.OnDismissListener {
                            override fun onDismiss() {
                                trackFileSizeClick()
                            }
                        }
                    )
                }
            }
            syncState == SyncState.FAILED_QUOTA.id -> adapter.fragment.showQuotaBanner()
            syncState == SyncState.FAILED_NET.id -> {
                // When the file is local, the state goes back to UN_SYNC. Once countMaterial
                // emits, the recording UI is reset and the material is passed to removeMaterial.
                if (material.hasLocalFile) {
                    material.syncState = SyncState.UN_SYNC.id
                    // observeOn keeps the fragment calls that follow on the main thread, where
                    // views may be touched.
                    MaterialRepository.countMaterial(material)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            Consumer<Int> {
                                adapter.fragment.run {
                                    resetRecordingUi()
                                    removeMaterial(material)
                                }
                            },
                            Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer()
                        )
                } else {
                    // Without a local file, the state is set to SUCCESS, and after countMaterial
                    // emits, updateDownloadProgress is called for this row's position.
                    material.syncState = SyncState.SUCCESS.id
                    MaterialRepository.countMaterial(material)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            Consumer<Int> { adapter.fragment.updateDownloadProgress(material, position) },
                            Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer()
                        )
                }
            }
            else -> adapter.fragment.updateDownloadProgress(material, position)
        }
    }

}
