/*
 * Shows the user's paged order history and, when the view model reports VIP status, a
 * cancel-subscription link. The offer code from the launching intent is read before super.onCreate
 * and used as the label of every tracking event. Paging data is collected in the lifecycle scope
 * and fed to the adapter. A load-state listener closes the screen when the remote refresh fails
 * with one specific bad-request error.
 */
package com.obnevio.lightnote.activity

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import com.obnevio.lightnote.adapter.OrderHistoryAdapter
import com.obnevio.lightnote.util.LightNoteTracker
import com.obnevio.lightnote.viewmodel.OrderHistoryViewModel
import kotlinx.coroutines.launch

class OrderHistoryActivity : EvernoteFragmentActivity() {

    internal val viewModel: OrderHistoryViewModel by viewModels()

    internal val adapter by lazy { OrderHistoryAdapter() }

    internal var offerCode: String? = null

    companion object {
        const val DEFAULT_STATE = 0
    }

    override fun getLayoutId(): Int = R.layout.activity_order_history

    override fun isPinLockable(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate. A missing extra becomes an empty string, not null.
        offerCode = intent.getStringExtra("OfferCode") ?: ""
        super.onCreate(savedInstanceState)

        LightNoteTracker.track {
            category = "payment_history"
            action = "page_shown"
            label = offerCode ?: " "
            type = "show"
        }

        findViewById<RecyclerView>(R.id.order_list).layoutManager = LinearLayoutManager(this)

        findViewById<RecyclerView>(R.id.order_list).adapter = adapter

        findViewById<AppCompatImageView>(R.id.hisotry_back).setOnClickListener { finish() }

        // Collection lasts as long as the lifecycle scope. Each PagingData emitted replaces what
        // the adapter shows.
        lifecycleScope.launch {
            viewModel.getPagingData().collect {
                adapter.submitData(it)
            }
        }

        adapter.addLoadStateListener {
            // Only the remote mediator's refresh state is checked, so errors from the local source
            // or from append and prepend loads never close the screen.
            val state = it.mediator?.refresh
            if (state is LoadState.Error && state.error is IllegalArgumentException &&
                state.error.message == "Client_ApiFailed Bad Request"
            ) {
                // Triggers the back button's listener, which finishes the activity.
                findViewById<AppCompatImageView>(R.id.hisotry_back).callOnClick()
            }
        }

        findViewById<AppCompatTextView>(R.id.cancel_subscribe)
            .setOnClickListener {
                // If unsignAgreement throws synchronously, the tracking event is skipped and a
                // status hint toast is shown instead.
                runCatching {
                    viewModel.unsignAgreement()
                    LightNoteTracker.track {
                        category = "payment_history"
                        action = "click_cancel_subscription"
                        label = offerCode ?: " "
                        type = "click"
                    }
                }.getOrElse {
                    ToastUtils.showToast(R.string.membership_android_status_hint)
                }
            }

        viewModel.vipLiveData.observe(
            this,
            {
                // True shows the cancel link. False removes it from the layout entirely.
                findViewById<AppCompatTextView>(R.id.cancel_subscribe)
                    .visibility = if (it) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        )
    }
}
