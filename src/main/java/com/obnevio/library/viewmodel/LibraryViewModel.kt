/*
 * Drives a paged, filterable list of third-party materials. One observer watches the six filter
 * LiveData (keyword, sort, orientation, format, color and style) forever. Any change invalidates
 * the current data source, so Paging asks the factory for a fresh MaterialDataSource and reloads
 * from the start. Each source cancels its previous load job before launching another and reports
 * status through loadState. The view model registers for material-VIP membership changes on
 * creation and unregisters in onCleared.
 */
package com.obnevio.library.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Config
import androidx.paging.DataSource
import androidx.paging.PageKeyedDataSource
import androidx.paging.PagedList
import androidx.paging.toLiveData
import com.obnevio.library.bean.AssetFormat
import com.obnevio.library.bean.ColorType
import com.obnevio.library.bean.GraphicalStyle
import com.obnevio.library.bean.Orientation
import com.obnevio.library.bean.SortType
import com.obnevio.library.bean.ThirdPartyMaterial
import com.obnevio.livedata.PropertyAwareMutableLiveData
import com.obnevio.membership.model.MembershipType
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.Logger
import app.membership.MembershipListener
import app.membership.MembershipManager
import repository.LibraryRepository
import android.util.Log

class LibraryViewModel(repository: LibraryRepository) : ViewModel(),MembershipListener {

    val page = MutableLiveData<Int>(0)

    val keyWord = PropertyAwareMutableLiveData<String>("")

    /**
     * The delivered value is ignored; any change to any filter leads to the same invalidation.
     */
    private val filterObserver= object : Observer<Any>{
        override fun onChanged(o: Any?) {
            //当传入的LiveData接收到更改时，onChange（）实现会调用。
            invalidateSource()
        }

    }

    fun invalidateSource(){
        // The safe call does nothing while no source has been created yet. Invalidating makes the
        // PagedList LiveData call create() again for a new source.
        dataSourceFactory.dataSource?.invalidate()
    }

    val refresh = MutableLiveData<Any>()

    val loadState = MutableLiveData<LoadState>(LoadState.NORMAL)

    /**
     * Each page asks for 10 items; the other paging settings keep the Config defaults.
     */
    private val config = Config(
            pageSize = 10,
    )

    private val dataSourceFactory = MaterialDataSourceFactory()

    val materials: LiveData<PagedList<ThirdPartyMaterial>> = dataSourceFactory.toLiveData(config)


    val sortType = PropertyAwareMutableLiveData<SortType>(SortType.BEST)

    val orientation = PropertyAwareMutableLiveData<Orientation>(Orientation.NO_FILTER)

    val assetFormat = PropertyAwareMutableLiveData<AssetFormat>(AssetFormat.NO_FILTER)

    val colorType = PropertyAwareMutableLiveData<ColorType>(ColorType.NO_FILTER)

    val graphicalStyle = PropertyAwareMutableLiveData<GraphicalStyle>(GraphicalStyle.NO_FILTER)

    init {
        MembershipManager.getInstance().addListener(MembershipType.MATERIAL_VIP,this)

        keyWord.observeForever(filterObserver)
        sortType.observeForever(filterObserver)
        orientation.observeForever(filterObserver)
        assetFormat.observeForever(filterObserver)
        colorType.observeForever(filterObserver)
        graphicalStyle.observeForever(filterObserver)
    }

    /**
     * Only the membership listener is removed here.
     */
    override fun onCleared() {
        MembershipManager.getInstance().removeMaterialVipListener(this)
    }

    inner class MaterialDataSourceFactory : DataSource.Factory<Int, ThirdPartyMaterial>(){
        /**
         * Holds the most recently created source, so invalidateSource always targets the newest
         * one; only create() assigns it.
         */
        var dataSource:MaterialDataSource?= null
            private set
        override fun create(): DataSource<Int, ThirdPartyMaterial> {

            dataSource=MaterialDataSource()
            return dataSource!!
        }

    }

    inner class MaterialDataSource : PageKeyedDataSource<Int, ThirdPartyMaterial>() {

        private var loadJob: Job? = null

        override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, ThirdPartyMaterial>) {
            // Cancelling first keeps an older load from delivering results after a newer one has
            // started.
            loadJob?.cancel()

            // postValue is used because Paging may call loadInitial off the main thread.
            loadState.postValue(LoadState.LOADING)
            loadJob = viewModelScope.launch {


            }


        }

        override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, ThirdPartyMaterial>) {

            loadJob?.cancel()
            loadJob = viewModelScope.launch {


            }
        }

        /**
         * Only logs and never calls the callback, so no pages are ever prepended.
         */
        override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, ThirdPartyMaterial>) {
            val logger = Logger.instance
            // level 6: error
            if (logger.isLoggable(Log.ERROR, null)) {
                logger.log(Log.ERROR, null, null, "loadBefore called unexpected")
            }
        }

    }


}
