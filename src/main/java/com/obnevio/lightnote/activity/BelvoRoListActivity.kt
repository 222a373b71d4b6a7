/*
 * Shows a tree of tags in one RecyclerView and keyword search results in a second, switching
 * between them and a search-history panel. Both adapters share one layout config, one click
 * callback and one adapter listener. The activity observes the view model's LiveData: tag and
 * tag-state lists feed the main adapter, an edited name updates the selected node, and search
 * results are reordered before they reach the search adapter. Loading starts only after every
 * observer is registered, and runs again when a result returns for request code 1.
 */
package com.obnevio.lightnote.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.room.entity.BelvoRo
import com.evernote.util.KeyboardUtil
import com.evernote.util.StatusBarUtil
import com.obnevio.discoveryinxiang.ui.FlowLayout
import com.obnevio.lightnote.R
import com.obnevio.lightnote.adapter.BelvoRoTreeAdapter
import com.obnevio.lightnote.bean.BelvoRoNodeData
import com.obnevio.lightnote.repository.LightNoteRepository
import com.obnevio.lightnote.viewmodel.BelvoRoViewModel
import com.obnevio.utils.SharedPrefsUtil
import app.context.dpToPx
import tree.TreeItemConfig
import app.tree.TreeNode
import io.reactivex.internal.functions.Functions
import com.jakewharton.rxbinding3.widget.afterTextChangeEvents
import com.jakewharton.rxbinding3.widget.textChanges

class BelvoRoListActivity : BaseTitleBarActivity() {

    companion object {

        /**
         * Mode value passed to updateTagNode when an edited tag name arrives.
         */
        const val DEFAULT_MODE = 0

    }

    private val viewModel by viewModels<BelvoRoViewModel>()
    /**
     * Node that an edited tag name is applied to; while it is null, names emitted by editedTagName
     * are ignored.
     */
    private var selectedItem: TreeNode<BelvoRoNodeData>? = null
    /**
     * One config object serves both adapters: a single column, full screen width less 13dp, and a
     * minimum item height. Each getter recomputes its value on every read.
     */
    private val treeConfigLazy = lazy {
        object : TreeItemConfig {
            override val spanCount: Int
                get() = 1
            override val itemWidth: Int
                get() = resources.displayMetrics.widthPixels - dpToPx(13)
            override val itemMinHeight: Int
                get() = dpToPx(144)
            override val itemSpacing: Int
                get() {
                    return dpToPx(26)
                }
        }
    }
    /**
     * Two separate adapters are built from the same config, so the full list and the search list
     * keep independent data.
     */
    private val tagTreeAdapterLazy by lazy { BelvoRoTreeAdapter(treeConfigLazy.value) }
    private val searchTagTreeAdapterLazy by lazy { BelvoRoTreeAdapter(treeConfigLazy.value) }

    override fun getTitleText(): String {
        return getString(R.string.all_tags)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_light_note_tag_list
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result for request code 1 reloads both tags and their states, whatever the
        // resultCode.
        if (requestCode == 1) {
            viewModel.loadTags()
            viewModel.loadTagStates()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StatusBarUtil.setStatusBarColor(this, resources.getColor(R.color.light_note_main_bg))
        LightNoteRepository.setActive(true)
        findViewById<RecyclerView>(R.id.rv_taglist).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = tagTreeAdapterLazy
        }
        findViewById<RecyclerView>(R.id.rv_taglist_search).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = searchTagTreeAdapterLazy
        }
        // One callback instance is shared, so taps in the full list and the search list are
        // handled the same way.
        val treeClickListener = TagClickCallback(this)
        tagTreeAdapterLazy.setClickCallback(treeClickListener)
        searchTagTreeAdapterLazy.setClickCallback(treeClickListener)
        val adapterCallback = TagAdapterListener(this)
        tagTreeAdapterLazy.setAdapterListener(adapterCallback)
        searchTagTreeAdapterLazy.setAdapterListener(adapterCallback)

        // Two streams watch the same search field. RxBinding's textChanges also emits the current
        // text as soon as it is subscribed.
        findViewById<EditText>(R.id.et_search_all_tag).textChanges().subscribe(SearchTextFilter, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())

        findViewById<EditText>(R.id.et_search_all_tag).afterTextChangeEvents().subscribe(SearchTextChangeListener(this), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())

        findViewById<ImageView>(R.id.iv_btn_cancel).setOnClickListener(CancelSearchClickListener(this))
        findViewById<TextView>(R.id.tv_btn_cancel).setOnClickListener(CancelButtonClickListener(this))
        findViewById<EditText>(R.id.et_search_all_tag).onFocusChangeListener = SearchFocusChangeListener(this)
        findViewById<EditText>(R.id.et_search_all_tag).setOnClickListener(SearchClickListener(this))
        findViewById<EditText>(R.id.et_search_all_tag).setOnEditorActionListener(SearchEditorActionListener(this))

        viewModel.tags().observe(this) {
            if (it != null) {
                tagTreeAdapterLazy.setTags(it)
                // Emptiness is read from the adapter's itemCount after setTags, so it reflects
                // what the list actually shows. postValue delivers it later on the main thread.
                viewModel.tagListEmpty().postValue(tagTreeAdapterLazy.itemCount <= 0)
            }
        }

        viewModel.tagStates().observe(this) {
            if (it != null) {
                tagTreeAdapterLazy.updateTagStates(it)
                // A state update can change the visible item count, so emptiness is recomputed
                // here as well.
                viewModel.tagListEmpty().postValue(tagTreeAdapterLazy.itemCount <= 0)
            }
        }

        viewModel.editedTagName().observe(this) {
            if (it != null) {
                selectedItem?.apply {
                    viewModel.updateTagNode(this, tagTreeAdapterLazy, DEFAULT_MODE, "", it)
                }
            }
        }

        // A search result hides the keyboard and the history panel and shows the search list in
        // place of the history.
        viewModel.searchResults().observe(this) {
            if (it != null) {
                KeyboardUtil.hideKeyboard(this, findViewById<EditText>(R.id.et_search_all_tag))
                findViewById<ConstraintLayout>(R.id.view_container_search_history).visibility = View.GONE
                findViewById<RecyclerView>(R.id.rv_taglist_search).visibility = View.VISIBLE
                // Tags of level 1 are listed before all others
                val sortedNodes = ArrayList<TreeNode<BelvoRoNodeData>>()
                // Two filters make a stable partition, keeping relative order inside each group:
                // levels [2,1,3,1] become [1,1,2,3]. A node with null data has a null level and
                // lands in the second group.
                sortedNodes.addAll(it.filter { node -> (node.data?.originData as BelvoRo?)?.level == 1 })
                sortedNodes.addAll(it.filter { node -> (node.data?.originData as BelvoRo?)?.level != 1 })
                searchTagTreeAdapterLazy.setNodes(sortedNodes)
                viewModel.searchResultEmpty().postValue(searchTagTreeAdapterLazy.itemCount <= 0)
            }
        }

        // Only the empty-result label is toggled; the search list stays visible behind it.
        viewModel.searchResultEmpty().observe(this) {
            if (it != null) {
                findViewById<TextView>(R.id.tv_container_search_result_empty).visibility =
                    if (it) View.VISIBLE else View.GONE
            }
        }

        // Loads are requested after every observer above is attached, so the first emissions are
        // not missed.
        viewModel.loadTags()
        viewModel.loadTagStates()
    }

    private fun search(keyword: String) {
        // Results arrive asynchronously through the searchResults observer registered in onCreate.
        viewModel.searchTags(keyword)
    }

    private fun showSearchHistory() {
        findViewById<TextView>(R.id.tv_btn_cancel).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.view_container_search_history).visibility = View.VISIBLE
        // Refreshing can hide the history panel again when no history is stored, overriding the
        // VISIBLE set just above.
        refreshSearchHistory()
        findViewById<RecyclerView>(R.id.rv_taglist).visibility = View.GONE
        findViewById<RecyclerView>(R.id.rv_taglist_search).visibility = View.GONE
    }

    private fun refreshSearchHistory() {
        // History entries are stored as a string list under the "sp_search_history" preference
        // key.
        val searchHistoryList = SharedPrefsUtil.getStringList(this, "sp_search_history")
        // Old chips are removed first, so repeated refreshes rebuild the list instead of appending
        // duplicates.
        findViewById<FlowLayout>(R.id.flow_history).removeAllViews()
        if (searchHistoryList.isNullOrEmpty()) {
            findViewById<ConstraintLayout>(R.id.view_container_search_history).visibility = View.GONE
        } else {
            findViewById<ConstraintLayout>(R.id.view_container_search_history).visibility = View.VISIBLE
            // One MarginLayoutParams instance (28dp high, 5dp side margins, 10dp bottom margin) is
            // reused for every chip.
            val itemLayoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(28)).apply {
                marginStart = dpToPx(5)
                marginEnd = dpToPx(5)
                bottomMargin = dpToPx(10)
            }
            val flowLayout = findViewById<FlowLayout>(R.id.flow_history)
            for (searchHistory in searchHistoryList) {
                val itemView = LayoutInflater.from(flowLayout.context).inflate(R.layout.item_memo_history_view, null)
                // Labels longer than six characters are cut: "groceries" is shown as "grocer...".
                itemView.findViewById<TextView>(R.id.tv_content).text = if (searchHistory.length > 6) {
                    "${searchHistory.substring(0, 6)}..."
                } else {
                    searchHistory
                }
                // The chip and its delete icon get separate listeners, each holding the full entry
                // rather than the truncated label.
                itemView.setOnClickListener(HistoryItemClickListener(searchHistory, this, flowLayout, searchHistoryList, itemLayoutParams))
                itemView.findViewById<ImageView>(R.id.iv_delete).setOnClickListener(HistoryItemDeleteListener(searchHistory, this, flowLayout, searchHistoryList, itemLayoutParams))
                val params = itemLayoutParams
                flowLayout.addView(itemView, params)
            }
        }
    }
}
