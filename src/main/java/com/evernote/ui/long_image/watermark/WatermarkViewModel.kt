/*
 * Holds the watermark list and the current selection for the whole activity. A load first selects
 * the empty watermark. It then fetches the sharing-watermark group to find which material id to
 * preselect, and then fetches all watermark materials. The list is posted with the empty entry
 * first and the default entry last. selectWatermark clears the previous choice's flag before
 * setting the new one, and the fetch subscriptions are disposed when the model is cleared.
 */
package com.evernote.ui.long_image.watermark

import android.app.Application
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.share.preshare.PreShareManager
import app.theme.model.ThemeType
import io.reactivex.internal.functions.Functions
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import com.obnevio.material.vip.common.bean.LargeImageWaterMark
import com.obnevio.material.vip.common.bean.MaterialVip
import io.reactivex.disposables.CompositeDisposable
import material.cache.MaterialManager

class WatermarkViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Records whose selected flag is set, so that flag can be cleared on the next selection.
     */
    private var currentWatermark: WatermarkData? = null

    private val disposables = CompositeDisposable()
    private val defaultWatermark: WatermarkData
    private val emptyWatermark: EmptyWatermarkData

    val watermarkListLiveData = MutableLiveData<List<WatermarkData>>()
    val selectedLiveData = MutableLiveData<WatermarkData>()

    /**
     * Both fixed entries are built once, so reloads reuse the same instances, and the empty entry
     * starts out selected.
     */
    init {
        defaultWatermark = WatermarkData(MaterialVip<LargeImageWaterMark>().apply {
            id = 51
        }, false)
        emptyWatermark = EmptyWatermarkData(MaterialVip<LargeImageWaterMark>().apply {
            id = 50
        }, true)
    }

    fun loadCurrentWatermark() {
        currentWatermark = emptyWatermark
        selectedLiveData.value = emptyWatermark
        // The first material id of the first group, if there is one, becomes the only preselected
        // id. A missing result or an error loads the list with nothing preselected.
        MaterialManager.getMaterialGroupInfo(ThemeType.SHARING_WATER_MARK, getApplication())
                .subscribe({ ids ->
                    ids.result?.groupInfo?.firstOrNull()?.materialIds?.firstOrNull()?.let {
                        loadWatermarks(this, ArrayList(listOf(it)))
                    } ?: loadWatermarks(this, ArrayList())
                }, { throwable ->
                    loadWatermarks(this, ArrayList())
                }, Functions.EMPTY_ACTION, Functions.emptyConsumer())
                .also {
                    disposables.add(it)
                }
    }

    fun selectWatermark(watermarkData: WatermarkData) {
        // Selection is refused while PreShareManager is requesting or has unready content; the
        // current choice and all flags stay unchanged.
        if (PreShareManager.requesting) {
            ToastUtils.makeToast(R.string.preview_long_image_loading_watermark, Toast.LENGTH_SHORT).show()
            return
        } else if (PreShareManager.hasUnreadyContent()) {
            ToastUtils.makeToast(R.string.preview_long_image_failed_to_generate_image, Toast.LENGTH_SHORT).show()
            return
        }
        currentWatermark?.selected = false
        watermarkData.selected = true
        currentWatermark = watermarkData
        selectedLiveData.value = watermarkData
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes the group and material fetches, so their callbacks no longer post into this
        // model.
        disposables.dispose()
    }

    companion object {
        internal fun loadWatermarks(model: WatermarkViewModel, selectedIds: ArrayList<Int>) {
            // Used when the materials fetch fails: only the empty and default entries.
            val resultList = listOf(model.emptyWatermark, model.defaultWatermark)
            MaterialManager.getMaterialsByType<LargeImageWaterMark>(ThemeType.SHARING_WATER_MARK)
                    .subscribe({ materials ->
                        model.watermarkListLiveData.postValue(materials.map {
                            // A preselected material goes through selectWatermark, so it replaces
                            // the empty entry as the current choice unless PreShareManager blocks
                            // the change.
                            WatermarkData(it, selectedIds.contains(it.id)).apply {
                                if (selected) {
                                    model.selectWatermark(this)
                                }
                            }
                        }.toMutableList().apply {
                            // The empty entry goes at index 0 and the default entry is appended
                            // after the fetched materials.
                            add(0, model.emptyWatermark)
                        }.run { this + model.defaultWatermark })
                    }, { throwable ->
                        model.watermarkListLiveData.postValue(resultList)
                    }, Functions.EMPTY_ACTION, Functions.emptyConsumer())
                    .also { model.disposables.add(it) }
        }
    }
}
