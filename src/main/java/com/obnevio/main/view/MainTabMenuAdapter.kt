/*
 * Feeds MainMenu's grid with cells a quarter of the column width, each showing an item's string
 * and icon. submitItems reorders lists longer than eight so the first eight read row by row on a
 * two-row horizontal grid. Every bind forwards cell clicks to clickSubject as a view-item pair.
 */
package com.obnevio.main.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import com.evernote.ui.skittles.SkittleType
import com.obnevio.lightnote.R
import io.reactivex.subjects.PublishSubject
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_home_menu.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class MainTabMenuAdapter(private var columnWidth: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The type is nullable because the reordered list starts out as nulls, and bind skips null
     * slots.
     */
    private var items: List<SkittleType?> = emptyList()

    val clickSubject = PublishSubject.create<Pair<View, SkittleType>>()

    override fun getItemCount(): Int {
        return items.size
    }

    fun submitItems(items: List<SkittleType>) {
        if(items.size <=8){
            this.items = items
            notifyDataSetChanged()
            return
        }
        val data = (arrayOfNulls<SkittleType>(items.size)).toMutableList()
        val firstCount = items.size.coerceAtMost(8)
        val firstPage = items.subList(0,8)
        val secondPage = items.subList(8,items.size)
        // The grid fills column by column, so the first half of the page goes to the top row and the rest to the bottom row
        firstPage.forEachIndexed { index, item ->
            val position = index / firstCount * firstCount + index % firstCount * 2
            // For the first eight, position is index*2, and indexes 4 to 7 move back seven onto
            // odd slots: 0..3 land on 0, 2, 4 and 6, while index 5 lands on 10−7 = 3, the lower
            // cell of column two.
            val t = if ( index % firstCount >= firstCount / 2 ) position - (firstCount - 1 ) else position
            if(t < data.count()) data[t] = item
        }
        // Later items keep their order from slot 8 onward, so every slot ends up filled.
        secondPage.forEachIndexed { index, item ->
            val s = index + firstPage.count()
            if( s < data.count()) data[s] = item
        }


        this.items = data
        notifyDataSetChanged()
    }

    fun setColumnWidth(columnWidth: Int) {
        this.columnWidth = columnWidth
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val skittleType = items[position]
        holder as Holder
        skittleType?.let { item ->
            holder.title.text = Evernote.getEvernoteApplicationContext().getString(item.text)
            holder.icon.setImageResource(item.icon)

            // The listener is reassigned on each bind, so a recycled cell reports its current
            // item.
            holder.containerView.onClick {
                clickSubject.onNext(holder.containerView to item)
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.item_home_menu, parent, false)
        val holder = Holder(inflate)
        holder.containerView.apply {
            val layoutParams = layoutParams

            // This uses integer division, so a 969 px column width gives 242 px cells.
            layoutParams.width =  columnWidth / 4
            this.layoutParams = layoutParams
        }
        return holder
    }


    class Holder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer
}
