package com.obnevio.common.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.util.AppUtils
import com.evernote.ui.skittles.SkittleType
import com.evernote.ui.skittles.SkittlesController
import com.obnevio.lightnote.R

/**
 * The quick-create button of the note screens: a tap on the main button starts a text note, the
 * arrow opens a row with one button for each other kind of note.
 */
class CreateNoteView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val viewCache = HashMap<Int, View?>()
    private var itemClickListener: SkittlesController.SkittlesItemListener? = null
    private var isBusiness = false

    init {
        LayoutInflater.from(context).inflate(R.layout.view_create_note, this, true)
        val ids = intArrayOf(R.id.skittle_0, R.id.skittle_1, R.id.skittle_2, R.id.skittle_3, R.id.skittle_4, R.id.skittle_5)
        // The buttons follow the order of the skittles list: the first one is the main button.
        AppUtils.getSkittlesList().take(ids.size).forEachIndexed { i, type ->
            findCachedViewById(ids[i])?.setOnClickListener { v ->
                collapse()
                itemClickListener?.onItemClick(v, type)
            }
        }
        findCachedViewById(R.id.ic_view_crate_note_arrow_menu)?.setOnClickListener {
            val menu = findCachedViewById(R.id.bg_view_crate_note_parent)
            if (menu?.visibility == View.VISIBLE) collapse() else menu?.visibility = View.VISIBLE
        }
    }

    /** Looks a child up once and keeps it, as generated view accessors do. */
    fun findCachedViewById(id: Int): View? =
        viewCache.getOrPut(id) { findViewById(id) }

    fun setItemClickListener(listener: SkittlesController.SkittlesItemListener?) {
        itemClickListener = listener
    }

    fun setIsBusiness(business: Boolean) {
        isBusiness = business
    }

    fun isBusiness(): Boolean = isBusiness

    /** Folds the row of note kinds away. */
    fun collapse() {
        findCachedViewById(R.id.bg_view_crate_note_parent)?.visibility = View.GONE
    }
}
