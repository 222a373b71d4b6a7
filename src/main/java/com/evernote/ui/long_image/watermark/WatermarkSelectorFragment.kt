/*
 * Shows the watermark choices as a four-column grid and lets the user pick one or edit it. Both
 * view models are shared at activity scope, so the list and the selection outlive this fragment's
 * view. Setup asks WatermarkViewModel to load on a fresh start and registers a separate binder for
 * plain and for empty items. It then observes the list and the selection, whose observers fill
 * watermarkItems and selectedWatermark for the click listeners and selectWatermark to read. Each
 * selection change goes through the view model, and then the old and new rows are redrawn.
 */
package com.evernote.ui.long_image.watermark

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.long_image.theme.ThemeViewModel
import com.obnevio.lightnote.R
import me.drakeet.multitype.MultiTypeAdapter

class WatermarkSelectorFragment: EvernoteFragment() {

    private val watermarkViewModel: WatermarkViewModel by activityViewModels()

    internal val themeViewModel: ThemeViewModel by activityViewModels()

    internal val watermarkAdapter = MultiTypeAdapter()

    /**
     * The adapter holds this same list; WatermarkListObserver replaces its contents in place, so
     * the reference never changes.
     */
    internal val watermarkItems = ArrayList<Any>()

    /**
     * Lazy, so the arguments are read on first use; a missing entry gives an empty string.
     */
    val guid by lazy {
        requireArguments().getString("extra_guid") ?: ""
    }

    override fun getFragmentName(): String {
        return WatermarkSelectorFragment::class.simpleName ?: ""
    }

    override fun getDialogId(): Int {
        return 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_select_watermark, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loads only on a fresh start, so a recreated view keeps the activity-scoped list and
        // selection.
        if (savedInstanceState == null) {
            watermarkViewModel.loadCurrentWatermark()
        }

        view.findViewById<RecyclerView>(R.id.recyclerview).apply {
            adapter = watermarkAdapter
            layoutManager = GridLayoutManager(context, 4)
        }
        // The adapter picks a binder by the item's class, so EmptyWatermarkData rows use the empty
        // binder and not the plain one.
        watermarkAdapter.register(WatermarkData::class.java, WatermarkItemBinder(WatermarkSelectFunction(this)))
        watermarkAdapter.register(EmptyWatermarkData::class.java, EmptyWatermarkItemBinder(EmptyWatermarkFunction(this)))
        watermarkAdapter.items = watermarkItems
        view.findViewById<TextView>(R.id.edit_watermark).setOnClickListener(EditWatermarkClickListener(this))

        // Tied to the view lifecycle, so updates stop when the view is destroyed and are delivered
        // again once it is recreated.
        watermarkViewModel.watermarkListLiveData.observe(viewLifecycleOwner, WatermarkListObserver(this))

        watermarkViewModel.selectedLiveData.observe(viewLifecycleOwner, SelectedWatermarkObserver(this))
    }

    internal var selectedWatermark: WatermarkData? = null
    internal fun selectWatermark(watermark: WatermarkData) {
        // Both indices are taken before the view model changes any flags. Both rows are redrawn
        // even if the view model refuses the change, which leaves them as they were.
        val lastSelectedIndex = indexOfWatermark(selectedWatermark)
        val selectedIndex = indexOfWatermark(watermark)
        watermarkViewModel.selectWatermark(watermark)
        watermarkAdapter.notifyItemChanged(lastSelectedIndex)
        watermarkAdapter.notifyItemChanged(selectedIndex)
    }

    private fun indexOfWatermark(watermarkData: WatermarkData?): Int {
        // Compares with equals. With no match, including null, the result is 0, so the first row
        // is the one redrawn.
        watermarkAdapter.items.forEachIndexed { index, item ->
            if (item == watermarkData) {
                return index
            }
        }
        return 0
    }

}
