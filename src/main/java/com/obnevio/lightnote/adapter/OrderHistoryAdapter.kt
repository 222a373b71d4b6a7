/*
 * Shows paged order-history records in a RecyclerView. PagingDataAdapter supplies the items, and
 * DIFF_CALLBACK tells it which rows match by order number and whether their data changed.
 * onCreateViewHolder inflates the item layout and wraps it in OrderViewHolder, which keeps no view
 * references, so onBindViewHolder looks each text view up by id before filling it from one
 * OrderHistoryInfo.
 */
package com.obnevio.lightnote.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.lightnote.R
import com.obnevio.lightnote.bean.OrderHistoryInfo
import format.OrderFormatter
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class OrderHistoryAdapter : PagingDataAdapter<OrderHistoryInfo, RecyclerView.ViewHolder>(DIFF_CALLBACK) {
    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<OrderHistoryInfo>() {
            override fun areItemsTheSame(old: OrderHistoryInfo, new: OrderHistoryInfo): Boolean {
                // Rows are matched by orderNumber, so a record whose other fields changed counts
                // as the same row updated in place rather than removed and reinserted.
                return old.orderNumber == new.orderNumber
            }

            override fun areContentsTheSame(oldConcert: OrderHistoryInfo, newConcert: OrderHistoryInfo): Boolean {
                // Compares with equals; a true result lets the row keep its bound views without a
                // rebind.
                return oldConcert == newConcert
            }
        }
    }

    /**
     * Always two decimals, so a value of 5 prints as 5.00.
     */
    private val priceFormat = DecimalFormat("0.00")

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val orderHolder = holder as OrderViewHolder
        // getItem can return null for a position whose page is not loaded yet, and in that case
        // nothing is bound.
        getItem(position)?.let { orderInfo ->
            orderHolder.itemView.findViewById<AppCompatTextView>(R.id.name)
                .apply {
                    text = orderInfo.name
                }

            orderHolder.itemView.findViewById<AppCompatTextView>(R.id.order_date)
                .apply {
                    // createdTime is read as milliseconds since the epoch, as Date(long) expects,
                    // and formatted in the device's default locale.
                    text = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                        .format(Date(orderInfo.createdTime))
                }

            orderHolder.itemView.findViewById<AppCompatTextView>(R.id.order_number)
                .apply {
                    text = orderInfo.orderNumber
                }

            orderHolder.itemView.findViewById<AppCompatTextView>(R.id.total_price)
                .apply {
                    // chargedPrice is taken as hundredths, so 1999 becomes 19.99 and prints as
                    // 19.99 inside the order_history_price string.
                    text = orderHolder.itemView.context.getString(
                        R.string.order_history_price,
                        priceFormat.format(orderInfo.chargedPrice * 1.0f / 100)
                    )
                }

            orderHolder.itemView.findViewById<AppCompatTextView>(R.id.pay_way)
                .apply {
                    text = OrderFormatter.formatPayType(orderInfo.payTypeDisplay)
                }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // With attachToRoot false, RecyclerView attaches the view itself, while parent still
        // supplies its layout params.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.rcv_order_history_list_item, parent, false)
        return OrderViewHolder(view)
    }

    inner class OrderViewHolder(view: View): RecyclerView.ViewHolder(view)
}
