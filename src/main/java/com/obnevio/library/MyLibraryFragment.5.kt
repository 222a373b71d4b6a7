package com.obnevio.library

import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evernote.audio.AudioPlayer
import com.evernote.client.SyncService
import com.evernote.ui.EvernoteFragment
import com.evernote.util.Global
import com.google.gson.JsonObject
import com.obnevio.library.bean.MatchType
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.MaterialInfoBean
import com.obnevio.library.constants.MaterialDataType
import com.obnevio.library.constants.Tab
import com.obnevio.library.http.AccountType
import com.obnevio.library.http.LibraryApi
import com.obnevio.library.http.LibrarySyncScheduler
import com.obnevio.library.http.SyncEvent
import com.obnevio.library.http.SyncType
import com.obnevio.lightnote.R
import com.obnevio.lightnote.util.ScreenUtil
import com.obnevio.rxbus.RxBusSubscribe
import app.remoteconfig.ConfigManager
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import kotlin.properties.ReadOnlyProperty
import logger.Logger2
import library.material.MaterialSelection
import util.SortType
import util.ViewTypePreferences

// Members of this class used below and declared elsewhere in it:
// fun getFilterVideo(fragment: MyLibraryFragment): Int
// fun getFilterAudio(fragment: MyLibraryFragment): Int
// fun getFilterFile(fragment: MyLibraryFragment): Int
// fun getFilterAll(fragment: MyLibraryFragment): Int
// fun getFilterPicture(fragment: MyLibraryFragment): Int
// private fun addAlbumUri(uri: Uri)
// fun getSortType(fragment: MyLibraryFragment): LibraryViewTypePrefs
// private fun stopRefreshing()
// fun getGridLayoutManager(fragment: MyLibraryFragment): GridLayoutManager?
// private fun startInitialSync()
// fun getMaterialAdapter(fragment: MyLibraryFragment): MaterialListAdapter?
// private fun loadDataFromDatabase()
// fun isEditMode(fragment: MyLibraryFragment): Boolean
// fun getRecyclerView(fragment: MyLibraryFragment): RecyclerView?
// override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)
// inner class GridItemHolder(view: View) : RecyclerView.ViewHolder(view)
// inner class ListItemHolder(view: View) : RecyclerView.ViewHolder(view)
// inner class HeaderHolder(view: View) : RecyclerView.ViewHolder(view)
// inner class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)
open class MyLibraryFragment : EvernoteFragment(), SwipeRefreshLayout.OnRefreshListener, LibraryCallback,
    Handler.Callback, ActionMode.Callback {

  private var audioPlayer: AudioPlayer? = null
  private var dataSource: LibraryDataSource? = null
  private var rootView: View? = null
  private var searchLayout: LinearLayout? = null
  private var isDataLoaded = false
  private var animationDuration = 0L
  private var translationOffset = 0f
  private var actionMode: ActionMode? = null
  private var shouldResetPosition = false
  private var isFirstLoad = false
  private val gaName: String
  private val searchEnableKey: String
  private val requestCode: Int
  private var tab: Tab? = null
  private lateinit var layoutType: LibraryViewTypePrefs
  private var sortType: SortType? = null
  private val indexMap: HashMap<String, Int>
  private var searchKeyword: String? = null
  private val matchedItems: ArrayList<MaterialInfoBean>
  private val searchModeDelegate: ReadOnlyProperty<MyLibraryFragment, Boolean>

  private val isSearchMode: Boolean
    get() = searchModeDelegate.getValue(this, ::isSearchMode)

  override fun onResume() {
    if (Logger2.isLoggable(4, null)) {
      Logger2.debug(4, null, null, "onResume shouldRefreshData = " + MaterialSelection.isSelectionMode())
    }
    super.onResume()

    searchLayout?.let {
      it.visibility = if (ConfigManager.getInstance().getValue(searchEnableKey, false) as Boolean) View.VISIBLE else View.GONE
    }

    // Moves the root view back to y = 0 once, then clears the flag so later resumes don't animate
    // again.
    if (shouldResetPosition) {
      shouldResetPosition = false
      rootView?.animate()?.y(0f)?.setDuration(animationDuration)?.setListener(null)?.start()
    }

    // A material edited while it was open is dropped from the search results
    // when its title no longer matches the search keyword.
    val material = MaterialSelection.getCurrentMaterial()
    // refreshNeeded is recomputed below whenever a material is current, so only the search-result
    // check decides whether to reload in that case.
    var refreshNeeded = material != null
    if (material != null) {
      var itemChanged = false
      if (isSearchMode) {
        val bean = matchedItems.firstOrNull {
          TextUtils.equals(it.materialId, MaterialSelection.getCurrentMaterial()?.materialId)
        }
        if (bean != null) {
          // Only results that matched on the title are re-checked. The test compares the whole new
          // name to the keyword, ignoring case, and the result is dropped when they differ.
          itemChanged = bean.matchedFields?.contains(MatchType.TITLE.value) == true && MaterialSelection.getCurrentMaterial()?.name?.equals(searchKeyword ?: "", ignoreCase = true) != true
          if (itemChanged) matchedItems.remove(bean)
        }
      }
      // The current material is cleared so this check runs once per returning edit.
      MaterialSelection.setCurrentMaterial(null)
      refreshNeeded = itemChanged
    }

    // When nothing was dropped, the list is reloaded only if selection mode was left on. Selection
    // mode is always switched off before reloading.
    if (!refreshNeeded) {
      if (MaterialSelection.isSelectionMode()) {
        MaterialSelection.setSelectionMode(false)
        loadDataFromDatabase()
      }
    } else {
      MaterialSelection.setSelectionMode(false)
      loadDataFromDatabase()
    }
    audioPlayer?.resume()
  }

  override fun onStart() {
    if (Logger2.isLoggable(4, null)) {
      Logger2.debug(4, null, null, "onStart")
    }
    super.onStart()
  }

  override fun onStop() {
    if (Logger2.isLoggable(4, null)) {
      Logger2.debug(4, null, null, "onStop")
    }
    super.onStop()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    if (Logger2.isLoggable(4, null)) {
      Logger2.debug(4, null, null, "onViewCreated")
    }
    super.onViewCreated(view, savedInstanceState)
    startInitialSync()
    intent?.data?.also { addAlbumUri(it) }
  }

  override fun setArguments(args: Bundle?) {
    if (Logger2.isLoggable(4, null)) {
      Logger2.debug(4, null, null, "set arguments")
    }
    super.setArguments(args)
    // The arguments must carry a Tab under "TAB_TYPE". The cast to a non-null Tab throws if it is
    // absent.
    tab = arguments?.getSerializable("TAB_TYPE") as Tab
    // The picture tab defaults to grid layout and every other tab to list. Sort order defaults to
    // date created.
    layoutType = when (tab) {
      Tab.TAB_PICTURE -> ViewTypePreferences.getViewType(gaName, tab, LibraryViewTypePrefs.GRID)
      else -> ViewTypePreferences.getViewType(gaName, tab, LibraryViewTypePrefs.LIST)
    }
    sortType = SortType.load(gaName, tab, SortType.DATE_CREATED)
  }

  /**
   * Reloads the list when a library sync completes.
   *
   * @param syncCompleteEvent The synchronous event
   */
  @Keep
  @RxBusSubscribe
  fun syncCompleteRefresh(syncCompleteEvent: SyncEvent) {
    if (Logger2.isLoggable(4, null)) {
      Logger2.debug(4, null, null, "syncCompleteRefresh")
    }
    // SYNC_ONLY just reloads. Any other sync type clears the stored layout and sort order for
    // gaName, resets the API when a data source exists, cancels scheduled syncs, closes the screen
    // and requests a new sync.
    if (syncCompleteEvent.syncType == SyncType.SYNC_ONLY) {
      loadDataFromDatabase()
      stopRefreshing()
    } else {
      loadDataFromDatabase()
      stopRefreshing()
      ViewTypePreferences.clearViewType(gaName)
      SortType.clearSortOrder(gaName)
      if (dataSource != null) {
        LibraryApi.reset()
      }
      LibrarySyncScheduler.cancel()
      finishActivity()
      SyncService.requestSync(null, "LibraryListFragment/syncCompleteRefresh")
    }
  }

  override fun getDialogId(): Int = 6525

  override fun onHandled() {}

  override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
    return true
  }

  override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
    return true
  }

  inner class MaterialListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val sdf = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
    var items: List<Material> = ArrayList(0)

    override fun getItemViewType(position: Int): Int {
      var index = position
      val itemCount = items.size
      // An empty list still shows one row, the empty view, at position 0.
      return if (index == 0 && itemCount == 0) {
        getFilterAudio(this@MyLibraryFragment)
      } else if (isEditMode(this@MyLibraryFragment)) {
        if (items[index].materialId == null) {
          getFilterVideo(this@MyLibraryFragment)
        } else {
          when (getSortType(this@MyLibraryFragment)) {
            LibraryViewTypePrefs.GRID -> getFilterFile(this@MyLibraryFragment)
            LibraryViewTypePrefs.LIST -> getFilterPicture(this@MyLibraryFragment)
          }
        }
      } else {
        // Outside edit mode, position 0 is the header and items shift by one. With 3 items,
        // position 2 shows items[1].
        if (index == 0 && itemCount > 0) {
          getFilterAll(this@MyLibraryFragment)
        } else {
          index--
          if (items[index].materialId == null) {
            getFilterVideo(this@MyLibraryFragment)
          } else {
            when (getSortType(this@MyLibraryFragment)) {
              LibraryViewTypePrefs.GRID -> getFilterFile(this@MyLibraryFragment)
              LibraryViewTypePrefs.LIST -> getFilterPicture(this@MyLibraryFragment)
            }
          }
        }
      }
    }

    /**
     * Must agree with getItemViewType. An empty list counts 1 for the empty row, and outside edit
     * mode the header adds 1, so 3 items give 4 rows.
     */
    override fun getItemCount(): Int {
      val count = items.size
      return if (isEditMode(this@MyLibraryFragment)) {
        if (count == 0) 1 else count
      } else {
        if (count == 0) 1 else count + 1
      }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
      if (payloads.isEmpty()) {
        onBindViewHolder(holder, position)
      } else {
        // A non-empty payload is taken to be an Int download progress, and only the first payload
        // is read.
        val progress = payloads[0] as Int
        if (holder is GridItemHolder) {
          holder.progressBar.progress = progress
          // At the start of a download (progress 0 or 1) the download icon is swapped for the
          // progress bar. Later updates only move the bar.
          if (progress <= 1) {
            holder.downloadView.visibility = View.GONE
            holder.progressBar.visibility = View.VISIBLE
          }
        } else if (holder is ListItemHolder) {
          holder.progressBar.progress = progress
          if (progress <= 1) {
            holder.downloadView.visibility = View.GONE
            holder.progressBar.visibility = View.VISIBLE
          }
        }
      }
    }

    fun updateLayoutManager() {
      // Only grid layout needs a span lookup. Header, empty and date rows take the full span
      // count, and items take one cell.
      if (getSortType(this@MyLibraryFragment) == LibraryViewTypePrefs.GRID) {
        getGridLayoutManager(this@MyLibraryFragment)?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
          override fun getSpanSize(position: Int): Int {
            val type = this@MaterialListAdapter.getItemViewType(position)
            return when (type) {
              getFilterAll(this@MyLibraryFragment), getFilterAudio(this@MyLibraryFragment), getFilterVideo(this@MyLibraryFragment) -> getGridLayoutManager(this@MyLibraryFragment)!!.spanCount
              else -> 1
            }
          }
        }
        getRecyclerView(this@MyLibraryFragment)?.layoutManager = getGridLayoutManager(this@MyLibraryFragment)
        getMaterialAdapter(this@MyLibraryFragment)?.notifyDataSetChanged()
      }
    }

    private fun loadThumbnail(material: Material, imageView: ImageView) {
      // A dirty item with a local file is shown from disk, since the server copy may not match it
      // yet.
      if (material.dirty && material.localFilePath != null) {
        Glide.with(imageView).load(File(material.localFilePath))
            .apply(RequestOptions().override(ScreenUtil.dp(context, 165f), ScreenUtil.dp(context, 165f))
                .h0(com.bumptech.glide.load.resource.bitmap.i_2(), com.bumptech.glide.load.resource.bitmap.y_2(ScreenUtil.dp(context, 6f))))
            .into(imageView)
        return
      }
      // A missing token is sent as an empty header value rather than skipping the request.
      val authToken = Global.accountManager().account.info().authToken ?: ""
      val serviceData = JsonObject()
      serviceData.addProperty("materialId", material.materialId)
      serviceData.addProperty("materialDataType", MaterialDataType.THUMBNAIL.id)
      val serviceUrl = Global.accountManager().account.info().serviceUrl
      // The JSON service data is put into the query string as is.
      val url = "$serviceUrl/files/common-services/binary-datas?serviceType=1&serviceData=$serviceData"
      val headersBuilder = v1.j_2.a_2()
      headersBuilder.a("yxbj-auth-token", authToken)
      headersBuilder.a("yxbj-account-type", AccountType.getAccountType().toString())
      val glideUrl = v1.g_2(url, headersBuilder.b())
      // While loading, or on failure, an icon chosen by file extension is shown. A null extension
      // is looked up as "".
      Glide.with(imageView).load(glideUrl)
          .W(MaterialSelection.getIconForExtension(material.extension ?: ""))
          .apply(RequestOptions().override(ScreenUtil.dp(context, 165f), ScreenUtil.dp(context, 165f))
              .h0(com.bumptech.glide.load.resource.bitmap.i_2(), com.bumptech.glide.load.resource.bitmap.y_2(ScreenUtil.dp(context, 6f))))
          .into(imageView)
    }

    /**
     * Returns the adapter position, not the list index: it adds 1 for the header outside edit
     * mode. Returns -1 for a null or empty id, or when no item matches.
     */
    fun findPosition(id: String?): Int {
      if (TextUtils.isEmpty(id)) return -1
      items.run {
        for (position in 0..size.minus(1)) if (id.equals(get(position).materialId)) return position + (if (isEditMode(this@MyLibraryFragment)) 0 else 1)
      }
      return -1
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
      super.onAttachedToRecyclerView(recyclerView)
      // The span lookup depends on this adapter's view types, so it is installed once the adapter
      // is attached.
      updateLayoutManager()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
      return viewGroup.run {
        when (viewType) {
          getFilterFile(this@MyLibraryFragment) -> GridItemHolder(LayoutInflater.from(mActivity).inflate(R.layout.library_grid_item, viewGroup, false))
          getFilterPicture(this@MyLibraryFragment) -> ListItemHolder(LayoutInflater.from(mActivity).inflate(R.layout.library_list_item, viewGroup, false))
          getFilterAll(this@MyLibraryFragment) -> HeaderHolder(LayoutInflater.from(mActivity).inflate(R.layout.library_list_item_header, viewGroup, false))
          getFilterVideo(this@MyLibraryFragment) -> DateHolder(LayoutInflater.from(mActivity).inflate(R.layout.library_list_item_time, viewGroup, false))
          else -> EmptyViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.library_list_item_empty, viewGroup, false))
        }
      }
    }
  }

  inner class DateHolder(view: View) : RecyclerView.ViewHolder(view) {
    val createDateView: TextView = view.findViewById(R.id.material_item_create_date)
    init {
      view.tag = getFilterAll(this@MyLibraryFragment)
    }
  }

}
