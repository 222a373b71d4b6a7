/*
 * Shows the themes of the activity-scoped ThemeViewModel in a four-column grid and passes taps
 * back to it. The fragment owns the list the adapter reads: each new themeList replaces its
 * contents, and selectedTheme is mirrored into a field. A tap asks the view model to select the
 * theme, then redraws the old and the new cell so their selection overlays update.
 */
package com.evernote.ui.long_image.theme

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.long_image.watermark.WatermarkViewModel
import com.obnevio.lightnote.R
import me.drakeet.multitype.MultiTypeAdapter

class ThemeSelectorFragment : EvernoteFragment() {
    /**
     * Read lazily from the arguments; the first access throws if no guid was passed.
     */
    val guid: String by lazy {
        requireArguments().getString("extra_guid")
            ?: throw IllegalArgumentException("guid is null")
    }
    internal val watermarkViewModel by activityViewModels<WatermarkViewModel>()
    private val themeViewModel by activityViewModels<ThemeViewModel>()

    internal val themeAdapter = MultiTypeAdapter()
    internal val themeItems = ArrayList<Any>()
    internal var selectedTheme: ThemeData? = null

    override fun getFragmentName(): String =
        ThemeSelectorFragment::class.simpleName ?: ""

    override fun getDialogId(): Int = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_select_theme,
            container,
            false
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView = view.findViewById<RecyclerView>(R.id.theme_selector_view)
        recyclerView.adapter = themeAdapter
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 4)

        // The adapter is handed themeItems itself, so the observer below refills that same list in
        // place and only has to notify.
        with(themeAdapter) {
            register(ThemeData::class.java, ThemeItemBinder { themeData, _ ->
                onThemeSelected(themeData)
            })
            // Taps on VipThemeData cells do nothing.
            register(VipThemeData::class.java, EmptyThemeItemBinder { })
            setItems(themeItems)
        }

        themeViewModel.themeList.observe(viewLifecycleOwner, Observer {
            themeItems.clear()
            themeItems.addAll(it)
            themeAdapter.notifyDataSetChanged()
        })

        themeViewModel.selectedTheme.observe(viewLifecycleOwner, Observer {
            selectedTheme = it
        })

        // Loads on first creation, or when the activity-scoped view model holds no list yet
        // (for example after the process was recreated).
        if (savedInstanceState == null || themeViewModel.themeList.value.isNullOrEmpty()) {
            themeViewModel.loadLocalThemes()
        }
    }

    /**
     * Both indices are taken before selectTheme runs, so currentIndex still points at the
     * previously selected cell; if either theme is not listed, position 0 is refreshed in its
     * place.
     */
    internal fun onThemeSelected(newTheme: ThemeData) {
        val currentIndex = indexOfTheme(selectedTheme)
        val newIndex = indexOfTheme(newTheme)

        themeViewModel.selectTheme(newTheme)

        themeAdapter.run {
            notifyItemChanged(currentIndex)
            notifyItemChanged(newIndex)
        }
    }

    // Position of the theme in the adapter, 0 when it isn't listed
    private fun indexOfTheme(themeData: ThemeData?): Int {
        // Matching uses equals; a null theme matches nothing and falls through to 0.
        themeAdapter.items.forEachIndexed { index, o ->
            if (o == themeData) {
                return index
            }
        }
        return 0
    }
}
