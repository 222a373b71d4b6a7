/*
 * Shows one tab of background materials, either VIP or free depending on its tag argument. On view
 * creation it registers on the RxBus, builds the adapter, and subscribes to home-background
 * materials. The materials pass through UserLimitFilter and reach the adapter through
 * MaterialListConsumer, and errors are logged. A click posts a MaterialSelectEvent that carries
 * this fragment's tag, and every registered fragment with a different tag clears its selection. As
 * a result, only one tab shows a choice at a time. The subscription ends in onDestroyView and the
 * bus registration ends in onDestroy.
 */
package com.obnevio.mine.fragment

import com.obnevio.material.vip.common.bean.ProfileBackground
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.base.BaseFragment
import com.obnevio.lightnote.R
import com.obnevio.mine.adapter.ChooseMaterialAdapter
import com.obnevio.rxbus.RxBusSubscribe
import event.MaterialSelectEvent
import bus.RxBus
import io.reactivex.disposables.Disposable
import io.reactivex.internal.functions.Functions
import material.cache.MaterialManager
import app.theme.model.ThemeType

class MaterialFragment : BaseFragment() {
    internal var adapter: ChooseMaterialAdapter? = null
    /**
     * Defaults to "extra_free" when no tag argument was given. It is compared with "extra_vip"
     * here, and with both values in UserLimitFilter.
     */
    internal var tag = ""
    private var materialDisposable: Disposable? = null

    companion object {

        @JvmStatic
        fun newInstance(tag: String?, defaultUrl: String?): MaterialFragment {
            return MaterialFragment().apply {
                arguments = Bundle().apply {
                    putString("key_extra_tag", tag)
                    putString("key_extra_default_url", defaultUrl)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = activity as EvernoteFragmentActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.material_fragment, container, false)
    }

    override fun onDestroyView() {
        materialDisposable?.dispose()
        materialDisposable = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        RxBus.getDefault().register(this)
        tag = arguments?.getString("key_extra_tag") ?: "extra_free"
        // A missing default URL becomes an empty string. In the free list, this lets the adapter
        // preselect the item with id 102.
        val defaultUrl = arguments?.getString("key_extra_default_url") ?: ""
        adapter = ChooseMaterialAdapter(
                tag == "extra_vip",
                account.authToken,
                defaultUrl
        )

        view.findViewById<RecyclerView>(R.id.rcv_list).run {
            layoutManager = LinearLayoutManager(mActivity)
            adapter = this@MaterialFragment.adapter
            this@MaterialFragment.adapter?.listener = MaterialSelectionListener(this@MaterialFragment)
        }

        // This subscription is disposed in onDestroyView, so results no longer reach an adapter
        // whose view is gone.
        materialDisposable = MaterialManager
                .getMaterialsByType<ProfileBackground>(ThemeType.HOME_BACKGROUND)
                .map(UserLimitFilter<Any, Any>(this))
                .subscribe(MaterialListConsumer(this),
                        MaterialErrorLogger,
                        Functions.EMPTY_ACTION,
                        Functions.emptyConsumer())
    }

    @RxBusSubscribe
    @Keep
    fun updateSelectStatus(info: MaterialSelectEvent) {
        // Events carrying this fragment's own tag are ignored, so its fresh selection is kept.
        if (info.tag != tag) {
            adapter?.clearSelection()
        }
    }
}
