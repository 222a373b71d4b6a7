/*
 * Shows a three-checkbox popup at an anchor view and exposes the user's changes as an RxJava
 * stream of ReminderDisplayOptions. Subscribing runs SortPopupSource, which sizes and opens a
 * ListPopupWindow backed by SortPopupAdapter; the adapter keeps the latest options and emits a new
 * copy on every checkbox toggle. Dismissing the popup completes the stream, disposing the
 * subscription dismisses the popup, and the anchor's detach ends it. showSortPopup seeds the
 * stream with the starting options, drops repeats, then skips the seed, so subscribers see only
 * changes.
 */
package com.evernote.ui.helper

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CompoundButton
import android.widget.FrameLayout
import androidx.appcompat.widget.ListPopupWindow
import com.obnevio.lightnote.R
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.internal.operators.observable.ObservableCreate
import io.reactivex.plugins.RxJavaPlugins
import com.jakewharton.rxbinding3.view.detaches

object ReminderPopupHelper {

    private class SortPopupSource(
        private val anchorView: View,
        private val options: ReminderDisplayOptions
    ) : ObservableOnSubscribe<ReminderDisplayOptions> {

        /**
         * Each subscription builds its own adapter and popup, so two subscribers open two popups.
         */
        override fun subscribe(emitter: ObservableEmitter<ReminderDisplayOptions>) {
            val context: Context = anchorView.context
            val adapter = SortPopupAdapter(options, emitter)
            val listPopupWindow = ListPopupWindow(context)
            listPopupWindow.setAnchorView(anchorView)
            var contentWidth = 0
            val count = adapter.count
            if (count > 0) {
                val root = FrameLayout(context)
                // Size 0 with mode 0 is UNSPECIFIED, letting each item report its natural width.
                val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0)
                val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0)
                // Every item is measured, reusing one view across items.
                var itemView: View? = null
                for (index in 0 until adapter.count) {
                    itemView = adapter.getView(index, itemView, root)
                    itemView.measure(widthMeasureSpec, heightMeasureSpec)
                    // Items are inflated against the FrameLayout root, which gives them
                    // FrameLayout params; those are MarginLayoutParams, so this cast holds.
                    val layoutParams =
                        itemView.layoutParams as ViewGroup.MarginLayoutParams
                    contentWidth = Math.max(
                        contentWidth,
                        itemView.measuredWidth
                                + layoutParams.leftMargin + layoutParams.rightMargin
                    )
                }

            }
            listPopupWindow.width = contentWidth
            // Lines the popup's right edge up with the anchor's right edge: width 300 and anchor
            // width 100 give an offset of -200.
            listPopupWindow.horizontalOffset = -listPopupWindow.width + anchorView.width
            listPopupWindow.setAdapter(adapter)
            listPopupWindow.isModal = true
            // Closing the popup completes the stream, and disposing the stream closes the popup.
            listPopupWindow.setOnDismissListener { emitter.onComplete() }
            emitter.setCancellable { listPopupWindow.dismiss() }
            listPopupWindow.show()
        }
    }

    private class SortPopupAdapter(
        private val initialOptions: ReminderDisplayOptions,
        private val emitter: ObservableEmitter<ReminderDisplayOptions>
    ) : BaseAdapter() {

        // Checked states are drawn from these options, which start as the opening ones; changes are tracked here.
        private var current = initialOptions

        /**
         * Fixed at three rows, matching positions 0–2 handled in getView.
         */
        override fun getCount(): Int = 3

        override fun getItem(position: Int): Any = position

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = convertView ?: LayoutInflater.from(parent.context).inflate(
                R.layout.reminder_order_popup_window_item,
                parent,
                false
            )

            val checkBox = view.findViewById<CompoundButton>(R.id.checkBox)
            // Dropping the old listener first stops setting isChecked on a reused view from firing
            // it and emitting a spurious change.
            checkBox.setOnCheckedChangeListener(null)
            when (position) {
                0 -> {
                    checkBox.isChecked = current.sort ==
                            NoteListCache.SortOrder.BY_REMINDER_DATE_SECTIONS
                    checkBox.setText(R.string.sort_by_date)
                    checkBox.setOnCheckedChangeListener(SortByDateListener())
                }
                1 -> {
                    checkBox.isChecked = current.showUpcoming
                    checkBox.setText(R.string.show_upcoming)
                    checkBox.setOnCheckedChangeListener(ShowUpcomingListener())
                }
                2 -> {
                    checkBox.isChecked = current.showCompleted
                    checkBox.setText(R.string.show_completed)
                    checkBox.setOnCheckedChangeListener(ShowCompletedListener())
                }
                else -> throw IndexOutOfBoundsException("Position $position not implemented")
            }
            return view
        }

        private inner class SortByDateListener : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                // Unchecking always restores notebook order, whatever sort the popup opened with.
                current = current.copy(
                    sort = if (isChecked) NoteListCache.SortOrder.BY_REMINDER_DATE_SECTIONS
                    else NoteListCache.SortOrder.BY_REMINDER_NOTEBOOK
                )
                emitter.onNext(current)
            }
        }

        private inner class ShowUpcomingListener : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                current = current.copy(showUpcoming = isChecked)
                emitter.onNext(current)
            }
        }

        private inner class ShowCompletedListener : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                current = current.copy(showCompleted = isChecked)
                emitter.onNext(current)
            }
        }
    }

    /**
     * Shows the sort popup anchored to [anchorView] and emits the options chosen in it.
     */
    fun showSortPopup(anchorView: View, options: ReminderDisplayOptions):
            Observable<ReminderDisplayOptions> {
        // The seed makes the first toggle compare against the starting options; skip(1) then
        // removes the seed. Example: starting with showUpcoming false, toggling it on emits true,
        // and toggling it off again emits false, since each differs from the value just before it.
        return RxJavaPlugins.onAssembly(
            ObservableCreate<ReminderDisplayOptions>(
                SortPopupSource(anchorView, options)
            )
        )
            .takeUntil(anchorView.detaches().take(1))
            .startWith(options)
            .distinctUntilChanged()
            .skip(1L)!!
    }
}
