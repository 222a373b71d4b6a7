/*
 * Pull-to-refresh header for the SmartRefresh layout. It inflates its own layout into itself and
 * keeps the tip text and progress bar found there. On every refresh state other than RefreshFinish
 * it shows the progress bar and the refreshing text. On RefreshFinish it leaves both views as they
 * were.
 */
package com.obnevio.lightnote.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.internal.InternalAbstract
import com.obnevio.lightnote.R

class JourneyRefreshHeaderView : InternalAbstract {

    private val tipView: TextView
    private val progressBar: ProgressBar

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The one- and two-argument constructors delegate here, so the inflation and view lookups run
     * once per instance whichever constructor is used.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val rootView = LayoutInflater.from(context).inflate(R.layout.journey_refresh_header_layout, this)
        tipView = rootView.findViewById(R.id.tv_loading_tip)
        progressBar = rootView.findViewById(R.id.pb_loading)
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        when (newState) {
            RefreshState.RefreshFinish -> {
            }
            else -> {
                progressBar.visibility = View.VISIBLE
                tipView.text = context.getString(R.string.kollector_refreshing)
            }
        }
    }
}
