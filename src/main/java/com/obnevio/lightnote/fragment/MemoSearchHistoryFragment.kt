/*
 * Shows a memo search screen's history as removable tag chips, plus four search shortcut buttons.
 * When the view is created it asks the view model to load history, then observes two LiveData
 * streams. Each non-null emission rebuilds the chip list from the view model's history list
 * through showHistory. Each chip and its delete icon get listeners that carry the chip's text, the
 * fragment, the flow layout and the shared layout params. Three view model flags each pick a
 * selected or plain circle background for one shortcut.
 */
package com.obnevio.lightnote.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.Observer
import com.evernote.ui.EvernoteFragment
import com.obnevio.discoveryinxiang.ui.FlowLayout
import com.obnevio.lightnote.R
import com.obnevio.lightnote.util.LightNoteTracker
import com.obnevio.lightnote.viewmodel.MemoSearchViewModel
import com.obnevio.lightnote.widget.calendar.CalendarUtils

class MemoSearchHistoryFragment : EvernoteFragment() {

    /**
     * Must be assigned before onViewCreated, because reading a lateinit property before assignment
     * throws.
     */
    lateinit var searchViewModel: MemoSearchViewModel

    companion object {
        fun getSearchViewModel(fragment: MemoSearchHistoryFragment) = fragment.searchViewModel

        /**
         * 显示搜索历史记录
         */
        fun showHistory(fragment: MemoSearchHistoryFragment, searchHistory: ArrayList<String>) {
            // Clearing first makes each call a full rebuild, so repeated emissions never duplicate
            // chips.
            fragment.requireView().findViewById<FlowLayout>(R.id.flow_history).removeAllViews()
            val tvHistory = fragment.requireView().findViewById<TextView>(R.id.tv_history)
            if (searchHistory.isEmpty()) {
                tvHistory.visibility = View.GONE
            } else {
                tvHistory.visibility = View.VISIBLE
            }
            // One params object is shared by every chip and also handed to both listeners. It is
            // 28dp tall, with 5dp side margins and a 10dp bottom margin.
            val params =
                ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, CalendarUtils.dpToPx(28))
            params.marginStart = CalendarUtils.dpToPx(5)
            params.marginEnd = CalendarUtils.dpToPx(5)
            params.bottomMargin = CalendarUtils.dpToPx(10)
            val flowLayout = fragment.requireView().findViewById<FlowLayout>(R.id.flow_history)
            for (history in searchHistory) {
                // Inflated with no parent, so the chip's layout comes from the params passed to
                // addView.
                val inflate =
                    LayoutInflater.from(flowLayout.context).inflate(R.layout.item_memo_history_view, null)
                // Texts longer than six characters are cut to six plus an ellipsis, so "shopping
                // list" shows "shoppi...". A text of exactly six characters shows unchanged. The
                // listeners still receive the full text.
                inflate.findViewById<TextView>(R.id.tv_content).text =
                    if (history.length > 6) "${history.substring(0, 6)}..." else history
                inflate.setOnClickListener(SearchHistoryTagClickListener(history, fragment, flowLayout, params))
                inflate.findViewById<ImageView>(R.id.iv_delete)
                    .setOnClickListener(SearchHistoryDeleteClickListener(history, fragment, flowLayout, params))
                flowLayout.addView(inflate, params)
            }
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_memo_search_history, container, false)
    }

    override fun getDialogId() = 0

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun getFragmentName() = "MemoSearchHistoryFragment"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //加载历史记录
        searchViewModel.loadSearchHistory()
        LightNoteTracker.track(SearchEventInit)

        view.findViewById<RelativeLayout>(R.id.search_tag).setOnClickListener(SearchTagClickListener(this))
        view.findViewById<RelativeLayout>(R.id.search_pic).setOnClickListener(SearchPicClickListener(this))
        view.findViewById<RelativeLayout>(R.id.search_link).setOnClickListener(SearchLinkClickListener(this))
        view.findViewById<RelativeLayout>(R.id.search_speech).setOnClickListener(SearchSpeechClickListener(this))

        // Null emissions are skipped. Otherwise the chips are redrawn from searchHistory, which
        // must be non-null here or the !! throws.
        searchViewModel.historyLiveData.observe(this, Observer {
            it ?: return@Observer
            showHistory(this, searchViewModel.searchHistory!!)
        })

        // A delete result redraws the chips the same way, from the view model's current list
        // rather than from the emitted value.
        searchViewModel.deleteResultLiveData.observe(this, Observer {
            it ?: return@Observer
            showHistory(this, searchViewModel.searchHistory!!)
        })

        // Each flag is read only here, so a background shows the flag's value at view creation and
        // does not follow later changes.
        if (searchViewModel.searchHistoryLoaded) {
            view.findViewById<RelativeLayout>(R.id.search_tag)
                .setBackground(AppCompatResources.getDrawable(requireContext(), R.drawable.background_history_circle_selected))
        } else {
            view.findViewById<RelativeLayout>(R.id.search_tag)
                .setBackground(AppCompatResources.getDrawable(requireContext(), R.drawable.background_history_circle))
        }

        if (searchViewModel.hasMoreResults) {
            view.findViewById<RelativeLayout>(R.id.search_pic)
                .setBackground(AppCompatResources.getDrawable(requireContext(), R.drawable.background_history_circle_selected))
        } else {
            view.findViewById<RelativeLayout>(R.id.search_pic)
                .setBackground(AppCompatResources.getDrawable(requireContext(), R.drawable.background_history_circle))
        }

        if (searchViewModel.hasNoResults) {
            view.findViewById<RelativeLayout>(R.id.search_link)
                .setBackground(AppCompatResources.getDrawable(requireContext(), R.drawable.background_history_circle_selected))
        } else {
            view.findViewById<RelativeLayout>(R.id.search_link)
                .setBackground(AppCompatResources.getDrawable(requireContext(), R.drawable.background_history_circle))
        }

    }

}
