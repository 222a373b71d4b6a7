/*
 * Shows SkittleType menu entries in a RecyclerView grid inside its own inflated vertical layout,
 * with a progress track for long lists. initViews sizes cells from the shorter screen side, wires
 * up the adapter and a GridLayoutManager, and moves the progress bar as the list scrolls sideways.
 * setData picks the grid shape from the item count: up to eight items give four vertical spans,
 * and more give two horizontal rows. Clicks reach callers through the adapter's subject, which
 * getItemClicks exposes.
 */
package com.obnevio.main.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.skittles.SkittleType
import com.obnevio.lightnote.R
import kotlinx.android.synthetic.main.view_mian_menu.view.*
import app.util.AppUtils2
import kotlin.math.min

class MainMenu : LinearLayoutCompat{
    private lateinit var menuAdapter : MainTabMenuAdapter
    private lateinit var layoutManager : GridLayoutManager

    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    private fun initViews() {
        orientation = LinearLayoutCompat.VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_mian_menu,this)

        // The shorter side keeps the width equal in both orientations, and each cell gets a
        // quarter of it.
        val eachWidth = context.resources.displayMetrics.run {
            val min = min(widthPixels, heightPixels)
            min - AppUtils2.dpToPx(context, 37)
        }
        menuAdapter = MainTabMenuAdapter(eachWidth)
        recycler_view.adapter = menuAdapter
        // This shape is only the starting one; setData replaces the span count and orientation to
        // match the items.
        layoutManager = GridLayoutManager(recycler_view.context, 2).also {
            it.orientation = GridLayoutManager.HORIZONTAL
        }
        recycler_view.layoutManager = layoutManager

        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // scrollRangeX holds the visible extent, and scrollOffsetX holds the full content
                // range.
                val scrollRangeX = recyclerView.computeHorizontalScrollExtent()
                val scrollOffsetX = recyclerView.computeHorizontalScrollRange()
                progress.visibility = if(menuAdapter.itemCount >8) View.VISIBLE else View.GONE

                if(progress.isVisible){
                    // This is the share of the scrollable distance already covered: offset 300,
                    // range 1000 and extent 400 give 300/600 = 0.5, which puts the bar halfway
                    // along its track.
                    val parent = recyclerView.computeHorizontalScrollOffset().div((scrollOffsetX - scrollRangeX).toFloat()).coerceAtLeast(0f).coerceAtMost(100f)
                    progress_bar.translationX = parent * (progress.width - progress_bar.width)
                }
            }
        })
    }

    fun getItemClicks() = menuAdapter.clickSubject

    fun scrollToTop() {
        layoutManager.scrollToPosition(0)
    }

    fun setData(items: List<SkittleType>,viewWidth:Int){
        layoutManager.orientation = if(items.size <=8){
            layoutManager.spanCount = 4
            RecyclerView.VERTICAL
        }else{
            layoutManager.spanCount = 2
            RecyclerView.HORIZONTAL
        }

        menuAdapter.submitItems(items)
        // The width is read only in onCreateViewHolder, so it reaches only holders created after
        // this call; a value of zero or less keeps the screen-based width.
        if(viewWidth > 0) menuAdapter.setColumnWidth(viewWidth)
        progress.visibility = if(menuAdapter.itemCount >8) View.VISIBLE else View.GONE
    }

}
